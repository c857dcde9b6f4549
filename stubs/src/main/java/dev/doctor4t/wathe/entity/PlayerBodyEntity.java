// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.entity.PlayerBodyEntity
package dev.doctor4t.wathe.entity;

public class PlayerBodyEntity {
}
