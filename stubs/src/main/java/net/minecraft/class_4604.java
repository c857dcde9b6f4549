// Stand-in for Minecraft's Frustum (not served by any registry): the view volume; with nothing rendered every box counts as visible.
package net.minecraft;

import org.joml.Matrix4f;

public class class_4604 {
    private final Matrix4f positionMatrix, projectionMatrix;

    public class_4604(Matrix4f positionMatrix, Matrix4f projectionMatrix) { this.positionMatrix = positionMatrix; this.projectionMatrix = projectionMatrix; }

    public boolean method_23093(class_238 box) { return true; }
}
