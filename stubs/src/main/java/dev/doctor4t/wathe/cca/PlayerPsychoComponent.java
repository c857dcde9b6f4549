// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.cca.PlayerPsychoComponent
package dev.doctor4t.wathe.cca;

public class PlayerPsychoComponent {
}
