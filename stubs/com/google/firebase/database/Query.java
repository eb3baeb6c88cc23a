// Stand-in for the Firebase Realtime Database (not served here): a local database, an in-memory
// tree saved to a file in the app's files dir, with the listeners fired on change.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** A location plus ordering and range; children are read in that order. */
public class Query {
    private static final int BY_KEY = 0, BY_CHILD = 1;
    private static final Object UNSET = new Object();

    final Repo repo;
    final List<String> path;
    private final int orderBy;
    private final List<String> orderChild;
    private final Object start, end;

    Query(Repo repo, List<String> path) {
        this(repo, path, BY_KEY, null, UNSET, UNSET);
    }

    private Query(Repo repo, List<String> path, int orderBy, List<String> orderChild, Object start, Object end) {
        this.repo = repo;
        this.path = path;
        this.orderBy = orderBy;
        this.orderChild = orderChild;
        this.start = start;
        this.end = end;
    }

    public DatabaseReference getRef() { return new DatabaseReference(repo, path); }

    public Query orderByChild(String childPath) {
        List<String> p = Tree.split(childPath);
        if (p.isEmpty()) throw new IllegalArgumentException("Can't use empty path");
        return order(BY_CHILD, p);
    }

    private Query order(int by, List<String> child) {
        if (orderBy != BY_KEY || orderChild != null) {
            // Repeating the same order is allowed here; the Firebase SDK throws on any second
            // orderBy call.
            if (by != orderBy || !Objects.equals(child, orderChild)) throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
        }
        return new Query(repo, path, by, child, start, end);
    }

    public Query equalTo(String v) { return new Query(repo, path, orderBy, orderChild, v, v); }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        repo.addValueListener(this, listener);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        repo.addChildListener(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) { repo.removeListener(this, listener); }

    public void removeEventListener(ChildEventListener listener) { repo.removeListener(this, listener); }

    /** Local data is always complete, so there is nothing to keep in sync. */
    public void keepSynced(boolean keepSynced) {}

    boolean sameQuery(Query o) {
        return path.equals(o.path) && orderBy == o.orderBy && Objects.equals(orderChild, o.orderChild)
                && Objects.equals(start, o.start) && Objects.equals(end, o.end);
    }

    private boolean isDefault() {
        return orderBy == BY_KEY && start == UNSET && end == UNSET;
    }

    /** Returns {value, ordered child keys}: the data at the location with the query applied. */
    Object[] evaluate(Repo source) {
        Object node = source.read(path);
        if (!(node instanceof Map)) return new Object[]{node, new ArrayList<String>()};
        Map<?, ?> map = (Map<?, ?>) node;
        List<String> keys = Tree.sortedKeys(map);
        if (orderBy != BY_KEY) {
            keys.sort((a, b) -> {
                int c = Tree.compareValues(sortValue(map, a), sortValue(map, b));
                return c != 0 ? c : Tree.KEY_ORDER.compare(a, b);
            });
        }
        List<String> in = new ArrayList<>();
        for (String k : keys) {
            Object v = orderBy == BY_KEY ? k : sortValue(map, k);
            if (start != UNSET && compareBound(v, k, start) < 0) continue;
            if (end != UNSET && compareBound(v, k, end) > 0) continue;
            in.add(k);
        }
        if (isDefault()) return new Object[]{node, in};
        Map<String, Object> out = new HashMap<>();
        for (String k : in) out.put(k, map.get(k));
        return new Object[]{out.isEmpty() ? null : out, in};
    }

    private Object sortValue(Map<?, ?> map, String key) {
        Object v = Tree.get(map.get(key), orderChild);
        // A child whose ordering value is itself an object is treated here as having no value;
        // Firebase sorts such children last, after strings.
        return v instanceof Map ? null : v;
    }

    private int compareBound(Object value, String key, Object bound) {
        if (orderBy == BY_KEY) return Tree.KEY_ORDER.compare(key, String.valueOf(bound));
        return Tree.compareValues(value, bound);
    }
}
