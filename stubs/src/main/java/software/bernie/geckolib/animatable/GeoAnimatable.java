// Stand-in skeleton (generated; to be filled): software.bernie.geckolib.animatable.GeoAnimatable
package software.bernie.geckolib.animatable;

public interface GeoAnimatable {
}
