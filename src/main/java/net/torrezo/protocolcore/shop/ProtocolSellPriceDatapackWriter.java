/*
 * Edits the generated sell price file by reading it, changing it and rewriting it. save and delete
 * first call requireReadable, then load the current entries through readGenerated, change the list
 * by entry key and pass it to writeGenerated. writeGenerated recreates the pack folders and
 * pack.mcmeta, drops blank item ids, keeps one entry per key and writes the entries sorted.
 * entriesFromJson is public, and ProtocolSellPriceManager uses it for resource files too, so both
 * sources are parsed the same way.
 */
package net.torrezo.protocolcore.shop;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Owns the single generated.json of sell prices inside the world's "torrezo_protocol_shops"
 * datapack. Every change rewrites the whole file.
 */
public final class ProtocolSellPriceDatapackWriter {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "generated.json";

    private ProtocolSellPriceDatapackWriter() {
    }

    public static ProtocolSellPriceEntry save(MinecraftServer server, ProtocolSellPriceEntry entry) throws IOException {
        // The record constructor has already trimmed the id, so an id of only spaces fails here.
        if (entry.itemId().isBlank()) {
            throw new IOException("Item id is empty.");
        }
        requireReadable(server);
        List<ProtocolSellPriceEntry> entries = new ArrayList<>(readGenerated(server));
        // Removing the entry with the same key before adding turns a save into a price update; for
        // example, a new "minecraft:apple|" entry replaces the old one. writeEntries sets the
        // final order.
        entries.removeIf(existing -> existing.key().equals(entry.key()));
        entries.add(entry);
        writeGenerated(server, entries);
        return entry;
    }

    public static boolean delete(MinecraftServer server, String itemId, String nbt) throws IOException {
        // The price 0 serves only to build the key. The constructor trims both strings, so "
        // minecraft:apple " matches a stored "minecraft:apple".
        ProtocolSellPriceEntry target = new ProtocolSellPriceEntry(itemId, 0L, nbt);
        requireReadable(server);
        List<ProtocolSellPriceEntry> entries = new ArrayList<>(readGenerated(server));
        boolean removed = entries.removeIf(existing -> existing.key().equals(target.key()));
        // When nothing matches, the file is left untouched and false is returned.
        if (removed) {
            writeGenerated(server, entries);
        }
        return removed;
    }

    public static List<ProtocolSellPriceEntry> readGenerated(MinecraftServer server) {
        Path path = generatedPath(server);
        // A missing, unreadable or malformed file gives an empty list without any error.
        if (!Files.isRegularFile(path)) {
            return List.of();
        }
        try (Reader reader = Files.newBufferedReader(path)) {
            return entriesFromJson(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (RuntimeException | IOException ignored) {
            return List.of();
        }
    }

    /**
     * readGenerated reads a broken file as empty, so save and delete check it here first: a file
     * that exists but can't be read or parsed as an object fails the edit and is kept as it is.
     */
    private static void requireReadable(MinecraftServer server) throws IOException {
        Path path = generatedPath(server);
        if (!Files.isRegularFile(path)) {
            return;
        }
        // An IOException from opening the file passes up as declared; parse errors and a root that
        // is no object are wrapped as IOException.
        try (Reader reader = Files.newBufferedReader(path)) {
            JsonParser.parseReader(reader).getAsJsonObject();
        } catch (RuntimeException exception) {
            throw new IOException("The sell price file can't be read.", exception);
        }
    }

    public static List<ProtocolSellPriceEntry> entriesFromJson(JsonObject json) {
        // A file without an "entries" array, such as {"entries": {}}, yields no entries.
        if (!json.has("entries") || !json.get("entries").isJsonArray()) {
            return List.of();
        }
        List<ProtocolSellPriceEntry> entries = new ArrayList<>();
        for (JsonElement element : json.getAsJsonArray("entries")) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject entryJson = element.getAsJsonObject();
            String itemId = stringValue(entryJson, "item_id");
            if (itemId.isBlank()) {
                continue;
            }
            // A missing, null or unreadable price becomes 0, and the record constructor raises a
            // negative price to 0.
            long price = longValue(entryJson, "price", 0L);
            String nbt = stringValue(entryJson, "nbt");
            entries.add(new ProtocolSellPriceEntry(itemId, price, nbt));
        }
        return List.copyOf(entries);
    }

    private static void writeGenerated(MinecraftServer server, List<ProtocolSellPriceEntry> entries) throws IOException {
        Path packRoot = server.getWorldPath(LevelResource.DATAPACK_DIR).resolve(ProtocolMerchantDatapackWriter.PACK_NAME);
        // The folders are created on every write, so the first save also creates the pack.
        Files.createDirectories(packRoot);
        // pack.mcmeta is rewritten on each save or delete, which replaces whatever it held.
        writePackMetadata(packRoot);
        Path path = generatedPath(server);
        Files.createDirectories(path.getParent());

        JsonObject json = new JsonObject();
        json.addProperty("schema_version", 1);
        json.addProperty("type", ResourceLocation.fromNamespaceAndPath("torrezo_protocol_core", "protocol_sell_prices").toString());
        writeEntries(json, entries);
        // writeString replaces the whole file content.
        Files.writeString(path, GSON.toJson(json));
    }

    private static void writeEntries(JsonObject json, List<ProtocolSellPriceEntry> entries) {
        // Keyed by entry key, so a later duplicate wins. For example, two "minecraft:apple|"
        // entries priced 3 and then 7 are written as one entry priced 7.
        Map<String, ProtocolSellPriceEntry> unique = new LinkedHashMap<>();
        entries.stream()
                .filter(entry -> !entry.itemId().isBlank())
                .forEach(entry -> unique.put(entry.key(), entry));
        JsonArray array = new JsonArray();
        // Sorted by item id ignoring case, then by nbt. An empty nbt sorts first, so the plain
        // entry comes before any data-specific entry for the same item.
        unique.values().stream()
                .sorted(Comparator.comparing(ProtocolSellPriceEntry::itemId, String.CASE_INSENSITIVE_ORDER)
                        .thenComparing(ProtocolSellPriceEntry::nbt))
                .forEach(entry -> {
                    JsonObject entryJson = new JsonObject();
                    entryJson.addProperty("item_id", entry.itemId());
                    entryJson.addProperty("price", entry.price());
                    // A blank nbt is left out, and stringValue reads a missing key back as "".
                    if (!entry.nbt().isBlank()) {
                        entryJson.addProperty("nbt", entry.nbt());
                    }
                    array.add(entryJson);
                });
        json.add("entries", array);
    }

    private static Path generatedPath(MinecraftServer server) {
        return server.getWorldPath(LevelResource.DATAPACK_DIR)
                .resolve(ProtocolMerchantDatapackWriter.PACK_NAME)
                .resolve("data")
                .resolve("torrezo_protocol_core")
                .resolve("protocol_sell_prices")
                .resolve(FILE_NAME);
    }

    private static String stringValue(JsonObject json, String key) {
        if (!json.has(key) || json.get(key).isJsonNull()) {
            return "";
        }
        return GSON.fromJson(json.get(key), String.class);
    }

    /**
     * getAsLong throws on an object, an array or text such as "abc"; in those cases the fallback
     * is returned.
     */
    private static long longValue(JsonObject json, String key, long fallback) {
        if (!json.has(key) || json.get(key).isJsonNull()) {
            return fallback;
        }
        try {
            return json.get(key).getAsLong();
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    private static void writePackMetadata(Path packRoot) throws IOException {
        JsonObject pack = new JsonObject();
        pack.addProperty("pack_format", 48);
        pack.addProperty("description", "Torrezo Protocol generated shop data");
        JsonObject metadata = new JsonObject();
        metadata.add("pack", pack);
        Files.writeString(packRoot.resolve("pack.mcmeta"), GSON.toJson(metadata));
    }
}
