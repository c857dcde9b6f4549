// Stand-in for Minecraft's TypeFilter (not served by any registry): narrows an entity to a subtype, or null.
package net.minecraft;

public interface class_5575<B, T extends B> {
    /** downcast: the object as T, or null */
    T method_31796(B obj);
    Class<? extends B> method_31794();

    /** instanceOf(cls): instances of cls and its subclasses */
    static <B, T extends B> class_5575<B, T> method_31795(Class<T> cls) { return filter(cls, true); }
    /** equals(cls): exactly that class */
    static <B, T extends B> class_5575<B, T> method_55374(Class<T> cls) { return filter(cls, false); }
    private static <B, T extends B> class_5575<B, T> filter(Class<T> cls, boolean subclasses) {
        return new class_5575<>() {
            @Override public T method_31796(B obj) { return obj != null && (subclasses ? cls.isInstance(obj) : obj.getClass() == cls) ? cls.cast(obj) : null; }
            @Override public Class<? extends B> method_31794() { return cls; }
        };
    }
}
