// Stand-in for StarRailExpress's murder game mode (not served by any registry): role hand-out within maxima and the win checks of a round.
package io.wifi.starrailexpress.game.modes;

import io.wifi.starrailexpress.api.GameMode;
import io.wifi.starrailexpress.api.SRERole;
import io.wifi.starrailexpress.api.TMMRoles;
import io.wifi.starrailexpress.cca.AreasWorldComponent;
import io.wifi.starrailexpress.cca.SREGameTimeComponent;
import io.wifi.starrailexpress.cca.SREGameWorldComponent;
import io.wifi.starrailexpress.game.GameUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.agmas.harpymodloader.Harpymodloader;
import org.agmas.harpymodloader.SREDisableManager;
import org.agmas.harpymodloader.commands.RoleCountManager;
import org.agmas.harpymodloader.events.ModdedRoleAssigned;
import org.agmas.harpymodloader.events.OnGamePlayerRolesConfirm;

public class SREMurderGameMode extends GameMode {
    public SREMurderGameMode(class_2960 identifier, int defaultStartTime, int minPlayerCount) {
        super(identifier, defaultStartTime, minPlayerCount);
    }

    /**
     * Forced roles first; then killer slots (one per five players, at least one), vigilante slots, and civilians.
     * Each slot takes its base role or a registered role of that side still under its maximum, at random. The
     * confirm listeners may rewrite the map; then every role is stored and the assigned listeners run.
     */
    @Override
    public void initializeGame(class_3218 world, SREGameWorldComponent game, List<class_3222> players) {
        Random random = new Random(world.method_8409().method_43055());
        List<class_3222> order = new ArrayList<>(players);
        Collections.shuffle(order, random);
        int count = order.size();
        int killers = Math.max(1, count / 5);
        int vigilantes = Math.max(0, Math.min(RoleCountManager.getVigilanteCount(count), count - killers));
        Map<class_2960, Integer> used = new HashMap<>();
        Map<class_1657, SRERole> assignments = new LinkedHashMap<>();
        for (class_3222 player : order) {
            SRERole forced = GameUtils.FORCED_ROLES.get(player.method_5667());
            if (forced == null) continue;
            assignments.put(player, forced);
            used.merge(forced.identifier(), 1, Integer::sum);
            if (forced.canUseKiller()) killers--; else if (forced.isVigilanteTeam()) vigilantes--;
        }
        for (class_3222 player : order) {
            if (assignments.containsKey(player)) continue;
            SRERole base; Predicate<SRERole> side;
            if (killers-- > 0) { base = TMMRoles.KILLER; side = SRERole::canUseKiller; }
            else if (vigilantes-- > 0) { base = TMMRoles.VIGILANTE; side = role -> !role.canUseKiller() && role.isVigilanteTeam(); }
            else { base = TMMRoles.CIVILIAN; side = role -> !role.canUseKiller() && !role.isVigilanteTeam(); }
            List<SRERole> candidates = new ArrayList<>();
            candidates.add(base);
            for (SRERole role : TMMRoles.ROLES.values())
                if (!TMMRoles.isBaseRole(role) && side.test(role) && available(world, role, used)) candidates.add(role);
            SRERole chosen = candidates.get(random.nextInt(candidates.size()));
            used.merge(chosen.identifier(), 1, Integer::sum);
            assignments.put(player, chosen);
        }
        OnGamePlayerRolesConfirm.EVENT.invoker().confirmRoles(world, assignments);
        assignments.forEach((player, role) -> { if (role != null) game.addRole(player, role); });
        game.sync();
        assignments.forEach((player, role) -> { if (role != null) ModdedRoleAssigned.EVENT.invoker().assignModdedRole(player, role); });
    }

    private static boolean available(class_3218 world, SRERole role, Map<class_2960, Integer> used) {
        Integer max = Harpymodloader.ROLE_MAX.get(role.identifier());
        int limit = max == null ? 1 : max;
        return used.getOrDefault(role.identifier(), 0) < limit
                && !SREDisableManager.isRoleDisabled(role)
                && !AreasWorldComponent.KEY.get(world).disabledRoles.contains(role.identifier().toString());
    }

    /** The last say on a round result; this mode keeps the status it is given. */
    public GameUtils.WinStatus allowGameEnd(class_3218 world, GameUtils.WinStatus status, boolean finishWhenNoPlayer, SREGameWorldComponent game) {
        return status;
    }

    /** Killers all out: passengers win; innocents all out: killers win; a lone loose end wins; clock out: time. */
    @Override
    public void tickServerGameLoop(class_3218 world, SREGameWorldComponent game) {
        boolean killersAlive = false, innocentsAlive = false;
        int inRound = 0, alive = 0;
        SRERole lastAlive = null;
        for (class_3222 player : world.method_18456()) {
            SRERole role = game.getRole(player);
            if (role == null) continue;
            inRound++;
            if (role.isKiller() && GameUtils.isPlayerAliveAndSurvival(player)) killersAlive = true;
            if (role.isInnocent() && !GameUtils.isPlayerEliminated(player)) innocentsAlive = true;
            if (!GameUtils.isPlayerEliminated(player)) { alive++; lastAlive = role; }
        }
        if (inRound == 0) { GameUtils.stopGame(world); return; }
        GameUtils.WinStatus status = GameUtils.WinStatus.NONE;
        if (alive == 1 && lastAlive == TMMRoles.LOOSE_END) status = GameUtils.WinStatus.LOOSE_END;
        else if (!killersAlive) status = GameUtils.WinStatus.PASSENGERS;
        else if (!innocentsAlive) status = GameUtils.WinStatus.KILLERS;
        else if (SREGameTimeComponent.KEY.get(world).getTime() <= 0) status = GameUtils.WinStatus.TIME;
        status = allowGameEnd(world, status, false, game);
        if (status != GameUtils.WinStatus.NONE && status != GameUtils.WinStatus.NOT_MODIFY) finishGame(world, status);
    }
}
