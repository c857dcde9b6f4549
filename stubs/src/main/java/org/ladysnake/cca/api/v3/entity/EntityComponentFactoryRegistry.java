// Stand-in skeleton (generated; to be filled): org.ladysnake.cca.api.v3.entity.EntityComponentFactoryRegistry
package org.ladysnake.cca.api.v3.entity;

public class EntityComponentFactoryRegistry {
}
