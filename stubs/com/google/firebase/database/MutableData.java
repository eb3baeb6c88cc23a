// Stand-in for the Firebase Realtime Database (not served here): a local database, an in-memory
// tree saved to a file in the app's files dir, with the listeners fired on change.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Data at a location inside a running transaction; children write through to the parent. */
public class MutableData {
    private final Object[] holder;
    private final List<String> path;

    MutableData(Object value) {
        this(new Object[]{value}, new ArrayList<>());
    }

    private MutableData(Object[] holder, List<String> path) {
        this.holder = holder;
        this.path = path;
    }

    Object tree() { return Tree.get(holder[0], path); }

    public String getKey() { return path.isEmpty() ? null : path.get(path.size() - 1); }

    public Object getValue() { return Tree.copy(tree()); }

    public <T> T getValue(Class<T> type) { return Mapper.fromTree(tree(), type); }

    public void setValue(Object value) {
        holder[0] = Tree.set(holder[0], path, Mapper.toTree(value, System.currentTimeMillis()));
    }

    public boolean hasChildren() { return tree() instanceof Map; }

    public boolean hasChild(String childPath) { return Tree.get(tree(), Tree.split(childPath)) != null; }

    public long getChildrenCount() { return tree() instanceof Map ? ((Map<?, ?>) tree()).size() : 0; }

    public MutableData child(String childPath) {
        List<String> p = new ArrayList<>(path);
        p.addAll(Tree.split(childPath));
        return new MutableData(holder, p);
    }

    public Iterable<MutableData> getChildren() {
        List<MutableData> out = new ArrayList<>();
        if (tree() instanceof Map) {
            for (Object k : Tree.sortedKeys((Map<?, ?>) tree())) out.add(child((String) k));
        }
        return out;
    }

    @Override public String toString() { return "MutableData { key = " + getKey() + ", value = " + tree() + " }"; }
}
