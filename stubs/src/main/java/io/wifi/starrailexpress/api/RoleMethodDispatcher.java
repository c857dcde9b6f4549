// Stand-in for StarRailExpress's role callback dispatcher (not served by any registry): task completion rewards by team.
package io.wifi.starrailexpress.api;

import io.wifi.starrailexpress.cca.SREGameWorldComponent;
import io.wifi.starrailexpress.cca.SREPlayerMoodComponent;
import io.wifi.starrailexpress.cca.SREPlayerShopComponent;
import java.util.UUID;
import net.minecraft.class_1657;

public final class RoleMethodDispatcher {
    public static final int KILLER_TEAM_TASK_REWARD = 25;
    public static final float TASK_MOOD_GAIN = 0.2F;

    private RoleMethodDispatcher() {}

    /** A finished task: a killer-team player pays every killer-team member; anyone else regains mood. */
    public static void callOnFinishQuest(class_1657 player, String taskName, int taskKey, boolean isSpecialTask) {
        SREGameWorldComponent game = SREGameWorldComponent.KEY.get(player.method_37908());
        SRERole role = game.getRole(player);
        if (role == null) return;
        if (role.isKiller()) {
            for (UUID member : game.getAllKillerTeamPlayers()) {
                class_1657 teammate = player.method_37908().method_18470(member);
                if (teammate == null) continue;
                SREPlayerShopComponent shop = SREPlayerShopComponent.KEY.get(teammate);
                shop.addToBalance(KILLER_TEAM_TASK_REWARD);
                shop.sync();
            }
        } else {
            SREPlayerMoodComponent mood = SREPlayerMoodComponent.KEY.get(player);
            mood.setMood(mood.getMood() + (isSpecialTask ? 2 : 1) * TASK_MOOD_GAIN);
            mood.sync();
        }
    }
}
