// Stand-in for Photon's MaterialSetting (not served by any registry): a material with its cull and depth flags.
package com.lowdragmc.photon.client.gameobject.emitter.data;

import com.lowdragmc.photon.client.gameobject.emitter.data.material.TextureMaterial;

public final class MaterialSetting {
    private final TextureMaterial material;
    private boolean cull = true, depthTest = true, depthMask = true;

    public MaterialSetting(TextureMaterial material) { this.material = material; }
    public TextureMaterial getMaterial() { return material; }
    public boolean isCull() { return cull; }
    public boolean isDepthTest() { return depthTest; }
    public boolean isDepthMask() { return depthMask; }
    public void setCull(boolean value) { cull = value; }
    public void setDepthTest(boolean value) { depthTest = value; }
    public void setDepthMask(boolean value) { depthMask = value; }
}
