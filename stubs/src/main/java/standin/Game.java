// Stand-in for the host side of the launcher (Fabric Loader, the integrated server and its console): mod list, mixin plugins, entrypoints, one world, the players and the console verbs.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.plugins.PluginManager;
import dev.doctor4t.wathe.game.GameConstants;
import dev.doctor4t.wathe.game.GameFunctions;
import io.wifi.starrailexpress.api.RoleSkill;
import io.wifi.starrailexpress.game.GameUtils;
import io.wifi.starrailexpress.api.SREGameModes;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.LocalNetworking;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_3966;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;
import org.ladysnake.cca.internal.CcaHost;

public final class Game implements Host.Session {
    /** The hosts' own entrypoints (the host sets of mods are loaded by {@link Loader}). */
    private static final Map<String, List<String>> WATHE_ENTRYPOINTS = Map.of(
            "cardinal-components", List.of("dev.doctor4t.wathe.cca.WatheComponents"),
            "main", List.of("dev.doctor4t.wathe.Wathe"),
            "client", List.of("dev.doctor4t.wathe.client.WatheClient", "org.agmas.noellesroles.client.NoellesrolesClient"));
    private static final Map<String, List<String>> SRE_ENTRYPOINTS = Map.of(
            "cardinal-components", List.of("io.wifi.starrailexpress.cca.SREComponents"),
            "main", List.of("io.wifi.starrailexpress.SRE"),
            "client", List.of("io.wifi.starrailexpress.client.SREClient"));

    /** How far a gun's shot reaches, in blocks. */
    private static final double GUN_RANGE = 20.0;

    private final PrintStream console;
    private final ByteArrayOutputStream captured = new ByteArrayOutputStream();
    private final String host;
    private final List<String> playerNames = new ArrayList<>();
    private final String startLog;
    private boolean running = true;
    private MinecraftServer server;
    private class_310 client;

    public Game(String[] args) {
        console = System.out;
        PrintStream tee = new PrintStream(new OutputStream() {
            @Override public void write(int b) { console.write(b); captured.write(b); }
            @Override public void write(byte[] b, int off, int len) { console.write(b, off, len); captured.write(b, off, len); }
        }, true, StandardCharsets.UTF_8);
        System.setOut(tee);
        host = args.length > 0 ? args[0] : "wathe";
        boolean datagen = false;
        List<String> extraMods = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("--datagen")) datagen = true;
            else if (args[i].startsWith("+")) extraMods.add(args[i].substring(1));
            else playerNames.add(args[i]);
        }
        if (playerNames.isEmpty()) playerNames.addAll(List.of("alice", "bob"));
        try {
            boot(datagen, extraMods);
        } catch (HostCrash crash) {
            System.out.println("[crash] " + crash.getMessage());
            running = false;
        }
        startLog = take();
    }

    // ---------------------------------------------------------------------------------------------- start

    private void boot(boolean datagen, List<String> extraMods) {
        // Fabric Loader's part (host check, mod list, mixin configs woven) ran in Loader before this class was linked.
        String loaderFailure = Loader.replay();
        if (loaderFailure != null) throw new HostCrash(loaderFailure);
        JsonObject modJson = resourceJson("fabric.mod.json");
        loadTranslations();
        // The game's bootstrap and the host's own initializer register their items before any mod runs.
        for (String items : host.equals("wathe") ? List.of("net.minecraft.class_1802", "dev.doctor4t.wathe.index.WatheItems", "org.agmas.noellesroles.ModItems")
                : List.of("net.minecraft.class_1802", "io.wifi.starrailexpress.index.TMMItems")) {
            try {
                Class.forName(items, true, Game.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new HostCrash(items + " is missing: " + e);
            }
        }

        Map<String, List<String>> hostEntrypoints = host.equals("wathe") ? WATHE_ENTRYPOINTS : SRE_ENTRYPOINTS;
        JsonObject entrypoints = modJson.getAsJsonObject("entrypoints");
        for (String key : List.of("cardinal-components", "main", "client", "voicechat")) {
            List<String> classes = new ArrayList<>(hostEntrypoints.getOrDefault(key, List.of()));
            if (entrypoints.has(key)) entrypoints.getAsJsonArray(key).forEach(e -> classes.add(e.getAsString()));
            for (String className : classes) runEntrypoint(key, className);
        }
        if (datagen && entrypoints.has("fabric-datagen")) {
            for (JsonElement e : entrypoints.getAsJsonArray("fabric-datagen")) runEntrypoint("fabric-datagen", e.getAsString());
        }
        startServer();
    }

    private void runEntrypoint(String key, String className) {
        Object instance;
        try {
            instance = newInstance(className);
        } catch (ReflectiveOperationException | LinkageError e) {
            // A class that cannot be loaded is only reported and skipped here; Fabric Loader turns
            // such a failure into an entrypoint error that stops the game.
            System.out.println("[entrypoint] " + key + " " + className + ": could not be loaded (" + e + ")");
            return;
        }
        try {
            switch (key) {
                case "cardinal-components" -> CcaHost.runInitializer(instance);
                case "main" -> ((ModInitializer) instance).onInitialize();
                case "client" -> ((ClientModInitializer) instance).onInitializeClient();
                case "voicechat" -> PluginManager.load((VoicechatPlugin) instance);
                case "fabric-datagen" -> {
                    FabricDataGenerator generator = new FabricDataGenerator("anshar", FabricLoaderImpl.INSTANCE.getGameDir().resolve("generated"));
                    ((DataGeneratorEntrypoint) instance).onInitializeDataGenerator(generator);
                    System.out.println("[datagen] " + generator.getPacks().size() + " pack(s) under " + generator.getOutputPath());
                }
                default -> throw new IllegalStateException(key);
            }
            System.out.println("[entrypoint] " + key + " " + className);
        } catch (RuntimeException | LinkageError e) {
            // The host reports the failing entrypoint and stops.
            throw new HostCrash("entrypoint " + key + " " + className + " failed: " + describe(e));
        }
    }

    private void startServer() {
        server = new MinecraftServer();
        // The registry access and environment arguments are null here, where Fabric hands
        // listeners real values, so a listener that reads either one gets null.
        CommandRegistrationCallback.EVENT.invoker().register(server.method_3734().method_9235(), null, null);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        System.out.println("[server] started");
        for (String name : playerNames) join(name);
    }

    /** A player connects (at the start, or mid-game with the {@code join} verb); with no local client in game, it is the local client's. */
    private void join(String name) {
        if (server.method_3760().method_14566(name) != null) throw new IllegalArgumentException(name + " is already online");
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        // The first player hosts the game (an operator); the others join as plain players.
        if (name.equals(playerNames.getFirst())) server.setPermissionLevel(profile.getId(), 4);
        class_3222 player = server.method_3760().join(profile);
        // The local client's channels are known before the server's join event (Fabric's configuration phase).
        boolean local = LocalNetworking.localPlayer() == null;
        if (local) {
            client = class_310.install(profile, server, null);
            LocalNetworking.connect(player);
        }
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, payload -> ServerPlayNetworking.send(player, payload), server);
        System.out.println("[server] " + name + " joined at " + player.method_19538());
        if (local) startClient(profile);
    }

    /** A player disconnects: the local client's connection closes first, then the server's disconnect event, then the player leaves the list and its world. */
    private void leave(class_3222 player) {
        if (player == LocalNetworking.localPlayer()) {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.method_1562(), client);
            LocalNetworking.disconnect();
            client = null;
        }
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
        server.method_3760().method_14611(player);
        System.out.println("[server] " + name(player) + " left");
    }

    private void startClient(GameProfile profile) {
        // The client starts once; a later join of the local client only connects it again.
        if (ClientCommandManager.getActiveDispatcher() == null) {
            ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);
            CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
            // Fabric passes a command registry access as the second argument; in this stub it is
            // null.
            ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
            ClientCommandManager.setActiveDispatcher(dispatcher);
        }
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.method_1562(), payload -> net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(payload), client);
        System.out.println("[client] " + profile.getName() + " is the local client");
    }

    // ---------------------------------------------------------------------------------------------- console

    @Override
    public String run(String line) {
        take();
        line = line.strip();
        if (!running || line.isEmpty() || line.startsWith("#")) return take();
        try {
            dispatch(line);
        } catch (RuntimeException | LinkageError e) {
            System.out.println("[error] " + describe(e));
        }
        return take();
    }

    private void dispatch(String line) {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "stop" -> stop();
            case "as" -> {
                if (words.length < 3) throw new IllegalArgumentException("usage: as <player> <command>");
                class_3222 player = player(words[1]);
                command(player.method_5671(), line.substring(line.indexOf(words[1]) + words[1].length()).strip(), player);
            }
            case "key" -> {
                if (words[1].equals("hold") || words[1].equals("release")) holdKey(words[1].equals("hold"), words[2]);
                else if (!net.minecraft.class_304.press(words[1])) throw new IllegalArgumentException("no key binding " + words[1]);
                clientTick();
            }
            case "join" -> join(words[1]);
            case "leave" -> leave(player(words[1]));
            case "start" -> startRound(words.length > 1 ? net.minecraft.class_2960.method_60654(words[1]) : null);
            case "kill" -> kill(player(words[1]), player(words[2]));
            case "use" -> use(player(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : -1);
            case "attack" -> attack(player(words[1]), player(words[2]));
            case "interact" -> interact(player(words[1]), words.length > 2 ? player(words[2]) : null);
            case "sneak" -> sneak(player(words[1]), words.length < 3 || words[2].equals("on"));
            case "skill" -> skill(player(words[1]), words[2], words.length > 3 ? player(words[3]) : null);
            case "buy" -> buy(player(words[1]), Integer.parseInt(words[2]));
            case "money" -> money(player(words[1]), Integer.parseInt(words[2]));
            case "screen" -> printDrawn("screen", client == null ? null : client.renderScreen(0, 0));
            case "click" -> click(line.substring(words[0].length()).strip());
            case "hud" -> printDrawn("hud", client == null ? null : client.renderHud());
            default -> command(server.method_3739(), line, null);
        }
    }

    /** Holds down or lets go of a keyboard key, named by its translation key (e.g. key.keyboard.left.shift). */
    private static void holdKey(boolean hold, String name) {
        int code = java.util.stream.IntStream.rangeClosed(0, 348).filter(c -> net.minecraft.class_3675.class_307.field_1668.method_1447(c).method_1441().equals(name))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no key " + name));
        if (hold) org.lwjgl.glfw.GLFW.HELD.add(code);
        else org.lwjgl.glfw.GLFW.HELD.remove(code);
        System.out.println("[client] " + name + (hold ? " held" : " released"));
    }

    private void command(class_2168 source, String command, class_3222 player) {
        String bare = command.startsWith("/") ? command.substring(1) : command;
        String root = bare.split("\\s+", 2)[0];
        CommandDispatcher<FabricClientCommandSource> clientCommands = ClientCommandManager.getActiveDispatcher();
        boolean local = player == null || player == LocalNetworking.localPlayer();
        if (clientCommands != null && local && clientCommands.getRoot().getChild(root) != null) {
            try {
                clientCommands.execute(bare, clientSource());
            } catch (CommandSyntaxException e) {
                System.out.println("[client] " + e.getMessage());
            }
            return;
        }
        server.method_3734().method_44252(source, bare);
    }

    private FabricClientCommandSource clientSource() {
        return new FabricClientCommandSource() {
            @Override public void sendFeedback(class_2561 message) { System.out.println("[client chat] " + message.getString()); }
            @Override public void sendError(class_2561 message) { System.out.println("[client chat] (error) " + message.getString()); }
            @Override public class_310 getClient() { return client; }
        };
    }

    private void tick(int count) {
        for (int i = 0; i < count && running; i++) {
            // Here the start event of every world fires before the whole server tick, and the end
            // event fires after it; Fabric fires the two world events just around each world's own
            // tick, inside the server tick.
            ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(server);
            for (class_3218 world : server.method_3738()) ServerTickEvents.START_WORLD_TICK.invoker().onStartTick(world);
            server.tick();
            CcaHost.tickServer();
            for (class_3218 world : server.method_3738()) ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(world);
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            // The client ticks once per server tick on the same thread here; in the game it runs
            // on its own thread and at its own rate.
            clientTick();
        }
    }

    private void clientTick() {
        if (client == null) return;
        client.tick();
        CcaHost.tickClient();
    }

    /** The host's round start, in its default mode or in the game mode registered under the given id. */
    private void startRound(net.minecraft.class_2960 modeId) {
        class_3218 world = server.method_30002();
        if (host.equals("wathe")) {
            dev.doctor4t.wathe.api.GameMode mode = modeId == null ? org.agmas.harpymodloader.Harpymodloader.MODDED_MURDER
                    : dev.doctor4t.wathe.api.WatheGameModes.GAME_MODES.get(modeId);
            if (mode == null) throw new IllegalArgumentException("no game mode " + modeId);
            GameFunctions.startGame(world, mode, null, 0);
            GameFunctions.initializeGame(world);
        } else {
            io.wifi.starrailexpress.api.GameMode mode = modeId == null ? SREGameModes.MURDER : SREGameModes.GAME_MODES.get(modeId);
            if (mode == null) throw new IllegalArgumentException("no game mode " + modeId);
            GameUtils.startGame(world, mode, 10);
        }
        System.out.println("[game] round started" + (modeId == null ? "" : " in " + modeId));
    }

    private void kill(class_3222 killer, class_3222 victim) {
        if (host.equals("wathe")) GameFunctions.killPlayer(victim, true, killer, GameConstants.DeathReasons.KNIFE);
        else GameUtils.killPlayer(victim, true, killer, io.wifi.starrailexpress.game.GameConstants.DeathReasons.KNIFE);
        boolean dead = host.equals("wathe") ? GameFunctions.isPlayerEliminated(victim) : GameUtils.isPlayerEliminated(victim);
        System.out.println("[game] " + name(killer) + " -> " + name(victim) + ": " + (dead ? "killed" : "the kill was refused"));
    }

    private void use(class_3222 player, int slot) {
        // A hotbar slot (0-8) is selected first, as the client's selected-slot packet does.
        if (slot >= 0 && slot < 9) player.method_31548().field_7545 = slot;
        // A gun in the main hand fires at the player in the crosshair: on wathe the shooter's client sends the shot to
        // the host's receiver, on sre the host's shot runs on the server.
        class_1799 held = player.method_5998(class_1268.field_5808);
        net.minecraft.class_1657 target = aimedAt(player);
        if (target != null && held.method_31573(host.equals("wathe") ? dev.doctor4t.wathe.index.tag.WatheItemTags.GUNS : io.wifi.starrailexpress.index.tag.TMMItemTags.GUNS)) {
            System.out.println("[game] " + name(player) + " shoots at " + target.method_5477().getString());
            if (host.equals("sre")) GameUtils.shootGun(player, target);
            else {
                var shot = LocalNetworking.carry(LocalNetworking.C2S_CODECS, "play c2s", new dev.doctor4t.wathe.util.GunShootPayload(target.method_5628()));
                LocalNetworking.tap.crossed(true, LocalNetworking.idOf(shot), player, shot);
                ServerPlayNetworking.receive(player, shot);
            }
        }
        // The server's interactItem, as the client's interact-item packet reaches it (Fabric's UseItemCallback runs there).
        class_1269 result = player.field_13974.method_14256(player, player.method_37908(), player.method_5998(class_1268.field_5808), class_1268.field_5808);
        System.out.println("[game] " + name(player) + " used " + player.method_5998(class_1268.field_5808) + ": " + result);
    }

    /** The player in the crosshair: the nearest other player, not a spectator, whose hitbox the look line crosses within {@code GUN_RANGE}. */
    private static net.minecraft.class_1657 aimedAt(class_3222 player) {
        net.minecraft.class_243 look = player.method_5828(1.0F).method_1021(GUN_RANGE);
        class_3966 hit = net.minecraft.class_1675.method_18075(player, player.method_33571(), player.method_33571().method_1019(look),
                player.method_5829().method_18804(look).method_1014(1.0), e -> e instanceof net.minecraft.class_1657 && !e.method_7325(), GUN_RANGE * GUN_RANGE);
        return hit == null ? null : (net.minecraft.class_1657) hit.method_17782();
    }

    private void attack(class_3222 player, class_3222 target) {
        class_1269 result = AttackEntityCallback.EVENT.invoker().interact(player, player.method_37908(), class_1268.field_5808, target, new class_3966(target));
        // wathe lets a bare-hand punch at a player land only when a listener of its AllowPlayerPunching allows it.
        if (result == class_1269.field_5811 && host.equals("wathe") && player.method_6047().method_7960()
                && !dev.doctor4t.wathe.api.event.AllowPlayerPunching.EVENT.invoker().allowPunching(player, target)) result = class_1269.field_5814;
        if (result == class_1269.field_5811) player.method_7324(target);
        System.out.println("[game] " + name(player) + " attacked " + name(target) + ": " + result + ", health " + target.method_6032());
    }

    /** The host's right-click on an entity: the named player, or else the nearest entity within reach that is not a player. */
    private void interact(class_3222 player, net.minecraft.class_1297 target) {
        if (target == null) {
            target = player.method_37908().entities().stream().filter(e -> !(e instanceof net.minecraft.class_1657) && player.method_5858(e) <= 4.5 * 4.5)
                    .min(java.util.Comparator.comparingDouble(player::method_5858)).orElseThrow(() -> new IllegalArgumentException("nothing within reach"));
        }
        class_1269 result = net.fabricmc.fabric.api.event.player.UseEntityCallback.EVENT.invoker()
                .interact(player, player.method_37908(), class_1268.field_5808, target, new class_3966(target));
        if (result == class_1269.field_5811) result = target.method_5688(player, class_1268.field_5808);
        System.out.println("[game] " + name(player) + " interacted with " + target.method_5477().getString() + ": " + result);
    }

    /** The player's shift key held or let go, as its client's command reaches the server's handler. */
    private void sneak(class_3222 player, boolean on) {
        player.field_13987.method_12045(new net.minecraft.class_2848(player.method_5628(), on ? "PRESS_SHIFT_KEY" : "RELEASE_SHIFT_KEY", 0));
        System.out.println("[game] " + name(player) + (player.method_5715() ? " sneaks" : " does not sneak"));
    }

    private void skill(class_3222 player, String skillId, class_3222 target) {
        if (!host.equals("sre")) throw new IllegalArgumentException("skills are a starrailexpress verb");
        boolean used = RoleSkill.useSkill(player, net.minecraft.class_2960.method_60654(skillId), target == null ? null : target.method_5667());
        System.out.println("[game] " + name(player) + " skill " + skillId + ": " + (used ? "used" : "refused"));
    }

    /** The local client's mouse click on the centre of the open screen's first visible button with this text, then one client tick. */
    private void click(String text) {
        net.minecraft.class_437 screen = client.field_1755;
        if (screen == null) throw new IllegalArgumentException("no screen open");
        net.minecraft.class_339 button = screen.method_25396().stream()
                .filter(w -> w instanceof net.minecraft.class_4185 && w.field_22764 && w.method_25369().getString().equals(text))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no button " + text));
        boolean clicked = screen.method_25402(button.method_46426() + button.field_22758 / 2.0, button.method_46427() + button.field_22759 / 2.0, 0);
        System.out.println("[client] clicked " + text + (clicked ? "" : " (inactive)"));
        clientTick();
    }

    /** (sre) The host's shop purchase of entry {@code index} of the player's role shop (what its shop screen sends). */
    private void buy(class_3222 player, int index) {
        if (!host.equals("sre")) throw new IllegalArgumentException("buy is a starrailexpress verb");
        io.wifi.starrailexpress.cca.SREPlayerShopComponent shop = io.wifi.starrailexpress.cca.SREPlayerShopComponent.KEY.get(player);
        List<io.wifi.starrailexpress.util.ShopEntry> entries = shop.getShopEntries();
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < entries.size(); i++) list.append(i == 0 ? "" : ", ").append(i).append(' ').append(entries.get(i).stack().method_7964().getString()).append(' ').append(entries.get(i).price());
        System.out.println("[game] " + name(player) + " (" + io.wifi.starrailexpress.cca.SREGameWorldComponent.KEY.get(player.method_37908()).getRole(player) + ") shop: " + list);
        boolean bought = shop.tryBuy(index);
        System.out.println("[game] " + name(player) + " buy " + index + ": " + (bought ? "bought" : "refused") + ", balance " + shop.balance);
    }

    /** (sre) The host's admin balance change: adds {@code amount} coins to the player's shop balance. */
    private void money(class_3222 player, int amount) {
        if (!host.equals("sre")) throw new IllegalArgumentException("money is a starrailexpress verb");
        io.wifi.starrailexpress.cca.SREPlayerShopComponent shop = io.wifi.starrailexpress.cca.SREPlayerShopComponent.KEY.get(player);
        shop.addToBalance(amount);
        shop.sync();
        System.out.println("[game] " + name(player) + " balance " + shop.balance);
    }

    private void printDrawn(String what, class_332 context) {
        if (context == null) {
            System.out.println("[" + what + "] nothing open");
            return;
        }
        if (what.equals("screen")) System.out.println("[screen] " + client.field_1755.getClass().getName());
        for (class_332.Drawn drawn : context.drawn()) System.out.println("[" + what + "] " + drawn);
    }

    private void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        server.method_3747(false);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        System.out.println("[server] stopped");
        running = false;
    }

    // ---------------------------------------------------------------------------------------------- helpers

    private class_3222 player(String name) {
        class_3222 player = server.method_3760().method_14566(name);
        if (player == null) throw new IllegalArgumentException("no player " + name);
        return player;
    }

    private static String name(class_3222 player) {
        return player.method_7334().getName();
    }

    private void loadTranslations() {
        try (InputStream in = Game.class.getClassLoader().getResourceAsStream("assets/anshar/lang/en_us.json")) {
            if (in == null) return;
            JsonObject lang = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (var entry : lang.entrySet()) class_5250.LANG.put(entry.getKey(), entry.getValue().getAsString());
        } catch (java.io.IOException e) {
            System.out.println("[loader] could not read en_us.json: " + e);
        }
    }

    private static JsonObject resourceJson(String name) {
        try (InputStream in = Game.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) throw new HostCrash(name + " is missing from the classpath");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new HostCrash("could not read " + name + ": " + e);
        }
    }

    private static Object newInstance(String className) throws ReflectiveOperationException {
        return Class.forName(className, true, Game.class.getClassLoader()).getConstructor().newInstance();
    }

    private static String describe(Throwable e) {
        Throwable cause = e;
        while (cause.getCause() != null && cause.getCause() != cause) cause = cause.getCause();
        StackTraceElement at = cause.getStackTrace().length > 0 ? cause.getStackTrace()[0] : null;
        // The innermost frame of the mod, where the failing call was made.
        StackTraceElement mod = Arrays.stream(cause.getStackTrace()).filter(f -> f.getClassName().startsWith("net.welbero.")).findFirst().orElse(null);
        return cause + (at != null ? " at " + at : "") + (mod != null && mod != at ? " (from " + mod + ")" : "");
    }

    private String take() {
        String text = captured.toString(StandardCharsets.UTF_8);
        captured.reset();
        return text;
    }

    @Override public String startLog() { return startLog; }

    @Override public boolean running() { return running; }

    @Override public ClassLoader loader() { return Game.class.getClassLoader(); }

    /** A failure that stops the host, as a crash report would. */
    private static final class HostCrash extends RuntimeException {
        HostCrash(String message) { super(message); }
    }
}
