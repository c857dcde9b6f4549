/*
 * Extends round-end results with extra winners. On a server world with a real status, the
 * setRoundEndData wrapper gathers winners from four sources: an independent winner from
 * AnsharWinLogic, caretaker and pending custom winners, and arms dealers when the victory is
 * resolved. It calls the original with those winners added to the recipients, then marks them as
 * winners. Their UUIDs are kept in anshar$winners, read through anshar$winnerOverride, and saved
 * to and loaded from NBT; the incoming tag is sanitized before readFromNbt uses it.
 */
package net.welbero.anshar.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import io.wifi.starrailexpress.cca.SREGameRoundEndComponent;
import io.wifi.starrailexpress.cca.SREGameWorldComponent;
import io.wifi.starrailexpress.game.GameUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.welbero.anshar.AnsharCustomWin;
import net.welbero.anshar.AnsharWinLogic;
import net.welbero.anshar.RoleCombatRules;
import net.welbero.anshar.RoundEndDataSanitizer;
import net.welbero.anshar.bridge.AnsharIds;
import net.welbero.anshar.component.CustomWinnerWorldComponent;
import net.welbero.anshar.sre.SreCaretakerWiring;
import net.welbero.anshar.sre.SreVictoryOverride;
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
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SREGameRoundEndComponent.class)
public class SreRoundEndMixin implements SreVictoryOverride {
    @Shadow
    @Final
    private class_1937 world;
    /**
     * Non-null only after a round where AnsharWinLogic.evaluate returned a win, or after loading a
     * tag that holds the ansharIndependentWinners list.
     */
    @Unique
    private Set<UUID> anshar$winners;

    @Override
    public Boolean anshar$winnerOverride(UUID player) {
        // Gives null when no set is held, otherwise whether the UUID is in the set.
        return anshar$winners == null ? null : anshar$winners.contains(player);
    }

    @WrapMethod(method = "setRoundEndData")
    private void anshar$applyIndependentVictory(
            List<class_3222> players, GameUtils.WinStatus status, Operation<Void> original
    ) {
        // Client worlds and a NONE status clear the override and go straight to the original;
        // captureVictoryMusic(false) runs only when field_9236 is false.
        if (!(world instanceof class_3218 serverWorld) || status == GameUtils.WinStatus.NONE) {
            anshar$winners = null;
            if (!world.field_9236) {
                CustomWinnerWorldComponent.KEY.get(world).captureVictoryMusic(false);
            }
            original.call(players, status);
            return;
        }

        List<class_3222> winners = new ArrayList<>();
        AnsharWinLogic.IndependentWin win = AnsharWinLogic.evaluate(serverWorld);
        // The win's status is mapped by enum name, so each name AnsharWinLogic uses must exist in
        // GameUtils.WinStatus or valueOf throws IllegalArgumentException.
        if (win != null && win.winner() != null) {
            winners.add(win.winner());
            status = GameUtils.WinStatus.valueOf(win.status().name());
        }
        SreCaretakerWiring.appendCaretakerWinnerIfEligible(serverWorld, winners);
        AnsharCustomWin.appendPendingWinners(serverWorld, winners);

        // Arms Dealers in this world share any resolved victory.
        if (RoleCombatRules.resolvedVictory(status.name())) {
            SREGameWorldComponent game = SREGameWorldComponent.KEY.get(serverWorld);
            // Scans every player on the server but keeps only those in this world whose role id is
            // arms_dealer and who are not already listed, so no dealer is added twice.
            for (class_3222 player : serverWorld.method_8503().method_3760().method_14571()) {
                if (player.method_37908() == serverWorld
                        && game.getRole(player) != null
                        && game.getRole(player).identifier().equals(AnsharIds.id("arms_dealer"))
                        && !winners.contains(player)) {
                    winners.add(player);
                }
            }
        }

        // The set exists only when an independent win was evaluated. Caretaker, custom or dealer
        // winners alone leave anshar$winners null.
        anshar$winners = win == null ? null : new HashSet<>();
        if (anshar$winners != null) {
            winners.forEach(winner -> anshar$winners.add(winner.method_5667()));
        }
        List<class_3222> recipients = new ArrayList<>(players);
        // Victory music is captured only for a PASSENGERS or TIME end with no independent win.
        CustomWinnerWorldComponent.KEY.get(world).captureVictoryMusic(
                win == null && (status == GameUtils.WinStatus.PASSENGERS
                        || status == GameUtils.WinStatus.TIME));
        // Winners missing from the original players are appended without duplicates, so the
        // original receives them too.
        for (class_3222 winner : winners) {
            if (!recipients.contains(winner)) recipients.add(winner);
        }
        original.call(recipients, status);

        SREGameRoundEndComponent result = (SREGameRoundEndComponent) (Object) this;
        // With an independent win, entries already in CustomWinnerPlayers are cleared so only the
        // winners gathered here remain. Without one, existing entries stay and the winners are
        // merged in without duplicates.
        if (win != null) result.CustomWinnerPlayers.clear();
        for (class_3222 winner : winners) {
            result.setPlayerWin(winner.method_5667(), true);
            if (!result.CustomWinnerPlayers.contains(winner.method_5667())) {
                result.CustomWinnerPlayers.add(winner.method_5667());
            }
        }
        // Sync comes after setPlayerWin and the list edits so those changes are included.
        result.sync();
    }

    @Inject(method = "writeToNbt", at = @At("TAIL"))
    private void anshar$saveWinners(
            class_2487 tag, class_7225.class_7874 registries, CallbackInfo callback
    ) {
        // The key is removed first, so a null set leaves no list in the tag from an earlier write.
        tag.method_10551("ansharIndependentWinners");
        if (anshar$winners == null) return;
        class_2499 list = new class_2499();
        for (UUID winner : anshar$winners) {
            class_2487 entry = new class_2487();
            entry.method_25927("uuid", winner);
            list.add(entry);
        }
        tag.method_10566("ansharIndependentWinners", list);
    }

    @Inject(method = "readFromNbt", at = @At("TAIL"))
    private void anshar$loadWinners(
            class_2487 tag, class_7225.class_7874 registries, CallbackInfo callback
    ) {
        // Cleared before the check, so a tag without the list drops any set held from before.
        anshar$winners = null;
        // 9 = list tag, 10 = compound tag
        if (!tag.method_10573("ansharIndependentWinners", 9)) return;
        anshar$winners = new HashSet<>();
        class_2499 list = tag.method_10554("ansharIndependentWinners", 10);
        for (int i = 0; i < list.size(); i++) {
            // Entries without a uuid are skipped rather than failing the load.
            if (list.method_10602(i).method_25928("uuid")) {
                anshar$winners.add(list.method_10602(i).method_25926("uuid"));
            }
        }
    }

    @ModifyVariable(method = "readFromNbt", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private class_2487 anshar$validateSavedResult(class_2487 tag) {
        // Runs at HEAD, before the original reads the tag. It passes the number of WinStatus
        // values and the ordinal of NONE, and the original then reads whatever tag sanitize
        // returns.
        return RoundEndDataSanitizer.sanitize(tag, GameUtils.WinStatus.values().length,
                GameUtils.WinStatus.NONE.ordinal());
    }
}
