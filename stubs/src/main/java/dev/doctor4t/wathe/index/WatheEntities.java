// Stand-in for wathe's WatheEntities (not served by any registry): the host's entity types, registered under wathe ids.
package dev.doctor4t.wathe.index;

import dev.doctor4t.wathe.entity.PlayerBodyEntity;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class WatheEntities {
    public static final class_1299<PlayerBodyEntity> PLAYER_BODY = class_2378.method_10230(class_7923.field_41177, class_2960.method_60655("wathe", "player_body"),
            class_1299.class_1300.method_5903(PlayerBodyEntity::new, class_1311.field_17715).method_17687(1.0f, 0.25f).method_5905("player_body"));
}
