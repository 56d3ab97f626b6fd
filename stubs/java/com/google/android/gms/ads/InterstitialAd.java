package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for AdMob's InterstitialAd. No ad service is reached here, so no ad ever loads:
 * isLoaded stays false and show does nothing. loadAd counts the requests so a run can see them.
 */
public class InterstitialAd {

    private static int requests;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        synchronized (InterstitialAd.class) {
            requests++;
        }
    }

    public static synchronized int getRequests() {
        return requests;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    /**
     * The listener is dropped, unlike the SDK, which calls it on ad events.
     */
    public void setAdListener(AdListener listener) {
    }
}
