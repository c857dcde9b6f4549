// Stand-in skeleton (generated; to be filled): net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator
package net.fabricmc.fabric.api.datagen.v1;

public class FabricDataGenerator {
}
