// Stand-in for Photon's TrailConfig (not served by any registry): a trail emitter's settings (duration, trail time, width, colour, materials).
package com.lowdragmc.photon.client.gameobject.emitter.trail;

import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.color.Gradient;
import com.lowdragmc.photon.client.gameobject.emitter.particle.ParticleConfig;

/**
 * Settings read by TrailEmitter, which removes itself past duration unless looping, and by
 * TrailParticle, which spaces points by minimum vertex distance and keeps at most time of them;
 * colour over trail starts null.
 */
public class TrailConfig {
    public final ParticleConfig.RendererSetting renderer = new ParticleConfig.RendererSetting();
    private int duration = 100, time = 20;
    private boolean looping = true;
    private float minVertexDistance = 0.05F;
    private NumberFunction widthOverTrail = NumberFunction.constant(0.2F);
    private Gradient colorOverTrail;

    public int getDuration() { return duration; }
    public void setDuration(int value) { duration = value; }
    public boolean isLooping() { return looping; }
    public void setLooping(boolean value) { looping = value; }
    /** How many ticks a trail point lasts. */
    public int getTime() { return time; }
    public void setTime(int value) { time = value; }
    public float getMinVertexDistance() { return minVertexDistance; }
    public void setMinVertexDistance(float value) { minVertexDistance = value; }
    public NumberFunction getWidthOverTrail() { return widthOverTrail; }
    public void setWidthOverTrail(NumberFunction value) { widthOverTrail = value; }
    public Gradient getColorOverTrail() { return colorOverTrail; }
    public void setColorOverTrail(Gradient value) { colorOverTrail = value; }
}
