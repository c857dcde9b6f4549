// Stand-in for Minecraft's ResourceManager (not served by any registry): finds assets/<namespace>/<path> resources; the classpath-backed one reads them through a class loader.
package net.minecraft;

import java.util.Optional;

@FunctionalInterface
public interface class_3300 {
    Optional<class_3298> method_14486(class_2960 id);

    default class_3298 method_14489(class_2960 id) throws java.io.FileNotFoundException {
        return method_14486(id).orElseThrow(() -> new java.io.FileNotFoundException(id.toString()));
    }

    /** Client resources read from assets/ on the class path of the given loader. */
    static class_3300 ofClassLoader(ClassLoader loader) {
        return id -> {
            String path = "assets/" + id.method_12836() + "/" + id.method_12832();
            return loader.getResource(path) == null ? Optional.empty()
                    : Optional.of(new class_3298("classpath", () -> loader.getResourceAsStream(path)));
        };
    }
}
