// Stand-in for the data side of Firebase Realtime Database (not served by any registry): the JSON
// tree, its paths and keys, queries, push keys, and the mapping between the app's objects and the
// tree. Plain Java, no Android. A node is null (absent), a String, Long, Double, Boolean, or a map
// of children sorted by key; nodes are never changed once built, a write copies its path.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Works out paths, key order, push keys, child queries and the conversion between app objects and
 * tree nodes locally, where Firebase splits this work between its client library and its server.
 */
final class Tree {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static long lastPush;

    /** Keys that read as 32-bit integers first, in numeric order, then the others as strings. */
    static final Comparator<String> KEYS = (a, b) -> {
        Integer x = index(a), y = index(b);
        if (x != null && y != null) return x.compareTo(y);
        return x != null ? -1 : y != null ? 1 : a.compareTo(b);
    };

    static Integer index(String key) {
        try {
            int i = Integer.parseInt(key);
            return String.valueOf(i).equals(key) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String path(String path) {
        return String.join("/", segments(path));
    }

    static List<String> segments(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }

    static Object get(Object node, String path) {
        for (String s : segments(path)) node = children(node).get(s);
        return node;
    }

    /** The tree with node at path (null deletes); maps left empty disappear. */
    static Object put(Object tree, List<String> path, int i, Object node) {
        if (i == path.size()) return node;
        TreeMap<String, Object> copy = new TreeMap<>(KEYS);
        copy.putAll(children(tree));
        Object child = put(copy.get(path.get(i)), path, i + 1, node);
        if (child == null) copy.remove(path.get(i)); else copy.put(path.get(i), child);
        return copy.isEmpty() ? null : copy;
    }

    /** Twenty characters: the time (kept rising), then random ones, so keys sort in creation order. */
    static String pushKey() {
        // When two keys fall in the same millisecond, this moves the stored time forward by one
        // millisecond, whereas Firebase keeps the time and increments the random tail instead.
        lastPush = Math.max(System.currentTimeMillis(), lastPush + 1);
        StringBuilder key = new StringBuilder();
        for (int i = 7; i >= 0; i--) key.append(PUSH_CHARS.charAt((int) (lastPush >> (6 * i)) & 63));
        while (key.length() < 20) key.append(PUSH_CHARS.charAt(RANDOM.nextInt(64)));
        return key.toString();
    }

    /** The children of node filtered by child orderBy equal to equalTo, ordered. */
    static Object query(Object node, String orderBy, String equalTo) {
        List<Map.Entry<String, Object>> list = new ArrayList<>(children(node).entrySet());
        if (orderBy != null) {
            if (equalTo != null) list.removeIf(e -> !equalTo.equals(get(e.getValue(), orderBy)));
            list.sort(Comparator.comparing(e -> get(e.getValue(), orderBy), Tree::compareValues));
        }
        Map<String, Object> view = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : list) view.put(e.getKey(), e.getValue());
        return view.isEmpty() ? null : view;
    }

    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        int r = Integer.compare(rank(a), rank(b));
        if (r != 0 || rank(a) == 5) return r;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return a == null ? 0 : ((Comparable<Object>) a).compareTo(b);
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? ((Boolean) v ? 2 : 1) : v instanceof Number ? 3 : v instanceof String ? 4 : 5;
    }

    private static Object number(double d) {
        return (long) d == d ? (Object) (long) d : (Object) d;
    }

    /** The node for an app value written over current (ServerValue.increment adds to it). */
    static Object toTree(Object value, Object current) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof ServerValue) {
            long delta = ((ServerValue) value).delta;
            return current instanceof Number ? number(((Number) current).doubleValue() + delta) : (Object) delta;
        }
        if (value instanceof Double || value instanceof Float) return number(((Number) value).doubleValue());
        if (value instanceof Number) return ((Number) value).longValue();
        Map<String, Object> fields = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                String key = String.valueOf(e.getKey());
                if (key.matches(".*[/.#$\\[\\]].*"))
                    throw new DatabaseException("Key \"" + key + "\" holds one of / . # $ [ ], which no stored key may hold");
                fields.put(key, e.getValue());
            }
        } else if (value instanceof Collection) {
            for (Object o : (Collection<?>) value) fields.put(String.valueOf(fields.size()), o);
        } else {
            // Only public getters and is-getters are read here, so public fields and Firebase
            // annotations such as Exclude are ignored, and enum values are not written as their
            // names, unlike Firebase's mapping.
            for (Method m : value.getClass().getMethods()) {
                String name = property(m);
                if (name != null) fields.put(name, invoke(m, value));
            }
        }
        TreeMap<String, Object> node = new TreeMap<>(KEYS);
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            Object child = toTree(e.getValue(), children(current).get(e.getKey()));
            if (child != null) node.put(e.getKey(), child);
        }
        return node.isEmpty() ? null : node;
    }

    private static String property(Method m) {
        String n = m.getName();
        if (m.getParameterCount() > 0 || Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class) return null;
        int skip = n.startsWith("get") ? 3 : n.startsWith("is") && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class) ? 2 : 0;
        return skip == 0 || n.length() == skip ? null : Character.toLowerCase(n.charAt(skip)) + n.substring(skip + 1);
    }

    private static Object invoke(Method m, Object target, Object... args) {
        try {
            return m.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Calling " + m.getName() + " on a " + target.getClass().getSimpleName() + " broke: " + e.getCause());
        }
    }

    /** The raw value the app reads: HashMap, List (keys 0..n, few holes), Long, Double, Boolean, String. */
    static Object toJava(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = children(node);
        int max = -1;
        for (String k : map.keySet()) {
            Integer i = index(k);
            if (i == null || i < 0) return toMap(map);
            max = Math.max(max, i);
        }
        if (max < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<String, Object> e : map.entrySet()) list.set(index(e.getKey()), toJava(e.getValue()));
            return list;
        }
        return toMap(map);
    }

    private static Map<String, Object> toMap(Map<String, Object> map) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), toJava(e.getValue()));
        return out;
    }

    /** A raw value (see toJava) as an instance of type; a value that does not fit throws. */
    static Object convert(Object value, Type type) {
        if (type instanceof WildcardType) type = ((WildcardType) type).getUpperBounds()[0];
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
        Class<?> raw = (Class<?>) (args != null ? ((ParameterizedType) type).getRawType() : type);
        if (value == null || raw == Object.class) return value;
        if (raw == String.class || raw == Boolean.class || raw == boolean.class) {
            if (raw == String.class ? value instanceof String : value instanceof Boolean) return value;
        } else if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            if (value instanceof Number) {
                Number n = (Number) value;
                // intValue wraps a stored number outside the 32-bit range, while Firebase throws a
                // DatabaseException for it.
                if (raw == int.class || raw == Integer.class) return n.intValue();
                if (raw == long.class || raw == Long.class) return n.longValue();
                if (raw == float.class || raw == Float.class) return n.floatValue();
                return n.doubleValue();
            }
        } else if (raw.isAssignableFrom(ArrayList.class)) {
            if (!(value instanceof List)) throw new DatabaseException("A list was asked for, and the stored value is a " + value.getClass().getSimpleName());
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) value) out.add(convert(o, args != null ? args[0] : Object.class));
            return out;
        } else if (value instanceof Map) {
            Map<String, Object> map = children(value);
            if (raw.isAssignableFrom(LinkedHashMap.class)) {
                Map<String, Object> out = new LinkedHashMap<>();
                for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), convert(e.getValue(), args != null ? args[1] : Object.class));
                return out;
            }
            return bean(map, raw);
        }
        // An enum type ends here and throws, whereas Firebase maps a stored name to the matching
        // enum constant.
        throw new DatabaseException("A stored " + value.getClass().getSimpleName() + " does not fit a " + raw.getSimpleName());
    }

    /** A new instance of cls (no-argument constructor) with each stored key set through its setter or field. */
    private static Object bean(Map<String, Object> map, Class<?> cls) {
        try {
            Object bean = cls.getDeclaredConstructor().newInstance();
            fields:
            for (Map.Entry<String, Object> e : map.entrySet()) {
                String key = e.getKey(), setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
                for (Method m : cls.getMethods())
                    if (m.getName().equals(setter) && m.getParameterCount() == 1) {
                        invoke(m, bean, convert(e.getValue(), m.getGenericParameterTypes()[0]));
                        continue fields;
                    }
                for (Class<?> c = cls; c != Object.class; c = c.getSuperclass())
                    for (Field f : c.getDeclaredFields())
                        if (f.getName().equals(key) && !Modifier.isStatic(f.getModifiers())) {
                            f.setAccessible(true);
                            f.set(bean, convert(e.getValue(), f.getGenericType()));
                            continue fields;
                        }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("No " + cls.getSimpleName() + " can be made from " + map + ": " + e);
        }
    }
}
