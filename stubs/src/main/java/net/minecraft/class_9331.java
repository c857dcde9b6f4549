// Stand-in for Minecraft's ComponentType (not served by any registry): the key of one kind of item-stack data component.
package net.minecraft;

public final class class_9331<T> {
    public class_9331() {}
    @Override public String toString() { return "ComponentType{" + class_7923.field_49658.method_10221(this) + "}"; }
}
