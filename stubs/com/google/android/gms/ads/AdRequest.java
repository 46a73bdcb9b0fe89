// Stands in for AdMob's AdRequest (play-services-ads): carries nothing, no ad is fetched.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
