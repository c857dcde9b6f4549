// Stand-in for waygetter's ModEntities (not served by any registry): the Mama and Tattletail entity types.
package com.flooferland.waygetter.registry;

import net.minecraft.class_1299;
import net.minecraft.class_1311;

import com.flooferland.waygetter.entities.MamaEntity;
import com.flooferland.waygetter.entities.TattletailEntity;

/**
 * Each nested singleton builds its entity type once, with its spawn group, width, height and name,
 * and getType returns that same instance.
 */
public final class ModEntities {
    private ModEntities() {}

    public static final class Mama {
        public static final Mama INSTANCE = new Mama();
        private final class_1299<MamaEntity> type = class_1299.class_1300.<MamaEntity>method_5903(MamaEntity::new, class_1311.field_6302)
                .method_17687(0.9F, 2.9F).method_5905("mama");

        private Mama() {}
        public class_1299<MamaEntity> getType() { return type; }
    }

    public static final class Tattletail {
        public static final Tattletail INSTANCE = new Tattletail();
        private final class_1299<TattletailEntity> type = class_1299.class_1300.<TattletailEntity>method_5903(TattletailEntity::new, class_1311.field_17715)
                .method_17687(0.5F, 0.6F).method_5905("tattletail");

        private Tattletail() {}
        public class_1299<TattletailEntity> getType() { return type; }
    }
}
