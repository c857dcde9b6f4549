// Stand-in for Minecraft's LimbAnimator (not served by any registry): the limb swing speed, fed by horizontal movement.
package net.minecraft;

public class class_8080 {
    private float speed;

    /** updateLimbs(speed, multiplier) */
    public void method_48567(float newSpeed, float multiplier) { speed += (Math.min(newSpeed, 1.0F) - speed) * multiplier; }
    /** getSpeed */
    public float method_48566() { return speed; }
}
