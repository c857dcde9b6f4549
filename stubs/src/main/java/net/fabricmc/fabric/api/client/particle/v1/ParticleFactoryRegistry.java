// Stand-in for Fabric API's ParticleFactoryRegistry (not served by any registry): keeps the particle factory per particle type.
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_638;

/** Minecraft's SpriteProvider, ParticleFactory and Particle have no stand-ins: the sprite provider travels as Object, a factory is {@link Factory}. */
public final class ParticleFactoryRegistry {
    private static final ParticleFactoryRegistry INSTANCE = new ParticleFactoryRegistry();
    private final Map<class_2396<?>, PendingParticleFactory<?>> factories = new LinkedHashMap<>();

    private ParticleFactoryRegistry() {
    }

    public static ParticleFactoryRegistry getInstance() {
        return INSTANCE;
    }

    public <T extends class_2394> void register(class_2396<T> type, PendingParticleFactory<T> factory) {
        factories.put(type, factory);
    }

    /** The factory registered for the type, or null. */
    public PendingParticleFactory<?> get(class_2396<?> type) {
        return factories.get(type);
    }

    @FunctionalInterface
    public interface PendingParticleFactory<T extends class_2394> {
        Factory<T> create(Object spriteProvider);
    }

    @FunctionalInterface
    public interface Factory<T extends class_2394> {
        Object createParticle(T effect, class_638 world, double x, double y, double z, double velocityX, double velocityY, double velocityZ);
    }
}
