/*
 * Draws a trail whose shape comes from a supplied path function rather than from the emitter's
 * movement. After each reset, the emitter's trail particle is replaced by one that clears its
 * tails on every update and refills them with points sampled along the path.
 */
package net.welbero.anshar.client.presentation.photon;

import com.lowdragmc.photon.client.gameobject.emitter.trail.TrailConfig;
import com.lowdragmc.photon.client.gameobject.emitter.trail.TrailEmitter;
import com.lowdragmc.photon.client.gameobject.particle.TrailParticle;

import java.util.function.DoubleFunction;

import org.joml.Vector3f;
import org.joml.Vector4f;

final class PathTrailEmitter extends TrailEmitter {
    private final DoubleFunction<Vector3f> path;
    private final int segments;

    PathTrailEmitter(DoubleFunction<Vector3f> path, int segments) {
        super(new TrailConfig());
        this.path = path;
        // The sample count is clamped to 4..64: a request of 100 becomes 64 and 0 becomes 4.
        this.segments = Math.max(4, Math.min(64, segments));
    }

    @Override
    public void reset() {
        super.reset();
        this.trailParticle = new TrailParticle(this, this.config) {
            @Override
            protected void updateTails() {
                // Rebuild the whole trail from evenly sampled points along the path
                this.rawTails.clear();
                // A missing path or a removed particle leaves the trail with no tails.
                if (PathTrailEmitter.this.path == null || this.isRemoved()) return;
                // The inclusive bound yields segments+1 points at parameters 0 to 1, so 24
                // segments step by 1/24.
                for (int i = 0; i <= PathTrailEmitter.this.segments; i++) {
                    this.rawTails.add(new TrailParticle.Tail(
                            PathTrailEmitter.this.path.apply(i / (double) PathTrailEmitter.this.segments),
                            this.config.getTime(), new Vector4f(1f), 0.04f));
                }
            }
        };
    }
}
