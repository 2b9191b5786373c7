/*
 * Receives the install-referrer broadcast. Every broadcast first goes to the conversion-tracking
 * InstallReceiver. Only an INSTALL_REFERRER intent then has its referrer decoded and filtered to
 * click_id and utm_ pairs, which are passed to the ConversionTracker singleton, and is finally
 * forwarded to CampaignTrackingReceiver. Each stage catches and logs its own exceptions, so a
 * failure does not stop the stages after it.
 */
package com.gardavan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.ads.conversiontracking.InstallReceiver;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class InstallReferrerReceiver extends BroadcastReceiver {

    private static final String TAG = "InitLib InstallReferrerReceiver";

    /**
     * Loading the class by name means it need not be present at build time; a missing class or a
     * throwing call is only logged.
     */
    private void launchCampaignReceiver(Context context, Intent intent) {
        try {
            // Forwards the broadcast to CampaignTrackingReceiver via reflection
            final Class<?> cls = Class.forName("com.google.android.gms.analytics.CampaignTrackingReceiver");
            final Object ctr = cls.newInstance();
            final Method method = cls.getMethod("onReceive", Context.class, Intent.class);
            method.invoke(ctr, context, intent);
        } catch (Exception e) {
            new TaggedLogger(TAG, context).warnThrowable(e);
        }
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final TaggedLogger log = new TaggedLogger(TAG, context);
        log.debug("onReceive");

        try {
            new InstallReceiver().onReceive(context, intent);
        } catch (Exception e) {
            log.warnThrowable(e);
        }

        // This check comes after the InstallReceiver call, so that library sees every broadcast; a
        // null intent or another action also skips the campaign forward.
        if ((intent == null) || (!"com.android.vending.INSTALL_REFERRER".equalsIgnoreCase(intent.getAction()))) {
            return;
        }

        try {
            final String referrer = intent.getStringExtra("referrer");
            if (referrer != null) {
                log.debug("Referrer: " + referrer);

                // Decoding runs before the split, so an encoded '&' also separates pairs:
                // "utm_source%3Dx%26click_id%3D7" gives {utm_source=x, click_id=7}.
                final String[] utmSplitParams = URLDecoder.decode(referrer, "UTF-8").split("&");
                final Map<String, String> params = new HashMap<String, String>();
                for (final String utmSplitParam : utmSplitParams) {
                    // We're interested only in click_id and utm_* parameters...
                    if (utmSplitParam.contains("=") && (utmSplitParam.startsWith("click_id") || utmSplitParam.startsWith("utm_"))) {
                        // Splits at the first '=' only, so "utm_term=a=b" maps to "a=b"; a
                        // repeated key keeps its last value.
                        params.put(utmSplitParam.substring(0, utmSplitParam.indexOf("=")), utmSplitParam.substring(utmSplitParam.indexOf("=")+1));
                    }
                }

                final ConversionTracker tracker = ConversionTracker.getInstance(context.getApplicationContext());
                tracker.setReferrerParams(params, true);
            } else {
                log.debug("Referrer is null.");
            }
        } catch (Exception e) {
            log.warnThrowable(e);
        }

        launchCampaignReceiver(context, intent);
    }
}
