/*
 * Stores two independent per-body flags as a component and exposes the investigated flag a second
 * time through the BodyComponent accessors. Callers of either interface therefore read and write
 * the same field. Impl holds all of the state, and the interface defaults only forward to it.
 */
package net.welbero.anshar.component;

import net.welbero.anshar.bridge.AnsharIds;
import net.minecraft.class_1297;
import net.minecraft.class_2487;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.Component;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;

/**
 * Per-entity interaction flags kept through the component system. Both start false and are saved
 * and loaded under the two keys below. Its investigated flag is the BodyComponent flag of the sre
 * path.
 */
public interface BodyInteractionState extends Component, BodyComponent {
    ComponentKey<BodyInteractionState> KEY = ComponentRegistry.getOrCreate(AnsharIds.id("body_interaction"), BodyInteractionState.class);

    boolean anshar$isVultured();

    void anshar$setVultured(boolean vultured);

    boolean anshar$isInvestigated();

    void anshar$setInvestigated(boolean investigated);

    /**
     * Maps BodyComponent's investigation flag onto the investigated flag, so
     * setInvestigation(true) followed by isInvestigated() returns true.
     */
    @Override
    default boolean anshar$isInvestigation() {
        return anshar$isInvestigated();
    }

    @Override
    default void anshar$setInvestigation(boolean investigation) {
        anshar$setInvestigated(investigation);
    }

    final class Impl implements BodyInteractionState {
        private boolean vultured;
        private boolean investigated;

        /**
         * The body argument is not stored, so the two flags are the component's whole state.
         */
        public Impl(class_1297 body) {
        }

        @Override
        public boolean anshar$isVultured() {
            return vultured;
        }

        @Override
        public void anshar$setVultured(boolean vultured) {
            this.vultured = vultured;
        }

        @Override
        public boolean anshar$isInvestigated() {
            return investigated;
        }

        @Override
        public void anshar$setInvestigated(boolean investigated) {
            this.investigated = investigated;
        }

        /**
         * Reads both flags under the same keys that writeToNbt writes. If a key is renamed on one
         * side only, that flag falls back to its default on the next load.
         */
        @Override
        public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
            vultured = tag.method_10577("ansharVultured");
            investigated = tag.method_10577("ansharInvestigated");
        }

        @Override
        public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
            tag.method_10556("ansharVultured", vultured);
            tag.method_10556("ansharInvestigated", investigated);
        }
    }
}
