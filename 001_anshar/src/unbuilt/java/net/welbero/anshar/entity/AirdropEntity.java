/*
 * An entity placed above a player that sinks slowly until it rests on a surface, and when a player
 * interacts with it, gives one random item and removes itself. The placing player is kept as owner
 * in synced tracked data and saved to NBT under "owner". Anyone other than the owner pays 200 from
 * their shop balance to the owner, and is refused when the owner cannot be found in the world.
 * create() sets the owner before adding the entity to the world.
 */
package net.welbero.anshar.entity;

import dev.doctor4t.wathe.cca.PlayerShopComponent;
import dev.doctor4t.wathe.index.WatheItems;
import dev.doctor4t.wathe.index.WatheSounds;

import java.util.Optional;
import java.util.UUID;

import net.welbero.anshar.AnEntities;
import net.welbero.anshar.AnItems;
import net.welbero.anshar.Anshar;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2767;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_7923;
import net.minecraft.class_8150;

import org.agmas.noellesroles.ModItems;

public class AirdropEntity extends class_8150 {
    public AirdropEntity(class_1299<AirdropEntity> type, class_1937 world) {
        super(type, world);
    }

    public AirdropEntity(class_1937 world) {
        this(AnEntities.AIRDROP, world);
    }

    /**
     * Starts three blocks above the player's block and steps down one block at a time while the
     * spot is not air, stopping at the world's bottom limit. For example, with the player at y=64
     * and a solid block at y=67, it spawns at y=66. It always returns true.
     */
    public static boolean create(class_1937 world, class_1657 player) {
        AirdropEntity airdropEntity = new AirdropEntity(world);
        class_2338 pos = player.method_24515().method_10086(3);
        // Step down out of any blocks until an air position is found
        while (pos.method_10264() > world.method_31607() && !world.method_8320(pos).method_26215())
            pos = pos.method_10074();
        airdropEntity.method_5814(pos.method_10263(), pos.method_10264(), pos.method_10260());
        airdropEntity.setOwner(player);
        airdropEntity.method_5875(true);
        world.method_8649(airdropEntity);
        return true;
    }

    /**
     * Registered with an empty default in the data-tracker setup below; reads and writes depend on
     * that registration.
     */
    private static final class_2940<Optional<UUID>> OWNER = class_2945.method_12791(
            AirdropEntity.class, class_2943.field_13313);

    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        if (this.method_37908().method_8608()) {
            return class_1269.field_5812;
        } else {
            // An airdrop with no owner, or one used by its owner, is free.
            if (this.getOwner() != null && !player.method_5667().equals(this.getOwner())) {
                class_1657 owner = this.getOwnerEntity();
                // When the owner is not in this world, nothing is charged or given.
                if (owner == null)
                    return class_1269.field_5814;
                PlayerShopComponent shop = PlayerShopComponent.KEY.get(player);
                // Example: a buyer with balance 250 ends at 50 and the owner gains 200. Below 200
                // the buyer only gets a message.
                if (shop.balance >= 200) {
                    int getMoney = 200;
                    PlayerShopComponent masterShop = PlayerShopComponent.KEY.get(owner);
                    masterShop.addToBalance(getMoney);
                    shop.setBalance(shop.balance - getMoney);
                    toBuy(player);
                } else {
                    player.method_43496(class_2561.method_43471("tip.airdrop.not_enough_money"));
                }
            } else {
                toBuy(player);
            }
            return class_1269.field_5812;
        }
    }

    /**
     * The buy sound goes as a packet to this player alone, with pitch between 0.9 and 1.1.
     * Removing the entity afterwards limits each airdrop to one item.
     */
    private void toBuy(class_1657 player) {
        giveRandom(player);
        if (player instanceof class_3222 serverPlayer)
            serverPlayer.field_13987.method_14364(new class_2767(class_7923.field_41172.method_47983(WatheSounds.UI_SHOP_BUY), class_3419.field_15248, player.method_23317(), player.method_23318(), player.method_23321(), 1.0F, 0.9F + player.method_59922().method_43057() * 0.2F, player.method_59922().method_43055()));
        this.method_31472();
    }

    public boolean method_5851() {
        return true;
    }

    /**
     * The derringer is tagged "once" before the roll. With rand in [0,1), the bands are: derringer
     * 15%, defense vial 25% (0.15–0.4), lockpick 25% (0.4–0.65), and BULLETPROOF_BEST 35%.
     */
    private static void giveRandom(class_1657 player) {
        class_1799 gun = WatheItems.DERRINGER.method_7854();
        Anshar.setNbt(gun, nbt -> nbt.method_10556("once", true));

        float rand = player.method_59922().method_43057();
        if (rand < 0.15f) {
            player.method_7270(gun);
        } else if (rand < 0.4f) {
            player.method_7270(new class_1799(ModItems.DEFENSE_VIAL));
        } else if (rand < 0.65f) {
            player.method_7270(new class_1799(WatheItems.LOCKPICK));
        } else {
            player.method_7270(new class_1799(AnItems.BULLETPROOF_BEST));
        }
    }

    @Override
    public void method_5773() {
        super.method_5773();

        // When supported, velocity is zeroed so the entity stays put.
        if (isOnSolidSurface()) {
            this.method_18799(class_243.field_1353);
            this.method_5784(class_1313.field_6308, this.method_18798());
        } else {
            class_243 velocity = this.method_18798();
            // Each tick lowers vertical speed by 0.01, down to a floor of -0.1, and keeps
            // horizontal speed. From rest it reaches -0.1 after 10 ticks.
            this.method_18800(velocity.field_1352, Math.max(velocity.field_1351 - 0.01F, -0.1F), velocity.field_1350);
            this.method_5784(class_1313.field_6308, this.method_18798());
        }
    }

    /**
     * Requires the block under the feet to pass the solid test. It also requires the collision
     * box, shrunk by 0.01 horizontally and shifted 0.05 down, to hit a non-empty shape. The
     * horizontal shrink keeps blocks that only touch the sides from counting.
     */
    private boolean isOnSolidSurface() {
        class_2338 feetPos = this.method_24515();
        class_2338 belowPos = feetPos.method_10074();

        if (this.method_37908().method_8320(belowPos).method_26212(this.method_37908(), belowPos)) {
            class_238 entityBox = this.method_5829();
            class_238 belowBox = entityBox.method_35580(0.01, 0.0, 0.01).method_989(0.0, -0.05, 0.0);

            for (class_265 shape : this.method_37908().method_20812(this, belowBox)) {
                if (shape != class_259.method_1073()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setOwner(UUID uuid) {
        // Optional.of throws on a null uuid.
        this.field_6011.method_12778(OWNER, Optional.of(uuid));
    }

    public void setOwner(class_1309 entity) {
        setOwner(entity.method_5667());
    }

    public UUID getOwner() {
        return this.field_6011.method_12789(OWNER).orElse(null);
    }

    public class_1657 getOwnerEntity() {
        // Returns null when there is no owner or the owner is not a player in this world.
        return getOwner() != null ? this.method_37908().method_18470(getOwner()) : null;
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(OWNER, Optional.empty());
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        // Old saves without an "owner" key keep the empty default.
        if (nbt.method_25928("owner"))
            this.field_6011.method_12778(OWNER, Optional.of(nbt.method_25926("owner")));
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // Writes the key only when an owner is set, matching the presence check on read.
        this.field_6011.method_12789(OWNER).ifPresent(uuid -> nbt.method_25927("owner", uuid));
    }
}
