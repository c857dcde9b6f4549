// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.cca.ScoreboardRoleSelectorComponent
package dev.doctor4t.wathe.cca;

public class ScoreboardRoleSelectorComponent {
}
