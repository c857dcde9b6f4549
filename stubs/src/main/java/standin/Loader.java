// Stand-in for Fabric Loader's start before the game (Knot's init): the host's set of mods, then the mod's mixin configs, before any game class is linked.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.api.EnvType;
import net.fabricmc.loader.impl.FabricLoaderImpl;

/**
 * {@link Host#start} runs {@link #load} in the game class loader before it loads {@code standin.Game}: linking Game
 * already loads entity classes that mixins target, and a target must be woven when it is first loaded. This class
 * names no game class. Game then prints what was printed here ({@link #replay}) and stops if the loader failed.
 */
public final class Loader {
    /** The host sets of mods: id -> version (a set the mod's own host check accepts). */
    static final Map<String, String> WATHE_MODS = ordered("wathe", "1.4.1-1.21.1", "harpymodloader", "1.2.5-h1.4",
            "noellesroles", "1.7.3-h1.4", "kinswathe", "1.6.4");
    static final Map<String, String> SRE_MODS = ordered("starrailexpress", "4.3.0");
    static final Map<String, String> LIBRARY_MODS = ordered("minecraft", "1.21.1", "fabricloader", "0.16.9",
            "fabric-api", "0.116.0+1.21.1", "cardinal-components", "6.1.1", "geckolib", "4.7", "voicechat", "2.5.27");

    private static String log = "";
    private static String failure;

    private Loader() {
    }

    /** A failure that stops the host before the game starts. */
    private static final class Stop extends RuntimeException {
        Stop(String message) {
            super(message);
        }
    }

    /** Arguments as {@link Host#main} takes them: {@code <wathe|sre> [player ...] [+mod[@version] ...] [--datagen]}. */
    public static void load(String[] args) {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            String host = args.length > 0 ? args[0] : "wathe";
            List<String> extraMods = new ArrayList<>();
            for (int i = 1; i < args.length; i++) {
                if (args[i].startsWith("+")) extraMods.add(args[i].substring(1));
            }
            loadMods(host, extraMods);
            MixinWeaving.boot();
            List<String> configs = new ArrayList<>();
            for (JsonElement config : resourceJson("fabric.mod.json").getAsJsonArray("mixins")) configs.add(config.getAsString());
            MixinWeaving.weave(configs);
        } catch (Stop | MixinWeaving.ConfigFailure e) {
            failure = e.getMessage();
        } catch (RuntimeException | Error e) {
            console.print(printed.toString(StandardCharsets.UTF_8));
            throw e;
        } finally {
            System.setOut(console);
            log = printed.toString(StandardCharsets.UTF_8);
        }
    }

    /** Prints (into the game's console) what the loader printed, and returns the message it stopped with, or null. */
    public static String replay() {
        System.out.print(log);
        log = "";
        return failure;
    }

    private static void loadMods(String host, List<String> extraMods) {
        if (!host.equals("wathe") && !host.equals("sre")) throw new Stop("unknown host '" + host + "' (wathe or sre)");
        FabricLoaderImpl loader = FabricLoaderImpl.INSTANCE;
        loader.setGameDir(Path.of(System.getProperty("standin.run", "run")));
        loader.setEnvironmentType(EnvType.CLIENT);
        JsonObject modJson = resourceJson("fabric.mod.json");
        List<String> provides = new ArrayList<>();
        if (modJson.has("provides")) modJson.getAsJsonArray("provides").forEach(e -> provides.add(e.getAsString()));
        Map<String, String> mods = new LinkedHashMap<>(LIBRARY_MODS);
        mods.putAll(host.equals("wathe") ? WATHE_MODS : SRE_MODS);
        for (String extra : extraMods) {
            String[] idVersion = extra.split("@", 2);
            mods.put(idVersion[0], idVersion.length > 1 ? idVersion[1] : (WATHE_MODS.containsKey(idVersion[0]) ? WATHE_MODS.get(idVersion[0]) : "1.0.0"));
        }
        for (var mod : mods.entrySet()) loader.addMod(mod.getKey(), mod.getKey(), mod.getValue());
        loader.addMod(modJson.get("id").getAsString(), modJson.get("name").getAsString(), modJson.get("version").getAsString(), provides.toArray(String[]::new));
        System.out.println("[loader] host " + host + "; loaded mods: " + String.join(", ", loader.getAllMods().stream().map(Object::toString).toList()));
    }

    static JsonObject resourceJson(String name) {
        try (InputStream in = Loader.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) throw new Stop(name + " is missing from the classpath");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new Stop("could not read " + name + ": " + e);
        }
    }

    private static Map<String, String> ordered(String... pairs) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }
}
