// Stands in for Facebook Audience Network's AudienceNetworkAds (the served 5.1.0 fails to load
// under Robolectric): nothing to initialise.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}
