/*
 * Process-wide setup run before any activity: cross-promo, Crashlytics through Fabric, Firebase
 * Analytics, Mobile Ads, and StaticAds with the same placement names HomeActivity uses.
 */
package com.pelvadex.trafficjam.free;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvadex.xpromo.CrossPromo;
import com.staticads.lib.StaticAds;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;

public class TrafficHourApplication extends Application {
    private FirebaseAnalytics analytics;

    @Override
    public void onCreate() {
        super.onCreate();

        CrossPromo.init(this, 0);

        Fabric.with(this, new Crashlytics());

        analytics = FirebaseAnalytics.getInstance(this);

        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        StaticAds.init(Arrays.asList("MainScreenBottomBanner"), Arrays.asList("Interstitial"), this);
        StaticAds.start();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so the secondary dex files are loaded before onCreate or any
        // class in them is used.
        MultiDex.install(this);
    }
}
