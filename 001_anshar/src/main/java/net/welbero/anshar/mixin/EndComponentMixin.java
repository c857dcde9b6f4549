/*
 * Adds an independent win result and a caretaker winner to the base round-end component, saved in
 * NBT beside the base data. The readFromNbt HEAD hook resets bad saved data before the base reader
 * runs, and the TAIL hook reads the extra fields back. setRoundEndData checks for WonderOfU,
 * Subaru and Scp049 winners, in that order, and records the first match. didWin then answers from
 * the caretaker UUID first, then from welberoWin, then from role rules, and leaves any case it
 * does not cover to the base method.
 */
package net.welbero.anshar.mixin;

import dev.doctor4t.wathe.api.Role;
import dev.doctor4t.wathe.cca.GameRoundEndComponent;
import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.client.gui.RoleAnnouncementTexts;
import dev.doctor4t.wathe.game.GameFunctions;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.welbero.anshar.CaretakerFacade;
import net.welbero.anshar.WelberoRoles;
import net.welbero.anshar.WelberoWin;
import net.welbero.anshar.component.Scp049Component;
import net.welbero.anshar.component.SubaruComponent;
import net.welbero.anshar.component.WonderOfUComponent;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7225;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds an independent win status kept beside the base round-end data. It is saved under
 * "welbero_win", and while it is not NONE it alone decides didWin.
 */
@Mixin(GameRoundEndComponent.class)
public class EndComponentMixin implements WelberoWin {

    /**
     * Used only by didWin, to resolve a UUID to a loaded player and to reach that world's
     * GameWorldComponent.
     */
    @Shadow
    @Final
    private class_1937 world;
    /**
     * NONE means no independent winner. Any other value makes didWin true only for UUIDs in the
     * round-end player list, and makes setRoundEndData return at once. In the shown code, only
     * readFromNbt and setWelberoWin change it back.
     */
    @Unique
    public WinStatus welberoWin = WinStatus.NONE;
    /**
     * UUID of the caretaker who won, or null. It is written to NBT only when non-null, and didWin
     * checks it before every other rule.
     */
    @Unique
    private UUID anshar$caretakerWinner;

    /**
     * Clears saved round end data whose win status or role indexes are out of range.
     */
    @Inject(method = "readFromNbt", at = @At("HEAD"))
    private void anshar$sanitizeSavedRoundEndData(class_2487 tag, class_7225.class_7874 registryLookup, CallbackInfo ci) {
        // Runs before the base reader, so out-of-range indexes never reach it. The TAIL reader
        // below then sees the reset "welbero_win".
        class_2499 players = tag.method_10554("players", 10);
        // A valid role index runs from 0 to this size minus one. For example, with 8 texts, 7
        // passes and 8 is rejected.
        int roleAnnouncementCount = RoleAnnouncementTexts.ROLE_ANNOUNCEMENT_TEXTS.size();
        // An ordinal below zero, or equal to or above the number of constants, cannot be mapped
        // back to a GameFunctions.WinStatus.
        boolean invalid = tag.method_10550("winstatus") < 0
                || tag.method_10550("winstatus") >= GameFunctions.WinStatus.values().length;

        // Because the loop condition includes !invalid, it stops at the first bad role. An empty
        // list keeps the result of the winstatus check.
        for (int index = 0; index < players.size() && !invalid; index++) {
            int roleIndex = players.method_10602(index).method_10550("role");
            invalid = roleIndex < 0 || roleIndex >= roleAnnouncementCount;
        }

        // On any bad value the whole players list is dropped, not just the bad entries. Both
        // statuses are set to NONE, so the base reader and the TAIL reader see one consistent
        // empty round.
        if (invalid) {
            tag.method_10566("players", new class_2499());
            tag.method_10569("winstatus", GameFunctions.WinStatus.NONE.ordinal());
            tag.method_10569("welbero_win", WinStatus.NONE.ordinal());
        }
    }

    @Inject(method = "writeToNbt", at = @At("TAIL"))
    public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup, CallbackInfo ci) {
        // The ordinal is saved, so reordering the WinStatus constants would change the meaning of
        // data that is already saved.
        tag.method_10569("welbero_win", this.welberoWin.ordinal());
        // When the caretaker winner is null the key is left out, and readFromNbt turns the missing
        // key back into null.
        if (this.anshar$caretakerWinner != null) tag.method_25927("anshar_caretaker_winner", this.anshar$caretakerWinner);
    }

    @Inject(method = "readFromNbt", at = @At("TAIL"))
    public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup, CallbackInfo ci) {
        // The client's copy decides the caretaker's win on the end screen too.
        this.anshar$caretakerWinner = tag.method_25928("anshar_caretaker_winner") ? tag.method_25926("anshar_caretaker_winner") : null;
        // A tag without this key, for example one saved before the field existed, yields NONE.
        if (!tag.method_10545("welbero_win")) {
            this.welberoWin = WinStatus.NONE;
            return;
        }

        int rawWinStatus = tag.method_10550("welbero_win");
        WinStatus[] values = WinStatus.values();
        // An out-of-range ordinal, such as -1 or values.length, falls back to NONE instead of
        // throwing.
        this.welberoWin = rawWinStatus >= 0 && rawWinStatus < values.length ? values[rawWinStatus] : WinStatus.NONE;
    }

    /**
     * Runs before the base method. The first candidate found, checking WonderOfU, then Subaru,
     * then Scp049, becomes the sole round-end player.
     */
    @Inject(method = "setRoundEndData", at = @At("HEAD"), cancellable = true)
    private void anshar$applyIndependentVictory(List<class_3222> players, GameFunctions.WinStatus winStatus, CallbackInfo ci) {
        // This guard also ends the re-entry below: welberoWin is set before the nested
        // setRoundEndData call, so the nested call returns here and lets the base method store the
        // one-player list.
        if (this.welberoWin != WinStatus.NONE) return;
        // Keeps getFirst from failing on an empty list (the reset's, which also clears the caretaker's win).
        if (players.isEmpty()) {
            this.anshar$caretakerWinner = null;
            return;
        }
        // The world is taken from the first player, which is why the empty-list check has to come
        // first.
        class_3218 world = players.getFirst().method_51469();
        GameWorldComponent game = GameWorldComponent.KEY.get(world);
        // The caretaker's result is decided and told once here, as SreRoundEndMixin appends it on
        // sre; didWin reads it.
        List<class_3222> caretaker = new ArrayList<>();
        // The list is filled by CaretakerFacade, and only its first entry is kept as the winner.
        CaretakerFacade.appendCaretakerWinnerIfEligible(world, caretaker);
        this.anshar$caretakerWinner = caretaker.isEmpty() ? null : caretaker.getFirst().method_5667();

        // A candidate must be loaded in this world, pass isPlayerAliveAndSurvival, and report
        // canWin. The first candidate that passes all three ends the search.
        for (UUID uuid : game.getAllWithRole(WelberoRoles.WonderOfU)) {
            class_3222 player = (class_3222) world.method_18470(uuid);
            if (player == null) continue;
            if (!GameFunctions.isPlayerAliveAndSurvival(player)) continue;
            if (!WonderOfUComponent.KEY.get(player).canWin()) continue;
            this.welberoWin = WinStatus.WONDER_OF_U;
            // The original call is cancelled and replaced by one that carries only this player
            // with LOOSE_END, so getPlayers later holds just the winner.
            ci.cancel();
            ((GameRoundEndComponent) (Object) this).setRoundEndData(List.of(player), GameFunctions.WinStatus.LOOSE_END);
            return;
        }

        for (UUID uuid : game.getAllWithRole(WelberoRoles.Subaru)) {
            class_3222 player = (class_3222) world.method_18470(uuid);
            if (player == null) continue;
            if (!GameFunctions.isPlayerAliveAndSurvival(player)) continue;
            if (!SubaruComponent.KEY.get(player).canWin()) continue;
            this.welberoWin = WinStatus.SUBARU;
            ci.cancel();
            ((GameRoundEndComponent) (Object) this).setRoundEndData(List.of(player), GameFunctions.WinStatus.PASSENGERS);
            return;
        }

        // Scp049 is checked last, so it wins only if no WonderOfU or Subaru candidate qualifies.
        for (UUID uuid : game.getAllWithRole(WelberoRoles.Scp049)) {
            class_3222 player = (class_3222) world.method_18470(uuid);
            if (player == null) continue;
            if (!GameFunctions.isPlayerAliveAndSurvival(player)) continue;
            if (!Scp049Component.KEY.get(player).canWin()) continue;
            this.welberoWin = WinStatus.SCP_049;
            ci.cancel();
            ((GameRoundEndComponent) (Object) this).setRoundEndData(List.of(player), GameFunctions.WinStatus.LOOSE_END);
            return;
        }
    }

    /**
     * Order of checks: the caretaker UUID, then the independent win, then role-specific losses,
     * then the base status. Any case not covered falls through to the base didWin.
     */
    @Inject(method = "didWin", at = @At("HEAD"), cancellable = true)
    private void anshar$customWinner(UUID uuid, CallbackInfoReturnable<Boolean> cir) {
        // The caretaker wins even when an independent winner is set.
        if (uuid.equals(this.anshar$caretakerWinner)) {
            cir.setReturnValue(true);
            return;
        }
        if (this.welberoWin != WinStatus.NONE) {
            GameRoundEndComponent self = (GameRoundEndComponent) (Object) this;
            // This is true only for UUIDs in the round-end list, which setRoundEndData reduced to
            // the single independent winner.
            cir.setReturnValue(self.getPlayers().stream().anyMatch(data -> Objects.equals(data.player().getId(), uuid)));
            return;
        }
        class_1657 player = this.world.method_18470(uuid);
        // An unloaded player, or one without a role, is left to the base didWin.
        if (player == null) return;
        GameWorldComponent game = GameWorldComponent.KEY.get(this.world);
        Role role = game.getRole(player);
        if (role == null) return;

        // Without an independent win, WonderOfU always loses.
        if (game.isRole(player, WelberoRoles.WonderOfU)) {
            cir.setReturnValue(false);
            return;
        }

        // Rem and Kira lose whenever they are not alive in survival at the time of the check.
        if ((game.isRole(player, WelberoRoles.Rem) || game.isRole(player, WelberoRoles.Kira)) && !GameFunctions.isPlayerAliveAndSurvival(player)) {
            cir.setReturnValue(false);
            return;
        }

        // KILLERS rewards anyone who can use killer features, and PASSENGERS or TIME rewards
        // innocent roles. Any other status falls through to the base method.
        GameFunctions.WinStatus status = ((GameRoundEndComponent) (Object) this).getWinStatus();
        if (status == GameFunctions.WinStatus.KILLERS) {
            cir.setReturnValue(game.canUseKillerFeatures(player));
        } else if (status == GameFunctions.WinStatus.PASSENGERS || status == GameFunctions.WinStatus.TIME) {
            cir.setReturnValue(role.isInnocent());
        }
    }

    @Override
    @Unique
    public WinStatus getWelberoWin() {
        return this.welberoWin;
    }

    @Override
    @Unique
    public void setWelberoWin(WinStatus welberoWin) {
        // Setting a value other than NONE makes later setRoundEndData calls skip all winner
        // checks.
        this.welberoWin = welberoWin;
    }
}
