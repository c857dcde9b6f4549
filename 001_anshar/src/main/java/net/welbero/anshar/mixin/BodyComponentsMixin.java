/*
 * Adds an investigation flag to BodyDeathReasonComponent through the BodyComponent interface. The
 * flag is written under ansharInvestigation at the end of writeToNbt and read back at the end of
 * readFromNbt. The setter calls the shadowed sync() after each change.
 */
package net.welbero.anshar.mixin;

import net.welbero.anshar.component.BodyComponent;
import net.minecraft.class_2487;
import net.minecraft.class_7225;

import org.agmas.noellesroles.coroner.BodyDeathReasonComponent;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BodyDeathReasonComponent.class)
public abstract class BodyComponentsMixin implements BodyComponent {
    /**
     * Per-component flag that stays false until it is read from NBT or set.
     */
    @Unique
    private boolean anshar$investigation;

    @Shadow
    public abstract void sync();

    @Inject(method = "writeToNbt", at = @At("TAIL"))
    private void anshar$writeInvestigation(class_2487 tag, class_7225.class_7874 registryLookup, CallbackInfo ci) {
        tag.method_10556("ansharInvestigation", this.anshar$investigation);
    }

    @Inject(method = "readFromNbt", at = @At("TAIL"))
    private void anshar$readInvestigation(class_2487 tag, class_7225.class_7874 registryLookup, CallbackInfo ci) {
        // Writes always use the prefixed key, so the unprefixed key is read only from tags that
        // were written without the prefixed one.
        this.anshar$investigation = tag.method_10545("ansharInvestigation")
                ? tag.method_10577("ansharInvestigation")
                // Falls back to the unprefixed key when the prefixed one is absent.
                : tag.method_10577("investigation");
    }

    @Override
    public boolean anshar$isInvestigation() {
        return this.anshar$investigation;
    }

    @Override
    public void anshar$setInvestigation(boolean investigation) {
        this.anshar$investigation = investigation;
        // sync() follows every set, including one that leaves the value unchanged, so the current
        // flag is always pushed out.
        this.sync();
    }
}
