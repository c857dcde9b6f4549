// Stand-in for GeckoLib's GeoBone (not served by any registry): a named bone with pivot, pose, visibility, children and its rest snapshot.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import software.bernie.geckolib.animation.state.BoneSnapshot;

public class GeoBone {
    private final GeoBone parent;
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private final float pivotX, pivotY, pivotZ;
    private float rotX, rotY, rotZ, posX, posY, posZ, scaleX = 1, scaleY = 1, scaleZ = 1;
    private boolean hidden;
    private final BoneSnapshot initialSnapshot;

    /** A bone at rest with that pivot and rotation (radians); it joins its parent's children. */
    public GeoBone(GeoBone parent, String name, float pivotX, float pivotY, float pivotZ, float rotX, float rotY, float rotZ) {
        this.parent = parent;
        this.name = name;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        this.rotX = rotX;
        this.rotY = rotY;
        this.rotZ = rotZ;
        // The rest snapshot is taken from the constructor values, so later setter calls leave it
        // unchanged; GeckoLib records it separately through saveInitialSnapshot.
        this.initialSnapshot = new BoneSnapshot(this);
        if (parent != null) {
            parent.children.add(this);
        }
    }

    Optional<GeoBone> find(String wanted) {
        if (name.equals(wanted)) {
            return Optional.of(this);
        }
        for (GeoBone child : children) {
            Optional<GeoBone> found = child.find(wanted);
            if (found.isPresent()) {
                return found;
            }
        }
        return Optional.empty();
    }

    public String getName() { return name; }
    public GeoBone getParent() { return parent; }
    public List<GeoBone> getChildBones() { return children; }
    public BoneSnapshot getInitialSnapshot() { return initialSnapshot; }
    public float getPivotX() { return pivotX; }
    public float getPivotY() { return pivotY; }
    public float getPivotZ() { return pivotZ; }
    public float getRotX() { return rotX; }
    public float getRotY() { return rotY; }
    public float getRotZ() { return rotZ; }
    public float getPosX() { return posX; }
    public float getPosY() { return posY; }
    public float getPosZ() { return posZ; }
    public float getScaleX() { return scaleX; }
    public float getScaleY() { return scaleY; }
    public float getScaleZ() { return scaleZ; }
    public boolean isHidden() { return hidden; }
    /**
     * These setters only store the value; GeckoLib's GeoBone setters also mark the position,
     * rotation or scale as changed.
     */
    public void setRotX(float value) { rotX = value; }
    public void setRotY(float value) { rotY = value; }
    public void setRotZ(float value) { rotZ = value; }
    public void setPosX(float value) { posX = value; }
    public void setPosY(float value) { posY = value; }
    public void setPosZ(float value) { posZ = value; }
    public void setScaleX(float value) { scaleX = value; }
    public void setScaleY(float value) { scaleY = value; }
    public void setScaleZ(float value) { scaleZ = value; }
    public void setHidden(boolean value) { hidden = value; }
}
