// Stand-in for Minecraft's DamageSources (not served by any registry): makes the damage sources of the vanilla kinds the mod deals.
package net.minecraft;

public class class_8109 {
    private static final class_6880<class_8110> PLAYER = class_8110.entry(class_2960.method_60656("player_attack"), "player"),
            THROWN = class_8110.entry(class_2960.method_60656("thrown"), "thrown"),
            GENERIC = class_8110.entry(class_2960.method_60656("generic"), "generic");

    public class_8109() {}

    /** playerAttack */
    public class_1282 method_48802(class_1657 attacker) { return new class_1282(PLAYER, attacker, attacker); }
    /** thrown(projectile, owner) */
    public class_1282 method_48811(class_1297 source, class_1297 attacker) { return new class_1282(THROWN, source, attacker); }
    /** generic */
    public class_1282 method_48830() { return new class_1282(GENERIC, null, null); }
}
