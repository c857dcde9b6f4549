/*
 * Adds buttons for the Springtrap and Fated modes to the Noellesroles game-management screen,
 * skipping any mode whose start command already appears in some category. The new category is
 * added only if it got at least one button.
 */
package net.welbero.anshar.sre.client;

import io.wifi.starrailexpress.api.GameMode;

import java.util.List;

import net.welbero.anshar.sre.SreSpecialGameModes;

import org.agmas.noellesroles.client.screen.GameManagementScreen;

public final class SreManagementIntegration {
    private SreManagementIntegration() {
    }

    public static void initialize() {
        GameManagementScreen.Category additional = new GameManagementScreen.Category("screen.anshar_sre.modes", 0xFFB47BDA);
        for (GameMode mode : List.of(SreSpecialGameModes.SPRINGTRAP, SreSpecialGameModes.FATED)) {
            String command = "tmm:start " + mode.identifier;
            // Matches the exact command string, so an existing entry that differs only in spacing
            // or prefix is not treated as present.
            boolean present = GameManagementScreen.CATEGORIES.stream()
                    .flatMap(category -> category.entries.stream())
                    .anyMatch(entry -> command.equals(entry.command));
            if (!present) {
                additional.add(GameManagementScreen.Entry.button(mode.getName(), command, 0xFFB47BDA));
            }
        }
        if (!additional.entries.isEmpty()) {
            GameManagementScreen.CATEGORIES.add(additional);
        }
    }
}
