// Stand-in skeleton (generated; to be filled): software.bernie.geckolib.cache.object.GeoBone
package software.bernie.geckolib.cache.object;

public class GeoBone {
}
