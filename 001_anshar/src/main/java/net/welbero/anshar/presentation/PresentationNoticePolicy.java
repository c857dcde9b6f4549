/*
 * Decides whether a notice text may be shown and clamps its display length in ticks.
 */
package net.welbero.anshar.presentation;

import java.util.List;
import java.util.Locale;

public final class PresentationNoticePolicy {
    private static final List<String> BLOCKED = List.of("胜利", "获胜", "出局", "你死了", "系统错误", "致命错误", "蓝屏", "崩溃",
            "victory", "you win", "you died", "eliminated", "fatal error", "system error", "crash");
    private PresentationNoticePolicy() {}

    /**
     * Clamps to the range 60 to 80: 30 becomes 60, 100 becomes 80, and 70 stays 70.
     */
    public static int totalTicks(int ticks) { return Math.max(60, Math.min(80, ticks)); }
    public static boolean allows(String text) {
        if(text == null || text.isBlank()) return false;
        // Strip formatting codes and collapse whitespace before matching
        var normalized = text.replaceAll("§.", "").replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
        // Matching is by substring on the normalised text, so "§aYou  WIN!" becomes "you win!" and
        // is rejected.
        return BLOCKED.stream().noneMatch(normalized::contains);
    }
}
