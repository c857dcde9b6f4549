// Stand-in for Photon's ParticleEmitter (not served by any registry): emits particles by rate up to a maximum and ages them out; nothing is drawn.
package com.lowdragmc.photon.client.gameobject.emitter.particle;

import java.util.ArrayList;
import java.util.List;

import com.lowdragmc.photon.client.gameobject.emitter.Emitter;

public class ParticleEmitter extends Emitter {
    public final ParticleConfig config;
    /** The emitter age at which each live particle was born. */
    protected final List<Integer> particleBirths = new ArrayList<>();
    private float pending;

    public ParticleEmitter() { this(new ParticleConfig()); }
    public ParticleEmitter(ParticleConfig config) { this.config = config; }
    public int getParticleAmount() { return particleBirths.size(); }

    @Override
    public void reset() {
        super.reset();
        particleBirths.clear();
        pending = 0;
    }

    @Override
    protected void tickEmitter() {
        float t = config.getDuration() <= 0 ? 1 : Math.min(1, age / (float) config.getDuration());
        int lifetime = config.getStartLifetime().get(t).intValue();
        particleBirths.removeIf(born -> age - born >= lifetime);
        if (age > config.getDuration() && !config.isLooping()) {
            return;
        }
        pending += config.emission.getEmissionRate().get(t).floatValue();
        while (pending >= 1 && particleBirths.size() < config.getMaxParticles()) {
            particleBirths.add(age);
            pending--;
        }
    }

    @Override
    public void remove(boolean force) {
        super.remove(force);
        particleBirths.clear();
    }
}
