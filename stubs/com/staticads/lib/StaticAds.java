// Stand-in for the StaticAds ad library. Ads are a service that is not rebuilt here: the placements
// are not shown and every interstitial request answers onError(), as when no ad is served.
package com.staticads.lib;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public final class StaticAds {
    public static void init(List<String> banners, List<String> interstitials, Context context) {}

    public static void start() {}

    public static void onStart(Activity activity) {}

    public static void onStop(Activity activity) {}

    public static void onDestroy(Activity activity) {}

    public static void attach(Activity activity) {}

    public static void showBanner(Activity activity, String placement, BannerPosition position) {}

    public static void showInterstitial(String placement, InterstitialListener listener) {
        listener.onError();
    }
}
