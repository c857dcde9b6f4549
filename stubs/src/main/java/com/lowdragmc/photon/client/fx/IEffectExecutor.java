// Stand-in for Photon's IEffectExecutor (not served by any registry): the owner of FX objects, told about each tick and frame.
package com.lowdragmc.photon.client.fx;

import net.minecraft.class_1937;

import com.lowdragmc.photon.client.gameobject.IFXObject;

public interface IEffectExecutor {
    class_1937 getLevel();

    void updateFXObjectTick(IFXObject fxObject);

    void updateFXObjectFrame(IFXObject fxObject, float partialTicks);
}
