// Stand-in for Minecraft's ClickEvent (not served by any registry): an action and its value, attached to a text style.
package net.minecraft;

public class class_2558 {
    private final class_2559 action;
    private final String value;

    public class_2558(class_2559 action, String value) { this.action = action; this.value = value; }
    @Override public String toString() { return action + " " + value; }

    public enum class_2559 { field_11749, field_11750, field_11746, field_11748, field_21462 }
}
