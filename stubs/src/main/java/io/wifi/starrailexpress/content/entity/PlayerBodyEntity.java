// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.content.entity.PlayerBodyEntity
package io.wifi.starrailexpress.content.entity;

public class PlayerBodyEntity {
}
