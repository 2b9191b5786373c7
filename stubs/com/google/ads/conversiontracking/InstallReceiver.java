// Stand-in for Google's conversion tracking install receiver: conversion reporting is an ad
// service that is not rebuilt here, so onReceive does nothing.
package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {}
}
