// Stand-in for Fabric Loader's mixin service (MixinServiceKnot): lets sponge-mixin read, find and transform classes through the launcher's game class loader.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IMixinService;
import org.spongepowered.asm.service.ITransformer;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.util.ReEntranceLock;

/** Found by sponge-mixin through META-INF/services; valid only inside the launcher's game class loader. */
public final class StandinMixinService implements IMixinService, IClassProvider, IClassBytecodeProvider, ITransformerProvider, IClassTracker {
    /** The transformer the mixin subsystem offers once it starts (through {@link #offer}). */
    static volatile IMixinTransformer transformer;

    private static final Map<String, ILogger> LOGGERS = new ConcurrentHashMap<>();
    private final ReEntranceLock lock = new ReEntranceLock(1);

    private static Host.GameClassLoader loader() {
        return (Host.GameClassLoader) StandinMixinService.class.getClassLoader();
    }

    @Override public String getName() { return "Standin/Fabric"; }

    @Override public boolean isValid() { return StandinMixinService.class.getClassLoader() instanceof Host.GameClassLoader; }

    @Override public void prepare() { }

    @Override public MixinEnvironment.Phase getInitialPhase() { return MixinEnvironment.Phase.PREINIT; }

    @Override
    public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory factory) transformer = factory.createTransformer();
    }

    @Override public void init() { }

    @Override public void beginPhase() { }

    @Override public void checkEnv(Object bootSource) { }

    @Override public ReEntranceLock getReEntranceLock() { return lock; }

    @Override public IClassProvider getClassProvider() { return this; }

    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }

    @Override public ITransformerProvider getTransformerProvider() { return this; }

    @Override public IClassTracker getClassTracker() { return this; }

    @Override public IMixinAuditTrail getAuditTrail() { return null; }

    @Override public Collection<String> getPlatformAgents() { return List.of("org.spongepowered.asm.launch.platform.MixinPlatformAgentDefault"); }

    @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }

    @Override public Collection<IContainerHandle> getMixinContainers() { return List.of(); }

    @Override public InputStream getResourceAsStream(String name) { return loader().getResourceAsStream(name); }

    /** The side the loader runs on (the launcher runs one client beside the server). */
    @Override public String getSideName() { return FabricLoaderImpl.INSTANCE.getEnvironmentType().name(); }

    @Override public MixinEnvironment.CompatibilityLevel getMinCompatibilityLevel() { return MixinEnvironment.CompatibilityLevel.JAVA_8; }

    @Override public MixinEnvironment.CompatibilityLevel getMaxCompatibilityLevel() { return MixinEnvironment.CompatibilityLevel.JAVA_22; }

    @Override public ILogger getLogger(String name) { return LOGGERS.computeIfAbsent(name, MixinWeaving.Log::new); }

    // ------------------------------------------------------------------------------------ class provider

    @Override public URL[] getClassPath() { return loader().getURLs(); }

    @Override public Class<?> findClass(String name) throws ClassNotFoundException { return loader().loadClass(name); }

    @Override public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException { return Class.forName(name, initialize, loader()); }

    @Override public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException { return Class.forName(name, initialize, loader()); }

    // ------------------------------------------------------------------------------------ bytecode provider

    @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException { return getClassNode(name, true, 0); }

    @Override public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException { return getClassNode(name, runTransformers, 0); }

    /** The class file as it stands on the classpath: the launcher runs no transformer besides the mixins. */
    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
        byte[] bytes = loader().classBytes(name.replace('/', '.'));
        if (bytes == null) throw new ClassNotFoundException(name.replace('/', '.'));
        // Bytes 6 and 7 of a class file hold its major version, big-endian; Knot hands class files
        // to sponge-mixin unchanged, while this stub rewrites the version of any java.* class
        // above Java 21 to Opcodes.V21 (65), so those two bytes become 0 and 65 in a copy and the
        // loader's own array is left untouched.
        if (((bytes[6] & 0xFF) << 8 | (bytes[7] & 0xFF)) > Opcodes.V21 && name.replace('/', '.').startsWith("java.")) {
            // The host runs on Java 21; this JDK's own class files are newer than the served ASM reads. Mixin only
            // reads their members and hierarchy, so it is handed them as Java 21 class files.
            bytes = bytes.clone();
            bytes[6] = (byte) (Opcodes.V21 >> 8);
            bytes[7] = (byte) Opcodes.V21;
        }
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, readerFlags);
        return node;
    }

    // ------------------------------------------------------------------------------------ transformers, tracker

    @Override public Collection<ITransformer> getTransformers() { return List.of(); }

    @Override public Collection<ITransformer> getDelegatedTransformers() { return List.of(); }

    @Override public void addTransformerExclusion(String name) { }

    @Override public void registerInvalidClass(String className) { }

    @Override public boolean isClassLoaded(String className) { return MixinWeaving.isLoaded(className.replace('/', '.')); }

    @Override public String getClassRestrictions(String className) { return ""; }
}
