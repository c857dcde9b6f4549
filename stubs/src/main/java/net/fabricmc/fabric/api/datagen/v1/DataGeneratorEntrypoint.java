// Stand-in for Fabric API's DataGeneratorEntrypoint (not served by any registry): the fabric-datagen entrypoint a datagen run calls.
package net.fabricmc.fabric.api.datagen.v1;

@FunctionalInterface
public interface DataGeneratorEntrypoint {
    void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator);
}
