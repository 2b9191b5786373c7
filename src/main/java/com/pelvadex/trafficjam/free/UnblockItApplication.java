/*
 * Starts OpenFeint with a display name and credentials but without logging a user in, then
 * registers with Tapjoy, all before the base application startup runs.
 */
package com.pelvadex.trafficjam.free;

import android.app.Application;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.OpenFeintSettings;
import com.tapjoy.TapjoyConnect;

public class UnblockItApplication extends Application {

	@Override
	public void onCreate() {
		OpenFeintSettings openFeintSettings = new OpenFeintSettings(
				"Traffic Hour", "YOUR_OPENFEINT_PRODUCT_KEY",
				"YOUR_OPENFEINT_PRODUCT_SECRET", "YOUR_OPENFEINT_APP_ID");
		// The delegate overrides nothing, so no OpenFeint callbacks are handled here.
		OpenFeint.initializeWithoutLoggingIn(this, openFeintSettings,
				new OpenFeintDelegate() {
				});
		TapjoyConnect.requestTapjoyConnect(this,
				"YOUR_TAPJOY_APP_ID",
				"YOUR_TAPJOY_SECRET_KEY");
		// Runs after both libraries are set up.
		super.onCreate();
	}

}
