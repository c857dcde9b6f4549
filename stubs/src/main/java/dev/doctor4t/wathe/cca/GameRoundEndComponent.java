// Stand-in for wathe's GameRoundEndComponent (not served by any registry): the last round's win status and per-player end data.
package dev.doctor4t.wathe.cca;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import dev.doctor4t.wathe.api.Role;
import dev.doctor4t.wathe.api.WatheRoles;
import dev.doctor4t.wathe.client.gui.RoleAnnouncementTexts;
import dev.doctor4t.wathe.client.gui.RoleAnnouncementTexts.RoleAnnouncementText;
import dev.doctor4t.wathe.game.GameFunctions;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7225;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

public class GameRoundEndComponent implements AutoSyncedComponent {
    public static final ComponentKey<GameRoundEndComponent> KEY = ComponentRegistry.getOrCreate(class_2960.method_60655("wathe", "round_end"), GameRoundEndComponent.class);

    public record RoundEndData(GameProfile player, RoleAnnouncementText role, boolean wasDead) {}

    private final class_1937 world;
    private final List<RoundEndData> players = new ArrayList<>();
    private GameFunctions.WinStatus winStatus = GameFunctions.WinStatus.NONE;

    public GameRoundEndComponent(class_1937 world) { this.world = world; }

    public void sync() { KEY.sync(world); }

    public void setRoundEndData(List<class_3222> players, GameFunctions.WinStatus winStatus) {
        this.players.clear();
        GameWorldComponent game = GameWorldComponent.KEY.get(world);
        for (class_3222 player : players) {
            Role role = game.getRole(player);
            if (role == null) continue;
            this.players.add(new RoundEndData(player.method_7334(), announcementOf(role), GameFunctions.isPlayerEliminated(player)));
        }
        this.winStatus = winStatus;
        sync();
    }

    private static RoleAnnouncementText announcementOf(Role role) {
        if (role == WatheRoles.VIGILANTE) return RoleAnnouncementTexts.VIGILANTE;
        if (role == WatheRoles.LOOSE_END) return RoleAnnouncementTexts.LOOSE_END;
        return role.canUseKiller() ? RoleAnnouncementTexts.KILLER : RoleAnnouncementTexts.CIVILIAN;
    }

    public List<RoundEndData> getPlayers() { return players; }
    public GameFunctions.WinStatus getWinStatus() { return winStatus; }

    /** Killers win a KILLERS round, the others a PASSENGERS or TIME round, survivors a LOOSE_END round. */
    public boolean didWin(UUID uuid) {
        for (RoundEndData data : players) {
            if (!data.player().getId().equals(uuid)) continue;
            boolean killer = data.role() == RoleAnnouncementTexts.KILLER;
            return switch (winStatus) {
                case KILLERS -> killer;
                case PASSENGERS, TIME -> !killer && data.role() != RoleAnnouncementTexts.LOOSE_END;
                case LOOSE_END -> !data.wasDead();
                case NONE -> false;
            };
        }
        return false;
    }

    @Override
    public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        players.clear();
        class_2499 list = tag.method_10554("players", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 entry = list.method_10602(i);
            players.add(new RoundEndData(new GameProfile(entry.method_25926("uuid"), entry.method_10558("name")),
                    RoleAnnouncementTexts.ROLE_ANNOUNCEMENT_TEXTS.get(entry.method_10550("role")), entry.method_10577("wasDead")));
        }
        winStatus = GameFunctions.WinStatus.values()[tag.method_10550("winstatus")];
    }

    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        class_2499 list = new class_2499();
        for (RoundEndData data : players) {
            class_2487 entry = new class_2487();
            entry.method_25927("uuid", data.player().getId());
            entry.method_10582("name", data.player().getName());
            entry.method_10569("role", RoleAnnouncementTexts.ROLE_ANNOUNCEMENT_TEXTS.indexOf(data.role()));
            entry.method_10556("wasDead", data.wasDead());
            list.add(entry);
        }
        tag.method_10566("players", list);
        tag.method_10569("winstatus", winStatus.ordinal());
    }
}
