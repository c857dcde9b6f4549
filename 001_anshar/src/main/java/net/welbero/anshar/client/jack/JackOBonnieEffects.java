/*
 * Plays client-side sounds and aura effects around players shown as the model. EMITTERS holds one
 * Emitter per player UUID with its playing sounds and timers. Each tick first drops emitters whose
 * player is no longer audible, then for each audible player plays a one-time reveal scream,
 * breathing at random intervals, footsteps paced by distance walked on the ground, and an aura
 * effect every few ticks. The audible() check gates every path, including AttachedSound, which
 * follows its player and stops itself once the check fails.
 */
package net.welbero.anshar.client.jack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.welbero.anshar.JackOBonnieService;
import net.welbero.anshar.bridge.AnsharIds;
import net.welbero.anshar.client.presentation.PhotonFxClient;
import net.welbero.anshar.compat.WatheExtendedCompat;
import net.welbero.anshar.visual.FxPhase;
import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_742;

public final class JackOBonnieEffects {
    private static final Map<UUID, Emitter> EMITTERS = new HashMap<>();

    private JackOBonnieEffects() {
    }

    static boolean audible(class_742 player) {
        class_310 client = class_310.method_1551();
        // Every condition must hold; the same check prunes emitters in tick() and silences
        // attached sounds each sound tick.
        return !WatheExtendedCompat.suppressClientAbilityEffects()
                && client.field_1687 == player.method_37908()
                && client.field_1724 != null
                && !player.method_31481()
                && player.method_5805()
                && !player.method_7325()
                && JackOBonnieRenderer.displays(player)
                && JackOBonnieService.visible(player)
                && client.field_1724.method_5858(player) <= 1024.0;
    }

    public static void clear() {
        EMITTERS.values().forEach(Emitter::stop);
        EMITTERS.clear();
    }

    private static Emitter emitter(class_742 player) {
        // A UUID now bound to a different player object gets a fresh emitter, and the old one's
        // sounds are stopped first.
        return EMITTERS.compute(player.method_5667(), (uuid, current) -> {
            if (current == null || current.player != player) {
                if (current != null) current.stop();
                return new Emitter(player);
            }
            return current;
        });
    }

    public static void scream(class_742 player) {
        if (!audible(player)) return;
        Emitter emitter = emitter(player);
        // Marking revealed here keeps tick() from playing a second scream for the same emitter.
        emitter.revealed = true;
        emitter.play("jumpscare", 0.55F);
    }

    public static void tick(class_310 client) {
        EMITTERS.values().removeIf(emitter -> {
            if (audible(emitter.player)) return false;
            emitter.stop();
            return true;
        });
        for (class_742 player : client.field_1687.method_18456()) {
            if (!audible(player)) continue;
            Emitter emitter = emitter(player);
            // Sounds that method_4877 no longer reports are dropped, so the list only holds what
            // is still playing.
            emitter.sounds.removeIf(sound -> !client.method_1483().method_4877(sound));
            if (!emitter.revealed) {
                emitter.revealed = true;
                // The reveal scream plays only if the animatable was created under 2 ticks ago;
                // emitters created later, for a player already transformed, stay silent.
                if (player.field_6012 - JackOBonnieRenderer.INSTANCE.instance(player).appearedAt < 2) {
                    emitter.play("jumpscare", 0.55F);
                }
            }
            if (player.field_6012 >= emitter.nextBreath) {
                emitter.play("breathing", 0.35F);
                // The next breath comes 160 ticks later plus the offset from method_43048(80).
                emitter.nextBreath = player.field_6012 + 160 + player.method_59922().method_43048(80);
            }
            double moved = player.method_19538().method_1020(emitter.lastPosition).method_37267();
            emitter.lastPosition = player.method_19538();
            // Distance builds only on the ground and not while method_5715() is true, and a single
            // move of 1.0 or more resets it; at 0.28 per tick, 1.3 is reached on the fifth tick
            // and a step plays, with nextStep holding off the next one for at least 5 ticks.
            if (player.method_24828() && !player.method_5715() && moved < 1.0) {
                emitter.walked += moved;
            } else {
                emitter.walked = 0.0;
            }
            if (emitter.walked >= 1.3 && player.field_6012 >= emitter.nextStep) {
                emitter.play("step", 0.15F);
                emitter.walked = 0.0;
                emitter.nextStep = player.field_6012 + 5;
            }
            boolean firstPerson = player == client.field_1724
                    && client.field_1690.method_31044().method_31034();
            // The aura plays on every 4th tick, or every 12th under ultra performance, and never
            // for the local player in first person.
            if (!firstPerson && player.field_6012 % (WatheExtendedCompat.ultraPerformance() ? 12 : 4) == 0) {
                double yaw = Math.toRadians(player.field_6283);
                double forwardX = -Math.sin(yaw);
                double forwardZ = Math.cos(yaw);
                double chestY = player.method_5715() ? 0.85 : 1.15;
                PhotonFxClient.local(player, player.method_19538(), "jack_o_bonnie",
                        FxPhase.AURA, 2, 16, 0.45F);
            }
        }
    }

    /**
     * Per-player sound state; it owns its sounds and must stop them before being discarded.
     */
    private static final class Emitter {
        final class_742 player;
        final ArrayList<AttachedSound> sounds = new ArrayList<>();
        class_243 lastPosition;
        double walked;
        int nextBreath;
        int nextStep;
        boolean revealed;

        Emitter(class_742 player) {
            this.player = player;
            this.lastPosition = player.method_19538();
            this.nextBreath = player.field_6012 + 50;
        }

        void play(String event, float volume) {
            // A new jumpscare stops any jumpscare still playing, so screams never overlap.
            if (event.equals("jumpscare")) {
                sounds.removeIf(existing -> {
                    if (!existing.event.equals(event)) return false;
                    class_310.method_1551().method_1483().method_4870(existing);
                    return true;
                });
            }
            AttachedSound sound = new AttachedSound(player, event, volume);
            sounds.add(sound);
            class_310.method_1551().method_1483().method_4873(sound);
        }

        void stop() {
            sounds.forEach(sound -> class_310.method_1551().method_1483().method_4870(sound));
            sounds.clear();
        }
    }

    /**
     * A sound that tracks its player at 1.0 above the player's Y and, on each sound tick, calls
     * method_24876 once audible() fails.
     */
    private static final class AttachedSound extends class_1101 {
        private final class_742 player;
        private final String event;

        AttachedSound(class_742 player, String event, float volume) {
            super(class_3414.method_47908(AnsharIds.id("jack." + event)),
                    class_3419.field_15248, class_1113.method_43221());
            this.player = player;
            this.event = event;
            field_5442 = volume;
            field_5441 = 1.0F;
            field_5446 = false;
            field_5440 = class_1113.class_1114.field_5476;
            updatePosition();
        }

        private void updatePosition() {
            field_5439 = player.method_23317();
            field_5450 = player.method_23318() + 1.0;
            field_5449 = player.method_23321();
        }

        @Override
        public void method_16896() {
            if (!audible(player)) {
                method_24876();
            } else {
                updatePosition();
            }
        }
    }
}
