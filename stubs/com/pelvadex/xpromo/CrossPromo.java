// Stand-in for the cross-promotion library. Promotions are an ad service that is not rebuilt here:
// none is served, so showOnExit answers false and the caller shows its own exit dialog.
package com.pelvadex.xpromo;

import android.app.Activity;
import android.content.Context;

public final class CrossPromo {
    private static final CrossPromo INSTANCE = new CrossPromo();

    public static void init(Context context, int appId) {}

    public static CrossPromo getInstance() { return INSTANCE; }

    public boolean showOnExit(Activity activity) { return false; }
}
