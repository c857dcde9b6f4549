// Stand-in for Cardinal Components' EntityComponentInitializer (not served by any registry): a cardinal-components entrypoint that registers entity component factories.
package org.ladysnake.cca.api.v3.entity;

@FunctionalInterface
public interface EntityComponentInitializer {
    void registerEntityComponentFactories(EntityComponentFactoryRegistry registry);
}
