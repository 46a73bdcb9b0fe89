// Stands in for Firebase Realtime Database's DatabaseError: part of a working in-memory
// replacement for running the app under Robolectric. The in-memory tree never fails, so none is
// ever made; completion listeners receive null, as Firebase passes on success.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
