package net.welbero.anshar.client.mixin.audio;

import java.util.Map;

import net.minecraft.class_1113;
import net.minecraft.class_1140;
import net.minecraft.class_4235;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * The live map of playing sounds to their sources; the caller changes source volumes through it
 * and never adds or removes entries.
 */
@Mixin(class_1140.class)
public interface SoundSystemAccessor {
    @Accessor("field_18950")
    Map<class_1113, class_4235.class_4236> anshar$getSources();
}
