// Stands in for AdMob's AdListener (play-services-ads): never called, as no ad loads or closes.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
