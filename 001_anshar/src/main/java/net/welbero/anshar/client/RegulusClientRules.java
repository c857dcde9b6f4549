/*
 * Client checks that decide whether to block the local player's attack and item-use input, based
 * on that player's RegulusComponent: frozen, lion's heart active, or aiming at the player returned
 * by getContractedBy. The aim check reads the client's current crosshair hit (field_1765) rather
 * than casting a new ray. Every check returns false when there is no local player.
 */
package net.welbero.anshar.client;

import dev.doctor4t.wathe.index.tag.WatheItemTags;

import net.welbero.anshar.component.RegulusComponent;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_3966;

public final class RegulusClientRules {
    private RegulusClientRules() {
    }

    public static boolean isFrozen(class_310 client) {
        return client.field_1724 != null && RegulusComponent.KEY.get(client.field_1724).isFrozen();
    }

    public static boolean isHeartLocked(class_310 client) {
        return client.field_1724 != null && RegulusComponent.KEY.get(client.field_1724).isLionsHeartActive();
    }

    public static boolean shouldBlockAttack(class_310 client) {
        if (client.field_1724 == null) {
            return false;
        }
        // Attacks are blocked by either lock, or by aiming at the contract owner, whatever the
        // player is holding.
        if (isFrozen(client) || isHeartLocked(client)) {
            return true;
        }
        return aimedContractOwner(client) != null;
    }

    public static boolean shouldBlockItemUse(class_310 client) {
        if (client.field_1724 == null) {
            return false;
        }
        if (isFrozen(client)) {
            return true;
        }
        // Past the freeze check, only holding a GUNS-tagged item in either hand blocks use. Heart
        // lock, or aiming at the contract owner, then decides it.
        boolean holdingGun = client.field_1724.method_6047().method_31573(WatheItemTags.GUNS)
                || client.field_1724.method_6079().method_31573(WatheItemTags.GUNS);
        if (!holdingGun) {
            return false;
        }
        if (isHeartLocked(client)) {
            return true;
        }
        class_1657 aimed = aimedPlayer(client);
        // If getContractedBy returns null, equals gives false, so aiming alone blocks nothing.
        return aimed != null && aimed.method_5667().equals(
                RegulusComponent.KEY.get(client.field_1724).getContractedBy());
    }

    private static class_1657 aimedContractOwner(class_310 client) {
        class_1657 aimed = aimedPlayer(client);
        return aimed != null && client.field_1724 != null
                && aimed.method_5667().equals(RegulusComponent.KEY.get(client.field_1724).getContractedBy())
                ? aimed
                : null;
    }

    private static class_1657 aimedPlayer(class_310 client) {
        // Only a crosshair hit on an entity that is a class_1657 counts. A block hit or no hit
        // gives null.
        if (client.field_1765 instanceof class_3966 hit && hit.method_17782() instanceof class_1657 player) {
            return player;
        }
        return null;
    }
}
