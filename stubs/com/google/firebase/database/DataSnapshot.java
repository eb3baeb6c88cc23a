// Stand-in for the Firebase Realtime Database (not served here): a local database, an in-memory
// tree saved to a file in the app's files dir, with the listeners fired on change.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** An immutable copy of the data at a location (children in the order of the query that read it). */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;
    private final List<String> order;

    DataSnapshot(DatabaseReference ref, Object value, List<String> order) {
        this.ref = ref;
        this.value = value;
        this.order = order;
    }

    public DatabaseReference getRef() { return ref; }

    public String getKey() { return ref.getKey(); }

    public boolean exists() { return value != null; }

    public Object getValue() { return Tree.copy(value); }

    public Object getValue(boolean exportFormat) { return getValue(); }

    public <T> T getValue(Class<T> type) { return Mapper.fromTree(value, type); }

    public Object getPriority() { return null; }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), Tree.get(value, Tree.split(path)), null);
    }

    public boolean hasChild(String path) { return Tree.get(value, Tree.split(path)) != null; }

    public boolean hasChildren() { return value instanceof Map && !((Map<?, ?>) value).isEmpty(); }

    public long getChildrenCount() { return value instanceof Map ? ((Map<?, ?>) value).size() : 0; }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (!(value instanceof Map)) return out;
        List<?> keys = order != null ? order : Tree.sortedKeys((Map<?, ?>) value);
        for (Object k : keys) out.add(child((String) k));
        return out;
    }

    @Override public String toString() { return "DataSnapshot { key = " + getKey() + ", value = " + value + " }"; }
}
