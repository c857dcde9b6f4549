// Stand-in for Fabric Loader's FabricLoaderImpl (not served by any registry): the loader state the launcher fills: mods (with provided ids), run folder and side.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private volatile Path gameDir = Path.of("run");
    private volatile EnvType environment = EnvType.CLIENT;

    private FabricLoaderImpl() {
    }

    /** A loaded mod: its container, metadata and version in one. */
    public record Mod(String id, String name, String version) implements ModContainer, ModMetadata, Version {
        @Override public ModMetadata getMetadata() { return this; }
        @Override public String getId() { return id; }
        @Override public String getName() { return name; }
        @Override public Version getVersion() { return this; }
        @Override public String getFriendlyString() { return version; }
        @Override public String toString() { return id + " " + version; }
    }

    /** Loads a mod; the ids it provides answer with the same container. A second mod with a taken id is refused. */
    public synchronized Mod addMod(String id, String name, String version, String... provides) {
        Mod mod = new Mod(id, name, version);
        List<String> keys = new ArrayList<>(List.of(provides));
        keys.add(0, id);
        for (String key : keys) {
            if (mods.containsKey(key)) throw new IllegalStateException("Duplicate mod id " + key);
        }
        for (String key : keys) mods.put(key, mod);
        return mod;
    }

    public void setGameDir(Path dir) {
        gameDir = dir;
    }

    public void setEnvironmentType(EnvType type) {
        environment = type;
    }

    @Override public synchronized boolean isModLoaded(String id) { return mods.containsKey(id); }

    @Override public synchronized Optional<ModContainer> getModContainer(String id) { return Optional.ofNullable(mods.get(id)); }

    @Override public synchronized Collection<ModContainer> getAllMods() { return new LinkedHashSet<>(mods.values()); }

    @Override public EnvType getEnvironmentType() { return environment; }

    @Override public Path getGameDir() { return gameDir.toAbsolutePath().normalize(); }

    /** {@code <game dir>/config}, created when first asked for, as the loader does. */
    @Override public Path getConfigDir() {
        Path dir = getGameDir().resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException("Creating config directory", e);
        }
        return dir;
    }
}
