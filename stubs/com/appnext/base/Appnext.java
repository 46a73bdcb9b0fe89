// Stands in for Appnext's SDK entry point: nothing to initialise.
package com.appnext.base;

import android.content.Context;

public class Appnext {

    public static void init(Context context) {
    }
}
