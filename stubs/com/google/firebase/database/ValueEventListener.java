// Stands in for Firebase Realtime Database's ValueEventListener: part of a working in-memory
// replacement for running the app under Robolectric. onCancelled is never called: nothing here is
// denied.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
