// Stand-in for Minecraft's Language (not served by any registry): the translation table (key to text), shared with Text; can be loaded from lang/en_us.json files.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class class_2477 {
    /** By default the live table texts translate with. */
    private static volatile class_2477 instance = new class_2477(class_5250.LANG);
    private final Map<String, String> translations;

    public class_2477(Map<String, String> translations) { this.translations = translations; }

    public static class_2477 method_10517() { return instance; }

    /** Makes this the language; texts then translate with it too. */
    public static void method_10516(class_2477 language) {
        instance = language;
        if (language.translations != class_5250.LANG) class_5250.LANG.putAll(language.translations);
    }

    /** Reads assets/<namespace>/lang/en_us.json for each namespace found on the loader's class path. */
    public static class_2477 load(ClassLoader loader, String... namespaces) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String namespace : namespaces) {
            try (InputStream in = loader.getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
                if (in == null) continue;
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                json.entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
            }
        }
        return new class_2477(map);
    }

    public boolean method_4678(String key) { return translations.containsKey(key); }
    public String method_48307(String key) { return method_4679(key, key); }
    public String method_4679(String key, String fallback) { return translations.getOrDefault(key, fallback); }
}
