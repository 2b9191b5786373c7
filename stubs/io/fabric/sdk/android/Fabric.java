// Stand-in for Fabric, which starts the crash reporting kits: not rebuilt here, nothing starts.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    /**
     * Returns void here; the real Fabric.with returns the Fabric instance.
     */
    public static void with(Context context, Object... kits) {}
}
