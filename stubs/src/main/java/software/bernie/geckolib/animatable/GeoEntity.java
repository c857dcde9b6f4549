// Stand-in skeleton (generated; to be filled): software.bernie.geckolib.animatable.GeoEntity
package software.bernie.geckolib.animatable;

public interface GeoEntity {
}
