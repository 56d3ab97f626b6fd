/*
 * Only onAdClosed here; the SDK's AdListener also has onAdLoaded, onAdFailedToLoad and more.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdListener. The stand-in InterstitialAd never loads, so it never calls it.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
