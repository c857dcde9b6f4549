// Stand-in for Photon's ParticleConfig (not served by any registry): a particle emitter's settings (duration, lifetime, size, colour, rate, shape, materials).
package com.lowdragmc.photon.client.gameobject.emitter.particle;

import java.util.ArrayList;
import java.util.List;

import com.lowdragmc.photon.client.gameobject.emitter.data.MaterialSetting;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction3;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.color.Gradient;
import com.lowdragmc.photon.client.gameobject.emitter.data.shape.Dot;

/**
 * Plain holder of a particle emitter's settings; ParticleEmitter reads duration, looping, start
 * lifetime, emission rate and max particles on each tick. Defaults are a 100-tick looping
 * duration, lifetime 5, speed 1, start colour 0xFFFFFFFF, size 0.1, at most 1000 particles, local
 * space and emission 0.5, with colour over lifetime off and its gradient null until set.
 */
public class ParticleConfig {
    public final ShapeSetting shape = new ShapeSetting();
    public final EmissionSetting emission = new EmissionSetting();
    public final ColorOverLifetimeSetting colorOverLifetime = new ColorOverLifetimeSetting();
    public final RendererSetting renderer = new RendererSetting();
    private int duration = 100, maxParticles = 1000;
    private boolean looping = true;
    private NumberFunction startLifetime = NumberFunction.constant(5), startSpeed = NumberFunction.constant(1),
            startColor = NumberFunction.color(0xFFFFFFFF);
    private NumberFunction3 startSize = new NumberFunction3(0.1F, 0.1F, 0.1F);
    private Space simulationSpace = Space.Local;

    public int getDuration() { return duration; }
    public void setDuration(int value) { duration = value; }
    public boolean isLooping() { return looping; }
    public void setLooping(boolean value) { looping = value; }
    public NumberFunction getStartLifetime() { return startLifetime; }
    public void setStartLifetime(NumberFunction value) { startLifetime = value; }
    public NumberFunction getStartSpeed() { return startSpeed; }
    public void setStartSpeed(NumberFunction value) { startSpeed = value; }
    public NumberFunction3 getStartSize() { return startSize; }
    public void setStartSize(NumberFunction3 value) { startSize = value; }
    public NumberFunction getStartColor() { return startColor; }
    public void setStartColor(NumberFunction value) { startColor = value; }
    public int getMaxParticles() { return maxParticles; }
    public void setMaxParticles(int value) { maxParticles = value; }
    public Space getSimulationSpace() { return simulationSpace; }
    public void setSimulationSpace(Space value) { simulationSpace = value; }
    public enum Space { Local, World }

    public static final class ShapeSetting {
        private Dot shape = new Dot();
        public Dot getShape() { return shape; }
        public void setShape(Dot value) { shape = value; }
    }

    public static final class EmissionSetting {
        private NumberFunction emissionRate = NumberFunction.constant(0.5F);
        public NumberFunction getEmissionRate() { return emissionRate; }
        public void setEmissionRate(NumberFunction value) { emissionRate = value; }
    }

    public static final class ColorOverLifetimeSetting {
        private boolean enable;
        private Gradient color;
        public boolean isEnable() { return enable; }
        public void setEnable(boolean value) { enable = value; }
        public Gradient getColor() { return color; }
        public void setColor(Gradient value) { color = value; }
    }

    public static final class RendererSetting {
        private List<MaterialSetting> materials = new ArrayList<>();
        public List<MaterialSetting> getMaterials() { return materials; }
        public void setMaterials(List<MaterialSetting> value) { materials = value; }
    }
}
