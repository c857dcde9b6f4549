/*
 * Holds the one static layer, OUTLINE, that TaskLocationMarkers draws its marker boxes into.
 */
package net.welbero.anshar.client;

import java.util.OptionalDouble;

import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_4668;

/**
 * Extends class_1921 so the builder chain can name inherited fields such as field_29433 by simple
 * name; the private constructor, with no-op runnables, only satisfies the superclass.
 */
final class TaskMarkerRenderLayer extends class_1921 {
    static final class_1921 OUTLINE = class_1921.method_24049("anshar_task_outline", class_290.field_29337, class_293.class_5596.field_27377, 4096, false, false,
            class_1921.class_4688.method_23598().method_34578(field_29433).method_23609(new class_4668.class_4677(OptionalDouble.of(4))).method_23615(field_21370)
                    .method_23604(field_21346).method_23616(field_21350).method_23603(field_21345).method_23610(field_25643).method_23617(false));

    private TaskMarkerRenderLayer() {
        super("anshar_task_outline_factory", class_290.field_29337, class_293.class_5596.field_27377, 4096, false, false, () -> {}, () -> {});
    }
}
