// Stand-in for wathe's GameFunctions (not served by any registry): round start/finish, player reset and the kill with its death events.
package dev.doctor4t.wathe.game;

import java.util.ArrayList;
import java.util.List;

import dev.doctor4t.wathe.api.GameMode;
import dev.doctor4t.wathe.api.MapEffect;
import dev.doctor4t.wathe.api.WatheGameModes;
import dev.doctor4t.wathe.api.event.AllowPlayerDeath;
import dev.doctor4t.wathe.api.event.ShouldDropOnDeath;
import dev.doctor4t.wathe.cca.GameTimeComponent;
import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.cca.MapVariablesWorldComponent;
import dev.doctor4t.wathe.cca.PlayerMoodComponent;
import dev.doctor4t.wathe.cca.PlayerPoisonComponent;
import dev.doctor4t.wathe.cca.PlayerPsychoComponent;
import dev.doctor4t.wathe.cca.PlayerShopComponent;
import dev.doctor4t.wathe.entity.PlayerBodyEntity;
import dev.doctor4t.wathe.index.WatheEntities;
import dev.doctor4t.wathe.index.WatheItems;
import org.agmas.noellesroles.bartender.BartenderPlayerComponent;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class GameFunctions {
    public enum WinStatus { NONE, KILLERS, PASSENGERS, TIME, LOOSE_END }

    /** Prepares a round (status STARTING); the world's next game tick, or {@link #initializeGame}, hands out the roles. */
    public static void startGame(class_3218 world, GameMode gameMode, MapEffect mapEffect, int resetTime) {
        GameWorldComponent game = GameWorldComponent.KEY.get(world);
        if (game.getGameStatus() != GameWorldComponent.GameStatus.INACTIVE) return;
        WatheGameModes.GAME_MODES.putIfAbsent(gameMode.identifier, gameMode);
        tryResetTrain(world);
        GameTimeComponent time = GameTimeComponent.KEY.get(world);
        time.setTime(GameConstants.getInTicks(resetTime > 0 ? resetTime : 10, 0));
        time.sync();
        game.setGameMode(gameMode);
        game.setGameStatus(GameWorldComponent.GameStatus.STARTING);
    }

    /** Resets every player of the world (each gets a room key and a letter), lets the game mode hand out the roles and makes the round ACTIVE. */
    public static void initializeGame(class_3218 world) {
        GameWorldComponent game = GameWorldComponent.KEY.get(world);
        if (game.getGameStatus() != GameWorldComponent.GameStatus.STARTING) return;
        List<class_3222> players = new ArrayList<>(world.method_18456());
        game.clearRoleMap();
        for (class_3222 player : players) {
            resetPlayer(player);
            player.method_7270(WatheItems.KEY.method_7854());
            player.method_7270(WatheItems.LETTER.method_7854());
        }
        game.getGameMode().initializeGame(world, game, players);
        game.setGameStatus(GameWorldComponent.GameStatus.ACTIVE);
    }

    /** Ends the running round: it is STOPPING (roles kept for the end screen) until the world's next game tick finalizes it. */
    public static void stopGame(class_3218 world) {
        GameWorldComponent game = GameWorldComponent.KEY.get(world);
        if (game.getGameStatus() == GameWorldComponent.GameStatus.INACTIVE) return;
        game.setGameStatus(GameWorldComponent.GameStatus.STOPPING);
    }

    public static void finalizeGame(class_3218 world) {
        GameWorldComponent game = GameWorldComponent.KEY.get(world);
        for (class_3222 player : world.method_18456()) resetPlayer(player);
        game.clearRoleMap();
        game.setGameStatus(GameWorldComponent.GameStatus.INACTIVE);
    }

    /** The map is reset from its template area; true when the map has one. */
    public static boolean tryResetTrain(class_3218 world) {
        return MapVariablesWorldComponent.KEY.get(world).getResetTemplateArea() != null;
    }

    public static void resetPlayer(class_3222 player) {
        player.method_31548().method_5448();
        player.method_7336(class_1934.field_9216);
        PlayerMoodComponent.KEY.get(player).reset();
        PlayerShopComponent.KEY.get(player).setBalance(0);
        PlayerPoisonComponent.KEY.get(player).reset();
        PlayerPsychoComponent.KEY.get(player).stopPsycho();
    }

    /** Keeps the player inside the box, moving them to its nearest point. */
    public static void limitPlayerToBox(class_3222 player, class_238 box) {
        class_243 pos = player.method_19538();
        if (box.method_1006(pos)) return;
        player.method_5859(Math.max(box.field_1323, Math.min(box.field_1320, pos.method_10216())),
                Math.max(box.field_1322, Math.min(box.field_1325, pos.method_10214())),
                Math.max(box.field_1321, Math.min(box.field_1324, pos.method_10215())));
    }

    /**
     * Kills the victim unless an AllowPlayerDeath listener vetoes it or armour takes it: drops what should drop, leaves a body
     * when asked, makes the victim a spectator and logs the death with its reason.
     */
    public static void killPlayer(class_1657 victim, boolean spawnBody, class_1657 killer, class_2960 deathReason) {
        if (!AllowPlayerDeath.EVENT.invoker().allowDeath(victim, killer, deathReason)) return;
        // noellesroles' bartender armour (a drink, or the mod's vest) takes one death.
        BartenderPlayerComponent vest = BartenderPlayerComponent.KEY.get(victim);
        if (vest.armor > 0) { vest.armor--; vest.sync(); return; }
        class_1661 inventory = victim.method_31548();
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (stack.method_7960() || !shouldDropOnDeath(stack, victim)) continue;
            victim.method_7329(stack.method_7972(), true, false);
            inventory.method_5447(slot, class_1799.field_8037);
        }
        if (spawnBody) {
            PlayerBodyEntity body = WatheEntities.PLAYER_BODY.method_5883(victim.method_37908());
            if (body != null) {
                body.setPlayerUuid(victim.method_5667());
                body.method_5808(victim.method_23317(), victim.method_23318(), victim.method_23321(), victim.method_36454(), 0f);
                victim.method_37908().method_8649(body);
            }
        }
        PlayerPoisonComponent.KEY.get(victim).reset();
        if (victim instanceof class_3222 serverVictim) serverVictim.method_7336(class_1934.field_9219);
        net.minecraft.server.MinecraftServer.event("death", victim.method_5477().getString() + " (" + deathReason + ")");
    }

    public static boolean shouldDropOnDeath(class_1799 stack, class_1657 victim) {
        return stack.method_31574(WatheItems.REVOLVER) || ShouldDropOnDeath.EVENT.invoker().shouldDrop(stack, victim);
    }

    public static boolean isPlayerAliveAndSurvival(class_1657 player) {
        return player != null && player.method_5805() && !player.method_7325() && !player.method_7337();
    }

    public static boolean isPlayerEliminated(class_1657 player) {
        return player == null || !player.method_5805() || player.method_7325();
    }

    public static boolean isPlayerSpectatingOrCreative(class_1657 player) {
        return player.method_7325() || player.method_7337();
    }
}
