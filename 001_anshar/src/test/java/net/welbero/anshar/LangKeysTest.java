/*
 * Loads en_us.json from the test classpath, then scans every .java file under this module's and
 * the sibling 002_anshar module's main sources for literal translation keys. Any key the JSON
 * lacks is collected with its file path, and the test fails listing them.
 */
package net.welbero.anshar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Every translation key the code passes to method_43471/method_43469 has a line in en_us.json. */
class LangKeysTest {
    /**
     * Matches method_43471 or method_43473, then optional whitespace and a string literal, and
     * captures the literal's text; for method_43471("anshar.x") the group is anshar.x, while a
     * first argument that is a variable or starts with something other than a literal is not
     * matched.
     */
    private static final Pattern KEY = Pattern.compile("method_4347[13]\\(\\s*\"([^\"]+)\"");

    @Test
    void everyLiteralKeyHasAnEnglishLine() throws IOException {
        JsonObject lang;
        try (var in = getClass().getResourceAsStream("/assets/anshar/lang/en_us.json")) {
            lang = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // Source roots resolve against the basedir property, or against the working directory when
        // it is unset.
        Path module = Path.of(System.getProperty("basedir", "."));
        Set<String> missing = new TreeSet<>();
        for (Path root : List.of(module.resolve("src/main/java"), module.resolve("../002_anshar/src/main/java"))) {
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".java")).toList()) {
                    Matcher m = KEY.matcher(Files.readString(file));
                    while (m.find()) {
                        String key = m.group(1);
                        // A key ending in '.' or ':' is a prefix the code completes; gui.* are the game's own keys.
                        if (key.endsWith(".") || key.endsWith(":") || key.startsWith("gui.")) continue;
                        // Each entry carries the file relative to its source root, so the failure
                        // message shows where the literal came from.
                        if (!lang.has(key)) missing.add(key + " (" + root.relativize(file) + ")");
                    }
                }
            }
        }
        // The TreeSet keeps the entries sorted, and comparing against an empty set passes only
        // when nothing is missing.
        assertEquals(Set.of(), missing);
    }
}
