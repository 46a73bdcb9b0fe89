// Stands in for Firebase's FirebaseApp: nothing to set up, the stand-in Firebase needs no configuration.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static final FirebaseApp instance = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        return instance;
    }
}
