// Stand-in for Minecraft's ClampedModelPredicateProvider (not served by any registry): a 0..1 value an item model override reads from a stack.
package net.minecraft;

@FunctionalInterface
public interface class_6395 {
    float unclampedCall(class_1799 stack, class_638 world, class_1309 entity, int seed);

    default float method_27825(class_1799 stack, class_638 world, class_1309 entity, int seed) { return Math.max(0f, Math.min(1f, unclampedCall(stack, world, entity, seed))); }
}
