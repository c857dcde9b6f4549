// Stand-in for Cardinal Components' WorldComponentInitializer (not served by any registry): a cardinal-components entrypoint that registers world component factories.
package org.ladysnake.cca.api.v3.world;

@FunctionalInterface
public interface WorldComponentInitializer {
    void registerWorldComponentFactories(WorldComponentFactoryRegistry registry);
}
