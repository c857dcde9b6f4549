/*
 * Checks text for forbidden phrases about dying and replaying time, in Chinese, Japanese and
 * English spellings. findForbiddenKeyword normalizes the message, then returns the first list
 * entry found anywhere inside it, and containsForbiddenSpeech reduces that result to a boolean.
 * VOSK_GRAMMAR is a separate phrase list in space-separated form and is not used by the matching
 * here.
 */
package net.welbero.anshar;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

public final class SubaruSpeechRules {

    public static final int MAX_REPORTED_KEYWORD_LENGTH = 64;
    /**
     * A JSON array of recognizer phrases, spaced word by word; in Vosk's grammar format "[unk]"
     * stands for speech outside the list.
     */
    public static final String VOSK_GRAMMAR = "["
            + "\"死亡 回归\",\"死亡回归\","
            + "\"死亡 回歸\",\"轮回\",\"輪回\","
            + "\"读档\",\"讀檔\",\"存档点\",\"存檔點\","
            + "\"时间 回溯\",\"時間 回溯\",\"时间 倒流\",\"時間 倒流\","
            + "\"回到 过去\",\"回到 過去\",\"死后 重来\",\"死後 重來\","
            + "\"return by death\",\"return from death\",\"time rewind\","
            + "\"rewind time\",\"save load\",\"checkpoint\",\"loop\",\"reload\","
            + "\"[unk]\""
            + "]";

    /**
     * Entries are stored in normalized form, lowercase with no separators, so typed "Return-By
     * Death" becomes "returnbydeath" and matches.
     */
    private static final List<String> FORBIDDEN_SPEECH = List.of(
            "死亡回归",
            "死亡回歸",
            "死に戻り",
            "轮回",
            "輪回",
            "读档",
            "讀檔",
            "存档点",
            "存檔點",
            "时间回溯",
            "時間回溯",
            "时间倒流",
            "時間倒流",
            "回到过去",
            "回到過去",
            "死后重来",
            "死後重來",
            "ループ",
            "ロード",
            "死に戻る",
            "時間逆行",
            "returnbydeath",
            "returnfromdeath",
            "saveload",
            "timerewind",
            "rewindtime",
            "checkpoint",
            "loop",
            "reload");

    private SubaruSpeechRules() {}

    public static boolean containsForbiddenSpeech(String message) {
        return findForbiddenKeyword(message).isPresent();
    }

    public static Optional<String> findForbiddenKeyword(String message) {
        if (message == null || message.isBlank()) {
            return Optional.empty();
        }

        String normalized = normalize(message);
        for (String keyword : FORBIDDEN_SPEECH) {
            if (normalized.contains(keyword)) {
                return Optional.of(keyword);
            }
        }
        return Optional.empty();
    }

    /**
     * Locale.ROOT keeps the lowercasing from depending on the default locale. Whitespace,
     * underscores, hyphens and the two middle-dot characters are dropped char by char, so "死亡 回归"
     * and "死亡・回归" both normalize to "死亡回归".
     */
    private static String normalize(String message) {
        String lower = message.toLowerCase(Locale.ROOT);
        StringBuilder normalized = new StringBuilder(lower.length());
        for (int i = 0; i < lower.length(); i++) {
            char character = lower.charAt(i);
            if (!Character.isWhitespace(character)
                    && character != '_'
                    && character != '-'
                    && character != '·'
                    && character != '・') {
                normalized.append(character);
            }
        }
        return normalized.toString();
    }
}
