// Stand-in for Photon's IFXObject (not served by any registry): an effect object with a position that can be removed.
package com.lowdragmc.photon.client.gameobject;

import org.joml.Vector3f;

public interface IFXObject {
    void updatePos(Vector3f position);

    void remove(boolean force);

    boolean isAlive();
}
