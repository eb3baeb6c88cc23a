// Stand-in for the Firebase Realtime Database (not served here): a local database, an in-memory
// tree saved to a file in the app's files dir, with the listeners fired on change.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Holds the tree, saves it, and tells registered listeners about changes on the main thread. */
final class Repo {
    /** One attached listener and what it was last told. */
    private static final class Registration {
        final Query query;
        final Object listener;
        Object lastValue;
        List<String> lastOrder;
        volatile boolean active = true;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService saver = Executors.newSingleThreadExecutor();
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final int[] lastPushRandom = new int[12];
    private long lastPushTime;
    private volatile File file;
    private Object root;

    synchronized void setFile(File f) {
        if (Objects.equals(file, f)) return;
        file = f;
        if (f != null && f.isFile() && root == null) {
            try {
                root = fromJson(new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
            } catch (Exception ignored) {
                // An unreadable file starts an empty database.
            }
        }
    }

    synchronized Object read(List<String> path) { return Tree.get(root, path); }

    /** Writes several (path, value) pairs at once, then fires the listeners once. */
    void write(Map<List<String>, Object> updates) {
        long now = System.currentTimeMillis();
        synchronized (this) {
            Object r = root;
            for (Map.Entry<List<String>, Object> e : updates.entrySet()) {
                r = Tree.set(r, e.getKey(), Mapper.toTree(e.getValue(), now));
            }
            root = r;
            scheduleSave(r);
        }
        fireChanges();
    }

    /** Runs handler on the current value at path and stores its result unless it aborts. */
    void transaction(DatabaseReference ref, Transaction.Handler handler) {
        Transaction.Result result;
        DatabaseError error = null;
        Object value;
        synchronized (this) {
            MutableData data = new MutableData(Tree.get(root, ref.path));
            try {
                // The handler runs once, on the calling thread, with the current local value; the
                // Firebase SDK runs it on its own thread and may call it again with fresher server
                // data.
                result = handler.doTransaction(data);
            } catch (RuntimeException e) {
                result = Transaction.abort();
                error = DatabaseError.fromException(e);
            }
            if (result != null && result.success) {
                root = Tree.set(root, ref.path, result.value);
                scheduleSave(root);
            }
            value = Tree.get(root, ref.path);
        }
        boolean committed = error == null && result != null && result.success;
        if (committed) fireChanges();
        DatabaseError err = error;
        DataSnapshot snapshot = new DataSnapshot(ref, value, null);
        main.post(() -> handler.onComplete(err, committed, snapshot));
    }

    /** Chronological key: 8 characters of time, then 12 random ones that count up within one ms. */
    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] time = new char[8];
        for (int i = 7; i >= 0; i--) {
            time[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) lastPushRandom[i] = random.nextInt(64);
        } else {
            int i = 11;
            while (i >= 0 && lastPushRandom[i] == 63) lastPushRandom[i--] = 0;
            if (i >= 0) lastPushRandom[i]++;
        }
        StringBuilder sb = new StringBuilder(new String(time));
        for (int v : lastPushRandom) sb.append(PUSH_CHARS.charAt(v));
        return sb.toString();
    }

    void addValueListener(Query q, ValueEventListener l) { register(new Registration(q, l)); }

    void addChildListener(Query q, ChildEventListener l) { register(new Registration(q, l)); }

    void removeListener(Query q, Object listener) {
        for (Registration r : registrations) {
            if (r.listener == listener && r.query.sameQuery(q)) {
                r.active = false;
                registrations.remove(r);
            }
        }
    }

    private void register(Registration r) {
        registrations.add(r);
        deliver(r);
    }

    private void fireChanges() {
        for (Registration r : registrations) deliver(r);
    }

    /** Compares the query's current result with what the listener saw, and posts the difference. */
    private void deliver(Registration r) {
        Object value;
        List<String> order;
        Object oldValue;
        List<String> oldOrder;
        boolean first;
        synchronized (r) {
            Object[] result = r.query.evaluate(this);
            value = result[0];
            order = cast(result[1]);
            first = r.lastOrder == null;
            if (!first && Objects.equals(value, r.lastValue) && order.equals(r.lastOrder)) return;
            oldValue = r.lastValue;
            oldOrder = r.lastOrder == null ? new ArrayList<>() : r.lastOrder;
            r.lastValue = value;
            r.lastOrder = order;
        }
        DatabaseReference ref = r.query.getRef();
        if (r.listener instanceof ValueEventListener) {
            DataSnapshot s = new DataSnapshot(ref, value, order);
            main.post(() -> {
                if (r.active) ((ValueEventListener) r.listener).onDataChange(s);
            });
            return;
        }
        ChildEventListener l = (ChildEventListener) r.listener;
        List<Runnable> events = new ArrayList<>();
        for (String k : oldOrder) {
            if (!order.contains(k)) {
                DataSnapshot s = new DataSnapshot(ref.child(k), childOf(oldValue, k), null);
                events.add(() -> l.onChildRemoved(s));
            }
        }
        List<String> keptOld = new ArrayList<>(oldOrder);
        keptOld.retainAll(order);
        List<String> keptNew = new ArrayList<>(order);
        keptNew.retainAll(oldOrder);
        String prev = null;
        // Added, changed and moved events are interleaved key by key here; the Firebase SDK raises
        // all removals, then all additions, then moves, then changes.
        for (String k : order) {
            DataSnapshot s = new DataSnapshot(ref.child(k), childOf(value, k), null);
            String p = prev;
            if (!oldOrder.contains(k)) {
                events.add(() -> l.onChildAdded(s, p));
            } else {
                if (!Objects.equals(childOf(value, k), childOf(oldValue, k))) events.add(() -> l.onChildChanged(s, p));
                if (keptOld.indexOf(k) != keptNew.indexOf(k)) events.add(() -> l.onChildMoved(s, p));
            }
            prev = k;
        }
        main.post(() -> {
            for (Runnable e : events) {
                if (!r.active) return;
                e.run();
            }
        });
    }

    private static Object childOf(Object node, String key) {
        return node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
    }

    @SuppressWarnings("unchecked")
    private static List<String> cast(Object o) { return (List<String>) o; }

    private void scheduleSave(Object snapshot) {
        File f = file;
        if (f == null) return;
        saver.execute(() -> {
            File tmp = new File(f.getPath() + ".tmp");
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                Object json = toJson(snapshot);
                out.write((json == null ? "{}" : json.toString()).getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                return;
            }
            tmp.renameTo(f);
        });
    }

    private static Object toJson(Object node) throws org.json.JSONException {
        if (!(node instanceof Map)) return node;
        JSONObject o = new JSONObject();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) o.put((String) e.getKey(), toJson(e.getValue()));
        return o;
    }

    private static Object fromJson(Object json) {
        if (json instanceof JSONObject) {
            JSONObject o = (JSONObject) json;
            Map<String, Object> m = new HashMap<>();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                Object v = fromJson(o.opt(k));
                if (v != null) m.put(k, v);
            }
            return m.isEmpty() ? null : java.util.Collections.unmodifiableMap(m);
        }
        if (json instanceof JSONArray || json == JSONObject.NULL) return null;
        if (json instanceof Integer || json instanceof Long) return ((Number) json).longValue();
        return json;
    }
}
