// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.cca.PlayerShopComponent
package dev.doctor4t.wathe.cca;

public class PlayerShopComponent {
}
