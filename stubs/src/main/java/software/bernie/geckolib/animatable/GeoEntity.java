// Stand-in for GeckoLib's GeoEntity (not served by any registry): an entity animatable whose clock is the entity's age.
package software.bernie.geckolib.animatable;

import net.minecraft.class_1297;

public interface GeoEntity extends GeoAnimatable {
    @Override
    default double getTick(Object entity) {
        return ((class_1297) this).field_6012;
    }
}
