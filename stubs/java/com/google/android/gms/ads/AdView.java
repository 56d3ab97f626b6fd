package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's banner view, which no registry serves here. The app only declares it.
 */
public class AdView {
}
