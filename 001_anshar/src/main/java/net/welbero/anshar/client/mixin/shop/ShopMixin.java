/*
 * Adds Subaru accusation controls and a role-specific shop row to the limited inventory screen,
 * and swaps the screen's shop list for one built by AnShops.hostList. Two hooks on method_25426
 * run at its start and end: the start adds the role shop row, and the end builds a centered grid
 * of player-head widgets plus a confirm button. The widgets and the button share the selected UUID
 * field. A hook at the end of method_25394 redraws the header each frame and turns the button on
 * or off from that selection, so the button can only send once a target is chosen.
 */
package net.welbero.anshar.client.mixin.shop;

import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.client.gui.screen.ingame.LimitedHandledScreen;
import dev.doctor4t.wathe.client.gui.screen.ingame.LimitedInventoryScreen;
import dev.doctor4t.wathe.util.ShopEntry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.welbero.anshar.AnShops;
import net.welbero.anshar.WelberoRoles;
import net.welbero.anshar.client.gui.SubaruAccusePlayerWidget;
import net.welbero.anshar.component.SubaruComponent;
import net.welbero.anshar.network.SubaruAccuseC2SPacket;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1661;
import net.minecraft.class_1723;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_640;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(LimitedInventoryScreen.class)
public abstract class ShopMixin extends LimitedHandledScreen<class_1723> {

    /**
     * Most player widgets per grid row; each cell is 24 pixels wide and 24 tall.
     */
    @Unique
    private static final int SUBARU_COLUMNS = 10;

    /**
     * Passes arguments straight to the superclass constructor so the class compiles against
     * LimitedHandledScreen.
     */
    public ShopMixin(class_1723 handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
    }

    /**
     * Bound to the target screen's player field; every hook reads roles, components and the player
     * list from it.
     */
    @Shadow
    @Final
    public class_746 player;

    /**
     * Runs at HEAD, so these widgets are added before the base method's own children. Only the
     * first matching role gets a shop (AnShops.roleRow).
     */
    @Inject(method = "method_25426", at = @At("HEAD"))
    void framingShopAddChildren(CallbackInfo ci) {
        // A null row means no role shop applies to this player, so nothing is added.
        List<ShopEntry> row = AnShops.roleRow(this.player);
        if (row != null) this.renderShop(row);
    }

    /**
     * Target chosen in the grid, or null when none is chosen; the widgets read and write it
     * through lambdas, and the button and render hook read it.
     */
    @Unique private UUID anshar$selectedAccusation;
    /**
     * Stays null whenever the accusation UI was not built; the render hook uses that null as its
     * signal to draw nothing.
     */
    @Unique private class_4185 anshar$accuseButton;
    @Unique private int anshar$accuseHeaderY;

    @Inject(method = "method_25426", at = @At("RETURN"))
    private void anshar$addSubaruAccusation(CallbackInfo ci) {
        GameWorldComponent game = GameWorldComponent.KEY.get(player.method_37908());
        SubaruComponent subaru = SubaruComponent.KEY.get(player);
        // Cleared on every run of method_25426 so that a selection or button from an earlier
        // layout does not carry over.
        anshar$selectedAccusation = null;
        anshar$accuseButton = null;
        // The grid appears only while the game is ACTIVE, the player has the Subaru role and has
        // not yet accused; otherwise the button stays null.
        if (game.getGameStatus() != GameWorldComponent.GameStatus.ACTIVE
                || !game.isRole(player, WelberoRoles.Subaru) || subaru.hasAccused()) return;

        List<class_640> entries = new ArrayList<>();
        // Takes every UUID from the connection's player list, dropping the player's own UUID and
        // any UUID with no entry.
        for (UUID uuid : player.field_3944.method_31363()) {
            class_640 entry = player.field_3944.method_2871(uuid);
            if (!uuid.equals(player.method_5667()) && entry != null) entries.add(entry);
        }
        // Case-insensitive name order keeps the grid order stable between openings.
        entries.sort(Comparator.comparing(entry -> entry.method_2966().getName(), String.CASE_INSENSITIVE_ORDER));

        // Ceiling division gives the row count, with at least one row even for no entries: 23
        // entries give (23 + 9) / 10 = 3 rows.
        int rows = Math.max(1, (entries.size() + SUBARU_COLUMNS - 1) / SUBARU_COLUMNS);
        // Each extra row moves the grid up 24 pixels, so the bottom stays fixed. With field_22790
        // = 272 and 3 rows: (272 - 32) / 2 - 50 = 70, then 70 - 48 = 22, and the header goes at 8.
        int baseY = (this.field_22790 - 32) / 2 - 50 - (rows - 1) * 24;
        anshar$accuseHeaderY = baseY - 14;

        for (int index = 0; index < entries.size(); index++) {
            int row = index / SUBARU_COLUMNS;
            int rowStart = row * SUBARU_COLUMNS;
            // The last row can be short, so each row is centered on its own size: 3 widgets span 3
            // * 24 - 4 = 68 pixels, which puts startX at field_22789 / 2 - 34.
            int rowSize = Math.min(SUBARU_COLUMNS, entries.size() - rowStart);
            int column = index - rowStart;
            int startX = this.field_22789 / 2 - (rowSize * 24 - 4) / 2;
            class_640 entry = entries.get(index);
            // Each widget gets a getter and a setter over the shared field, so one click changes
            // the selection that every widget and the button see.
            this.method_37063(new SubaruAccusePlayerWidget(
                    startX + column * 24,
                    baseY + row * 24,
                    entry.method_2966().getId(),
                    entry,
                    () -> anshar$selectedAccusation,
                    target -> anshar$selectedAccusation = target
            ));
        }

        anshar$accuseButton = class_4185.method_46430(
                        class_2561.method_43471("shop.subaru.accuse.confirm_none"), button -> {
                            if (anshar$selectedAccusation != null) {
                                ClientPlayNetworking.send(new SubaruAccuseC2SPacket(anshar$selectedAccusation));
                                this.method_25419();
                            }
                        })
                .method_46434(this.field_22789 / 2 - 70, baseY + rows * 24 + 2, 140, 20)
                .method_46431();
        // Starts inactive because nothing is selected yet; the render hook turns it on.
        anshar$accuseButton.field_22763 = false;
        this.method_37063(anshar$accuseButton);
    }

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void anshar$renderSubaruAccusation(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // A null button means the gate in the RETURN hook failed or the hook has not run.
        if (anshar$accuseButton == null) return;
        context.method_27534(this.field_22793,
                class_2561.method_43471("shop.subaru.accuse.title"), this.field_22789 / 2, anshar$accuseHeaderY,
                WelberoRoles.Subaru.color());
        // Looks the entry up again each frame, so a target that leaves the player list turns back
        // into no selection.
        class_640 selected = anshar$selectedAccusation == null ? null
                : player.field_3944.method_2871(anshar$selectedAccusation);
        // The button is active only while a listed target is selected, and its label then shows
        // that target's name.
        anshar$accuseButton.field_22763 = selected != null;
        anshar$accuseButton.method_25355(selected == null
                ? class_2561.method_43471("shop.subaru.accuse.confirm_none")
                : class_2561.method_43469("shop.subaru.accuse.confirm", selected.method_2966().getName()));
    }

    /**
     * Replaces the value stored into the local named entries inside method_25426 with the list
     * from AnShops.hostList.
     */
    @ModifyVariable(method = "method_25426", at = @At("STORE"), name = {"entries"})
    List<ShopEntry> addShopEntries(List<ShopEntry> entries) {
        return AnShops.hostList(this.player, entries);
    }

    @Unique
    private void renderShop(List<ShopEntry> entries) {
        int apart = 36;
        // Items sit 36 pixels apart and are centered, with a 9-pixel shift: 4 items on a width of
        // 400 start at 200 - 72 + 9 = 137.
        int x = this.field_22789 / 2 - (entries.size() * apart) / 2 + 9;
        // The cast goes through Object because the mixin class is not typed as
        // LimitedInventoryScreen at compile time.
        LimitedInventoryScreen screen = (LimitedInventoryScreen) (Object) this;
        int shouldBeY = (screen.field_22790 - 32) / 2;
        // The row sits 46 pixels above the vertical reference (field_22790 - 32) / 2 that the
        // accusation grid also uses.
        int y = shouldBeY - 46;

        for (int i = 0; i < entries.size(); i++) {
            this.method_37063(new LimitedInventoryScreen.StoreItemWidget(screen, x + apart * i, y, entries.get(i), i));
        }
    }

}
