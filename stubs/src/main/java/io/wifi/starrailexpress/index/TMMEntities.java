// Stand-in for StarRailExpress's entity type registry (not served by any registry): the player body type.
package io.wifi.starrailexpress.index;

import io.wifi.starrailexpress.content.entity.PlayerBodyEntity;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class TMMEntities {
    public static final class_1299<PlayerBodyEntity> PLAYER_BODY = class_2378.method_10230(class_7923.field_41177,
            class_2960.method_60655("starrailexpress", "player_body"),
            class_1299.class_1300.<PlayerBodyEntity>method_5903(PlayerBodyEntity::new, class_1311.field_17715).method_17687(1.0F, 0.25F).method_5905("player_body"));

    private TMMEntities() {}
}
