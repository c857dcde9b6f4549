/*
 * Draws role-specific ability text on the in-game HUD after the base HUD has rendered. The
 * injected render hook always draws Regulus status banners first, then picks exactly one role
 * branch through an if-else chain and hands off to a per-role renderer. Each renderer reads that
 * role's synced player or world component, chooses a translation key and arguments (ready,
 * cooldown, locked, no target) and draws in the role's colour. Shared helpers either stack centred
 * lines downward from the top or right-align lines upward from the bottom edge. Tick counts are
 * turned into seconds inside each renderer.
 */
package net.welbero.anshar.client.mixin.gui;

import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.cca.PlayerShopComponent;

import java.util.ArrayList;
import java.util.List;

import net.welbero.anshar.WelberoRoles;
import net.welbero.anshar.client.AnsharClient;
import net.welbero.anshar.client.Scp049ClientTargeting;
import net.welbero.anshar.client.SubaruClientTargeting;
import net.welbero.anshar.component.FatedShowdownWorldComponent;
import net.welbero.anshar.component.JujutsuPlayerComponent;
import net.welbero.anshar.component.LawlietComponent;
import net.welbero.anshar.component.PresidentComponent;
import net.welbero.anshar.component.RegulusComponent;
import net.welbero.anshar.component.Scp049Component;
import net.welbero.anshar.component.SubaruComponent;
import net.welbero.anshar.config.AnsharConfig;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_5481;
import net.minecraft.class_746;
import net.minecraft.class_9779;

import org.agmas.noellesroles.AbilityPlayerComponent;
import org.agmas.noellesroles.client.NoellesrolesClient;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public abstract class SkillHudMixin {

    /**
     * Exposes the HUD's own text renderer so every helper below measures and draws with the same
     * font and line height.
     */
    @Shadow
    public abstract class_327 method_1756();

    /**
     * Injected at TAIL so these overlays are drawn after everything the base render pass has
     * drawn, and therefore on top of it.
     */
    @Inject(method = "method_1753", at = @At("TAIL"))
    public void phantomHud(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        // All lookups below are keyed on the local player, so nothing is drawn while no player
        // exists, for example before joining a world.
        if (class_310.method_1551().field_1724 == null) return;
        // The game component is world-scoped and holds role assignments and game status; the
        // ability and shop components are per-player and feed the cooldown and balance checks.
        GameWorldComponent component = GameWorldComponent.KEY.get(class_310.method_1551().field_1724.method_37908());
        AbilityPlayerComponent abilityPlayerComponent = AbilityPlayerComponent.KEY.get(class_310.method_1551().field_1724);
        PlayerShopComponent playerShopComponent = PlayerShopComponent.KEY.get(class_310.method_1551().field_1724);

        // Runs before the role chain and for every role, because contract and frozen banners can
        // apply to players who are not Regulus themselves.
        regulusConditionRender(context, component);

        // Only the first matching role in this chain renders, so a player counted as holding two
        // roles sees only the earlier branch.
        if (component.isRole(class_310.method_1551().field_1724, WelberoRoles.Lawliet)) {
            // Lawliet, SCP-049, Subaru, Rem, Kira, Regulus and the jujutsu roles use dedicated
            // renderers; the rest share the simple one-line or money-gated helpers.
            lawlietSkillRender(context, abilityPlayerComponent, component);
        } else if (component.isRole(class_310.method_1551().field_1724, WelberoRoles.Scp049)) {
            scp049SkillRender(context, component);
        } else if (component.isRole(class_310.method_1551().field_1724, WelberoRoles.BombAgent))
            moneySkillRender(context, "tip.agent", playerShopComponent, 250, "tip.agent.not_enough_money", abilityPlayerComponent, component);
        else if (component.isRole(class_310.method_1551().field_1724, WelberoRoles.ShenYing))
            moneySkillRender(context, "tip.shen_ying", playerShopComponent, 150, "tip.shen_ying.not_enough_money", abilityPlayerComponent, component);
        else if (component.isRole(class_310.method_1551().field_1724, WelberoRoles.Ghoul))
            skillRender(context, "hud.vulture.eat", abilityPlayerComponent, component);
        else if (component.isRole(class_310.method_1551().field_1724, WelberoRoles.President)) {
            // The President hint depends on the body count stored on the player: at two or more
            // bodies the shelter hint replaces the investigation hint.
            PresidentComponent presidentComponent = PresidentComponent.KEY.get(class_310.method_1551().field_1724);
            // Example: bodies 1 shows the investigation hint, bodies 2 or 3 shows the shelter
            // hint.
            if (presidentComponent.bodies >= 2) skillRender(context, "hud.president.shelter", abilityPlayerComponent, component);
            else skillRender(context, "hud.president.investigation", abilityPlayerComponent, component);
        } else if (component.isRole(class_310.method_1551().field_1724, WelberoRoles.WonderOfU))
            skillRender(context, "hud.wonder_of_u.illusion", abilityPlayerComponent, component);
        else if (component.isRole(class_310.method_1551().field_1724, WelberoRoles.Subaru))
            subaruSkillRender(context, abilityPlayerComponent, component);
        else if (component.isRole(class_310.method_1551().field_1724, WelberoRoles.Rem))
            remSkillRender(context, abilityPlayerComponent, component);
        else if (component.isRole(class_310.method_1551().field_1724, WelberoRoles.Kira))
            kiraSkillRender(context, component);
        else if (component.isRole(class_310.method_1551().field_1724, WelberoRoles.Regulus))
            regulusSkillRender(context, component);
        else if (component.isRole(class_310.method_1551().field_1724, WelberoRoles.Gojo) || component.isRole(class_310.method_1551().field_1724, WelberoRoles.Sukuna))
            jujutsuSkillRender(context, component);
    }

    /**
     * Builds the Gojo or Sukuna skill list and draws it bottom-right through the multi-line
     * helper.
     */
    @Unique
    private void jujutsuSkillRender(class_332 context, GameWorldComponent component) {
        // Every keybind used for the labels must exist, otherwise the method draws nothing rather
        // than failing on a missing key.
        class_746 player = class_310.method_1551().field_1724;
        if (player == null || AnsharClient.jujutsuPrimaryBind == null || AnsharClient.jujutsuSecondaryBind == null || AnsharClient.jujutsuDomainBind == null) return;
        FatedShowdownWorldComponent fatedShowdown = FatedShowdownWorldComponent.KEY.get(player.method_37908());
        // A test-mode showdown participant, matched by UUID against the stored Gojo or Sukuna,
        // still sees the bar when the game is not ACTIVE.
        boolean testParticipant = fatedShowdown.isTestMode() && fatedShowdown.isFatedShowdownActive() &&
                (player.method_5667().equals(fatedShowdown.getGojo()) || player.method_5667().equals(fatedShowdown.getSukuna()));
        // Outside an active game, every other player gets no jujutsu HUD.
        if (component.getGameStatus() != GameWorldComponent.GameStatus.ACTIVE && !testParticipant) return;
        JujutsuPlayerComponent state = JujutsuPlayerComponent.KEY.get(player);
        boolean linked = state.isLinkageActive();
        // While linkage is active the bar is hidden unless the config asks to keep it visible.
        if (linked && !AnsharConfig.get().projectjjk_linkage.keep_wathe_skillbar_visible) return;
        // Anyone in this branch who is not Gojo is treated as Sukuna for labels and cooldown
        // slots.
        boolean gojo = component.isRole(player, WelberoRoles.Gojo);
        List<class_2561> lines = new ArrayList<>();
        // Cooldown slots: Gojo uses 0, 1 and 2, Sukuna uses 3, 4 and 2, so the domain slot 2 is
        // shared by both roles.
        lines.add(anshar$jujutsuSkillLine(class_2561.method_43471(gojo ? "role.gojo.skill.blue.name" : "role.sukuna.skill.kai.name"), AnsharClient.jujutsuPrimaryBind.method_16007(), state.getCooldown(gojo ? 0 : 3), gojo && linked));
        // When linked, Gojo's secondary label becomes Red instead of Purple, and both primary and
        // secondary lines show the linked form whatever their cooldown.
        lines.add(anshar$jujutsuSkillLine(class_2561.method_43471(gojo && linked ? "role.gojo.skill.red.name" : (gojo ? "role.gojo.skill.purple.name" : "role.sukuna.skill.hachi.name")), AnsharClient.jujutsuSecondaryBind.method_16007(), state.getCooldown(gojo ? 1 : 4), gojo && linked));
        if (gojo && linked) {
            // The extra linked line shows Hollow Purple bound to Shift plus the primary key's
            // display text.
            lines.add(class_2561.method_43469("hud.jujutsu.skill_linked", class_2561.method_43471("role.gojo.skill.hollow_purple.name"), class_2561.method_43470("Shift+").method_10852(AnsharClient.jujutsuPrimaryBind.method_16007())));
        }
        // The domain line is never shown as linked, so its cooldown stays visible during linkage.
        lines.add(anshar$jujutsuSkillLine(class_2561.method_43471(gojo ? "role.gojo.skill.domain.name" : "role.sukuna.skill.domain.name"), AnsharClient.jujutsuDomainBind.method_16007(), state.getCooldown(2), false));
        // Sukuna also gets a Kai charge line showing current charges out of 2.
        if (!gojo) lines.add(class_2561.method_43469("hud.jujutsu.kai_charges", state.getKaiCharges(), 2));
        // All lines share the role colour, which the helper expects as one entry per line.
        int[] colors = new int[lines.size()];
        java.util.Arrays.fill(colors, component.getRole(player).color());
        anshar$drawRightAlignedLines(context, lines.toArray(class_2561[]::new), colors);
    }

    /**
     * Picks the linked, cooldown or ready template for one skill line.
     */
    @Unique
    private class_2561 anshar$jujutsuSkillLine(class_2561 label, class_2561 key, int cooldown, boolean linked) {
        // Linked takes precedence, so a linked skill hides any cooldown.
        if (linked) return class_2561.method_43469("hud.jujutsu.skill_linked", label, key);
        // Ticks round up to whole seconds: 1 tick gives 1, 20 gives 1, 21 gives 40/20 = 2.
        return cooldown > 0 ? class_2561.method_43469("hud.jujutsu.skill_cooldown", label, key, (cooldown + 19) / 20) : class_2561.method_43469("hud.jujutsu.skill_ready", label, key);
    }

    /**
     * Stacks centred status banners downward from y = 8, each call returning the y just below what
     * it drew.
     */
    @Unique
    private void regulusConditionRender(class_332 context, GameWorldComponent component) {
        class_746 player = class_310.method_1551().field_1724;
        // Only runs in an active game; unlike the role renderers it is not limited to one role.
        if (player == null || component.getGameStatus() != GameWorldComponent.GameStatus.ACTIVE) return;
        RegulusComponent state = RegulusComponent.KEY.get(player);
        int y = 8;
        // The time-stopped banner needs both Lion's Heart active and the Regulus role, so other
        // players never see it.
        if (state.isLionsHeartActive() && component.isRole(player, WelberoRoles.Regulus))
            y = anshar$drawCenteredStatus(context, class_2561.method_43471("hud.regulus.time_stopped"), y, 0xFFD65A);
        // A contracted player gets two banners, the host warning and the target notice, in that
        // order.
        if (state.isContracted()) {
            y = anshar$drawCenteredStatus(context, class_2561.method_43471("hud.regulus.contract_host"), y, 0xE35D6A);
            y = anshar$drawCenteredStatus(context, class_2561.method_43471("hud.regulus.small_king_target"), y, 0xFFD65A);
        }
        // The frozen countdown is drawn last and its returned y is not needed; for example 39
        // frozen ticks show (39 + 19) / 20 = 2 seconds.
        if (state.isFrozen()) anshar$drawCenteredStatus(context, class_2561.method_43469("hud.regulus.frozen", (state.getFrozenTicks() + 19) / 20), y, 0x7FDBFF);
    }


    /**
     * Builds three bottom-right lines for Regulus: heart status, contract and stasis, each greyed
     * with 0xAAAAAA when unusable.
     */
    @Unique
    private void regulusSkillRender(class_332 context, GameWorldComponent component) {
        class_746 player = class_310.method_1551().field_1724;
        // Both Regulus keybinds are needed for the ready texts, so without either one nothing is
        // drawn.
        if (player == null || AnsharClient.regulusContractBind == null || AnsharClient.regulusStasisBind == null) return;
        RegulusComponent state = RegulusComponent.KEY.get(player);
        int roleColor = component.getRole(player).color();
        int disabledColor = 0xAAAAAA;
        final class_2561 contract;
        final int contractColor;
        // The contract cooldown is checked before targeting, so the target probe only runs once
        // the cooldown has run out.
        if (state.getContractCooldownTicks() > 0) { contract = class_2561.method_43469("hud.regulus.contract_cooldown", (state.getContractCooldownTicks() + 19) / 20); contractColor = disabledColor; }
        else if (SubaruClientTargeting.findPlayer(player, player.method_55755()) != null) { contract = class_2561.method_43469("hud.regulus.contract_ready", AnsharClient.regulusContractBind.method_16007()); contractColor = roleColor; }
        else { contract = class_2561.method_43471("hud.regulus.contract_no_target"); contractColor = disabledColor; }
        final class_2561 stasis;
        final int stasisColor;
        // Stasis is shown as requiring a contract whenever Lion's Heart is inactive, even if a
        // stasis cooldown is also running.
        if (!state.isLionsHeartActive()) { stasis = class_2561.method_43471("hud.regulus.stasis_requires_contract"); stasisColor = disabledColor; }
        else if (state.getStasisCooldownTicks() > 0) { stasis = class_2561.method_43469("hud.regulus.stasis_cooldown", (state.getStasisCooldownTicks() + 19) / 20); stasisColor = disabledColor; }
        else { stasis = class_2561.method_43469("hud.regulus.stasis_ready", AnsharClient.regulusStasisBind.method_16007()); stasisColor = roleColor; }
        final class_2561 heart;
        final int heartColor;
        // Without Lion's Heart the heart line shows broken; otherwise it names the contract target
        // if that UUID resolves to a loaded player, and falls back to a generic active text if
        // not.
        if (!state.isLionsHeartActive()) { heart = class_2561.method_43471("hud.regulus.heart_broken"); heartColor = disabledColor; }
        else { class_1657 target = player.method_37908().method_18470(state.getContractTarget()); heart = target == null ? class_2561.method_43471("hud.regulus.heart_active") : class_2561.method_43469("hud.regulus.heart_target", target.method_5476()); heartColor = roleColor; }
        // Array order is top to bottom on screen, because the helper draws from the last line
        // upward.
        anshar$drawRightAlignedLines(context, new class_2561[] { heart, contract, stasis }, new int[] { heartColor, contractColor, stasisColor });
    }

    /**
     * Wraps text to the screen width minus 16, at least 1, and centres each wrapped line
     * horizontally, clamping x at 0.
     */
    @Unique
    private int anshar$drawCenteredStatus(class_332 context, class_2561 text, int y, int color) {
        // Each wrapped line advances y by the font height plus 2 pixels, and that final y is
        // returned so callers can chain banners.
        class_327 textRenderer = this.method_1756(); int max=Math.max(1,context.method_51421()-16); List<class_5481> lines=textRenderer.method_1728(text,max); for(class_5481 line:lines){context.method_35720(textRenderer,line,Math.max(0,(context.method_51421()-textRenderer.method_30880(line))/2),y,color);y+=textRenderer.field_2000+2;} return y;
    }

    /**
     * Draws lines right-aligned, starting one font height above the bottom and moving upward.
     */
    @Unique
    private void anshar$drawRightAlignedLines(class_332 context, class_2561[] lines, int[] colors) {
        // Both loops run backwards, so the last wrapped piece of the last line lands at the bottom
        // and the first line ends up on top; colours[i] must exist for every line index.
        class_327 textRenderer=this.method_1756(); int max=Math.max(1,context.method_51421()-8); int y=context.method_51443()-textRenderer.field_2000; for(int i=lines.length-1;i>=0;i--){List<class_5481> wrapped=textRenderer.method_1728(lines[i],max); for(int j=wrapped.size()-1;j>=0;j--){class_5481 line=wrapped.get(j); context.method_35720(textRenderer,line,Math.max(0,context.method_51421()-textRenderer.method_30880(line)),y,colors[i]);y-=textRenderer.field_2000+2;}}
    }
    /**
     * Shows Rem's guard progress above her current action hint.
     */
    @Unique
    private void remSkillRender(class_332 context, AbilityPlayerComponent abilityPlayerComponent, GameWorldComponent component) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) return;
        net.welbero.anshar.component.RemComponent state = (net.welbero.anshar.component.RemComponent) net.welbero.anshar.component.RemComponent.KEY.get(player);
        class_2561 action;
        // Priority order: exhausted guard first, then cooldown, then a player within 4 blocks,
        // then no target.
        if (!state.canUseGuard()) action = class_2561.method_43471("hud.rem.exhausted");
        else if (abilityPlayerComponent.cooldown > 0) action = class_2561.method_43469("tip.noellesroles.cooldown", (abilityPlayerComponent.cooldown + 19) / 20);
        else if (SubaruClientTargeting.findPlayer(player, 4.0) != null) action = class_2561.method_43469("hud.rem.guard", NoellesrolesClient.abilityBind.method_16007());
        else action = class_2561.method_43471("hud.rem.no_target");
        // The guard cap is shown as 4, and the sanity cap is a percentage rounded up; for example
        // 0.755 gives 75.5 and shows 76.
        class_2561 status = class_2561.method_43469("hud.rem.progress", state.getGuardUses(), 4, class_3532.method_15386(state.getSanCap() * 100.0F));
        anshar$drawRightAlignedPair(context, status, action, component.getRole(player).color());
    }

    /**
     * Summarises Kira's three abilities in one progress line plus a wheel hint bound to the
     * ability key.
     */
    @Unique
    private void kiraSkillRender(class_332 context, GameWorldComponent component) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) return;
        net.welbero.anshar.component.KiraComponent state = (net.welbero.anshar.component.KiraComponent) net.welbero.anshar.component.KiraComponent.KEY.get(player);
        // The first bomb is either ready or shows its remaining seconds.
        class_2561 bombOne = state.getBombOneCooldown() > 0 ? class_2561.method_43469("hud.kira.cooldown", (state.getBombOneCooldown() + 19) / 20) : class_2561.method_43471("hud.kira.ready");
        // The heart unlocks after 120 seconds of active time, and the remainder is clamped at 0.
        int heartUnlock = Math.max(0, net.welbero.anshar.AnsharBalance.secondsToTicks(120) - state.getActiveTicks());
        // After unlock, KIRA_HEART_MAX_USES uses mark it used. Only then is its cooldown shown.
        class_2561 heart = heartUnlock > 0 ? class_2561.method_43469("hud.kira.locked", (heartUnlock + 19) / 20) : (state.getHeartUses() >= net.welbero.anshar.AnsharBalance.KIRA_HEART_MAX_USES ? class_2561.method_43471("hud.kira.used") : (state.getHeartCooldown() > 0 ? class_2561.method_43469("hud.kira.cooldown", (state.getHeartCooldown() + 19) / 20) : class_2561.method_43471("hud.kira.ready")));
        // Dust unlocks after 240 seconds of active time.
        int dustUnlock = Math.max(0, net.welbero.anshar.AnsharBalance.secondsToTicks(240) - state.getActiveTicks());
        // Unlike the heart, dust checks "used" before the lock, since a used dust has no further
        // state to show.
        class_2561 dust = state.isDustUsed() ? class_2561.method_43471("hud.kira.used") : (dustUnlock > 0 ? class_2561.method_43469("hud.kira.locked", (dustUnlock + 19) / 20) : class_2561.method_43471("hud.kira.ready"));
        class_2561 status = class_2561.method_43469("hud.kira.progress", bombOne, heart, dust);
        class_2561 action = class_2561.method_43469("hud.kira.wheel", NoellesrolesClient.abilityBind.method_16007());
        anshar$drawRightAlignedPair(context, status, action, component.getRole(player).color());
    }

    /**
     * Draws two right-aligned lines with a 2-pixel gap, the lower one resting on the bottom edge.
     */
    @Unique
    private void anshar$drawRightAlignedPair(class_332 context, class_2561 upper, class_2561 lower, int color) {
        // Example: with screen height 240 and font height 9, the upper line starts at 240 - 9 - 11
        // = 220 and the lower at 231.
        int y = context.method_51443() - this.method_1756().field_2000;
        y -= this.method_1756().field_2000 + 2;
        context.method_27535(this.method_1756(), upper, context.method_51421() - this.method_1756().method_27525(upper), y, color);
        context.method_27535(this.method_1756(), lower, context.method_51421() - this.method_1756().method_27525(lower), y + this.method_1756().field_2000 + 2, color);
    }

    /**
     * Shows Subaru's return and accusation progress above his action hint.
     */
    @Unique
    private void subaruSkillRender(class_332 context, AbilityPlayerComponent abilityPlayerComponent, GameWorldComponent gameWorldComponent) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) return;

        SubaruComponent component = SubaruComponent.KEY.get(player);
        class_2561 action;
        // A locked ability takes precedence over cooldown and targeting.
        if (component.isAbilityLocked()) {
            action = class_2561.method_43471("wathe.role.subaru.alert.no_return");
        } else if (abilityPlayerComponent.cooldown > 0) {
            // This cooldown is floored rather than rounded up, so the final 19 ticks show 0
            // seconds.
            action = class_2561.method_43469("tip.noellesroles.cooldown", abilityPlayerComponent.cooldown / 20);
        } else if (SubaruClientTargeting.findPlayer(player, 4.0) != null) {
            action = class_2561.method_43469("hud.subaru.confide", NoellesrolesClient.abilityBind.method_16007());
        } else {
            action = class_2561.method_43471("hud.subaru.no_target");
        }

        class_2561 accusation = class_2561.method_43471(component.hasAccused()
                ? "hud.subaru.accusation.done"
                : "hud.subaru.accusation.pending");
        class_2561 progress = class_2561.method_43469("hud.subaru.progress", component.getReturnCount(), accusation);
        // The action sits on the bottom line and progress sits one line plus 2 pixels above it,
        // matching the pair helper's layout.
        int actionY = context.method_51443() - this.method_1756().field_2000;
        int progressY = actionY - this.method_1756().field_2000 - 2;
        int color = gameWorldComponent.getRole(player).color();
        context.method_27535(this.method_1756(), progress,
                context.method_51421() - this.method_1756().method_27525(progress), progressY, color);
        context.method_27535(this.method_1756(), action,
                context.method_51421() - this.method_1756().method_27525(action), actionY, color);
    }

    /**
     * Shows SCP-049's mark and cure state above a count of successful and failed cures.
     */
    @Unique
    private void scp049SkillRender(class_332 context, GameWorldComponent gameWorldComponent) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) return;
        Scp049Component component = Scp049Component.KEY.get(player);
        class_2561 key = NoellesrolesClient.abilityBind.method_16007();
        class_2561 action;
        // With a marked target the hint depends on whether that UUID still resolves to a loaded
        // player client-side.
        if (component.hasMarkedTarget()) {
            class_1657 target = player.method_37908().method_18470(component.getMarkedTarget());
            class_1657 aimed = Scp049ClientTargeting.findPlayer(player, 8.0);
            if (target == null) action = class_2561.method_43471("hud.scp_049.signal_lost");
            else if (aimed == target && player.method_5858(target) <= 5.0625) action = class_2561.method_43469("hud.scp_049.cure", key);
            else action = class_2561.method_43469("hud.scp_049.tracking", class_2561.method_43471(Scp049ClientTargeting.relativeDirectionKey(player, target)), class_3532.method_15386(player.method_5739(target)), (component.getMarkTicks() + 19) / 20);
        } else if (component.getMarkCooldownTicks() > 0) action = class_2561.method_43469("hud.scp_049.cooldown", (component.getMarkCooldownTicks() + 19) / 20);
        else if (Scp049ClientTargeting.findPlayer(player, 8.0) != null) action = class_2561.method_43469("hud.scp_049.mark", key);
        else action = class_2561.method_43471("hud.scp_049.seek");
        class_2561 progress = class_2561.method_43469("hud.scp_049.progress", component.getSuccessfulCures(), component.getFailedCures());
        int y = context.method_51443() - this.method_1756().field_2000;
        y -= this.method_1756().field_2000 + 2;
        int color = gameWorldComponent.getRole(player).color();
        context.method_27535(this.method_1756(), progress, context.method_51421() - this.method_1756().method_27525(progress), y, color);
        context.method_27535(this.method_1756(), action, context.method_51421() - this.method_1756().method_27525(action), y + this.method_1756().field_2000 + 2, color);
    }

    /**
     * Shows Lawliet's case archive above his scan action.
     */
    @Unique
    private void lawlietSkillRender(class_332 context, AbilityPlayerComponent abilityPlayerComponent, GameWorldComponent gameWorldComponent) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) return;
        LawlietComponent lawliet = LawlietComponent.KEY.get(player);
        class_2561 key = NoellesrolesClient.abilityBind.method_16007();
        class_2561 action;
        // An active scan shows its remaining seconds and takes precedence over the ability
        // cooldown.
        if (lawliet.isScanActive()) action = class_2561.method_43469("hud.lawliet.scan_active", (lawliet.getScanTicks() + 19) / 20);
        else if (abilityPlayerComponent.cooldown > 0) action = class_2561.method_43469("tip.noellesroles.cooldown", (abilityPlayerComponent.cooldown + 19) / 20);
        else action = class_2561.method_43469("hud.lawliet.scan_ready", key);

        class_2561 archive;
        // The locked summary is used only when the locked UUID resolves to a loaded player;
        // otherwise the general archive counts are shown.
        if (lawliet.getLockedTarget() != null && player.method_37908().method_18470(lawliet.getLockedTarget()) != null) {
            class_1657 locked = player.method_37908().method_18470(lawliet.getLockedTarget());
            // The suspicion score is looked up by the locked player's UUID.
            archive = class_2561.method_43469("hud.lawliet.locked", locked.method_5476(), lawliet.getSuspicionScore(locked.method_5667()), lawliet.getEvidenceCount(), lawliet.getRewindCount());
        } else archive = class_2561.method_43469("hud.lawliet.archive", lawliet.getEvidenceCount(), lawliet.getErasedTraceCount(), lawliet.getRewindCount());
        int y = context.method_51443() - this.method_1756().field_2000;
        y -= this.method_1756().field_2000 + 2;
        context.method_27535(this.method_1756(), archive, context.method_51421() - this.method_1756().method_27525(archive), y, gameWorldComponent.getRole(player).color());
        context.method_27535(this.method_1756(), action, context.method_51421() - this.method_1756().method_27525(action), y + this.method_1756().field_2000 + 2, gameWorldComponent.getRole(player).color());
    }

    /**
     * Single-line hint for roles whose only state is the shared ability cooldown.
     */
    private void skillRender(class_332 context, String tip, AbilityPlayerComponent abilityPlayerComponent, GameWorldComponent gameWorldComponent) {
        int i = context.method_51443();
        class_2561 text = class_2561.method_43469(tip, NoellesrolesClient.abilityBind.method_16007());
        // A running cooldown replaces the hint entirely, with seconds floored.
        if (abilityPlayerComponent.cooldown > 0)
            text = class_2561.method_43469("tip.noellesroles.cooldown", abilityPlayerComponent.cooldown / 20);
        // The 999999 width stops wrapping, so the height subtracted is one line's height and the
        // text sits on the bottom edge.
        i -= this.method_1756().method_44378(text, 999999);
        context.method_27535(this.method_1756(), text, context.method_51421() - this.method_1756().method_27525(text), i, gameWorldComponent.getRole(class_310.method_1551().field_1724).color());
    }

    /**
     * Like skillRender but gated on the shop balance: Bomb Agent needs 250 and Shen Ying 150.
     */
    @Unique
    private void moneySkillRender(class_332 context, String tip, PlayerShopComponent playerShopComponent, int money, String tip_no, AbilityPlayerComponent abilityPlayerComponent, GameWorldComponent gameWorldComponent) {
        int i = context.method_51443();
        class_2561 text = class_2561.method_43469(tip, NoellesrolesClient.abilityBind.method_16007());
        // A balance below the price swaps in the not-enough-money text.
        if (playerShopComponent.balance < money)
            text = class_2561.method_43471(tip_no);
        // Cooldown is checked last, so it overrides the money message; for example a balance of
        // 200 with 45 ticks left shows 2 seconds.
        if (abilityPlayerComponent.cooldown > 0)
            text = class_2561.method_43469("tip.noellesroles.cooldown", abilityPlayerComponent.cooldown / 20);
        // Placement matches skillRender: one unwrapped line, right-aligned on the bottom edge.
        i -= this.method_1756().method_44378(text, 999999);
        context.method_27535(this.method_1756(), text, context.method_51421() - this.method_1756().method_27525(text), i, gameWorldComponent.getRole(class_310.method_1551().field_1724).color());
    }

}
