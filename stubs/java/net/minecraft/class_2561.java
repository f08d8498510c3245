// Stand-in for the game: Minecraft's Text (intermediary class_2561), only what FenvaVio calls. See README.
package net.minecraft;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class class_2561 {
    private static final Map<String, String> LANGUAGE = new HashMap<>();

    private final String literal;
    private final String key;
    private final Object[] args;

    private class_2561(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public static class_2561 method_43470(String text) { return new class_2561(text, null, null); }
    public static class_2561 method_43471(String key) { return new class_2561(null, key, new Object[0]); }
    public static class_2561 method_43469(String key, Object... args) { return new class_2561(null, key, args); }
    public static class_2561 method_43473() { return method_43470(""); }

    public String getString() {
        if (key == null) return literal;
        // Arguments go through String.format, so a class_2561 argument prints as Object.toString,
        // where the game inserts its text.
        return String.format(Locale.ROOT, LANGUAGE.getOrDefault(key, key), args);
    }

    /** Stand-in plumbing: the game reads assets/NAMESPACE/lang/en_us.json from the classpath. */
    public static void loadLanguage(String namespace) throws Exception {
        try (InputStream in = class_2561.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) return;
            Map<?, ?> entries = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Map.class);
            entries.forEach((k, v) -> LANGUAGE.put((String) k, (String) v));
        }
    }
}
