/*
 * Pushes Anshar's role and numeric configuration into SRE and the role loader, and audits the
 * result. Each apply sets every registered configured role's maximum to 1 or 0 from maximumFor,
 * sets the gambler's instinct flag, applies balance tweaks and re-registers the rem_guard skill
 * with the current cooldown. diagnose then reports, as text, registrations or values that do not
 * match those rules.
 */
package net.welbero.anshar.sre;

import io.wifi.starrailexpress.api.GameMode;
import io.wifi.starrailexpress.api.RoleSkill;
import io.wifi.starrailexpress.api.SREGameModes;
import io.wifi.starrailexpress.api.SRERole;
import io.wifi.starrailexpress.api.TMMRoles;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.welbero.anshar.AnsharBalance;
import net.welbero.anshar.RemService;
import net.welbero.anshar.component.RemComponent;
import net.welbero.anshar.bridge.AnsharIds;
import net.welbero.anshar.bridge.AnsharRoleSpecs;
import net.welbero.anshar.bridge.BridgeRoleSpec;
import net.welbero.anshar.config.AnsharConfig;
import net.welbero.anshar.config.AnsharNumericConfig;
import net.welbero.anshar.config.AnsharRoleConfig;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1657;

import org.agmas.harpymodloader.Harpymodloader;
import org.agmas.harpymodloader.events.GameInitializeEvent;

public final class SreConfigApplier {
    private SreConfigApplier() {}

    /**
     * Applies immediately, again on every game initialization, and at each server start after
     * reloading both config files, so a start picks up edited files before values are pushed.
     */
    public static void initialize() {
        applyAll();
        GameInitializeEvent.EVENT.register((world, gameWorld, players) -> applyAll());
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            AnsharRoleConfig.load();
            AnsharNumericConfig.load();
            applyAll();
        });
    }

    /** Read-only audit of game mode registration, roles, role maxima, skill definitions and the Rem cooldown. */
    public static List<String> diagnose() {
        // An empty list means no issue was found.
        final ArrayList<String> issues = new ArrayList<>();
        for (final GameMode mode : List.of(SreSpecialGameModes.SPRINGTRAP, SreSpecialGameModes.FATED)) {
            if (SREGameModes.GAME_MODES.get(mode.identifier) != mode) issues.add(mode.identifier + ": missing native game mode registration");
        }
        final SRERole springtrap = TMMRoles.getRole(AnsharIds.id("springtrap"));
        // springtrap counts as an issue both when unregistered and when its ROLE_MAX entry is
        // anything other than 0, including absent.
        if (springtrap == null || !Objects.equals(Harpymodloader.ROLE_MAX.get(springtrap.identifier()), 0)) {
            issues.add("springtrap: must stay out of the ordinary random role pool");
        }
        for (final String id : AnsharRoleConfig.ROLE_IDS) {
            final SRERole role = TMMRoles.getRole(AnsharIds.id(id));
            if (role == null) {
                // An unregistered tattletail_caretaker is tolerated; any other missing role is
                // reported.
                if (!id.equals("tattletail_caretaker")) issues.add(id + ": missing role registration");
                continue;
            }
            final int expected = maximumFor(id);
            if (!(role instanceof AnsharSreRole)) issues.add(id + ": missing native role information adapter");
            // Compares against the same maximumFor value that applyRoles sets, so after a config
            // change a stale maximum shows up here until the next apply.
            if (!Objects.equals(Harpymodloader.ROLE_MAX.get(role.identifier()), expected)) {
                issues.add(id + ": expected maximum " + expected + ", actual " + Harpymodloader.ROLE_MAX.get(role.identifier()));
            }
        }
        for (final BridgeRoleSpec spec : List.of(AnsharRoleSpecs.SCP_049,
            AnsharRoleSpecs.SPRINGTRAP,
            AnsharRoleSpecs.BUCKSHOT_GAMBLER)) {
            if (RoleSkill.getDefinitions(spec.id()).isEmpty()) issues.add(spec.id() + ": missing native skill definition");
        }
        final List<RoleSkill.Definition> rem = RoleSkill.getDefinitions(AnsharIds.id("rem"));
        final int expectedCooldown = AnsharBalance.secondsToTicks(AnsharBalance.REM_GUARD_COOLDOWN_SECONDS);
        // Passes only if some rem definition has the rem_guard id and a cooldown equal to the
        // current seconds converted by secondsToTicks.
        if (rem.stream().noneMatch(skill -> skill.id().equals(AnsharIds.id("rem_guard")) && skill.cooldownTicks() == expectedCooldown)) issues.add("rem_guard: missing or stale cooldown");
        return issues;
    }

    public static void applyAll() {
        applyRoles();
        applyNumeric();
    }

    public static void applyRoles() {
        for (final String id : AnsharRoleConfig.ROLE_IDS) {
            final SRERole role = TMMRoles.getRole(AnsharIds.id(id));
            // Roles not registered in SRE are skipped silently.
            if (role == null) continue;
            Harpymodloader.setRoleMaximum(role, maximumFor(id));
            if (id.equals("buckshot_gambler")) role.setCanUseInstinct(AnsharConfig.get().buckshot_gambler.enable_gambler_instinct);
        }
    }

    /**
     * Gives 1 only when the role is enabled and its weight is positive. For example
     * buckshot_gambler with enable false gets 0 even at weight 5; any other role gets 1 at weight
     * 2 and 0 at weight 0.
     */
    private static int maximumFor(final String id) {
        final boolean roleEnabled = !id.equals("buckshot_gambler") || AnsharConfig.get().buckshot_gambler.enable;
        return roleEnabled && AnsharRoleConfig.weightOf(id) > 0 ? 1 : 0;
    }

    /** Uses the client-side value on the logical client and the server value otherwise. */
    public static int shopPrice(final class_1657 player, final String id) {
        // A null player uses the server value. The value is rounded half up before the int cast,
        // so 12.5 gives 13 and 12.4 gives 12.
        return (int) Math.round(player != null && player.method_37908().field_9236
            ? AnsharNumericConfig.clientValueOf(id) : AnsharNumericConfig.value(id));
    }

    public static void applyClientNumeric() {
        // Rounded to whole seconds, so a client value of 7.6 registers a cooldown of 8 seconds.
        applyRemCooldown((int) Math.round(AnsharNumericConfig.clientValueOf("rem_guard_cooldown")));
    }

    public static void applyNumeric() {
        // Tweaks run first so that the cooldown below is read only after applyTweaks has finished.
        AnsharBalance.applyTweaks();
        applyRemCooldown(AnsharBalance.REM_GUARD_COOLDOWN_SECONDS);
    }

    private static void applyRemCooldown(final int seconds) {
        final SRERole rem = TMMRoles.getRole(AnsharIds.id("rem"));
        if (rem != null) {
            // Each call registers a fresh rem_guard definition with the given cooldown; nothing
            // happens while rem is unregistered. Like the first registration, it succeeds only when
            // a guard use was actually spent.
            RoleSkill.register(rem, new RoleSkill.Definition[] {
                SreCompatibility.skill(AnsharIds.id("rem_guard"), "skill.anshar.rem_guard", context -> {
                    // Compares the guard-use counter before and after RemService.guard: 1 then 2
                    // returns true, while 1 then 1 returns false.
                    int uses = RemComponent.KEY.get(context.player()).getGuardUses();
                    RemService.guard(context.player(), context.target());
                    return RemComponent.KEY.get(context.player()).getGuardUses() > uses;
                }).cooldownTicks(AnsharBalance.secondsToTicks(seconds)).build()
            });
        }
    }
}
