// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.game.ShopContent
package io.wifi.starrailexpress.game;

public class ShopContent {
}
