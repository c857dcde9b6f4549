// Stand-in for Photon's Emitter (not served by any registry): a plain FX object keeping its executor, position, colour, age and removal; nothing is drawn.
package com.lowdragmc.photon.client.gameobject.emitter;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

import com.lowdragmc.photon.client.fx.IEffectExecutor;
import com.lowdragmc.photon.client.gameobject.IFXObject;

public abstract class Emitter implements IFXObject {
    protected IEffectExecutor executor;
    protected final Vector3f position = new Vector3f();
    protected final Vector4f rgbaColor = new Vector4f(1.0F);
    protected int age;
    protected boolean emitted;
    protected boolean removed;

    /** Starts the emitter at that position (rotation and scale are not used here). */
    public void emmit(IEffectExecutor executor, Vector3f position, Quaternionf rotation, Vector3f scale) {
        this.executor = executor;
        if (position != null) {
            this.position.set(position);
        }
        age = 0;
        emitted = true;
        removed = false;
        reset();
    }

    public void reset() { age = 0; }

    /** One game tick: the executor moves the emitter, then the emitter advances. */
    public void updateTick() {
        if (!isAlive()) {
            return;
        }
        executor.updateFXObjectTick(this);
        age++;
        tickEmitter();
    }

    protected abstract void tickEmitter();

    public Vector3f getPosition() { return position; }
    public Vector4f getRGBAColor() { return rgbaColor; }
    public void setRGBAColor(Vector4f color) { rgbaColor.set(color); }
    public int getAge() { return age; }

    @Override
    public void updatePos(Vector3f newPosition) { position.set(newPosition); }

    @Override
    public void remove(boolean force) { removed = true; }

    @Override
    public boolean isAlive() { return emitted && !removed; }
}
