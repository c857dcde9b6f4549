// Stand-in for Fabric Loader's mixin start (FabricMixinBootstrap and Knot's transformer hook): boots sponge-mixin and MixinExtras, adds the mod's mixin configs and weaves them into classes as the game class loader defines them.
package standin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinConfig;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * The loader's part of mixins, in the order the host goes through it: {@link #boot} (mixin service, MixinExtras, the
 * transformer hook on the game class loader), {@link #weave} (the configs, phases INIT then DEFAULT, the plugin's
 * choice, each target woven and checked). Mixin's own classes, ASM, MixinExtras and the launcher are never transformed.
 */
public final class MixinWeaving {
    private static final String[] NEVER_TRANSFORMED = {"org.spongepowered.", "com.llamalad7.mixinextras.", "org.objectweb.asm.", "standin."};
    private static final String MIXIN_MERGED = "Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;";

    /** Every class the game class loader defined since {@link #boot}: what the mixin service's class tracker answers. */
    private static final Set<String> LOADED = ConcurrentHashMap.newKeySet();
    /** Target class -> the mixins the plugins chose for it. */
    private static final Map<String, List<String>> MIXINS_OF = new ConcurrentHashMap<>();
    /** Mixin class -> its config's name, for the counts printed per config. */
    private static final Map<String, String> CONFIG_OF = new ConcurrentHashMap<>();
    /** Config name -> the number of its mixins (or injectors) that found no target. */
    private static final Map<String, Integer> NO_TARGET = new ConcurrentHashMap<>();
    /** The configs whose selection failed (their plugin threw while loading): sponge-mixin drops them and goes on. */
    private static final Set<String> DROPPED = ConcurrentHashMap.newKeySet();

    private MixinWeaving() {
    }

    /** A mixin config the host cannot load: the host stops with this message. */
    public static final class ConfigFailure extends RuntimeException {
        ConfigFailure(String message) {
            super(message);
        }
    }

    static boolean isLoaded(String className) {
        return LOADED.contains(className);
    }

    // ---------------------------------------------------------------------------------------------- start

    /** Starts the mixin subsystem in its first phase (PREINIT) and puts the transformer on the game class loader. */
    public static void boot() {
        Host.GameClassLoader.transformer = MixinWeaving::transform;
        MixinBootstrap.init();
        MixinExtrasBootstrap.init();
        if (StandinMixinService.transformer == null) throw new IllegalStateException("the mixin subsystem offered no transformer");
    }

    /**
     * Adds the mod's mixin configs, goes through INIT to DEFAULT, lets the configs' plugins choose (onLoad, then
     * shouldApplyMixin per mixin and target), prints each choice, then loads every chosen target so that each mixin
     * that finds no target is reported at start.
     */
    public static void weave(List<String> configNames) {
        for (String name : configNames) Mixins.addConfiguration(name);
        // Selection takes the configs out of Mixins' list of pending configs: keep them first.
        Map<String, IMixinConfig> selected = new LinkedHashMap<>();
        for (Config config : Mixins.getConfigs()) selected.put(config.getName(), config.getConfig());
        gotoPhase(MixinEnvironment.Phase.INIT);
        gotoPhase(MixinEnvironment.Phase.DEFAULT);
        // The first class offered in DEFAULT selects the configs (plugin.onLoad, then shouldApplyMixin per mixin).
        byte[] probe = ((Host.GameClassLoader) MixinWeaving.class.getClassLoader()).classBytes(Probe.class.getName());
        StandinMixinService.transformer.transformClassBytes(Probe.class.getName(), Probe.class.getName(), probe);
        configNames = configNames.stream().filter(name -> !DROPPED.contains(name)).toList();

        Set<String> targets = new LinkedHashSet<>();
        Map<String, int[]> counts = new LinkedHashMap<>();
        for (String name : configNames) {
            JsonObject json = Loader.resourceJson(name);
            IMixinConfig config = selected.get(name);
            if (config == null) throw new ConfigFailure("mixin config " + name + " failed to load: it was not selected");
            Map<String, List<String>> chosen = chosenMixins(config);
            int[] count = counts.computeIfAbsent(name, n -> new int[2]);
            String pkg = json.get("package").getAsString();
            for (String side : List.of("mixins", MixinEnvironment.getCurrentEnvironment().getSide() == MixinEnvironment.Side.SERVER ? "server" : "client")) {
                if (!json.has(side)) continue;
                for (JsonElement entry : json.getAsJsonArray(side)) {
                    String mixin = pkg + "." + entry.getAsString();
                    CONFIG_OF.put(mixin, name);
                    List<String> declared = declaredTargets(mixin);
                    List<String> missing = declared.stream().filter(t -> classBytes(t) == null).toList();
                    List<String> applied = chosen.get(mixin);
                    if (applied != null) {
                        count[0]++;
                        targets.addAll(applied);
                        for (String target : applied) MIXINS_OF.computeIfAbsent(target, t -> new ArrayList<>()).add(mixin);
                        System.out.println("[mixin] apply " + mixin + " -> " + String.join(", ", applied));
                    } else if (!missing.isEmpty() && missing.stream().anyMatch(t -> config.getPlugin() == null || config.getPlugin().shouldApplyMixin(t, mixin))) {
                        // The plugin let the mixin apply (it is asked first, by name), then its target class was not found.
                        noTarget(mixin, "[mixin] no target: " + mixin + " -> " + String.join(", ", missing) + " (no such class)");
                    } else {
                        count[1]++;
                        System.out.println("[mixin] skip  " + mixin + " -> " + (declared.isEmpty() ? "?" : String.join(", ", declared)));
                    }
                }
            }
        }
        // Each chosen target is woven now (loaded, not initialised), as the host weaves it when the game first loads it.
        ClassLoader loader = MixinWeaving.class.getClassLoader();
        for (String target : targets) {
            try {
                Class.forName(target, false, loader);
            } catch (ClassNotFoundException | LinkageError e) {
                System.out.println("[mixin] error: " + target + " could not be woven: " + rootMessage(e));
            } catch (Error e) {
                // A mixin that cannot be applied to its target (MixinApplyError, MixinTransformerError) stops the host.
                throw new ConfigFailure("mixins could not be applied to " + target + ": " + rootMessage(e));
            }
        }
        for (String name : configNames) {
            IMixinConfig config = selected.get(name);
            int[] count = counts.get(name);
            String plugin = config.getPlugin() == null ? "no plugin" : config.getPlugin().getClass().getSimpleName();
            System.out.println("[mixin] " + name + ": " + count[0] + " applied, " + count[1] + " skipped by " + plugin
                    + ", " + NO_TARGET.getOrDefault(name, 0) + " found no target");
        }
    }

    private static void gotoPhase(MixinEnvironment.Phase phase) {
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, phase);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("could not enter mixin phase " + phase, e);
        }
    }

    /** The mixins the config kept after its plugin chose (mixin -> targets), read from the prepared config. */
    @SuppressWarnings("unchecked")
    private static Map<String, List<String>> chosenMixins(IMixinConfig config) {
        Map<String, List<String>> chosen = new LinkedHashMap<>();
        try {
            Method mixinsFor = config.getClass().getDeclaredMethod("getMixinsFor", String.class);
            mixinsFor.setAccessible(true);
            for (String target : config.getTargets()) {
                for (IMixinInfo mixin : (List<IMixinInfo>) mixinsFor.invoke(config, target)) {
                    chosen.computeIfAbsent(mixin.getClassName(), m -> new ArrayList<>()).add(target.replace('/', '.'));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("could not read the mixins of " + config.getName(), e);
        }
        return chosen;
    }

    /** The targets the mixin's @Mixin annotation names (classes and strings), read from its class file without loading it. */
    private static List<String> declaredTargets(String mixin) {
        byte[] bytes = classBytes(mixin);
        List<String> targets = new ArrayList<>();
        if (bytes == null) return targets;
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
        for (AnnotationNode annotation : node.invisibleAnnotations != null ? node.invisibleAnnotations : List.<AnnotationNode>of()) {
            if (!annotation.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;") || annotation.values == null) continue;
            for (int i = 0; i < annotation.values.size(); i += 2) {
                String key = (String) annotation.values.get(i);
                if (!(key.equals("value") || key.equals("targets")) || !(annotation.values.get(i + 1) instanceof List<?> list)) continue;
                for (Object value : list) targets.add(value instanceof Type type ? type.getClassName() : value.toString().replace('/', '.'));
            }
        }
        return targets;
    }

    private static byte[] classBytes(String name) {
        return ((Host.GameClassLoader) MixinWeaving.class.getClassLoader()).classBytes(name);
    }

    private static void noTarget(String mixin, String line) {
        String config = CONFIG_OF.get(mixin);
        if (config != null) NO_TARGET.merge(config, 1, Integer::sum);
        System.out.println(line);
    }

    // ---------------------------------------------------------------------------------------------- the hook

    /** The game class loader's transformer: weaves the mixins into each class it defines, as Knot's class delegate does. */
    private static byte[] transform(String name, byte[] bytes) {
        LOADED.add(name);
        for (String prefix : NEVER_TRANSFORMED) {
            if (name.startsWith(prefix)) return bytes;
        }
        IMixinTransformer transformer = StandinMixinService.transformer;
        if (transformer == null) return bytes;
        byte[] woven = transformer.transformClassBytes(name, name, bytes);
        if (woven != null && MIXINS_OF.containsKey(name)) reportInjectorsWithoutTarget(name, woven);
        return woven;
    }

    /**
     * Each injector of a mixin applied to the class whose handler is called from nowhere in it (or was not merged) found
     * no injection point; the configs' default of require = 0 lets the class load anyway. Printed, as the host's log
     * would show it.
     */
    private static void reportInjectorsWithoutTarget(String name, byte[] woven) {
        List<String> applied = MIXINS_OF.get(name);
        if (applied == null) return;
        ClassNode node = new ClassNode();
        new ClassReader(woven).accept(node, ClassReader.SKIP_FRAMES);
        Set<String> called = new LinkedHashSet<>();
        Map<String, List<String>> mergedBy = new LinkedHashMap<>();
        for (MethodNode method : node.methods) {
            String mixin = annotationValue(method.visibleAnnotations, MIXIN_MERGED, "mixin");
            if (mixin != null) mergedBy.computeIfAbsent(mixin, m -> new ArrayList<>()).add(method.name);
            for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
                if (insn instanceof MethodInsnNode call && call.owner.equals(node.name)) called.add(call.name);
            }
        }
        for (String mixin : applied) {
            List<String> merged = mergedBy.getOrDefault(mixin, List.of());
            for (MethodNode handler : injectors(mixin)) {
                // A merged handler keeps its name after the last '$' (handler$zza000$anshar$onKill).
                boolean injected = merged.stream().anyMatch(m -> (m.equals(handler.name) || m.endsWith("$" + handler.name)) && called.contains(m));
                if (!injected) noTarget(mixin, "[mixin] no target: " + mixin + "." + handler.name + " "
                        + describe(injectorAnnotation(handler)) + " in " + name);
            }
        }
    }

    private static final Map<String, List<MethodNode>> INJECTORS = new ConcurrentHashMap<>();

    /** The mixin's injector methods (@Inject, @Redirect, @ModifyArg, MixinExtras' wrappers ...), read from its class file. */
    private static List<MethodNode> injectors(String mixin) {
        return INJECTORS.computeIfAbsent(mixin, m -> {
            byte[] bytes = classBytes(m);
            if (bytes == null) return List.of();
            ClassNode node = new ClassNode();
            new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
            return node.methods.stream().filter(method -> injectorAnnotation(method) != null).toList();
        });
    }

    private static AnnotationNode injectorAnnotation(MethodNode method) {
        List<AnnotationNode> annotations = new ArrayList<>();
        if (method.visibleAnnotations != null) annotations.addAll(method.visibleAnnotations);
        if (method.invisibleAnnotations != null) annotations.addAll(method.invisibleAnnotations);
        for (AnnotationNode annotation : annotations) {
            if (annotation.desc.startsWith("Lorg/spongepowered/asm/mixin/injection/") || annotation.desc.startsWith("Lcom/llamalad7/mixinextras/injector/")) {
                return annotation;
            }
        }
        return null;
    }

    /** {@code @Inject(method = "...", at = "HEAD")}, from the injector's annotation. */
    private static String describe(AnnotationNode injector) {
        StringBuilder text = new StringBuilder("@" + Type.getType(injector.desc).getClassName().replaceAll(".*\\.", "") + "(");
        List<String> parts = new ArrayList<>();
        for (int i = 0; injector.values != null && i < injector.values.size(); i += 2) {
            String key = (String) injector.values.get(i);
            Object value = injector.values.get(i + 1);
            if (key.equals("method") || key.equals("target")) parts.add(key + " = " + value);
            if (key.equals("at")) {
                for (Object at : value instanceof List<?> list ? list : List.of(value)) {
                    if (at instanceof AnnotationNode node) {
                        String where = annotationValue(List.of(node), node.desc, "value");
                        String target = annotationValue(List.of(node), node.desc, "target");
                        parts.add("at = " + where + (target != null ? " " + target : ""));
                    }
                }
            }
        }
        return text.append(String.join(", ", parts)).append(")").toString();
    }

    private static String annotationValue(List<AnnotationNode> annotations, String desc, String key) {
        if (annotations == null) return null;
        for (AnnotationNode annotation : annotations) {
            if (!annotation.desc.equals(desc) || annotation.values == null) continue;
            for (int i = 0; i < annotation.values.size(); i += 2) {
                if (annotation.values.get(i).equals(key)) return String.valueOf(annotation.values.get(i + 1));
            }
        }
        return null;
    }

    private static String rootMessage(Throwable e) {
        Throwable cause = e;
        while (cause.getCause() != null && cause.getCause() != cause) cause = cause.getCause();
        return cause.getMessage() != null ? cause.getMessage() : cause.toString();
    }

    /** A class the mixin subsystem is first offered in DEFAULT, so that it selects the configs at start. */
    static final class Probe {
    }

    // ---------------------------------------------------------------------------------------------- log

    /** The mixin subsystem's logger: warnings and errors go to the console, as the host's log shows them. */
    static final class Log extends LoggerAdapterAbstract {
        Log(String id) {
            super(id);
        }

        @Override public String getType() { return "Standin console"; }

        @Override public void catching(Level level, Throwable t) { log(level, "Catching " + t, t); }

        @Override
        public void log(Level level, String message, Object... params) {
            if (level.compareTo(Level.WARN) > 0) return;
            FormattedMessage formatted = new FormattedMessage(message, params);
            print(level, formatted.getMessage(), formatted.getThrowable());
        }

        @Override
        public void log(Level level, String message, Throwable t) {
            if (level.compareTo(Level.WARN) > 0) return;
            print(level, message, t);
        }

        @Override
        public <T extends Throwable> T throwing(T t) {
            log(Level.WARN, "Throwing " + t, t);
            return t;
        }

        private static void print(Level level, String message, Throwable t) {
            if (message.startsWith("@Mixin target ") && message.contains(" was not found ")
                    || message.startsWith("Error loading class: ") && (message + t).contains("ClassNotFoundException")) {
                return; // printed by weave() as "[mixin] no target: <mixin> -> <class> (no such class)"
            }
            if (message.startsWith("Failed to select mixin config") && t != null) {
                // The config's plugin threw while loading: sponge-mixin logs it and the game starts without that config.
                DROPPED.add(message.substring(message.lastIndexOf(' ') + 1));
            }
            System.out.println("[mixin] " + level.name().toLowerCase() + ": " + message + (t != null ? " (" + rootMessage(t) + ")" : ""));
        }
    }
}
