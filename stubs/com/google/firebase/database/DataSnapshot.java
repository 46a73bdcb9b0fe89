// Stands in for Firebase Realtime Database's DataSnapshot: part of a working in-memory
// replacement for running the app under Robolectric. It holds an immutable subtree of the
// process-wide JSON tree; getValue(Class) hands the subtree to Gson as JSON.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return key;
    }

    /** Children in Firebase key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) out.add(new DataSnapshot((String) e.getKey(), e.getValue()));
        }
        return out;
    }

    public DataSnapshot child(String path) {
        String[] segs = FirebaseDatabase.segments(path);
        return new DataSnapshot(segs.length == 0 ? key : segs[segs.length - 1], FirebaseDatabase.get(value, path));
    }

    public boolean hasChild(String path) {
        return FirebaseDatabase.get(value, path) != null;
    }

    /** String, Boolean, Long, Double, Map or List, as Firebase gives them; null when absent. */
    public Object getValue() {
        return plain(value);
    }

    /** Mapped onto the class's fields by Gson; numbers read into String fields as their text. */
    public <T> T getValue(Class<T> valueType) {
        // Firebase's mapper uses getters, setters and public fields and throws when a number meets
        // a String field; Gson fills fields directly.
        return FirebaseDatabase.gson.fromJson(FirebaseDatabase.toJson(value), valueType);
    }

    @SuppressWarnings("unchecked")
    private static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        TreeMap<String, Object> m = (TreeMap<String, Object>) node;
        if (FirebaseDatabase.listLike(m)) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= Integer.parseInt(m.lastKey()); i++) list.add(plain(m.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) out.put(e.getKey(), plain(e.getValue()));
        return out;
    }
}
