/*
 * Client-side checks for whether an entity is a player holding the TattletailCaretaker role,
 * whether it is a waygetter MamaEntity, and whether a target's identity should be hidden from the
 * local viewer.
 */
package net.welbero.anshar.client;

import com.flooferland.waygetter.entities.MamaEntity;

import dev.doctor4t.wathe.cca.GameWorldComponent;

import net.welbero.anshar.WelberoRoles;
import net.welbero.anshar.config.AnsharConfig;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_746;

@Environment(EnvType.CLIENT)
public final class TattletailCaretakerClientHelper {
    private TattletailCaretakerClientHelper() { }

    /**
     * False when the role field is null or the entity is not a class_1657; otherwise the world's
     * game component decides.
     */
    public static boolean isCaretaker(class_1297 entity) {
        if (WelberoRoles.TattletailCaretaker == null) {
            return false;
        }
        if (!(entity instanceof class_1657 player)) {
            return false;
        }
        return GameWorldComponent.KEY.get(player.method_37908()).isRole(player, WelberoRoles.TattletailCaretaker);
    }

    public static boolean isMama(class_1297 entity) {
        // Checking the mod first means the nested class, and with it MamaEntity, is never touched
        // when waygetter is absent.
        if (!FabricLoader.getInstance().isModLoaded("waygetter")) {
            return false;
        }
        return WaygetterEntities.isMama(entity);
    }

    // Kept in a nested class so MamaEntity is only loaded when the waygetter mod is present
    private static final class WaygetterEntities {
        private static boolean isMama(class_1297 entity) {
            return entity instanceof MamaEntity;
        }
    }

    /**
     * Conceals only other class_1657 targets that hold the caretaker role, and only while
     * caretaker_hide_from_detect_ability is on; the viewer never conceals itself.
     */
    public static boolean shouldConcealIdentity(class_1297 target, class_746 viewer) {
        if (target == viewer || !(target instanceof class_1657)) return false;
        if (!AnsharConfig.get().tattletail_caretaker.caretaker_hide_from_detect_ability) return false;
        return isCaretaker(target);
    }
}
