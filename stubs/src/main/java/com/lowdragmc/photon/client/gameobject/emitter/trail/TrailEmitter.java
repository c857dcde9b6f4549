// Stand-in for Photon's TrailEmitter (not served by any registry): an emitter whose trail particle follows it; nothing is drawn.
package com.lowdragmc.photon.client.gameobject.emitter.trail;

import com.lowdragmc.photon.client.gameobject.emitter.Emitter;
import com.lowdragmc.photon.client.gameobject.particle.TrailParticle;

public class TrailEmitter extends Emitter {
    public final TrailConfig config;
    protected TrailParticle trailParticle;

    public TrailEmitter() { this(new TrailConfig()); }
    public TrailEmitter(TrailConfig config) { this.config = config; }
    public TrailParticle getTrailParticle() { return trailParticle; }

    /** Starts over with a fresh trail particle. */
    @Override
    public void reset() {
        super.reset();
        if (trailParticle != null) {
            trailParticle.setRemoved();
        }
        trailParticle = new TrailParticle(this, config);
    }

    @Override
    protected void tickEmitter() {
        if (age > config.getDuration() && !config.isLooping()) {
            remove(false);
            return;
        }
        trailParticle.tick();
    }

    @Override
    public void remove(boolean force) {
        super.remove(force);
        if (trailParticle != null) {
            trailParticle.setRemoved();
        }
    }
}
