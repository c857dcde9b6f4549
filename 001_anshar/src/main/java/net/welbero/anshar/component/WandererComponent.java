/*
 * Holds a wanderer's authorization and patrol state. unlockFor grants one authorization for each
 * body not seen before, and consumeAuthorization spends it. The observed-body set keeps any body
 * from unlocking twice. startPatrol starts a timed patrol from a limited budget of uses, and
 * serverTick counts it down. State is synced to clients and stored in NBT.
 */
package net.welbero.anshar.component;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.welbero.anshar.RoleReworkRules;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

public class WandererComponent implements AutoSyncedComponent, ServerTickingComponent {
    public static final ComponentKey<WandererComponent> KEY = ComponentRegistry.getOrCreate(class_2960.method_60655("anshar", "wanderer"), WandererComponent.class);
    private final class_1657 player;
    public boolean canUse;
    private final Set<UUID> observedBodies = new HashSet<>();
    private int patrolUses;
    private int patrolTicks;

    public WandererComponent(class_1657 player) {
        this.player = player;
    }

    /** Counts the patrol down; syncs each whole second and at the end. */
    @Override
    public void serverTick() {
        if (this.patrolTicks <= 0) return;
        this.patrolTicks--;
        if (this.patrolTicks % 20 == 0) this.sync();
    }

    /** Starts a patrol; refused while one runs or once PATROL_USES are spent. */
    public boolean startPatrol() {
        // Uses are counted when a patrol starts. If PATROL_USES were 2, a third call would be
        // refused even after both patrols had ended.
        if (this.patrolTicks > 0 || this.remainingUses() <= 0) {
            return false;
        }
        this.patrolUses++;
        this.patrolTicks = RoleReworkRules.PATROL_TICKS;
        this.sync();
        return true;
    }

    public int patrolTicks() {
        return this.patrolTicks;
    }

    public int remainingUses() {
        return Math.max(0, RoleReworkRules.PATROL_USES - this.patrolUses);
    }

    public void reset() {
        this.canUse = false;
        this.observedBodies.clear();
        this.patrolUses = 0;
        this.patrolTicks = 0;
        this.sync();
    }

    public boolean unlockFor(UUID bodyUuid) {
        // The body is recorded only when no authorization is held, because the short circuit skips
        // the add. A body seen while authorized can still unlock later, but one already recorded
        // never can, even after consumeAuthorization.
        if (this.canUse || !this.observedBodies.add(bodyUuid)) {
            return false;
        }
        this.canUse = true;
        this.sync();
        return true;
    }

    public boolean hasObservedBody(UUID bodyUuid) {
        return this.observedBodies.contains(bodyUuid);
    }

    public void consumeAuthorization() {
        this.canUse = false;
        this.sync();
    }

    @Override
    public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        this.canUse = tag.method_10577("canUse");
        this.patrolUses = tag.method_10550("patrolUses");
        this.patrolTicks = tag.method_10550("patrolTicks");
        this.observedBodies.clear();
        // Bodies are stored as observedBody0 up to observedBody(count-1). An index whose key is
        // missing is skipped rather than failing the read.
        int bodyCount = tag.method_10550("observedBodyCount");
        for (int i = 0; i < bodyCount; i++) {
            String key = "observedBody" + i;
            if (tag.method_25928(key)) {
                this.observedBodies.add(tag.method_25926(key));
            }
        }
    }

    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        tag.method_10556("canUse", this.canUse);
        tag.method_10569("patrolUses", this.patrolUses);
        tag.method_10569("patrolTicks", this.patrolTicks);
        tag.method_10569("observedBodyCount", this.observedBodies.size());
        // Indexes follow the set's iteration order, which carries no meaning because the read puts
        // them back into a set.
        int index = 0;
        for (UUID bodyUuid : this.observedBodies) {
            tag.method_25927("observedBody" + index, bodyUuid);
            index++;
        }
    }

    public void sync() {
        KEY.sync(this.player);
    }
}
