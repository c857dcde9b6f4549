/*
 * Lets a player edit role weights and three groups of numeric tweaks from the client, in four tabs
 * of nine rows each. The constructor copies the current client-side values into two preview maps.
 * method_25426 builds the tab, row and footer buttons for the current section and page, and it
 * runs again whenever the section or page changes. Each +/- click goes through adjust, which
 * clamps and rounds the new value, stores it as a preview and sends a C2S update packet. Rendering
 * reads the preview first, and the tick handler clears a preview map whenever the matching
 * config's client revision changes, so shown values fall back to the values the client config now
 * holds.
 */
package net.welbero.anshar.client.gui;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welbero.anshar.config.AnsharNumericConfig;
import net.welbero.anshar.config.AnsharRoleConfig;
import net.welbero.anshar.network.RoleConfigUpdateC2SPacket;
import net.welbero.anshar.network.TweakConfigUpdateC2SPacket;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Editor for role weights and numeric tweaks. Each row has a "-" and a "+"
 * button; every click updates a local preview of the value and sends an
 * update packet to the server.
 */
@Environment(EnvType.CLIENT)
public class AnsharRoleConfigScreen extends class_437 {
    /**
     * Rows per page. method_25426 and the render method both use it to slice the same index range,
     * so the buttons and the drawn names stay on the same rows.
     */
    private static final int PAGE_SIZE = 9;
    /**
     * Vertical pitch of a row, a 20-pixel button plus a 2-pixel gap: row r of a page sits at y =
     * 60 + r * 22.
     */
    private static final int ROW_HEIGHT = 22;

    // Sections: role weights plus the editable numeric tweaks.
    private static final int SECTION_ROLES = 0;
    private static final int SECTION_SKILLS = 1;
    private static final int SECTION_RANGES = 2;
    /**
     * sectionDefs treats any section value other than 0, 1 or 2 as the shop section.
     */
    private static final int SECTION_SHOP = 3;

    private final class_437 parent;
    /**
     * Index of the active tab. Every entry helper below branches on it, so it must be set before
     * the widgets are rebuilt.
     */
    private int section;
    /**
     * Zero-based page within the active section. switchSection resets it to 0, and the prev/next
     * buttons clamp it.
     */
    private int page;
    // Local predictions of the server values, keyed by id.
    private final Map<String, Integer> rolePreview = new HashMap<>();
    private final Map<String, Double> tweakPreview = new HashMap<>();
    /**
     * Revisions seen when the screen opened. The tick method compares them with the live revisions
     * to notice a new broadcast from the server.
     */
    private int roleRevision = AnsharRoleConfig.clientRevision();
    private int tweakRevision = AnsharNumericConfig.clientRevision();

    public AnsharRoleConfigScreen(class_437 parent) {
        super(class_2561.method_43471("screen.anshar.role_config.title"));
        this.parent = parent;
        // Seeds the previews from the client values. entryValue still falls back to the client
        // value for any id not present here.
        for (String id : AnsharRoleConfig.ROLE_IDS) {
            rolePreview.put(id, AnsharRoleConfig.clientWeightOf(id));
        }
        for (AnsharNumericConfig.TweakDef def : AnsharNumericConfig.SKILLS) {
            tweakPreview.put(def.id(), AnsharNumericConfig.clientValueOf(def.id()));
        }
        for (AnsharNumericConfig.TweakDef def : AnsharNumericConfig.RANGES) {
            tweakPreview.put(def.id(), AnsharNumericConfig.clientValueOf(def.id()));
        }
        for (AnsharNumericConfig.TweakDef def : AnsharNumericConfig.SHOP) {
            tweakPreview.put(def.id(), AnsharNumericConfig.clientValueOf(def.id()));
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Returns the ordered list for the active tab: role id strings for roles, TweakDef records
     * otherwise. Callers cast the elements according to section.
     */
    private List<?> sectionDefs() {
        if (section == SECTION_ROLES) {
            return AnsharRoleConfig.ROLE_IDS;
        }
        if (section == SECTION_SKILLS) {
            return AnsharNumericConfig.SKILLS;
        }
        return section == SECTION_RANGES ? AnsharNumericConfig.RANGES : AnsharNumericConfig.SHOP;
    }

    private int entryCount() {
        return sectionDefs().size();
    }

    private String entryId(int index) {
        if (section == SECTION_ROLES) {
            return (String) sectionDefs().get(index);
        }
        return ((AnsharNumericConfig.TweakDef) sectionDefs().get(index)).id();
    }

    /** Display name: role name for the Roles tab, tweak label otherwise. */
    private class_2561 entryName(String id) {
        return section == SECTION_ROLES
                ? class_2561.method_43471("guidebook.role.anshar:" + id)
                : class_2561.method_43471("config.anshar.tweak." + id);
    }

    private double entryValue(String id) {
        if (section == SECTION_ROLES) {
            // A preview wins over the client value. Once the tick handler clears the map, the
            // fallback shows the latest config value.
            return rolePreview.getOrDefault(id, AnsharRoleConfig.clientWeightOf(id));
        }
        return tweakPreview.getOrDefault(id, AnsharNumericConfig.clientValueOf(id));
    }

    private double entryMax(String id) {
        if (section == SECTION_ROLES) {
            // Role weights are capped at 10 and change by 1 per step. Tweaks take their max and
            // step from their definition, or 10 and 1 when defOf returns null.
            return 10;
        }
        AnsharNumericConfig.TweakDef def = AnsharNumericConfig.defOf(id);
        return def == null ? 10 : def.max();
    }

    private double entryStep(String id) {
        if (section == SECTION_ROLES) {
            return 1;
        }
        AnsharNumericConfig.TweakDef def = AnsharNumericConfig.defOf(id);
        return def == null ? 1 : def.step();
    }

    /** Trims the double representation so "0.3" never shows as "0.30000000001". */
    private static String formatValue(double value) {
        // Whole numbers print without a decimal point, so 3.0 shows as 3. Any other value is
        // rounded to two places, so 0.30000000001 shows as 0.3. Infinity equals its own floor, so
        // it is excluded here to avoid casting it to a long.
        if (value == Math.floor(value) && !Double.isInfinite(value)) {
            return String.valueOf((long) value);
        }
        return String.valueOf(Math.round(value * 100.0) / 100.0);
    }

    @Override
    protected void method_25426() {
        // Clears the previous widgets first. This method runs again on every tab or page change,
        // and without the clear the buttons would stack.
        this.method_37067();
        int centerX = this.field_22789 / 2;
        // Section tabs.
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.anshar.role_config.tab_roles"),
                        button -> switchSection(SECTION_ROLES))
                .method_46434(centerX - 170, 30, 80, 20)
                .method_46431());
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.anshar.role_config.tab_skills"),
                        button -> switchSection(SECTION_SKILLS))
                .method_46434(centerX - 80, 30, 80, 20)
                .method_46431());
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.anshar.role_config.tab_ranges"),
                        button -> switchSection(SECTION_RANGES))
                .method_46434(centerX + 10, 30, 80, 20)
                .method_46431());
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.anshar.role_config.tab_shop"),
                        button -> switchSection(SECTION_SHOP))
                .method_46434(centerX + 100, 30, 80, 20)
                .method_46431());

        int nameX = centerX - 150;
        int minusX = centerX + 90;
        int plusX = centerX + 150;
        int top = 60;
        // Index range for this page. For example, page 1 of a 12-entry section gives start 9 and
        // end 12, so three rows.
        int start = page * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, entryCount());
        for (int i = start; i < end; i++) {
            // The id is captured per row, so each lambda adjusts its own entry.
            String id = entryId(i);
            int y = top + (i - start) * ROW_HEIGHT;
            var minus = this.method_37063(class_4185.method_46430(
                            class_2561.method_43470("-"), button -> adjust(id, -1))
                    .method_46434(minusX, y, 20, 20)
                    .method_46431());
            // Buttons are disabled rather than hidden when canEdit fails. Their state is fixed at
            // build time and changes only on the next rebuild.
            minus.field_22763 = canEdit();
            var plus = this.method_37063(class_4185.method_46430(
                            class_2561.method_43470("+"), button -> adjust(id, 1))
                    .method_46434(plusX, y, 20, 20)
                    .method_46431());
            plus.field_22763 = canEdit();
        }

        // Ceiling division with at least one page: 9 entries give 1 page, 10 give 2, and an empty
        // section still shows 1/1.
        int pageCount = Math.max(1, (entryCount() + PAGE_SIZE - 1) / PAGE_SIZE);
        int footerY = this.field_22790 - 30;
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.anshar.role_config.prev"),
                        button -> {
                            // Clamped at 0. The rebuild then refreshes the rows and the page
                            // label.
                            page = Math.max(0, page - 1);
                            this.method_25426();
                        })
                .method_46434(centerX - 130, footerY, 60, 20)
                .method_46431());
        // Label-only button that shows the 1-based page number. Clicking it does nothing.
        this.method_37063(class_4185.method_46430(class_2561.method_43470((page + 1) + "/" + pageCount),
                        button -> {
                        })
                .method_46434(centerX - 30, footerY, 60, 20)
                .method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.anshar.role_config.next"),
                        button -> {
                            // pageCount is captured from this build. Every section switch rebuilds
                            // the screen, so the value matches the section shown.
                            page = Math.min(pageCount - 1, page + 1);
                            this.method_25426();
                        })
                .method_46434(centerX + 30, footerY, 60, 20)
                .method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.anshar.role_config.done"),
                        button -> {
                            if (this.field_22787 != null) {
                                this.field_22787.method_1507(this.parent);
                            }
                        })
                .method_46434(centerX + 110, footerY, 60, 20)
                .method_46431());
    }

    private void switchSection(int newSection) {
        // The page resets because the new section may have fewer pages than the old page index.
        this.section = newSection;
        this.page = 0;
        this.method_25426();
    }

    private boolean canEdit() {
        // Editing needs a client player that passes method_5687(2), and the connection must be
        // able to send the packet type the active section uses.
        return this.field_22787 != null
                && this.field_22787.field_1724 != null
                && this.field_22787.field_1724.method_5687(2)
                && ClientPlayNetworking.canSend(section == SECTION_ROLES
                        ? RoleConfigUpdateC2SPacket.ID
                        : TweakConfigUpdateC2SPacket.ID);
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // Drop stale predictions once the server broadcast lands.
        if (this.roleRevision != AnsharRoleConfig.clientRevision()) {
            this.roleRevision = AnsharRoleConfig.clientRevision();
            // Clearing rather than overwriting lets entryValue fall back to the freshly received
            // value for every id.
            rolePreview.clear();
        }
        if (this.tweakRevision != AnsharNumericConfig.clientRevision()) {
            this.tweakRevision = AnsharNumericConfig.clientRevision();
            tweakPreview.clear();
        }
    }

    private void adjust(String entryId, int direction) {
        // Permission is checked again at click time, because button state is only set on rebuild.
        if (!canEdit()) {
            return;
        }
        double current = entryValue(entryId);
        // Role weights have a floor of 0. A tweak's minimum comes from its definition.
        double minimum = section == SECTION_ROLES ? 0 : AnsharNumericConfig.defOf(entryId).min();
        // Clamps current plus one signed step into [minimum, max]. For example, a tweak at 0.9
        // with step 0.2 and max 1.0 becomes 1.0, and a role weight at 0 stays 0 on "-".
        double next = Math.max(minimum, Math.min(entryMax(entryId), current + direction * entryStep(entryId)));
        // Rounds to two decimals to remove drift from repeated steps, so 0.1 + 0.2 is stored as
        // 0.3.
        next = Math.round(next * 100.0) / 100.0;
        if (section == SECTION_ROLES) {
            // Role weights are ints. The cast truncates the already clamped and rounded value.
            rolePreview.put(entryId, (int) next);
        } else {
            tweakPreview.put(entryId, next);
        }
        // The preview is updated even without a connection. The packet is sent only when
        // method_1562 returns non-null.
        if (this.field_22787 != null && this.field_22787.method_1562() != null) {
            if (section == SECTION_ROLES) {
                ClientPlayNetworking.send(new RoleConfigUpdateC2SPacket(entryId, (int) next));
            } else {
                ClientPlayNetworking.send(new TweakConfigUpdateC2SPacket(entryId, next));
            }
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context, mouseX, mouseY, delta);
        int centerX = this.field_22789 / 2;
        context.method_27534(this.field_22793, this.field_22785, centerX, 10, 0xFFFFFF);
        context.method_27534(this.field_22793, class_2561.method_43471("screen.anshar.role_config.hint"),
                centerX, 54, 0xAAAAAA);

        int nameX = centerX - 150;
        int valueX = centerX + 120;
        int top = 60;
        int start = page * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, entryCount());
        for (int i = start; i < end; i++) {
            String id = entryId(i);
            // The +6 offset lines the text up inside the 20-pixel row beside its buttons.
            int y = top + (i - start) * ROW_HEIGHT + 6;
            class_2561 name = entryName(id);
            context.method_27535(this.field_22793, name, nameX, y, 0xE0E0E0);

            double weight = entryValue(id);
            class_2561 value = class_2561.method_43470(formatValue(weight));
            // The value is centred on valueX, which lies between the "-" column at centerX + 90
            // and the "+" column at centerX + 150. It is green above zero and red at zero or
            // below.
            context.method_27535(this.field_22793, value, valueX - this.field_22793.method_27525(value) / 2, y,
                    weight > 0 ? 0x55FF55 : 0xFF5555);
        }
        // The base render runs after the rows.
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
