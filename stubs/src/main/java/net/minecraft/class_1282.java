// Stand-in for Minecraft's DamageSource (not served by any registry): the kind of a hit, the entity that dealt it and the one responsible.
package net.minecraft;

public class class_1282 {
    private final class_6880<class_8110> type;
    private final class_1297 source, attacker;

    public class_1282(class_6880<class_8110> type, class_1297 source, class_1297 attacker) { this.type = type; this.source = source; this.attacker = attacker; }
    public class_1282(class_6880<class_8110> type, class_1297 attacker) { this(type, attacker, attacker); }
    public class_1282(class_6880<class_8110> type) { this(type, null, null); }

    /** getAttacker: who is responsible (a projectile's owner) */
    public class_1297 method_5529() { return attacker; }
    /** getSource: what hit directly */
    public class_1297 method_5526() { return source; }
    /** getTypeRegistryEntry */
    public class_6880<class_8110> method_48793() { return type; }
    /** getName: the damage type's message id */
    public String method_5525() { return type.comp_349().msgId(); }
    @Override public String toString() { return "DamageSource (" + method_5525() + ")"; }
}
