// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.block_entity.DoorBlockEntity
package dev.doctor4t.wathe.block_entity;

public class DoorBlockEntity {
}
