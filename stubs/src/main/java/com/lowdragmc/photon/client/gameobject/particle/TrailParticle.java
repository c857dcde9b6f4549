// Stand-in for Photon's TrailParticle (not served by any registry): keeps the trail's points (tails), by default the emitter's recent positions.
package com.lowdragmc.photon.client.gameobject.particle;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;
import org.joml.Vector4f;

import com.lowdragmc.photon.client.gameobject.emitter.trail.TrailConfig;
import com.lowdragmc.photon.client.gameobject.emitter.trail.TrailEmitter;

public class TrailParticle {
    protected final TrailEmitter emitter;
    protected final TrailConfig config;
    protected final List<Tail> rawTails = new ArrayList<>();
    private boolean removed;

    public TrailParticle(TrailEmitter emitter, TrailConfig config) {
        this.emitter = emitter;
        this.config = config;
    }

    public List<Tail> getTails() { return rawTails; }
    public boolean isRemoved() { return removed; }
    public void setRemoved() { removed = true; }

    public void tick() {
        if (!removed) {
            updateTails();
        }
    }

    /** Adds the emitter's position when it moved far enough, and keeps the last config.getTime() points. */
    protected void updateTails() {
        Vector3f here = new Vector3f(emitter.getPosition());
        if (rawTails.isEmpty() || rawTails.getLast().position().distance(here) >= config.getMinVertexDistance()) {
            float width = config.getWidthOverTrail().get(0).floatValue();
            rawTails.add(new Tail(here, config.getTime(), new Vector4f(emitter.getRGBAColor()), width));
        }
        while (rawTails.size() > Math.max(1, config.getTime())) {
            rawTails.removeFirst();
        }
    }

    public record Tail(Vector3f position, int lifetime, Vector4f color, float width) {
    }
}
