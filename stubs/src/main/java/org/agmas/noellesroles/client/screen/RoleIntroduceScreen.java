// Stand-in for noellesroles' RoleIntroduceScreen (not served by any registry): a screen describing the viewer's current role.
package org.agmas.noellesroles.client.screen;

import io.wifi.starrailexpress.api.SRERole;
import io.wifi.starrailexpress.cca.SREGameWorldComponent;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_746;

public class RoleIntroduceScreen extends class_437 {
    private final class_746 player;

    public RoleIntroduceScreen(class_746 player) {
        super(class_2561.method_43471("screen.noellesroles.role_introduce"));
        this.player = player;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        SRERole role = SREGameWorldComponent.KEY.get(player.method_37908()).getRole(player);
        class_2561 line = role == null ? class_2561.method_43471("screen.noellesroles.no_role")
                : class_2561.method_43471("announcement.role." + role.identifier().method_42094());
        context.method_27534(this.field_22793, line, this.field_22789 / 2, 40, role == null ? 0xFFFFFF : role.color());
    }
}
