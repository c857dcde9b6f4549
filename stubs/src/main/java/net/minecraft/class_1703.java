// Stand-in for Minecraft's ScreenHandler (not served by any registry): an open container menu with the stack on the cursor; content updates have no client to go to.
package net.minecraft;

public class class_1703 {
    private class_1799 cursorStack = class_1799.field_8037;

    /** sendContentUpdates: there is no client menu to push to */
    public void method_7623() {}
    /** getCursorStack: the stack held by the mouse cursor */
    public class_1799 method_34255() { return cursorStack; }
    public void method_34254(class_1799 stack) { cursorStack = stack; }
}
