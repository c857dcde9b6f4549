// Stand-in skeleton (generated; to be filled): com.flooferland.waygetter.registry.ModSynchedData
package com.flooferland.waygetter.registry;

public class ModSynchedData {
}
