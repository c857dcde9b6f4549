// Stand-in skeleton (generated; to be filled): software.bernie.geckolib.animatable.GeoItem
package software.bernie.geckolib.animatable;

public interface GeoItem {
}
