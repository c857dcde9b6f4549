// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.cca.GameTimeComponent
package dev.doctor4t.wathe.cca;

public class GameTimeComponent {
}
