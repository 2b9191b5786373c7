// Stand-in for Google Mobile Ads: ads are a service that is not rebuilt here.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    public static void initialize(Context context, String applicationId) {}
}
