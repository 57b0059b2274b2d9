// Stand-in for AdMob's adapter class, the key under which AdMob network extras are passed.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
