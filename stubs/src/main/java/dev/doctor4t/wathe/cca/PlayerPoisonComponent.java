// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.cca.PlayerPoisonComponent
package dev.doctor4t.wathe.cca;

public class PlayerPoisonComponent {
}
