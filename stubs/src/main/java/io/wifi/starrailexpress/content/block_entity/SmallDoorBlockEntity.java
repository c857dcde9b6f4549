// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.content.block_entity.SmallDoorBlockEntity
package io.wifi.starrailexpress.content.block_entity;

public class SmallDoorBlockEntity {
}
