// Stand-in for Minecraft's HungerManager (not served by any registry): food level, saturation and exhaustion.
package net.minecraft;

public class class_1702 {
    private int foodLevel = 20;
    private float saturation = 5.0F, exhaustion;

    public int method_7586() { return foodLevel; }
    public void method_7580(int v) { foodLevel = Math.max(0, Math.min(20, v)); }
    public float method_7589() { return saturation; }
    public void method_7581(float v) { saturation = Math.max(0, Math.min(foodLevel, v)); }
    public float method_35219() { return exhaustion; }
    public void method_35218(float v) { exhaustion = Math.max(0, v); }
}
