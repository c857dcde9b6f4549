// Stand-in skeleton (generated; to be filled): software.bernie.geckolib.model.GeoModel
package software.bernie.geckolib.model;

public class GeoModel<T> {
}
