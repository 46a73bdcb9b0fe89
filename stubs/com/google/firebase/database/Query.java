// Stands in for Firebase Realtime Database's Query: part of a working in-memory replacement for
// running the app under Robolectric. A path plus, when asked, orderByChild(..).equalTo(..), which
// keeps only the children whose value at that child equals the given one.
package com.google.firebase.database;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {

    final String path;
    private final String orderChild;
    private final boolean filtered;
    private final Object equalValue;

    Query(String path, String orderChild, boolean filtered, Object equalValue) {
        this.path = path;
        this.orderChild = orderChild;
        this.filtered = filtered;
        this.equalValue = equalValue;
    }

    public Query orderByChild(String child) {
        // Children still come back in key order; Firebase would order them by this child's value.
        return new Query(path, child, false, null);
    }

    public Query equalTo(String value) {
        return new Query(path, orderChild, true, value);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.getInstance().listen(this, listener, true);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().listen(this, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().unlisten(this, listener);
    }

    /** Everything is in memory already. */
    public void keepSynced(boolean keepSynced) {
    }

    /** What this query shows of the tree under root. */
    Object valueIn(Object root) {
        Object v = FirebaseDatabase.get(root, path);
        if (!filtered || !(v instanceof Map)) return filtered ? null : v;
        TreeMap<String, Object> out = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
            if (Objects.equals(FirebaseDatabase.get(e.getValue(), orderChild), equalValue)) out.put((String) e.getKey(), e.getValue());
        }
        return out.isEmpty() ? null : out;
    }

    boolean sameAs(Query q) {
        return path.equals(q.path) && Objects.equals(orderChild, q.orderChild) && filtered == q.filtered && Objects.equals(equalValue, q.equalValue);
    }

    String getKeyOrNull() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }
}
