// Stand-in for the Firebase Realtime Database (not served here): a local database, an in-memory
// tree saved to a file in the app's files dir, with the listeners fired on change.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers over the stored tree. A node is null, String, Long, Double, Boolean or a Map of child
 * name to node. Nodes are never changed once stored: set() copies the maps along the path.
 */
final class Tree {
    private Tree() {}

    static List<String> split(String path) {
        List<String> out = new ArrayList<>();
        if (path == null) return out;
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            if (part.matches(".*[.#$\\[\\]].*")) {
                throw new DatabaseException("Invalid path: " + path + ". Paths must not contain '.', '#', '$', '[', or ']'");
            }
            out.add(part);
        }
        return out;
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Returns a new root with value at path; null removes it, and maps left empty vanish. */
    static Object set(Object node, List<String> path, Object value) {
        return set(node, path, 0, value);
    }

    @SuppressWarnings("unchecked")
    private static Object set(Object node, List<String> path, int at, Object value) {
        if (at == path.size()) return value;
        Map<String, Object> copy = node instanceof Map ? new HashMap<>((Map<String, Object>) node) : new HashMap<>();
        String key = path.get(at);
        Object child = set(copy.get(key), path, at + 1, value);
        if (child == null) copy.remove(key);
        else copy.put(key, child);
        return copy.isEmpty() ? null : Collections.unmodifiableMap(copy);
    }

    /** What readers get: mutable maps, and maps keyed 0..n-1 as lists, as the real client does. */
    static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        boolean allIndices = true;
        for (Object k : map.keySet()) {
            Integer i = index((String) k);
            if (i == null || i < 0) {
                allIndices = false;
                break;
            }
            max = Math.max(max, i);
        }
        if (allIndices && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<?, ?> e : map.entrySet()) list.set(index((String) e.getKey()), copy(e.getValue()));
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) out.put((String) e.getKey(), copy(e.getValue()));
        return out;
    }

    static Integer index(String key) {
        if (key.isEmpty() || key.length() > 10) return null;
        if (key.length() > 1 && (key.charAt(0) == '0' || key.startsWith("-0"))) return null;
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Keys that are 32-bit integers come first in numeric order, then the rest by string. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = index(a), ib = index(b);
        if (ia != null && ib != null) return Integer.compare(ia, ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    static List<String> sortedKeys(Map<?, ?> map) {
        List<String> keys = new ArrayList<>();
        for (Object k : map.keySet()) keys.add((String) k);
        keys.sort(KEY_ORDER);
        return keys;
    }

    /** Value order of the database: null, false, true, numbers, strings, then objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        switch (ra) {
            case 3: return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 4: return ((String) a).compareTo((String) b);
            default: return 0;
        }
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    static String join(List<String> path) {
        StringBuilder sb = new StringBuilder();
        for (String p : path) sb.append('/').append(p);
        return sb.length() == 0 ? "/" : sb.toString();
    }

    static List<String> concat(List<String> a, List<String> b) {
        List<String> out = new ArrayList<>(a);
        out.addAll(b);
        return out;
    }

    static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    static List<String> path(String... parts) { return new ArrayList<>(Arrays.asList(parts)); }
}
