// Stand-in for Minecraft's DoorBlock (not served by any registry): a block kind the mod recognises as a door.
package net.minecraft;

public class class_2323 extends class_2248 {
    public class_2323() { super(); }
}
