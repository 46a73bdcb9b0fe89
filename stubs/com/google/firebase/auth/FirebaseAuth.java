// Stands in for Firebase Authentication's FirebaseAuth: the app signs in against its own Users
// records, so signing out of Firebase has nothing to do.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public void signOut() {
    }
}
