// Stand-in skeleton (generated; to be filled): org.ladysnake.cca.api.v3.entity.EntityComponentInitializer
package org.ladysnake.cca.api.v3.entity;

public interface EntityComponentInitializer {
}
