// Stand-in for Minecraft's PlayerEntity (not served by any registry): profile, inventory, game mode, abilities, cooldowns, hunger, messages and attacks.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import com.mojang.authlib.GameProfile;
import java.util.HashMap;
import java.util.Map;

public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661(this);
    private final class_1656 abilities = new class_1656();
    private final class_1796 cooldowns = new class_1796();
    private final class_1702 hunger = new class_1702();
    private final Map<class_3445<?>, Integer> stats = new HashMap<>();
    protected class_1934 gameMode = class_1934.field_9215;
    public final class_1723 field_7498;
    public class_1703 field_7512 = new class_1703();

    protected class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.field_6097, world);
        this.profile = profile;
        this.field_6021 = profile.getId();
        this.field_7498 = new class_1723(inventory, world == null || !world.field_9236, this);
        method_5996(class_5134.field_23719).method_6192(0.1);
        class_2338 pos = world == null ? class_2338.field_10980 : world.method_43126();
        method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, 0.0F, 0.0F);
    }

    /** initDataTracker; with waygetter loaded its player mixin adds the flashlight battery (full at start). */
    @Override protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        if (net.fabricmc.loader.api.FabricLoader.getInstance().isModLoaded("waygetter"))
            builder.method_56912(com.flooferland.waygetter.registry.ModSynchedData.INSTANCE.getFlashlightBattery(), 1.0F);
    }

    public GameProfile method_7334() { return profile; }
    @Override public void trackFrom(class_1297 server) {
        super.trackFrom(server);
        if (server instanceof class_1657 player) gameMode = player.gameMode;
    }
    @Override public class_2561 method_5477() { return class_2561.method_43470(profile.getName()); }
    @Override public class_2561 method_5476() { return method_5477(); }
    @Override public float method_5751() { return method_5715() ? 1.27F : 1.62F; }
    public class_1661 method_31548() { return inventory; }
    public class_1656 method_31549() { return abilities; }
    public class_1796 method_7357() { return cooldowns; }
    public class_1702 method_7344() { return hunger; }
    /** canConsume: an invulnerable player, food that is always edible, or hunger not full */
    public boolean method_7332(boolean ignoreHunger) { return abilities.field_7480 || ignoreHunger || hunger.method_7586() < 20; }
    /** eatFood: the hunger bar takes the food's nutrition and saturation */
    @Override public class_1799 method_18866(class_1937 world, class_1799 stack, class_4174 food) {
        hunger.method_7580(hunger.method_7586() + food.comp_2491());
        hunger.method_7581(hunger.method_7589() + food.comp_2492());
        return super.method_18866(world, stack, food);
    }
    @Override public boolean method_7325() { return gameMode == class_1934.field_9219; }
    /** getEntityInteractionRange */
    public double method_55755() { return 3.0; }
    public boolean method_7337() { return gameMode == class_1934.field_9220; }
    /** hasPermissionLevel: the operator level the server gives this profile */
    public boolean method_5687(int level) {
        MinecraftServer server = method_5682() != null ? method_5682() : MinecraftServer.current;
        return server != null && server.getPermissionLevel(profile) >= level;
    }

    /** sendMessage(text, overlay): overlay texts go to the action bar */
    public void method_7353(class_2561 message, boolean overlay) { MinecraftServer.SINK.accept(profile.getName() + (overlay ? " (actionbar)" : ""), message); }
    /** sendMessage(text) */
    @Override public void method_43496(class_2561 message) { method_7353(message, false); }

    @Override public class_1799 method_6047() { return inventory.method_7391(); }
    @Override public class_1799 method_6079() { return inventory.field_7544.get(0); }
    @Override public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5810) inventory.field_7544.set(0, stack); else inventory.field_7547.set(inventory.field_7545, stack);
    }
    /** giveItemStack: into the inventory; what does not fit is dropped */
    public boolean method_7270(class_1799 stack) {
        boolean inserted = inventory.method_7394(stack);
        // Leftovers are dropped here, while Minecraft's giveItemStack only inserts and leaves what
        // did not fit in the stack.
        if (!stack.method_7960()) method_7329(stack, false, true);
        return inserted;
    }
    /** dropItem(stack, throwRandomly, retainOwnership): spawns an item entity in front of the player */
    public class_1542 method_7329(class_1799 stack, boolean throwRandomly, boolean retainOwnership) {
        if (stack.method_7960()) return null;
        class_1542 item = new class_1542(method_37908(), method_23317(), method_23320() - 0.3, method_23321(), stack.method_7972());
        item.method_6982(40);
        if (retainOwnership) item.setOwner(method_5667());
        item.method_18799(throwRandomly ? new class_243(method_59922().method_43058() - 0.5, 0.2, method_59922().method_43058() - 0.5).method_1021(0.5) : method_5720().method_1021(0.3));
        method_37908().method_8649(item);
        stack.method_7939(0);
        return item;
    }
    /** incrementStat */
    public void method_7259(class_3445<?> stat) { stats.merge(stat, 1, Integer::sum); }
    /**
     * Always true here, while Minecraft refuses when both players share a scoreboard team that has
     * friendly fire turned off.
     */
    public boolean method_7256(class_1657 other) { return true; }

    /** attack: a plain melee hit for the attack damage attribute (fist: 1) */
    public void method_7324(class_1297 target) {
        if (target == null || target == this) return;
        method_6104(class_1268.field_5808);
        // Only a plain hit, while Minecraft's attack also adds critical hits, sweeps, knockback,
        // enchantment damage and attack-cooldown scaling.
        target.method_5643(method_48923().method_48802(this), (float) method_6127().method_26852(class_5134.field_23721) - 1.0F);
    }
    @Override public boolean method_5643(class_1282 source, float amount) {
        // Refuses every source while invulnerable, while Minecraft still lets sources that bypass
        // invulnerability, such as falling out of the world, hurt the player.
        if (abilities.field_7480 || method_7325()) return false;
        return super.method_5643(source, amount);
    }
    @Override protected void method_6074(class_1282 source, float amount) { super.method_6074(source, amount); }
    @Override public float method_6029() { return super.method_6029(); }
    /** tick: cooldowns count down; touched entities (dropped items, landed projectiles) get the collision */
    @Override public void method_5773() {
        super.method_5773();
        cooldowns.method_7903();
        if (method_37908() != null && !method_37908().field_9236 && method_5805() && !method_7325())
            for (class_1297 e : method_37908().method_8333(this, method_5829().method_35580(1.0, 0.5, 1.0), e -> !e.method_31481())) e.method_5694(this);
    }

    @Override protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10566("Inventory", inventory.method_7384(new class_2499()));
        nbt.method_10569("SelectedItemSlot", inventory.field_7545);
        abilities.method_7251(nbt);
        // Only the food level is kept, while Minecraft also saves saturation, exhaustion and the
        // food tick timer.
        nbt.method_10569("foodLevel", hunger.method_7586());
    }
    @Override protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        inventory.method_7397(nbt.method_10554("Inventory", 10));
        inventory.field_7545 = nbt.method_10550("SelectedItemSlot");
        abilities.method_7249(nbt);
        if (nbt.method_10545("foodLevel")) hunger.method_7580(nbt.method_10550("foodLevel"));
    }
    @Override public String toString() { return "Player['" + profile.getName() + "'/" + method_5628() + "]"; }
}
