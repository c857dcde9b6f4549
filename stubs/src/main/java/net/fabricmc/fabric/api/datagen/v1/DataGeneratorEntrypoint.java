// Stand-in skeleton (generated; to be filled): net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint
package net.fabricmc.fabric.api.datagen.v1;

public interface DataGeneratorEntrypoint {
}
