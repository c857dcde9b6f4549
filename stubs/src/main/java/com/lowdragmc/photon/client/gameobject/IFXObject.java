// Stand-in skeleton (generated; to be filled): com.lowdragmc.photon.client.gameobject.IFXObject
package com.lowdragmc.photon.client.gameobject;

public class IFXObject {
}
