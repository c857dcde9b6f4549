// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.block_entity.BeveragePlateBlockEntity
package dev.doctor4t.wathe.block_entity;

public class BeveragePlateBlockEntity {
}
