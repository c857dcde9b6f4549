// Stand-in for Minecraft's ProjectileUtil (not served by any registry): finds the entity a segment or a moving entity hits first.
package net.minecraft;

import java.util.Optional;
import java.util.function.Predicate;

public final class class_1675 {
    private class_1675() {}

    /** raycast(entity, min, max, box, predicate, maxDistanceSquared): the nearest entity in box whose hitbox the segment crosses */
    public static class_3966 method_18075(class_1297 entity, class_243 min, class_243 max, class_238 box, Predicate<class_1297> predicate, double maxDistanceSq) {
        double best = maxDistanceSq;
        class_3966 hit = null;
        for (class_1297 other : entity.method_37908().method_8333(entity, box, predicate)) {
            class_238 hb = other.method_5829().method_1014(other.method_5871());
            Optional<class_243> at = hb.method_1006(min) ? Optional.of(min) : hb.method_992(min, max);
            if (at.isEmpty()) continue;
            double d = min.method_1025(at.get());
            if (d < best || best == 0) { best = d; hit = new class_3966(other, at.get()); }
        }
        return hit;
    }
    /** getEntityCollision(world, entity, min, max, box, predicate): the nearest entity the moving entity's path hits */
    public static class_3966 method_18077(class_1937 world, class_1297 entity, class_243 min, class_243 max, class_238 box, Predicate<class_1297> predicate) {
        double best = Double.MAX_VALUE;
        class_3966 hit = null;
        for (class_1297 other : world.method_8333(entity, box, predicate)) {
            Optional<class_243> at = other.method_5829().method_1014(0.3).method_992(min, max);
            if (at.isPresent() && min.method_1025(at.get()) < best) { best = min.method_1025(at.get()); hit = new class_3966(other, at.get()); }
        }
        return hit;
    }
}
