/*
 * Keeps one tracker per process, built on the application context. It holds install referrer
 * parameters in memory and can mirror them into the private "conversion_tracker" preferences.
 * setReferrerParams replaces the map and, when asked, rewrites the stored copy. start refills an
 * empty map from those preferences and logs it, so a later process recovers what an earlier one
 * saved.
 */
package com.gardavan;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the install referrer's click_id and utm_* params, saved in its own preferences so that
 * they outlive the process. Conversions are not sent anywhere from here.
 */
public final class ConversionTracker {

    private static final String TAG = "InitLib ConversionTracker";
    private static ConversionTracker instance;

    private final Context context;
    private final Map<String, String> referrerParams = new HashMap<String, String>();

    private ConversionTracker(final Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context counts; the argument of every later call is ignored.
     */
    public static synchronized ConversionTracker getInstance(final Context context) {
        if (instance == null) {
            instance = new ConversionTracker(context.getApplicationContext());
        }
        return instance;
    }

    public static boolean isDebugEnabled(final Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private SharedPreferences prefs() {
        return this.context.getSharedPreferences("conversion_tracker", Context.MODE_PRIVATE);
    }

    public synchronized void setReferrerParams(final Map<String, String> params, final boolean save) {
        this.referrerParams.clear();
        this.referrerParams.putAll(params);
        if (save) {
            // Clearing first drops the keys of an earlier referrer, so the stored set always
            // equals the new map.
            final SharedPreferences.Editor editor = prefs().edit().clear();
            for (final Map.Entry<String, String> param : params.entrySet()) {
                editor.putString(param.getKey(), param.getValue());
            }
            editor.apply();
        }
    }

    public synchronized void start() {
        // Parameters set in this process win over stored ones.
        if (this.referrerParams.isEmpty()) {
            for (final Map.Entry<String, ?> param : prefs().getAll().entrySet()) {
                this.referrerParams.put(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        new TaggedLogger(TAG, this.context).debug("Referrer params: " + this.referrerParams);
    }
}
