/*
 * Makes method_5688 on a PlayerBodyEntity hand a Skeleton-role player an item tied to the dead
 * player. The body's shared BodyDeathReasonComponent flag "vultured" allows this only once per
 * body, and only while the dead player is still loaded.
 */
package net.welbero.anshar.mixin;

import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.entity.PlayerBodyEntity;

import java.util.function.Consumer;

import net.welbero.anshar.AnItems;
import net.welbero.anshar.WelberoRoles;
import net.welbero.anshar.Anshar;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_9334;

import org.agmas.noellesroles.coroner.BodyDeathReasonComponent;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1297.class)
public class PlayerBodyMixin {
    /**
     * 拦截骷髅角色与尸体的交互，首次交互时给予带有死者信息的皮肤物品。
     */
    @Inject(method = "method_5688", at = @At("HEAD"), cancellable = true)
    public void interact(class_1657 player, class_1268 hand, CallbackInfoReturnable<class_1269> cir) {
        // The role is read from the interacting player's world, before the entity type is checked.
        GameWorldComponent gameWorldComponent = GameWorldComponent.KEY.get(player.method_37908());
        class_1297 entity = (class_1297) (Object) this;
        if (entity instanceof PlayerBodyEntity playerBodyEntity){
            BodyDeathReasonComponent bodyDeathReasonComponent = BodyDeathReasonComponent.KEY.get(playerBodyEntity);
            // "vultured" lives in BodyDeathReasonComponent, so a body already marked through any
            // path gives nothing here. That case, and any other role, goes on to the base
            // interaction.
            if (gameWorldComponent.isRole(player, WelberoRoles.Skeleton) && !bodyDeathReasonComponent.vultured) {
                // When method_8608 is true, field_5812 is returned at once with no state change.
                // The item and the flag are handled only on the other side.
                if (player.method_37908().method_8608()) {
                    cir.setReturnValue(class_1269.field_5812);
                    return;
                }
                class_1657 owner = player.method_37908().method_18470(playerBodyEntity.getPlayerUuid());
                // If the dead player is not loaded, nothing is set or given, and the base
                // interaction runs.
                if (owner != null) {
                    // The flag is set and synced before the item is given, so a repeated
                    // interaction fails the vultured check.
                    bodyDeathReasonComponent.vultured = true;
                    bodyDeathReasonComponent.sync();
                    class_1799 itemStack = AnItems.SKIN.method_7854();
                    // The item keeps the dead player's UUID under the key "an_get".
                    Anshar.setNbt(itemStack, (Consumer<class_2487>) nbt -> nbt.method_25927("an_get", owner.method_5667()));
                    // The name is the owner's name, a space, and the "item.anshar.skin" text, all
                    // turned into a literal string when the item is created.
                    itemStack.method_57379(class_9334.field_49631, class_2561.method_43470(owner.method_5477().getString() + " " + class_2561.method_43471("item.anshar.skin").getString()));
                    player.method_7270(itemStack);
                    // field_5812 is returned only after a successful hand-over.
                    cir.setReturnValue(class_1269.field_5812);
                }
            }
        }
    }
}
