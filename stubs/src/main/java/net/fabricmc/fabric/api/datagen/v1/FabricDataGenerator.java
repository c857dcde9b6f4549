// Stand-in for Fabric API's FabricDataGenerator (not served by any registry): the datagen run for one mod; keeps the packs created and their providers.
package net.fabricmc.fabric.api.datagen.v1;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FabricDataGenerator {
    private final String modId;
    private final Path outputPath;
    private final List<Pack> packs = new ArrayList<>();

    public FabricDataGenerator(String modId, Path outputPath) {
        this.modId = modId;
        this.outputPath = outputPath;
    }

    public String getModId() {
        return modId;
    }

    public Path getOutputPath() {
        return outputPath;
    }

    public Pack createPack() {
        Pack pack = new Pack(outputPath);
        packs.add(pack);
        return pack;
    }

    public List<Pack> getPacks() {
        return Collections.unmodifiableList(packs);
    }

    public static final class Pack {
        private final Path path;

        Pack(Path path) {
            this.path = path;
        }

        public Path getPath() {
            return path;
        }
    }
}
