// Stand-in for the StaticAds ad library's banner position (see StaticAds).
package com.staticads.lib;

public enum BannerPosition { BOTTOM }
