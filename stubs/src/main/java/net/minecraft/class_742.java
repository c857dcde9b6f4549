// Stand-in for Minecraft's AbstractClientPlayerEntity (not served by any registry): a player as the client world sees it, with its tab-list entry and skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_742 extends class_1657 {
    public final class_638 field_17892;

    protected class_742(class_638 world, GameProfile profile) {
        super(world, profile);
        this.field_17892 = world;
    }

    protected class_640 method_3123() {
        class_310 client = class_310.method_1551();
        return client == null || client.method_1562() == null ? null : client.method_1562().method_2871(method_5667());
    }

    public class_8685 method_52814() {
        class_640 entry = method_3123();
        return entry != null ? entry.method_52810() : new class_640(method_7334(), null).method_52810();
    }
}
