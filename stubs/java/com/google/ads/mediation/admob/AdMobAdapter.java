package com.google.ads.mediation.admob;

/**
 * Stand-in for AdMob's mediation adapter; the app only names its class for extras.
 */
public class AdMobAdapter {
}
