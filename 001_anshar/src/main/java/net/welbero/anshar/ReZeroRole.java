/*
 * Lists the nine roles with id, item name, price, cooldown, color and faction flags, and builds a
 * bridge role spec for each.
 */
package net.welbero.anshar;

import java.util.Arrays;

import net.welbero.anshar.bridge.BridgeMoodType;
import net.welbero.anshar.bridge.BridgeRoleSpec;
import net.minecraft.class_2960;

public enum ReZeroRole {
    EMILIA("emilia", "frost_crystal", 125, 60, 0x9ADFEB, true, false),
    BEATRICE("beatrice", "forbidden_book", 150, 65, 0xAB83D4, true, false),
    RAM("ram", "wind_fan", 125, 50, 0xE4A3BC, true, false),
    OTTO("otto", "merchant_whistle", 100, 60, 0xB6BF7F, true, false),
    JULIUS("julius", "spirit_insignia", 150, 50, 0xB19EEC, true, false),
    REINHARD("reinhard", "dragon_sheath", 175, 80, 0xECC975, true, false),
    ROSWAAL("roswaal", "tricolor_prism", 250, 35, 0xA569C1, false, true),
    FELIX("felix", "purifying_vial", 100, 60, 0x65C4D8, true, false),
    ECHIDNA("echidna", "witch_teacup", 200, 45, 0xD4CDD9, false, false);

    public final String id;
    public final String item;
    public final int price;
    public final int cooldown;
    public final int color;
    public final boolean innocent;
    public final boolean killer;

    ReZeroRole(String id, String item, int price, int cooldown, int color, boolean innocent, boolean killer) {
        this.id = id;
        this.item = item;
        this.price = price;
        this.cooldown = cooldown;
        this.color = color;
        this.innocent = innocent;
        this.killer = killer;
    }

    public BridgeRoleSpec spec() {
        // Only ROSWAAL is a killer and gets FAKE mood with Integer.MAX_VALUE. Every other role
        // gets REAL and -1, and ECHIDNA is flagged neither innocent nor killer.
        return new BridgeRoleSpec(class_2960.method_60655("anshar", id), color, innocent, killer, killer ? BridgeMoodType.FAKE : BridgeMoodType.REAL, killer ? Integer.MAX_VALUE : -1, true);
    }

    public int visualShape() {
        // Shapes run 12 to 20 in declaration order (EMILIA 12, ECHIDNA 20), so reordering the
        // constants changes them.
        return 12 + ordinal();
    }

    public static ReZeroRole find(String id) {
        // Linear scan that returns null for an unknown id, so callers must check.
        return Arrays.stream(values()).filter(role -> role.id.equals(id)).findFirst().orElse(null);
    }
}
