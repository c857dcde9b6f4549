/*
 * Gives a set of roles from the "anshar" namespace one structured skill each, all started through
 * the same use entry point. skill maps the player's role path to a skill id through SKILLS. use
 * runs shared gates, then a per-skill branch that either acts or refuses. On success it starts the
 * ability cooldown in ticks, syncs it, records the skill release and tells the player. supply and
 * unavailable are the shared helpers for shop-bought items and refusal messages.
 */
package net.welbero.anshar;

import java.util.Comparator;
import java.util.Map;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharHooks;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeMood;
import net.welbero.anshar.bridge.BridgeRole;
import net.welbero.anshar.bridge.BridgeShop;
import net.welbero.anshar.bridge.GameBridge;
import net.welbero.anshar.component.PresidentComponent;
import net.welbero.anshar.component.WandererComponent;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Uniform structured-skill activation for the roles listed in {@link #SKILLS}.
 */
public final class RoleTacticsService {
    /**
     * Keys are role id paths and values are skill ids. The values also build the "skill.anshar."
     * translation key in the success message.
     */
    public static final Map<String, String> SKILLS = Map.of(
            "thunder_king", "thunder_supply",
            "magician", "magician_reserve",
            "serial_killer", "serial_retarget",
            "wanderer", "wanderer_patrol",
            "arms_dealer", "dealer_tools",
            "skeleton", "skeleton_escape",
            "savage", "savage_sweep",
            "tattletail_caretaker", "caretaker_calm",
            "president", "president_barrier");

    private RoleTacticsService() {
    }

    public static String skill(class_1657 player) {
        GameBridge game = AnsharBridge.get();
        if (game == null) {
            return null;
        }
        BridgeRole role = game.world(player.method_37908()).getRole(player);
        // A role from any other namespace, or a path not in SKILLS, gives null, which use treats
        // as no skill.
        return role != null && role.id().method_12836().equals("anshar")
                ? SKILLS.get(role.id().method_12832())
                : null;
    }

    public static boolean use(class_3222 player) {
        GameBridge game = AnsharBridge.require();
        String skill = skill(player);
        if (skill == null
                || game.world(player.method_37908()).gameStatus() != BridgeGameStatus.ACTIVE
                || !game.isPlayerAliveAndSurvival(player)
                || !GamblerService.canUseAbility(player, null)
                || AnsharHooks.isFrozen(player)
                || game.ability(player).cooldown() > 0) {
            return false;
        }
        // These skills are blocked while a meeting is in progress.
        if ((skill.equals("president_barrier") || skill.equals("wanderer_patrol") || skill.equals("thunder_supply"))
                && GamblerService.isMeeting(player.method_51469())) {
            return false;
        }
        // 40 is the default, used when a branch does not set its own value. Every branch that
        // succeeds sets one, ranging from 40 to 75 seconds.
        int seconds = 40;
        switch (skill) {
            case "thunder_supply" -> {
                // If deployment fails there is no cooldown; unavailable shows the refusal.
                if (!DemolitionService.deploy(player)) {
                    return unavailable(player);
                }
                seconds = 75;
            }
            case "magician_reserve" -> {
                // supply already shows the refusal message, so this branch just returns false.
                if (!supply(player, AnItems.MAGICIAN_STICK, 150, 1)) return false;
                seconds = 60;
            }
            case "serial_retarget" -> {
                if (!MarkHunterService.mark(player)) return unavailable(player);
                seconds = 60;
            }
            case "wanderer_patrol" -> {
                if (!WandererComponent.KEY.get(player).startPatrol()) return unavailable(player);
                player.method_6092(new class_1293(class_1294.field_5925, 160, 0));
                player.method_6092(new class_1293(class_1294.field_5904, 60, 0));
                seconds = 60;
            }
            case "dealer_tools" -> {
                if (!supply(player, game.lockpick(), 75, 2)) return false;
                seconds = 45;
            }
            case "skeleton_escape" -> {
                player.method_6092(new class_1293(class_1294.field_5905, 40, 0, false, false));
                player.method_6092(new class_1293(class_1294.field_5904, 60, 0));
                seconds = 60;
            }
            case "savage_sweep" -> {
                boolean launched = false;
                for (class_3222 other : player.method_51469().method_18456()) {
                    // The offset from the player to each other player drives both filters. A
                    // squared length of 9.0 or less means within 3 blocks, and a positive dot
                    // product with the look vector means in front.
                    class_243 relative = other.method_19538().method_1020(player.method_19538());
                    if (other != player
                            && game.isPlayerAliveAndSurvival(other)
                            && relative.method_1027() <= 9.0D
                            && relative.method_1026(player.method_5828(1.0F)) > 0.0D
                            && player.method_6057(other)
                            && GamblerService.canUseAbility(player, other)
                            && !AnsharHooks.isFrozen(other)) {
                        // The push uses only the horizontal parts of the normalized offset, times
                        // 0.8, plus a fixed 0.15 upward. For example, a target due +X gets (0.8,
                        // 0.15, 0).
                        other.method_5762(relative.method_1029().field_1352 * 0.8D, 0.15D,
                                relative.method_1029().field_1350 * 0.8D);
                        other.field_6037 = true;
                        other.method_6092(new class_1293(class_1294.field_5909, 30, 0));
                        launched = true;
                    }
                }
                // The skill goes on cooldown only if at least one player was pushed.
                if (!launched) return unavailable(player);
                seconds = 40;
            }
            case "caretaker_calm" -> {
                BridgeMood mood = game.mood(player);
                mood.setMood(Math.min(1.0F, mood.mood() + 0.15F));
                player.method_6016(class_1294.field_5916);
                player.method_6016(class_1294.field_38092);
                player.method_6092(new class_1293(class_1294.field_5909, 60, 0));
                seconds = 60;
            }
            case "president_barrier" -> {
                // Sneaking protects the president; otherwise the nearest visible player in front is chosen.
                class_3222 receiver = player;
                if (!player.method_5715()) {
                    receiver = player.method_51469().method_18766(other -> other != player
                                    && game.isPlayerAliveAndSurvival(other)
                                    && player.method_5858(other) <= 16.0D
                                    && player.method_6057(other)
                                    && player.method_5828(1.0F).method_1026(
                                            other.method_33571().method_1020(player.method_33571()).method_1029()) >= 0.80D
                                    && GamblerService.canUseAbility(player, other))
                            .stream()
                            .min(Comparator.comparingDouble(player::method_5858))
                            .orElse(null);
                }
                // A null receiver, or a barrier the component refuses, ends the skill without a
                // cooldown.
                if (receiver == null || !PresidentComponent.KEY.get(receiver).grantBarrier(player.method_5667())) {
                    return unavailable(player);
                }
                receiver.method_7353(class_2561.method_43469(
                        "tip.president.protected", player.method_5476(), 6), true);
                seconds = 60;
            }
            default -> {
                return false;
            }
        }
        // Seconds become ticks at 20 per second, so 75 becomes 1500. The cooldown is set and
        // synced only after a branch succeeds.
        game.ability(player).setCooldown(seconds * 20);
        game.ability(player).sync();
        AnsharHooks.recordSkillRelease(player);
        player.method_7353(class_2561.method_43469(
                "tip.anshar.tactic_used", class_2561.method_43471("skill.anshar." + skill), seconds), true);
        return true;
    }

    private static boolean supply(class_3222 player, class_1792 item, int cost, int max) {
        BridgeShop shop = AnsharBridge.require().shop(player);
        // The player must hold fewer than max of the item and afford the cost. For example, a
        // dealer holding 2 lockpicks, or with a balance under 75, is refused.
        if (player.method_31548().method_18861(item) >= max || shop.balance() < cost) {
            return unavailable(player);
        }
        class_1799 stack = item.method_7854();
        // Money is taken only after the item is actually added to the inventory, so a full
        // inventory costs nothing.
        if (!player.method_31548().method_7394(stack)) {
            return unavailable(player);
        }
        shop.addToBalance(-cost);
        shop.sync();
        player.method_31548().method_5431();
        return true;
    }

    private static boolean unavailable(class_3222 player) {
        player.method_7353(class_2561.method_43471("tip.anshar.tactic_unavailable"), true);
        return false;
    }
}
