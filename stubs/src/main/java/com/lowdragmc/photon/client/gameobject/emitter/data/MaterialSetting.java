// Stand-in skeleton (generated; to be filled): com.lowdragmc.photon.client.gameobject.emitter.data.MaterialSetting
package com.lowdragmc.photon.client.gameobject.emitter.data;

public class MaterialSetting {
}
