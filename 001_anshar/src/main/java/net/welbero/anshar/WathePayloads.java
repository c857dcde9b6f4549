/*
 * Bridges to Wathe network payloads by reflection. It builds a welcome payload, reads an int
 * target from any payload class with a target method, and recognises task-complete payloads by
 * class name. For both the welcome and task-complete payloads, the network and util package
 * layouts are both accepted.
 */
package net.welbero.anshar;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.class_8710;

public final class WathePayloads {
    /**
     * Caches the target accessor per payload class, so each class is looked up once; a class
     * without a public target() fails with IllegalStateException.
     */
    private static final ClassValue<Method> TARGET_ACCESSORS = new ClassValue<>() {
        @Override
        protected Method computeValue(Class<?> payloadClass) {
            try {
                return payloadClass.getMethod("target");
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException(
                        "Unsupported Wathe target payload: " + payloadClass.getName(),
                        exception
                );
            }
        }
    };
    private WathePayloads() {
    }
    private static final class WelcomeFactory {
        /**
         * The holder resolves the constructor on the first call to welcome. If that throws, that
         * call gets ExceptionInInitializerError and later calls get NoClassDefFoundError.
         */
        private static final Constructor<?> CONSTRUCTOR = resolve();
        private static Constructor<?> resolve() {
            // Tries network and then util, and only a missing class moves on to the next. A found
            // class that is not a class_8710, or lacks the (int, int, int) constructor, fails at
            // once.
            for (String location : new String[] {"network", "util"}) {
                try {
                    return Class.forName("dev.doctor4t.wathe." + location + ".AnnounceWelcomePayload")
                            .asSubclass(class_8710.class)
                            .getConstructor(int.class, int.class, int.class);
                } catch (ClassNotFoundException ignored) {
                    // try the next package
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Unsupported Wathe welcome payload", exception);
                }
            }
            throw new IllegalStateException("Wathe welcome payload is unavailable");
        }
    }

    public static class_8710 welcome(int role, int hostiles, int passives) {
        try {
            return (class_8710) WelcomeFactory.CONSTRUCTOR.newInstance(role, hostiles, passives);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not create Wathe welcome payload", exception);
        }
    }

    public static int target(Object payload) {
        try {
            // The cast unboxes the result, so target() has to return an int or a non-null Integer.
            return (int) TARGET_ACCESSORS.get(payload.getClass()).invoke(payload);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not read Wathe target payload", exception);
        }
    }

    public static boolean taskComplete(class_8710 payload) {
        String name = payload.getClass().getName();

        // Matches exact class names, so a subclass or a payload from any other package is not
        // recognised.
        return (name.equals("dev.doctor4t.wathe.util.TaskCompletePayload")
                || name.equals("dev.doctor4t.wathe.network.TaskCompletePayload"));
    }
}
