// Stands in for Appnext's Interstitial: loads no ad, so showAd() shows nothing.
package com.appnext.ads.interstitial;

import android.content.Context;

public class Interstitial {

    public Interstitial(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public void showAd() {
    }
}
