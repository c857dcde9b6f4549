// Stand-in for Minecraft's ServerPlayerEntity (not served by any registry): a joined player on the server: world, network handler, game mode, teleports; with ProjectJJK's persistent data (its entity data mixin).
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 implements net.hadences.util.IEntityDataSaver {
    public final MinecraftServer field_13995;
    private final class_2487 persistentData = new class_2487();
    public class_3244 field_13987;
    public final class_3225 field_13974;
    private boolean disconnected;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.field_13995 = server;
        this.field_13974 = new class_3225(this);
    }

    @Override public MinecraftServer method_5682() { return field_13995; }
    @Override public class_2487 getPersistentData() { return persistentData; }
    public class_3218 method_51469() { return (class_3218) method_37908(); }
    public boolean method_14239() { return disconnected || field_13987 == null; }
    /** Marks the player as gone (the player manager calls it on disconnect). */
    public void markDisconnected() { disconnected = true; }

    /** getCommandSource: this player, at its operator level */
    public class_2168 method_5671() { return new class_2168(field_13995, this, method_19538(), method_51469(), field_13995.getPermissionLevel(method_7334()), method_7334().getName(), method_5476()); }
    /** changeGameMode: false when already in that mode */
    public boolean method_7336(class_1934 mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        return true;
    }
    /** teleport(world, x, y, z, yaw, pitch): moves between worlds when needed */
    public void method_14251(class_3218 target, double x, double y, double z, float yaw, float pitch) {
        if (target != method_37908()) {
            method_37908().removeEntity(this);
            method_51502(target);
            target.method_18107(this);
        }
        method_5808(x, y, z, yaw, pitch);
        method_5847(yaw);
        if (field_13987 != null) { field_13987.field_14119 = new class_243(x, y, z); field_13987.field_14123++; }
    }
    /** playSoundToPlayer: heard only by this player */
    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
        MinecraftServer.event("sound", method_7334().getName() + " hears " + sound.method_14833() + " (" + category.name() + ", volume " + volume + ", pitch " + pitch + ")");
    }
    /** closeHandledScreen: back to the inventory menu */
    public void method_7346() { field_7512 = new class_1703(); }
    /** sendAbilitiesUpdate: abilities live on the server object itself */
    public void method_7355() {}
    @Override public boolean method_5643(class_1282 source, float amount) { return super.method_5643(source, amount); }
    @Override public boolean method_7325() { return gameMode == class_1934.field_9219; }
}
