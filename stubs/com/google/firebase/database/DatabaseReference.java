// Stands in for Firebase Realtime Database's DatabaseReference: part of a working in-memory
// replacement for running the app under Robolectric. Writes change the process-wide tree at once;
// their Tasks and completion listeners, like the value events, come on the main looper.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }

    DatabaseReference(String path) {
        super(path, null, false, null);
    }

    /** Takes "/"-separated paths, as Firebase does. */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(FirebaseDatabase.join(path, pathString));
    }

    /** A new child whose key sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.pushId());
    }

    public String getKey() {
        return getKeyOrNull();
    }

    /** Maps, lists, strings, booleans, numbers and model objects; null removes. */
    public Task<Void> setValue(Object value) {
        FirebaseDatabase.getInstance().write(Collections.singletonMap(path, FirebaseDatabase.toTree(value)));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Each key is a path under this reference ("chat/a-b/k1"); all are applied together. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> writes = new LinkedHashMap<>();
        // Overlapping keys such as "a" and "a/b" are applied in map order here; Firebase rejects
        // such an update with a DatabaseException.
        for (Map.Entry<String, Object> e : update.entrySet()) writes.put(FirebaseDatabase.join(path, e.getKey()), FirebaseDatabase.toTree(e.getValue()));
        FirebaseDatabase.getInstance().write(writes);
        return Tasks.forResult(null);
    }

    public void updateChildren(Map<String, Object> update, final CompletionListener listener) {
        updateChildren(update);
        FirebaseDatabase.poster.execute(() -> listener.onComplete(null, this));
    }
}
