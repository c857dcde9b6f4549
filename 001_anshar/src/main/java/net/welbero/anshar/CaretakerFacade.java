/*
 * Routes every caretaker-role call to TattletailCaretakerService, but only while the "waygetter"
 * mod is loaded. Each public method checks isIntegrationLoaded first and forwards through the
 * nested Loaded class. Otherwise it returns a neutral default: false, 0, 0.0, a pass result or
 * class_1269.field_5811. Loaded is a separate class, so the JVM loads it, and the service it
 * names, only when one of its methods first runs, which happens only after the check has passed.
 */
package net.welbero.anshar;

import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;

/**
 * Single entry point for the optional caretaker integration.
 *
 * Every call into the optional module passes through the nested {@code Loaded}
 * class, which is only touched when Waygetter is present (on either host).
 */
public final class CaretakerFacade {
    private CaretakerFacade() {
    }

    private static boolean isIntegrationLoaded() {
        // The loader is asked on every call; the answer is not cached here.
        return FabricLoader.getInstance().isModLoaded("waygetter");
    }

    public static boolean isRoleAvailable() {
        // The short-circuit keeps Loaded untouched when the mod is absent.
        return isIntegrationLoaded() && Loaded.isRoleAvailable();
    }

    public static int getEffectiveWeight() {
        // Without the mod the role has weight 0, and poolChance below gives 0.0 for any weight.
        return isIntegrationLoaded() ? Loaded.getEffectiveWeight() : 0;
    }

    public static double poolChance(int weight) {
        return isIntegrationLoaded() ? Loaded.poolChance(weight) : 0.0D;
    }

    public static void initializeRole(class_1657 player) {
        // The lifecycle hooks below are silent no-ops without the mod.
        if (isIntegrationLoaded()) Loaded.initializeRole(player);
    }

    public static void onRoleLost(class_1657 player) {
        if (isIntegrationLoaded()) Loaded.onRoleLost(player);
    }

    public static void tickServer(MinecraftServer server) {
        if (isIntegrationLoaded()) Loaded.tickServer(server);
    }

    public static void onTimelineReset(class_1937 world) {
        if (isIntegrationLoaded()) Loaded.onTimelineReset(world);
    }

    public static void resetRound(class_3218 world) {
        if (isIntegrationLoaded()) Loaded.resetRound(world);
    }

    public static boolean appendCaretakerWinnerIfEligible(class_1937 world, List<class_3222> winners) {
        // Without the mod, winners is left unmodified and false is returned.
        return isIntegrationLoaded() && Loaded.appendCaretakerWinnerIfEligible(world, winners);
    }

    public static void onCaretakerItemUse(class_1937 world) {
        if (isIntegrationLoaded()) Loaded.onCaretakerItemUse(world);
    }

    public static class_1271<class_1799> handleCaretakerFeedUse(class_1657 player, class_1937 world, class_1268 hand) {
        // Without the mod, the result is class_1271.method_22430 wrapping the stack from
        // player.method_5998(hand), so the item use is not consumed.
        return isIntegrationLoaded()
                ? Loaded.handleCaretakerFeedUse(player, world, hand)
                : class_1271.method_22430(player.method_5998(hand));
    }

    public static class_1269 handleCaretakerBlockUse(
            class_1657 player,
            class_1937 world,
            class_1268 hand,
            class_3965 hitResult
    ) {
        // Without the mod, block use falls back to class_1269.field_5811.
        return isIntegrationLoaded()
                ? Loaded.handleCaretakerBlockUse(player, world, hand, hitResult)
                : class_1269.field_5811;
    }

    /**
     * Reached only from behind isIntegrationLoaded checks; each method forwards its arguments
     * unchanged.
     */
    private static final class Loaded {
        private static boolean isRoleAvailable() {
            return TattletailCaretakerService.isRoleAvailable();
        }

        private static int getEffectiveWeight() {
            return TattletailCaretakerService.getEffectiveWeight();
        }

        private static double poolChance(int weight) {
            return TattletailCaretakerService.poolChance(weight);
        }

        private static void initializeRole(class_1657 player) {
            TattletailCaretakerService.initializeRole(player);
        }

        private static void onRoleLost(class_1657 player) {
            TattletailCaretakerService.onRoleLost(player);
        }

        private static void tickServer(MinecraftServer server) {
            TattletailCaretakerService.tickServer(server);
        }

        private static void onTimelineReset(class_1937 world) {
            TattletailCaretakerService.onTimelineReset(world);
        }

        private static void resetRound(class_3218 world) {
            TattletailCaretakerService.resetRound(world);
        }

        private static boolean appendCaretakerWinnerIfEligible(class_1937 world, List<class_3222> winners) {
            return TattletailCaretakerService.appendCaretakerWinnerIfEligible(world, winners);
        }

        private static void onCaretakerItemUse(class_1937 world) {
            TattletailCaretakerService.onCaretakerItemUse(world);
        }

        private static class_1271<class_1799> handleCaretakerFeedUse(class_1657 player, class_1937 world,
                                                                     class_1268 hand) {
            return TattletailCaretakerService.handleCaretakerFeedUse(player, world, hand);
        }

        private static class_1269 handleCaretakerBlockUse(class_1657 player, class_1937 world, class_1268 hand,
                                                          class_3965 hitResult) {
            return TattletailCaretakerService.handleCaretakerBlockUse(player, world, hand, hitResult);
        }
    }
}
