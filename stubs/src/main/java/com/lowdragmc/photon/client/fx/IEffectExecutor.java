// Stand-in skeleton (generated; to be filled): com.lowdragmc.photon.client.fx.IEffectExecutor
package com.lowdragmc.photon.client.fx;

public class IEffectExecutor {
}
