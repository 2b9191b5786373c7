/*
 * Wraps android.util.Log with a fixed tag and writes nothing unless ConversionTracker reports
 * debug mode for the context.
 */
package com.gardavan;

import android.content.Context;
import android.util.Log;

public final class TaggedLogger {
    private final String tag;
    private final boolean enabled;

    public TaggedLogger(final String tag, final Context context) {
        this.tag = tag;
        // Read once at construction, so later changes to the debug setting do not affect an
        // existing logger.
        this.enabled = ConversionTracker.isDebugEnabled(context);
    }

    public void debug(final String msg) {
        if (this.enabled) {
            Log.d(this.tag, msg);
        }
    }

    public void warn(final String msg, final Throwable throwable) {
        if (this.enabled) {
            Log.w(this.tag, msg, throwable);
        }
    }

    public void warnThrowable(final Throwable throwable) {
        if (this.enabled) {
            Log.w(this.tag, throwable);
        }
    }
}
