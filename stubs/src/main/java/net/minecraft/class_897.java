// Stand-in for Minecraft's EntityRenderer (not served by any registry): per-entity-type renderer: texture, visibility, shadow radius; drawing records nothing but labels.
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    protected final class_898 field_4676;
    private final class_327 field_27761;
    protected float field_4673;

    protected class_897(class_5617.class_5618 context) {
        this.field_4676 = context.method_32166();
        this.field_27761 = context.method_32171();
    }

    public abstract class_2960 method_3931(T entity);

    public boolean method_3933(T entity, class_4604 frustum, double x, double y, double z) {
        return frustum.method_23093(entity.method_5829());
    }

    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 consumers, int light) {
        if (method_3921(entity)) method_3926(entity, entity.method_5476(), matrices, consumers, light, tickDelta);
    }

    /** Whether the name tag is drawn: only when a subclass says so. */
    protected boolean method_3921(T entity) { return false; }

    /** Draws the name tag above the entity (into the world, so nothing is kept). */
    protected void method_3926(T entity, class_2561 text, class_4587 matrices, class_4597 consumers, int light, float tickDelta) {
        matrices.method_22903();
        matrices.method_22904(0.0, entity.method_17682() + 0.5, 0.0);
        field_27761.method_30882(text, -field_27761.method_27525(text) / 2f, 0, 0x20FFFFFF, false, matrices.method_23760().method_23761(), consumers, class_327.class_6415.field_33994, 0, light);
        matrices.method_22909();
    }
}
