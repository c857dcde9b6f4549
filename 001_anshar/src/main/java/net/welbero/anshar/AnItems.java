package net.welbero.anshar;

import net.welbero.anshar.bridge.AnsharIds;
import net.welbero.anshar.config.AnsharNumericConfig;
import net.welbero.anshar.item.BulletproofVest;
import net.welbero.anshar.item.EmberItem;
import net.welbero.anshar.item.GamblerGeoItem;
import net.welbero.anshar.item.GamblerItem;
import net.welbero.anshar.item.HomemadeBomb;
import net.welbero.anshar.item.SkinItem;
import net.welbero.anshar.item.SpringtrapThrowingAxe;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_7923;

/**
 * The mod's items, shared by both hosts. Every field is null until init() runs.
 */
public final class AnItems {
    public static class_1792 HOMEMADE_BOMB, MAGICIAN_STICK, MILITARY_SUPPLIES, MUSIC_DISC_FATED_SHOWDOWN;
    public static class_1792 EMBER_URN, EMBER_SEED;
    public static class_1792 SPRINGTRAP_MELEE, SPRINGTRAP_DASH_CORE, SPRINGTRAP_TRAP_PLACER, SPRINGTRAP_THROWING_AXE;
    /** The gambler items carry session data and count as theirs only at a stack size of exactly 1. */
    public static class_1792 GAMBLER_SHOTGUN, GAMBLER_MAGNIFIER, GAMBLER_CIGARETTE, GAMBLER_BEER, GAMBLER_HANDCUFF,
            GAMBLER_SCALPEL, GAMBLER_PHONE, GAMBLER_INVERTER;
    public static class_1792 BULLETPROOF_BEST, SKIN;

    private AnItems() {
    }

    public static void init() {
        // Idempotent, so a second call does not register the same ids again.
        if (HOMEMADE_BOMB != null) return;
        HOMEMADE_BOMB = register("homemade_bomb", new HomemadeBomb(new class_1792.class_1793()));
        MAGICIAN_STICK = register("magician_stick", new class_1792(single()) {
            /**
             * Hides the user for the magician_invisibility tweak's seconds and uses one stick up.
             * Only the server applies the effect; both sides report the use.
             */
            @Override
            public class_1271<class_1799> method_7836(class_1937 world, class_1657 player, class_1268 hand) {
                class_1799 stack = player.method_5998(hand);
                if (!world.field_9236) {
                    int seconds = (int) Math.round(AnsharNumericConfig.value("magician_invisibility"));
                    player.method_6092(new class_1293(class_1294.field_5905, AnsharBalance.secondsToTicks(seconds), 0, false, false, true));
                    stack.method_7934(1);
                }
                return class_1271.method_29237(stack, world.field_9236);
            }
        });
        // Bought only as a shop icon: the purchase drops an airdrop instead of handing it out.
        MILITARY_SUPPLIES = register("military_supplies", new class_1792(single()));
        MUSIC_DISC_FATED_SHOWDOWN = register("music_disc_fated_showdown", new class_1792(single()));
        EMBER_URN = register("ember_urn", new EmberItem(true, new class_1792.class_1793()));
        EMBER_SEED = register("ember_seed", new EmberItem(false, new class_1792.class_1793()));
        SPRINGTRAP_MELEE = register("springtrap_melee", new class_1792(single()));
        SPRINGTRAP_DASH_CORE = register("springtrap_dash_core", new class_1792(single()));
        SPRINGTRAP_TRAP_PLACER = register("springtrap_trap_placer", new class_1792(single()));
        SPRINGTRAP_THROWING_AXE = register("springtrap_throwing_axe", new SpringtrapThrowingAxe(single()));
        GAMBLER_SHOTGUN = register("gambler_shotgun", new GamblerGeoItem("shotgun", single()) {
        });
        GAMBLER_MAGNIFIER = gambler(GamblerItem.Kind.MAGNIFIER);
        GAMBLER_CIGARETTE = gambler(GamblerItem.Kind.CIGARETTE);
        GAMBLER_BEER = gambler(GamblerItem.Kind.BEER);
        GAMBLER_HANDCUFF = gambler(GamblerItem.Kind.HANDCUFF);
        GAMBLER_SCALPEL = gambler(GamblerItem.Kind.SCALPEL);
        GAMBLER_PHONE = gambler(GamblerItem.Kind.PHONE);
        GAMBLER_INVERTER = gambler(GamblerItem.Kind.INVERTER);
        BULLETPROOF_BEST = register("bulletproof_vest", new BulletproofVest(single()));
        SKIN = register("skin", new SkinItem(single()));
    }

    /** Registered as "gambler_" plus the kind's path, e.g. anshar:gambler_beer. */
    private static class_1792 gambler(GamblerItem.Kind kind) {
        return register("gambler_" + kind.path(), new GamblerItem(kind, single()));
    }

    private static class_1792.class_1793 single() {
        return new class_1792.class_1793().method_7889(1);
    }

    private static class_1792 register(String id, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, AnsharIds.id(id), item);
    }
}
