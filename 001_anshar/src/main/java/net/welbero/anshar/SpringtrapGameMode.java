package net.welbero.anshar;

import dev.doctor4t.wathe.cca.GameWorldComponent;

import java.util.List;

import net.welbero.anshar.bridge.AnsharIds;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.agmas.harpymodloader.Harpymodloader;
import org.agmas.harpymodloader.modded_murder.ModdedMurderGameMode;

/**
 * Singleton game mode. isActive compares by identity against INSTANCE.
 */
public final class SpringtrapGameMode extends ModdedMurderGameMode {
    public static final class_2960 ID = AnsharIds.id("springtrap_mode");
    public static final SpringtrapGameMode INSTANCE = new SpringtrapGameMode();

    private SpringtrapGameMode() {
        super(ID);
    }

    public static boolean isActive(GameWorldComponent game) {
        return game.getGameMode() == INSTANCE;
    }

    @Override
    public void initializeGame(class_3218 world, GameWorldComponent game, List<class_3222> players) {
        // The Springtrap maximum is set to 1 when enabled and 0 otherwise, before delegating, so
        // the limit is in place when the base game initializes.
        Harpymodloader.setRoleMaximum(
                WelberoRoles.Springtrap,
                AnsharRoleConfigApplier.springtrapEnabled() ? 1 : 0
        );
        // As SreSpecialGameModes.confirmRoles does on sre, the round has its Springtrap: a player
        // with no forced role, drawn at random, unless one is already forced to be Springtrap.
        List<class_3222> free = players.stream().filter(p -> !Harpymodloader.FORCED_MODDED_ROLE_FLIP.containsKey(p.method_5667())).toList();
        if (AnsharRoleConfigApplier.springtrapEnabled() && !free.isEmpty() && !Harpymodloader.FORCED_MODDED_ROLE_FLIP.containsValue(WelberoRoles.Springtrap)) {
            Harpymodloader.FORCED_MODDED_ROLE_FLIP.put(free.get(world.method_8409().method_43048(free.size())).method_5667(), WelberoRoles.Springtrap);
        }
        super.initializeGame(world, game, players);
        // The raised maximum serves this round's draw only; ordinary rounds keep Springtrap out.
        Harpymodloader.setRoleMaximum(WelberoRoles.Springtrap, 0);
    }
}
