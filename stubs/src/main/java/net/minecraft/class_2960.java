// Stand-in for Minecraft's Identifier (not served by any registry): a namespace:path pair with parsing and ordering.
package net.minecraft;

public final class class_2960 implements Comparable<class_2960> {
    private final String namespace, path;

    private class_2960(String namespace, String path) {
        if (!valid(namespace, "[a-z0-9_.-]+") || !valid(path, "[a-z0-9_./-]+")) throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + namespace + ":" + path);
        this.namespace = namespace; this.path = path;
    }
    private static boolean valid(String s, String re) { return s != null && !s.isEmpty() && s.matches(re); }

    public static class_2960 method_60655(String namespace, String path) { return new class_2960(namespace, path); }
    public static class_2960 method_60656(String path) { return new class_2960("minecraft", path); }
    /** of("ns:path"); throws on a malformed id. */
    public static class_2960 method_60654(String id) {
        int i = id.indexOf(':');
        // An id that starts with ":" gives an empty namespace and throws in this stub, unlike
        // Minecraft's Identifier, which falls back to the minecraft namespace.
        return i < 0 ? method_60656(id) : new class_2960(id.substring(0, i), id.substring(i + 1));
    }
    /** tryParse: null when malformed. */
    public static class_2960 method_12829(String id) {
        try { return id == null ? null : method_60654(id); } catch (IllegalArgumentException e) { return null; }
    }
    public String method_12832() { return path; }
    public String method_12836() { return namespace; }
    public String method_42094() { return namespace + "." + path; }

    @Override public boolean equals(Object o) { return o instanceof class_2960 i && i.namespace.equals(namespace) && i.path.equals(path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public String toString() { return namespace + ":" + path; }
    @Override public int compareTo(class_2960 o) { int c = path.compareTo(o.path); return c != 0 ? c : namespace.compareTo(o.namespace); }
}
