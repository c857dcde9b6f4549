// Stand-in for Minecraft's GameOptions (not served by any registry): the vanilla key bindings, all bindings, HUD/perspective/particle settings and per-category volumes.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_315 {
    private static final String MOVE = "key.categories.movement", PLAY = "key.categories.gameplay", INV = "key.categories.inventory";
    public final class_304 field_1894 = new class_304("key.forward", 87, MOVE);
    public final class_304 field_1913 = new class_304("key.left", 65, MOVE);
    public final class_304 field_1881 = new class_304("key.back", 83, MOVE);
    public final class_304 field_1849 = new class_304("key.right", 68, MOVE);
    public final class_304 field_1903 = new class_304("key.jump", 32, MOVE);
    public final class_304 field_1832 = new class_304("key.sneak", 340, MOVE);
    public final class_304 field_1867 = new class_304("key.sprint", 341, MOVE);
    public final class_304 field_1822 = new class_304("key.inventory", 69, INV);
    public final class_304 field_1886 = new class_304("key.attack", class_3675.class_307.field_1672, 0, PLAY);
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672, 1, PLAY);
    public final class_304 field_1871 = new class_304("key.pickItem", class_3675.class_307.field_1672, 2, PLAY);
    /** Every key binding: the vanilla ones above and those registered by mods. */
    public class_304[] field_1839;
    public boolean field_1842;
    private class_5498 perspective = class_5498.field_26664;
    private final class_7172<class_4066> particles = new class_7172<>(class_4066.field_18197);
    private final Map<class_3419, Float> volumes = new HashMap<>();
    private int writes;

    public class_315() { method_1640(); }

    public class_5498 method_31044() { return perspective; }
    public void method_31043(class_5498 perspective) { this.perspective = perspective; }
    public class_7172<class_4066> method_42475() { return particles; }

    public float method_1630(class_3419 category) { return volumes.getOrDefault(category, 1.0F); }
    public void method_45573(class_3419 category, float volume) { volumes.put(category, volume); }

    /** Saves the options: here it refreshes the list of all bindings and counts the save. */
    public void method_1640() {
        field_1839 = class_304.all().toArray(new class_304[0]);
        writes++;
    }

    public int saves() { return writes; }

    /** Picks up bindings created since the list was last built. */
    void refreshKeys() { if (field_1839.length != class_304.all().size()) field_1839 = class_304.all().toArray(new class_304[0]); }
}
