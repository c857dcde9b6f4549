/*
 * A thrown axe projectile with a two-phase life. For the first RELEASE_TICKS ticks it is held at
 * the owner's eyes with gravity off. It is then launched along the owner's view, and from that
 * point the gravity flag doubles as the "launched" marker. On the server every tick re-checks the
 * owner with SpringtrapThrowingAxe.canThrow, caps its speed so the distance in flightDistance
 * never passes the configured range, and discards the axe when a limit is hit. A non-miss hit
 * damages only a valid opposing player, then plays a sound and removes the axe in every case.
 */
package net.welbero.anshar.entity;

import net.welbero.anshar.AnItems;
import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharSounds;
import net.welbero.anshar.config.AnsharConfig;
import net.welbero.anshar.item.SpringtrapThrowingAxe;
import net.welbero.anshar.visual.PhotonVisuals;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3857;
import net.minecraft.class_3966;

public final class SpringtrapThrowingAxeEntity extends class_3857 {
    /**
     * Total distance travelled since launch, summed once per tick; it stays 0 while the axe is
     * held.
     */
    private double flightDistance;

    public SpringtrapThrowingAxeEntity(class_1299<? extends SpringtrapThrowingAxeEntity> type, class_1937 world) {
        super(type, world);
        method_5875(true);
    }

    @Override
    protected class_1792 method_16942() {
        return AnItems.SPRINGTRAP_THROWING_AXE;
    }

    @Override
    public void method_5773() {
        if (!method_37908().field_9236) {
            // Any one failing condition ends the axe: the owner is gone, in another world, dead,
            // spectating or no longer allowed to throw, the axe is 46 ticks old, or the range is
            // used up.
            if (!(method_24921() instanceof class_3222 owner)
                    || owner.method_37908() != method_37908()
                    || !owner.method_5805()
                    || owner.method_7325()
                    || !SpringtrapThrowingAxe.canThrow(owner)
                    || field_6012 >= 46
                    || flightDistance >= AnsharConfig.get().springtrap.throwing_axe_max_range) {
                method_31472();
                return;
            }
            // Held at the owner's eyes until the release tick, then launched along the owner's view
            if (field_6012 < SpringtrapThrowingAxe.RELEASE_TICKS) {
                method_5814(owner.method_23317(), owner.method_23320() - 0.1, owner.method_23321());
                method_18799(class_243.field_1353);
            } else if (method_5740()) {
                method_5875(false);
                // Speed 1.5 with zero divergence, so the axe flies exactly along the owner's pitch
                // and yaw.
                method_24919(owner, owner.method_36455(), owner.method_36454(), 0.0F, 1.5F, 0.0F);
                // Marks the new velocity as changed so the launch is sent to clients.
                field_6007 = true;
                method_37908().method_8396(null, method_24515(),
                        AnsharSounds.SPRINGTRAP_THROW, class_3419.field_15248, 0.9F, 1.0F);
            }
        }
        if (!method_37908().field_9236 && !method_5740()) {
            // Never fly past the configured range
            double remaining = AnsharConfig.get().springtrap.throwing_axe_max_range - flightDistance;
            // Example: range 20, flightDistance 19.2 and speed 1.5 give remaining 0.8, so velocity
            // is scaled by 0.8 / 1.5 and the final step lands exactly on the limit.
            double speed = method_18798().method_1033();
            if (speed > remaining && speed > 0.0) {
                method_18799(method_18798().method_1021(remaining / speed));
                field_6007 = true;
            }
        }
        // The position is sampled before the parent tick moves the axe, so the difference is this
        // tick's travel.
        class_243 previous = method_19538();
        super.method_5773();
        if (!method_5740()) flightDistance += previous.method_1022(method_19538());
    }

    @Override
    protected boolean method_26958(class_1297 entity) {
        // A held axe hits nothing, and the owner can never be hit.
        return !method_5740() && entity != method_24921() && super.method_26958(entity);
    }

    @Override
    protected void method_7488(class_239 hit) {
        // Hits are resolved only on the server and only after launch.
        if (method_37908().field_9236 || method_5740()) return;
        if (hit.method_17783() != class_239.class_240.field_1333) {
            // The range check adds the last segment up to the exact hit point, so a hit found
            // after the capped step still cannot count beyond the configured range.
            if (hit instanceof class_3966 collision
                    && collision.method_17782() instanceof class_3222 victim
                    && method_24921() instanceof class_3222 owner
                    && SpringtrapThrowingAxe.canThrow(owner)
                    && victim != owner
                    && owner.method_7256(victim)
                    && !owner.method_5722(victim)
                    && flightDistance + method_19538().method_1022(hit.method_17784())
                    <= AnsharConfig.get().springtrap.throwing_axe_max_range
                    && AnsharBridge.require().isPlayerAliveAndSurvival(victim)) {
                // The source credits the owner as thrower with the axe as the direct cause.
                boolean damaged = victim.method_5643(method_48923().method_48811(this, owner),
                        (float) AnsharConfig.get().springtrap.throwing_axe_damage);
                if (damaged) {
                    PhotonVisuals.hit(owner, victim);
                }
                // The effect lasts 60 ticks at amplifier 1, with particles hidden and the icon
                // shown, and is given only if the damage landed and the victim survived.
                if (damaged && victim.method_5805()) {
                    victim.method_6092(new class_1293(
                            class_1294.field_5909, 60, 1, false, false, true));
                }
            }
            // The sound and removal run for any block or entity hit, even when no damage was
            // dealt.
            method_37908().method_8396(null, method_24515(),
                    AnsharSounds.SPRINGTRAP_ATTACK, class_3419.field_15248, 0.8F, 1.0F);
            method_31472();
        }
    }

    public boolean method_5822(boolean allowVehicles) {
        return false;
    }
}
