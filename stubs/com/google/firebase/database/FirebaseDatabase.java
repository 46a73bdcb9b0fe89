// Stands in for Firebase Realtime Database's FirebaseDatabase: a working in-memory replacement for
// running the app under Robolectric. One JSON tree for the whole process, kept as immutable nodes
// (String, Boolean, Long, Double or a key-ordered TreeMap) so a snapshot never changes after it is
// taken; listeners are told on the main looper. Written from the project's callers only.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.Executor;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();
    static final Gson gson = new Gson();
    /** How callbacks are handed to the app: the main looper, as Firebase does. */
    static final Executor poster = r -> new Handler(Looper.getMainLooper()).post(r);

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    /** Empties the tree and drops every listener, so each test starts from nothing. */
    public static void resetForTests() {
        synchronized (instance) {
            instance.root = null;
            instance.registrations.clear();
        }
    }

    // ---- the tree ----

    /** Firebase's key order: keys that are 32-bit integers first, by value, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    private static Integer intKey(String k) {
        if (!k.matches("-?(0|[1-9][0-9]{0,9})") || k.equals("-0")) return null;
        long v = Long.parseLong(k);
        return v == (int) v ? (int) v : null;
    }

    static String[] segments(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out.toArray(new String[0]);
    }

    static String join(String path, String child) {
        String tail = String.join("/", segments(child));
        return path.isEmpty() ? tail : tail.isEmpty() ? path : path + "/" + tail;
    }

    static Object get(Object node, String path) {
        for (String s : segments(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(s);
        }
        return node;
    }

    /** A copy of node with value placed at segs[i..]; empty maps vanish, as in Firebase. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] segs, int i, Object value) {
        if (i == segs.length) return value;
        TreeMap<String, Object> m = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>(KEY_ORDER);
        Object c = put(m.get(segs[i]), segs, i + 1, value);
        if (c == null) m.remove(segs[i]);
        else m.put(segs[i], c);
        return m.isEmpty() ? null : m;
    }

    /** Turns what the app writes (maps, lists, leaves, model objects) into tree nodes. */
    static Object toTree(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Number) return number((Number) v);
        if (v instanceof Map || v instanceof Collection) {
            TreeMap<String, Object> m = new TreeMap<>(KEY_ORDER);
            if (v instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) putIfSet(m, String.valueOf(e.getKey()), toTree(e.getValue()));
            } else {
                Object[] items = ((Collection<?>) v).toArray();
                for (int i = 0; i < items.length; i++) putIfSet(m, String.valueOf(i), toTree(items[i]));
            }
            return m.isEmpty() ? null : m;
        }
        // Model objects go through Gson's field reflection, not Firebase's getter-based mapper, so
        // a private field without a getter is still written.
        return fromJson(gson.toJsonTree(v));
    }

    private static void putIfSet(Map<String, Object> m, String k, Object v) {
        if (v != null) m.put(k, v);
    }

    /** Whole numbers are kept as Long, others as Double. */
    private static Object number(Number n) {
        if (n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte) return n.longValue();
        double d = n.doubleValue();
        return d == Math.rint(d) && Math.abs(d) < 9e15 ? (Object) (long) d : d;
    }

    private static Object fromJson(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            return p.isBoolean() ? p.getAsBoolean() : p.isNumber() ? number(p.getAsNumber()) : p.getAsString();
        }
        TreeMap<String, Object> m = new TreeMap<>(KEY_ORDER);
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) putIfSet(m, String.valueOf(i), fromJson(a.get(i)));
        } else {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) putIfSet(m, en.getKey(), fromJson(en.getValue()));
        }
        return m.isEmpty() ? null : m;
    }

    /** Firebase reads a map back as a list when its keys are indexes 0..n-ish. */
    static boolean listLike(Map<String, Object> m) {
        int max = -1;
        for (String k : m.keySet()) {
            Integer i = intKey(k);
            if (i == null || i < 0) return false;
            max = Math.max(max, i);
        }
        return max < 2 * m.size();
    }

    @SuppressWarnings("unchecked")
    static JsonElement toJson(Object node) {
        if (node == null) return JsonNull.INSTANCE;
        if (node instanceof String) return new JsonPrimitive((String) node);
        if (node instanceof Boolean) return new JsonPrimitive((Boolean) node);
        if (node instanceof Number) return new JsonPrimitive((Number) node);
        TreeMap<String, Object> m = (TreeMap<String, Object>) node;
        if (listLike(m)) {
            JsonArray a = new JsonArray();
            for (int i = 0; i <= intKey(m.lastKey()); i++) a.add(toJson(m.get(String.valueOf(i))));
            return a;
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, Object> e : m.entrySet()) o.add(e.getKey(), toJson(e.getValue()));
        return o;
    }

    // ---- writes and listeners ----

    /** Applies every path -> node write, then tells each listener whose data changed, once. */
    synchronized void write(Map<String, Object> writes) {
        Object before = root;
        for (Map.Entry<String, Object> w : writes.entrySet()) root = put(root, segments(w.getKey()), 0, w.getValue());
        for (Registration r : new ArrayList<>(registrations)) {
            if (r.once) continue;
            Object now = r.query.valueIn(root);
            if (!Objects.equals(r.query.valueIn(before), now)) deliver(r, now);
        }
    }

    synchronized void listen(Query q, ValueEventListener l, boolean once) {
        Registration r = new Registration(q, l, once);
        registrations.add(r);
        deliver(r, q.valueIn(root));
    }

    synchronized void unlisten(Query q, ValueEventListener l) {
        registrations.removeIf(r -> r.listener == l && r.query.sameAs(q));
    }

    private void deliver(Registration r, Object value) {
        poster.execute(() -> {
            synchronized (this) {
                if (!registrations.contains(r)) return;
                if (r.once) registrations.remove(r);
            }
            r.listener.onDataChange(new DataSnapshot(r.query.getKeyOrNull(), value));
        });
    }

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean once;

        Registration(Query query, ValueEventListener listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }

    // ---- push ids: 8 characters of time in ms, then 12 that count up within one ms ----

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom random = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastRandom = new int[12];

    static synchronized String pushId() {
        long now = System.currentTimeMillis();
        if (now > lastPushTime) {
            lastPushTime = now;
            for (int i = 0; i < 12; i++) lastRandom[i] = random.nextInt(64);
        } else {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
            if (i >= 0) lastRandom[i]++;
            else lastPushTime++;
        }
        char[] id = new char[20];
        long t = lastPushTime;
        for (int i = 7; i >= 0; i--, t >>>= 6) id[i] = PUSH_CHARS.charAt((int) (t & 63));
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(id);
    }
}
