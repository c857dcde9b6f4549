/*
 * Maps role paths in the anshar namespace to skill keys and runs the skill when a player triggers
 * it. use first hands rats, identity roles, Subaru-if roles and Re:Zero roles to their own
 * services. For everyone else it needs an active game, a living survival player, gambler
 * permission, no freeze and no ability cooldown, and blocks three skills during meetings. Each
 * switch branch either fails, usually with the unavailable tip, or sets a cooldown in seconds. On
 * success the cooldown is stored in ticks and synced, the release is recorded and the player is
 * told.
 */
package net.welbero.anshar;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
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
import net.welbero.anshar.visual.PhotonVisuals;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class RoleTacticsService {
    /**
     * Unmodifiable after creation.
     */
    public static final Map<String, String> SKILLS = createSkills();

    private static Map<String, String> createSkills() {
        // Map.of has no defined iteration order, so these nine pairs are not kept in written
        // order. Entries put by the loops below overwrite any earlier entry with the same role id.
        LinkedHashMap<String, String> skills = new LinkedHashMap<>(Map.of(
        "thunder_king", "thunder_supply", "magician", "magician_reserve", "serial_killer", "serial_retarget",
        "wanderer", "wanderer_patrol", "arms_dealer", "dealer_tools",
        "skeleton", "skeleton_escape", "savage", "savage_sweep",
        "tattletail_caretaker", "caretaker_calm", "president", "president_barrier"));
        // Each of these roles maps to "<role>_action".
        for (String role : SubaruIfService.IDS) skills.put(role, role + "_action");
        for (ReZeroRole role : ReZeroRole.values()) skills.put(role.id, role.id + "_action");
        for (String role : IdentityService.IDS) skills.put(role, role + "_action");
        skills.put("scavenger", "scavenger_action");
        return Collections.unmodifiableMap(skills);
    }

    private RoleTacticsService() {
    }

    public static String skill(class_1657 player) {
        GameBridge bridge = AnsharBridge.get();
        if (bridge == null) return null;
        BridgeRole role = bridge.world(player.method_37908()).getRole(player);
        // Roles outside the anshar namespace, or with no entry, give null.
        return role != null && role.id().method_12836().equals("anshar") ? SKILLS.get(role.id().method_12832()) : null;
    }

    public static boolean use(class_3222 player) {
        // Rats are told to act another way and the skill fails.
        if (ScavengerService.isRat(player)) {
            player.method_7353(class_2561.method_43471("tip.anshar.scavenger_use"), true);
            return false;
        }
        // These services apply their own checks, so the generic checks below never run for their
        // roles.
        if (IdentityService.role(player) != null) return IdentityService.use(player);
        if (SubaruIfService.isIf(player)) return SubaruIfService.use(player);
        if (ReZeroService.role(player) != null) return ReZeroService.use(player);
        GameBridge bridge = AnsharBridge.require();
        String skill = skill(player);
        // Any failing check returns false without a message.
        if (skill == null || bridge.world(player.method_37908()).gameStatus() != BridgeGameStatus.ACTIVE
                || !bridge.isPlayerAliveAndSurvival(player) || !GamblerService.canUseAbility(player, null)
                || AnsharHooks.isFrozen(player)
                || bridge.ability(player).cooldown() > 0) return false;
        // Barrier, patrol and thunder supply are refused during a meeting.
        if ((skill.equals("president_barrier") || skill.equals("wanderer_patrol")
                || skill.equals("thunder_supply"))
                && GamblerService.isMeeting(player.method_51469())) return false;
        // Every successful branch replaces this default, in seconds.
        int cooldown = 40;
        switch (skill) {
            case "thunder_supply" -> {
                if (!DemolitionService.deploy(player)) return unavailable(player);
                cooldown = 75;
            }
            case "magician_reserve" -> {
                // supply already sends the tip on failure; the stick costs 150 and only one may be
                // held.
                if (!supply(player, AnItems.MAGICIAN_STICK, 150, 1)) return false;
                cooldown = 60;
            }
            case "serial_retarget" -> {
                if (!MarkHunterService.mark(player)) return unavailable(player);
                cooldown = 60;
            }
            case "wanderer_patrol" -> {
                if (!WandererComponent.KEY.get(player).startPatrol()) {
                    return unavailable(player);
                }
                // Applies two effects for 160 and 60 ticks.
                player.method_6092(new class_1293(class_1294.field_5925, RoleReworkRules.PATROL_TICKS, 0));
                player.method_6092(new class_1293(class_1294.field_5904, RoleReworkRules.PATROL_COOLDOWN, 0));
                cooldown = 60;
            }
            // Up to two lockpicks, 75 each.
            case "dealer_tools" -> { if (!supply(player, bridge.lockpick(), 75, 2)) return false; cooldown = 45; }
            case "president_barrier" -> {
                // Sneaking protects yourself; otherwise the nearest visible player in front is chosen.
                class_3222 target = player;
                // Otherwise the target must be within 4 blocks (squared distance 16), in line of
                // sight, and have a look-direction dot of at least 0.8, about 37 degrees
                // off-center. The nearest one is chosen.
                if (!player.method_5715()) {
                    target = player.method_51469().method_18766(other -> other != player && bridge.isPlayerAliveAndSurvival(other)
                                    && player.method_5858(other) <= 16.0D && player.method_6057(other)
                                    && player.method_5828(1.0F).method_1026(other.method_33571().method_1020(player.method_33571()).method_1029()) >= 0.8D
                                    && GamblerService.canUseAbility(player, other)).stream()
                            .min(Comparator.comparingDouble(player::method_5858)).orElse(null);
                }
                // No target, or a refused barrier, shows the unavailable tip.
                if (target == null || !PresidentComponent.KEY.get(target).grantBarrier(player.method_5667())) return unavailable(player);
                target.method_7353(class_2561.method_43469("tip.president.protected", player.method_5476()), true);
                PhotonVisuals.hit(player, target);
                cooldown = 90;
            }
            case "skeleton_escape" -> {
                // The first effect is created with both extra flags false.
                player.method_6092(new class_1293(class_1294.field_5905, 40, 0, false, false));
                player.method_6092(new class_1293(class_1294.field_5904, 60, 0));
                cooldown = 60;
            }
            case "savage_sweep" -> {
                boolean affected = false;
                for (class_3222 target : player.method_51469().method_18456()) {
                    class_243 offset = target.method_19538().method_1020(player.method_19538());
                    // Targets must be within 3 blocks (squared 9), in front (positive dot with the
                    // look vector), visible, permitted and not frozen.
                    if (target != player && bridge.isPlayerAliveAndSurvival(target)
                            && !(offset.method_1027() > 9.0D)
                            && !(offset.method_1026(player.method_5828(1.0F)) <= 0.0D)
                            && player.method_6057(target) && GamblerService.canUseAbility(player, target)
                            && !AnsharHooks.isFrozen(target)) {
                        // Push the target away horizontally with a small lift.
                        target.method_5762(offset.method_1029().field_1352 * 0.8D, 0.15D, offset.method_1029().field_1350 * 0.8D);
                        target.field_6037 = true;
                        target.method_6092(new class_1293(class_1294.field_5909, 30, 0));
                        affected = true;
                    }
                }
                // Nobody pushed means the skill fails with no cooldown.
                if (!affected) return unavailable(player);
                cooldown = 40;
            }
            case "caretaker_calm" -> {
                BridgeMood mood = bridge.mood(player);
                // Mood rises by 0.15, capped at 1.0, so 0.9 becomes 1.0.
                mood.setMood(Math.min(1.0F, mood.mood() + 0.15F));
                player.method_6016(class_1294.field_5916);
                player.method_6016(class_1294.field_38092);
                player.method_6092(new class_1293(class_1294.field_5909, 60, 0));
                cooldown = 60;
            }
            default -> { return false; }
        }
        // Seconds to ticks: 75 becomes 1500.
        bridge.ability(player).setCooldown(cooldown * 20);
        bridge.ability(player).sync();
        AnsharHooks.recordSkillRelease(player);
        // The message shows the cooldown in seconds.
        player.method_7353(class_2561.method_43469("tip.anshar.tactic_used", class_2561.method_43471("skill.anshar." + skill), cooldown), true);
        return true;
    }

    private static boolean supply(class_3222 player, class_1792 item, int cost, int maximum) {
        BridgeShop shop = AnsharBridge.require().shop(player);
        // Held count and balance are checked before inserting, so a failure costs nothing.
        if (player.method_31548().method_18861(item) >= maximum || shop.balance() < cost) return unavailable(player);
        class_1799 stack = item.method_7854();
        if (!player.method_31548().method_7394(stack)) return unavailable(player);
        // Charged only after the item is in the inventory.
        shop.addToBalance(-cost);
        shop.sync();
        player.method_31548().method_5431();
        return true;
    }

    /**
     * Always returns false so callers can return its result directly.
     */
    private static boolean unavailable(class_3222 player) {
        player.method_7353(class_2561.method_43471("tip.anshar.tactic_unavailable"), true);
        return false;
    }
}
