// Stand-in skeleton (generated; to be filled): com.flooferland.waygetter.systems.NoiseTracker
package com.flooferland.waygetter.systems;

public class NoiseTracker {
}
