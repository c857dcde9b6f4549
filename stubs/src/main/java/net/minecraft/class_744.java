// Stand-in for Minecraft's Input (not served by any registry): the local player's movement input this tick.
package net.minecraft;

public class class_744 {
    public float field_3905, field_3907;
    public boolean field_3910, field_3909, field_3908, field_3906, field_3904, field_3903;
}
