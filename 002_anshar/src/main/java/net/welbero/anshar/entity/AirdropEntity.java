/*
 * Runs a supply crate entity that a player calls down and that other players can then open or buy.
 * The create method places the crate a few blocks above the player, records that player's UUID as
 * owner in tracked data, and spawns it. Each tick the crate sinks at a capped speed until the
 * ground check finds solid floor. When a player interacts on the server, the owner or anyone at an
 * unowned crate gets a random item for free. Any other player first pays a fixed price, which goes
 * to the owner. The crate is then removed.
 */
package net.welbero.anshar.entity;

import java.util.Optional;
import java.util.UUID;

import net.welbero.anshar.AnEntities;
import net.welbero.anshar.AnItems;
import net.welbero.anshar.AnsharBalance;
import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharBridgeUtil;
import net.welbero.anshar.bridge.BridgeShop;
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
import net.minecraft.class_2680;
import net.minecraft.class_2767;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_7923;
import net.minecraft.class_8150;

public class AirdropEntity extends class_8150 {

    /**
     * Owner UUID held in tracked data so it reaches clients as well. It starts empty, and the NBT
     * methods at the end of the class save and load it under the "owner" key.
     */
    private static final class_2940<Optional<UUID>> OWNER = class_2945.method_12791(AirdropEntity.class, class_2943.field_13313);

    public AirdropEntity(class_1299<AirdropEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    public AirdropEntity(class_1937 world) {
        this(AnEntities.AIRDROP, world);
    }

    /**
     * Returns true in every case, even when the search below reaches the world's bottom without
     * finding air.
     */
    public static boolean create(class_1937 world, class_1657 player) {
        var airdrop = new AirdropEntity(world);
        // The search starts three blocks above the player's block and steps down while the block
        // is not air. For example, a player at y=64 starts the search at y=67, and if 67 and 66
        // are solid the crate ends up at y=65.
        var spawnPos = player.method_24515().method_10086(3);
        while (spawnPos.method_10264() > world.method_31607() && !world.method_8320(spawnPos).method_26215()) {
            spawnPos = spawnPos.method_10074();
        }
        airdrop.method_5814(spawnPos.method_10263(), spawnPos.method_10264(), spawnPos.method_10260());
        airdrop.setOwner(player);
        // Gravity is switched off, so any downward motion comes from the velocity rule in the tick
        // method.
        airdrop.method_5875(true);
        world.method_8649(airdrop);
        return true;
    }

    /**
     * Runs on the server only. The client returns early, so balances, items and removal are all
     * decided in one place.
     */
    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        if (this.method_37908().method_8608()) {
            return class_1269.field_5812;
        }

        // The paid branch runs only when an owner is set and the player using the crate is someone
        // else. With no owner, or when the owner uses it, the crate opens for free.
        if (this.getOwner() != null && !player.method_5667().equals(this.getOwner())) {
            // преобретаем у другого игрока
            var owner = this.getOwnerEntity();
            // The owner is looked up by UUID in this world. If they are not found, the sale is
            // refused and nothing changes.
            if (owner == null) {
                return class_1269.field_5814;
            }
            BridgeShop pool = AnsharBridge.require().shop((class_3222) player);
            // Both casts assume server-side players, which holds because the client already
            // returned above.
            if (pool.balance() >= AnsharBalance.AIRDROP_RESALE_PRICE) {
                int price = AnsharBalance.AIRDROP_RESALE_PRICE;
                // сейчас price доходит до owner
                BridgeShop ownerPool = AnsharBridge.require().shop((class_3222) owner);
                // The owner is credited before the buyer is debited, and only then is the item
                // given and the crate removed. If the balance is too low, only a message is sent
                // and the crate stays.
                ownerPool.addToBalance(price);
                pool.setBalance(pool.balance() - price);
                toBuy(player);
            } else {
                player.method_43496(class_2561.method_43471("tip.airdrop.not_enough_money"));
            }

        } else {
            // преобретаем самим
            toBuy(player);
        }

        // Every server-side path except a missing owner ends with this same result, including the
        // not-enough-money case.
        return class_1269.field_5812;
    }

    /**
     * Gives the item, plays the buy sound and discards the crate, so a crate can be opened only
     * once.
     */
    private void toBuy(class_1657 player) {
        this.giveRandom(player);
        if (player instanceof class_3222 serverPlayer) {
            // The sound packet goes only to the buyer's own connection, at the buyer's position.
            // Its pitch varies from 0.9 to just under 1.1 because it is 0.9 plus 0.2 times a
            // random float.
            serverPlayer.field_13987.method_14364(new class_2767(
                    class_7923.field_41172.method_47983(AnsharBridge.require().shopBuySound()),
                    class_3419.field_15248, player.method_23317(), player.method_23318(), player.method_23321(),
                    1.0F, 0.9F + player.method_59922().method_43057() * 0.2F, player.method_59922().method_43055()));
        }
        this.method_31472();
    }

    @Override
    public boolean method_5851() {
        return true;
    }

    /**
     * Выдаёт игроку один случайный предмет.
     */
    private static void giveRandom(class_1657 player) {
        class_1799 info_item = AnsharBridge.require().derringer().method_7854();
        AnsharBridgeUtil.setNbt(info_item, nbt -> nbt.method_10556("once", true));
        // A single roll in [0, 1) picks the item. Below 0.15 gives the one-use derringer (15%),
        // 0.15–0.4 gives a defense vial (25%), 0.4–0.65 gives a lockpick (25%), and the rest gives
        // the bulletproof item (35%).
        float rand = player.method_59922().method_43057();
        if (rand < 0.15F) {
            player.method_7270(info_item);
        } else if (rand < 0.4F) {
            player.method_7270(new class_1799(AnsharBridge.require().defenseVial()));
        } else if (rand < 0.65F) {
            player.method_7270(new class_1799(AnsharBridge.require().lockpick()));
        } else {
            player.method_7270(new class_1799(AnItems.BULLETPROOF_BEST));
        }
    }

    /**
     * Each tick either stops the crate on the ground or lowers it, and the movement is applied
     * here rather than by gravity.
     */
    @Override
    public void method_5773() {
        super.method_5773();
        if (this.isOnSolidSurface()) {
            // Once on solid ground the velocity is zeroed, so the move call leaves the crate in
            // place.
            this.method_18799(class_243.field_1353);
            this.method_5784(class_1313.field_6308, this.method_18798());
        } else {
            class_243 velocity = this.method_18798();
            // Vertical speed drops by 0.01 each tick and is capped at -0.1. From rest it goes
            // -0.01, -0.02 and so on, reaching -0.1 after ten ticks and staying there.
            this.method_18800(
                    velocity.field_1352,
                    Math.max(velocity.field_1351 - 0.01F, -0.1F), // Ограничим скорость падения
                    velocity.field_1350
            );
            this.method_5784(class_1313.field_6308, this.method_18798());
        }
    }

    /**
     * Two checks must both pass. First, the block just below the crate's block position must be a
     * solid block. Second, a box slightly below the hitbox must touch some block collision shape.
     */
    private boolean isOnSolidSurface() {
        class_2338 feetPos = this.method_24515();
        class_2338 ground = feetPos.method_10074();
        class_2680 state = this.method_37908().method_8320(ground);

        // Если блок под ногами не твёрдый, сразу возвращаем false
        if (!state.method_26212(this.method_37908(), ground)) {
            return false;
        }

        // Создаём коробку для проверки только пола
        class_238 hitbox = this.method_5829();
        // The hitbox is widened by 0.01 on the horizontal axes and moved 0.05 down, so it reaches
        // just into the floor under the crate.
        class_238 surfaceCheck = hitbox.method_35580(0.01, 0.0, 0.01) // Чуть расширим для надёжности
                .method_989(0.0, -0.05, 0.0); // Сдвинем чуть вниз

        // Проверяем коллизии с блоками под нами
        Iterable<class_265> collisions = this.method_37908().method_20812(this, surfaceCheck);
        for (class_265 shape : collisions) {
            // Any collision shape other than the shared empty shape counts as floor.
            if (shape != class_259.method_1073()) {
                return true; // Нашли твёрдую поверхность
            }
        }

        return false;
    }

    /**
     * Overwrites any earlier owner, so the last call decides who gets paid.
     */
    public void setOwner(UUID uuid) {
        this.field_6011.method_12778(OWNER, Optional.of(uuid));
    }

    public void setOwner(class_1309 entity) {
        this.setOwner(entity.method_5667());
    }

    /**
     * Returns null when no owner was ever set.
     */
    public UUID getOwner() {
        return this.field_6011.method_12789(OWNER).orElse(null);
    }

    /**
     * Finds the owner only among players in this crate's world, so it returns null if the owner is
     * elsewhere or offline.
     */
    public class_1657 getOwnerEntity() {
        return this.getOwner() != null ? this.method_37908().method_18470(this.getOwner()) : null;
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        // The owner starts empty, which lets a crate spawned without an owner open for anyone.
        builder.method_56912(OWNER, Optional.empty());
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        // The owner is restored only when the key is present, so crates saved without one stay
        // unowned.
        if (nbt.method_25928("owner")) {
            this.field_6011.method_12778(OWNER, Optional.of(nbt.method_25926("owner")));
        }
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // The key is written only when an owner exists.
        this.field_6011.method_12789(OWNER).ifPresent(uuid -> nbt.method_25927("owner", uuid));
    }
}
