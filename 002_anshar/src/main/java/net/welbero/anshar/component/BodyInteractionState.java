package net.welbero.anshar.component;

import net.welbero.anshar.bridge.AnsharIds;
import net.minecraft.entity.Entity;
import net.minecraft.nbt.NbtCompound;
import net.minecraft.registry.RegistryWrapper;

import org.ladysnake.cca.api.v3.component.Component;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;

/**
 * Per-entity interaction flags kept through the component system. Both start false and are saved
 * and loaded under the two keys below.
 */
public interface BodyInteractionState extends Component {
    ComponentKey<BodyInteractionState> KEY = ComponentRegistry.getOrCreate(AnsharIds.id("body_interaction"), BodyInteractionState.class);

    boolean anshar$isVultured();

    void anshar$setVultured(boolean vultured);

    boolean anshar$isInvestigated();

    void anshar$setInvestigated(boolean investigated);

    final class Impl implements BodyInteractionState {
        private boolean vultured;
        private boolean investigated;

        /**
         * The body argument is not stored. The state is only the two flags.
         */
        public Impl(Entity body) {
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

        @Override
        public void readFromNbt(NbtCompound tag, RegistryWrapper.WrapperLookup registryLookup) {
            // Missing keys read as false, so a body saved without these tags loads as neither
            // vultured nor investigated.
            vultured = tag.getBoolean("ansharVultured");
            investigated = tag.getBoolean("ansharInvestigated");
        }

        @Override
        public void writeToNbt(NbtCompound tag, RegistryWrapper.WrapperLookup registryLookup) {
            tag.putBoolean("ansharVultured", vultured);
            tag.putBoolean("ansharInvestigated", investigated);
        }
    }
}
