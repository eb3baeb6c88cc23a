// Stand-in for the Firebase Realtime Database (not served here): a local database, an in-memory
// tree saved to a file in the app's files dir, with the listeners fired on change.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Converts between app objects and tree nodes: beans through public getters/setters and fields. */
final class Mapper {
    private Mapper() {}

    static Object toTree(Object v, long now) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Character) return String.valueOf(v);
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15) return (long) d;
            return d;
        }
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Enum) return ((Enum<?>) v).name();
        if (v instanceof Map) {
            Map<?, ?> in = (Map<?, ?>) v;
            // ServerValue.TIMESTAMP is replaced at once with the device clock passed in as now;
            // Firebase fills it in with the server's time.
            if (in.size() == 1 && "timestamp".equals(in.get(".sv"))) return now;
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : in.entrySet()) {
                if (!(e.getKey() instanceof String)) throw new DatabaseException("Maps with non-string keys are not supported");
                putIfPresent(out, (String) e.getKey(), toTree(e.getValue(), now));
            }
            return out.isEmpty() ? null : java.util.Collections.unmodifiableMap(out);
        }
        // Arrays are stored like lists here; the Firebase SDK refuses to serialize arrays and asks
        // for Lists instead.
        if (v instanceof Collection || v.getClass().isArray()) {
            List<Object> items = new ArrayList<>();
            if (v instanceof Collection) items.addAll((Collection<?>) v);
            else for (int i = 0; i < java.lang.reflect.Array.getLength(v); i++) items.add(java.lang.reflect.Array.get(v, i));
            Map<String, Object> out = new HashMap<>();
            for (int i = 0; i < items.size(); i++) putIfPresent(out, String.valueOf(i), toTree(items.get(i), now));
            return out.isEmpty() ? null : java.util.Collections.unmodifiableMap(out);
        }
        return beanToTree(v, now);
    }

    private static void putIfPresent(Map<String, Object> m, String k, Object v) {
        if (v != null) m.put(k, v);
    }

    private static Object beanToTree(Object bean, long now) {
        Map<String, Object> out = new HashMap<>();
        for (Method m : bean.getClass().getMethods()) {
            String name = propertyOfGetter(m);
            if (name == null) continue;
            try {
                putIfPresent(out, name, toTree(m.invoke(bean), now));
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Failed to read property " + name + " of " + bean.getClass().getName(), e);
            }
        }
        for (Field f : bean.getClass().getFields()) {
            if (skipped(f) || out.containsKey(f.getName())) continue;
            try {
                putIfPresent(out, f.getName(), toTree(f.get(bean), now));
            } catch (IllegalAccessException e) {
                throw new DatabaseException("Failed to read field " + f.getName(), e);
            }
        }
        return out.isEmpty() ? null : java.util.Collections.unmodifiableMap(out);
    }

    private static String propertyOfGetter(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                || m.getDeclaringClass() == Object.class || m.isAnnotationPresent(Exclude.class)
                || m.getReturnType() == void.class) return null;
        String n = m.getName();
        String prop = null;
        if (n.startsWith("get") && n.length() > 3) prop = n.substring(3);
        else if (n.startsWith("is") && n.length() > 2 && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) prop = n.substring(2);
        if (prop == null) return null;
        // Only the first letter is lowercased, so getURL gives uRL; the Firebase SDK lowercases
        // the whole leading run of capitals, giving url.
        return prop.substring(0, 1).toLowerCase(Locale.ROOT) + prop.substring(1);
    }

    private static boolean skipped(Field f) {
        int mod = f.getModifiers();
        return Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isAnnotationPresent(Exclude.class);
    }

    @SuppressWarnings("unchecked")
    static <T> T fromTree(Object node, Class<T> type) {
        if (node == null) return null;
        if (type == Object.class) return (T) Tree.copy(node);
        if (type == String.class) {
            if (node instanceof String) return (T) node;
            throw new DatabaseException("Failed to convert value of type " + node.getClass().getName() + " to String");
        }
        if (type == Boolean.class || type == boolean.class) {
            if (node instanceof Boolean) return (T) node;
            throw new DatabaseException("Failed to convert value of type " + node.getClass().getName() + " to boolean");
        }
        if (Number.class.isAssignableFrom(type) || type.isPrimitive()) {
            if (!(node instanceof Number)) {
                throw new DatabaseException("Failed to convert value of type " + node.getClass().getName() + " to " + type.getName());
            }
            Number n = (Number) node;
            if (type == Long.class || type == long.class) return (T) Long.valueOf(n.longValue());
            // A long outside the int range wraps silently here; the Firebase SDK throws a
            // DatabaseException for it.
            if (type == Integer.class || type == int.class) return (T) Integer.valueOf(n.intValue());
            if (type == Double.class || type == double.class) return (T) Double.valueOf(n.doubleValue());
            if (type == Float.class || type == float.class) return (T) Float.valueOf(n.floatValue());
            // Shorts and bytes are narrowed here; the Firebase SDK refuses to deserialize to short
            // or byte.
            if (type == Short.class || type == short.class) return (T) Short.valueOf(n.shortValue());
            if (type == Byte.class || type == byte.class) return (T) Byte.valueOf(n.byteValue());
            return (T) n;
        }
        if (type.isEnum()) {
            String name = String.valueOf(node);
            for (T c : type.getEnumConstants()) if (((Enum<?>) c).name().equals(name)) return c;
            throw new DatabaseException("Could not find enum value of " + type.getName() + " for value \"" + name + "\"");
        }
        if (Map.class.isAssignableFrom(type) || List.class.isAssignableFrom(type)) {
            Object c = Tree.copy(node);
            if (type.isInstance(c)) return (T) c;
            if (List.class.isAssignableFrom(type) && c instanceof Map) return (T) new ArrayList<>(((Map<?, ?>) c).values());
            throw new DatabaseException("Expected a " + type.getSimpleName() + " but got " + c.getClass().getName());
        }
        if (!(node instanceof Map)) {
            throw new DatabaseException("Can't convert object of type " + node.getClass().getName() + " to type " + type.getName());
        }
        return toBean((Map<String, Object>) node, type);
    }

    private static <T> T toBean(Map<String, Object> map, Class<T> type) {
        T bean;
        try {
            Constructor<T> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            bean = c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + type.getName() + " does not define a no-argument constructor.", e);
        }
        // Keys with no setter or public field are dropped without a word; the Firebase SDK logs a
        // warning for each.
        for (Map.Entry<String, Object> e : map.entrySet()) {
            String key = e.getKey();
            Method setter = setterFor(type, key);
            try {
                if (setter != null) {
                    setter.invoke(bean, fromTree(e.getValue(), setter.getParameterTypes()[0]));
                    continue;
                }
                Field f = fieldFor(type, key);
                if (f != null) f.set(bean, fromTree(e.getValue(), f.getType()));
            } catch (ReflectiveOperationException ex) {
                throw new DatabaseException("Failed to set property " + key + " of " + type.getName(), ex);
            }
        }
        return bean;
    }

    private static Method setterFor(Class<?> type, String key) {
        String name = "set" + key.substring(0, 1).toUpperCase(Locale.ROOT) + key.substring(1);
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == 1
                    && !Modifier.isStatic(m.getModifiers()) && !m.isAnnotationPresent(Exclude.class)) return m;
        }
        return null;
    }

    private static Field fieldFor(Class<?> type, String key) {
        try {
            Field f = type.getField(key);
            return skipped(f) ? null : f;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }
}
