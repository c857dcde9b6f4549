// Stand-in skeleton (generated; to be filled): org.ladysnake.cca.api.v3.entity.RespawnCopyStrategy
package org.ladysnake.cca.api.v3.entity;

public class RespawnCopyStrategy {
}
