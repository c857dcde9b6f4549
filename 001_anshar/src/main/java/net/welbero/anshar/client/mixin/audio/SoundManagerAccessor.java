package net.welbero.anshar.client.mixin.audio;

import net.minecraft.class_1140;
import net.minecraft.class_1144;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reaches the sound manager's sound system, so FatedShowdownMusic can duck the records playing.
 */
@Mixin(class_1144.class)
public interface SoundManagerAccessor {
    @Accessor("field_5590")
    class_1140 anshar$getSoundSystem();
}
