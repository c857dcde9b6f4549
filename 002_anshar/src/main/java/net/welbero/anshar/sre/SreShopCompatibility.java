/*
 * Looks up a role's shop entries by reflecting on whichever static getShopEntries overload
 * ShopContent offers. The overload taking a role and a player is preferred, and the one taking
 * only an identifier is the fallback. Both handles are resolved once, when the class loads, and
 * results come back as unmodifiable copies.
 */
package net.welbero.anshar.sre;

import io.wifi.starrailexpress.api.SRERole;
import io.wifi.starrailexpress.game.ShopContent;
import io.wifi.starrailexpress.util.ShopEntry;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_2960;

public final class SreShopCompatibility {
    private static final MethodHandle PLAYER_ENTRIES = find(SRERole.class, class_1657.class);
    private static final MethodHandle ID_ENTRIES = find(class_2960.class);

    private SreShopCompatibility() {
    }

    private static MethodHandle find(Class<?>... parameters) {
        try {
            return MethodHandles.publicLookup().findStatic(
                    ShopContent.class,
                    "getShopEntries",
                    MethodType.methodType(List.class, parameters)
            );
        } catch (NoSuchMethodException ignored) {
            // A missing overload yields a null handle so that entries can try the other one; only
            // an inaccessible method fails class initialisation.
            return null;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("SRE shop API is inaccessible", e);
        }
    }

    @SuppressWarnings("unchecked")
    public static List<ShopEntry> entries(SRERole role, class_1657 player) {
        try {
            List<ShopEntry> entries;
            if (PLAYER_ENTRIES != null) {
                entries = (List<ShopEntry>) PLAYER_ENTRIES.invokeExact(role, player);
            } else if (ID_ENTRIES != null) {
                // invokeExact needs the argument's static type to match the handle's type exactly,
                // hence the cast.
                entries = (List<ShopEntry>) ID_ENTRIES.invokeExact((class_2960) role.identifier());
            } else {
                throw new IllegalStateException("Unsupported SRE shop API: no compatible getShopEntries signature");
            }

            // A null result becomes an empty list; otherwise the list is returned as an
            // unmodifiable copy.
            return entries == null ? List.of() : List.copyOf(entries);
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable e) {
            throw new IllegalStateException("SRE shop lookup failed for " + role.identifier(), e);
        }
    }
}
