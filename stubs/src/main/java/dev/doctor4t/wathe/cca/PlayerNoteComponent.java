// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.cca.PlayerNoteComponent
package dev.doctor4t.wathe.cca;

public class PlayerNoteComponent {
}
