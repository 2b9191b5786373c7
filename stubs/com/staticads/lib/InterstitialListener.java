// Stand-in for the StaticAds ad library's interstitial callback (see StaticAds).
package com.staticads.lib;

public interface InterstitialListener {
    void onSuccess();

    void onError();
}
