// Stand-in for LWJGL's GLFW bindings (the keyboard device; no native library here): the key constants the mod names, and the keys held down.
package org.lwjgl.glfw;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class GLFW {
    public static final int GLFW_RELEASE = 0, GLFW_PRESS = 1;
    public static final int GLFW_KEY_B = 66, GLFW_KEY_ENTER = 257, GLFW_KEY_KP_ENTER = 335, GLFW_KEY_LEFT_SHIFT = 340;

    /** The key codes held down on the keyboard (the launcher's {@code key hold} / {@code key release}). */
    public static final Set<Integer> HELD = ConcurrentHashMap.newKeySet();

    private GLFW() {}

    /** PRESS while the key is held down, else RELEASE (one keyboard, whatever the window). */
    public static int glfwGetKey(long window, int key) { return HELD.contains(key) ? GLFW_PRESS : GLFW_RELEASE; }
}
