// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.server.packs.resources.MultiPackResourceManager;

/**
 * The English table: a few vanilla keys, then every assets/&lt;namespace&gt;/lang/en_us.json on the class path.
 */
public final class Language {
    private static final Pattern LANG_FILE = Pattern.compile("assets/[a-z0-9_.-]+/lang/en_us\\.json");
    private static Language instance;
    private final Map<String, String> table = new HashMap<>();

    /**
     * Only these vanilla keys are here, while the real table loads the game's full en_us.json, so
     * other vanilla keys come back unchanged.
     */
    private Language() {
        table.put("gui.cancel", "Cancel");
        table.put("gui.done", "Done");
        table.put("block.minecraft.air", "Air");
        table.put("block.minecraft.stone", "Stone");
        table.put("block.minecraft.dirt", "Dirt");
        table.put("block.minecraft.barrier", "Barrier");
        table.put("item.minecraft.bread", "Bread");
        table.put("item.minecraft.diamond", "Diamond");
        table.put("item.minecraft.emerald", "Emerald");
        table.put("item.minecraft.gold_ingot", "Gold Ingot");
        table.put("item.minecraft.iron_ingot", "Iron Ingot");
        table.put("item.minecraft.ender_pearl", "Ender Pearl");
        table.put("item.minecraft.diamond_sword", "Diamond Sword");
        table.put("itemGroup.ingredients", "Ingredients");
        MultiPackResourceManager.classPath().forEach(this::readClassPathEntry);
    }

    /**
     * Built once and never replaced, while the real instance is swapped on each resource reload or
     * language change.
     */
    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }

    private void readClassPathEntry(Path entry) {
        try {
            if (Files.isDirectory(entry)) {
                Path assets = entry.resolve("assets");
                if (!Files.isDirectory(assets)) {
                    return;
                }
                try (Stream<Path> files = Files.walk(assets, 3)) {
                    for (Path file : files.filter(path -> LANG_FILE.matcher(entry.relativize(path).toString().replace('\\', '/')).matches()).toList()) {
                        try (Reader reader = Files.newBufferedReader(file)) {
                            read(reader);
                        }
                    }
                }
            } else if (Files.isRegularFile(entry) && entry.toString().endsWith(".jar")) {
                try (JarFile jar = new JarFile(entry.toFile())) {
                    for (var jarEntry : jar.stream().filter(e -> LANG_FILE.matcher(e.getName()).matches()).toList()) {
                        try (InputStream in = jar.getInputStream(jarEntry)) {
                            read(new InputStreamReader(in, StandardCharsets.UTF_8));
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException ignored) {
        }
    }

    private void read(Reader reader) {
        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            // Values are copied as written, while vanilla also rewrites %d and %f style
            // placeholders to %s.
            table.put(entry.getKey(), entry.getValue().getAsString());
        }
    }
}
