/*
 * Keeps the server's merchant list as one static, immutable snapshot and sends a per-player copy
 * of it to clients. loadMerchants builds the list from "protocol_merchants" JSON in data resources
 * and then from the generated folder in the world's datapacks, so a generated file replaces a
 * resource with the same id, and it sorts the result by name. syncTo and syncToAll reload before
 * they send, while syncAfterSave rebuilds from disk and then forces the just-saved merchant in.
 * Each payload holds the merchants with that player's turnover and unlocked trade level, plus the
 * avatar bytes keyed by merchant id.
 */
package net.torrezo.protocolcore.shop;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.network.PacketDistributor;
import net.torrezo.protocolcore.data.ProtocolRepositorySavedData;
import net.torrezo.protocolcore.network.SyncProtocolMerchantsPayload;

import org.slf4j.Logger;

public final class ProtocolMerchantManager {
    private static final Gson GSON = new Gson();
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Empty until the first reload. reload and syncAfterSave replace it as a whole and never
     * change it in place, so a list returned by merchants() stays the same after a later reload.
     */
    private static List<ProtocolMerchantEntry> merchants = List.of();

    private ProtocolMerchantManager() {
    }

    public static void reload(MinecraftServer server) {
        merchants = loadMerchants(server);
        LOGGER.info("Loaded {} protocol merchants.", merchants.size());
    }

    public static List<ProtocolMerchantEntry> merchants() {
        return merchants;
    }

    /**
     * Reloads from disk on every call, so the player gets the current files; this also replaces
     * the shared snapshot for all other callers.
     */
    public static void syncTo(ServerPlayer player) {
        reload(player.server);
        PacketDistributor.sendToPlayer(player, new SyncProtocolMerchantsPayload(withPlayerProgress(player, merchants), avatarBytes(player.server, merchants)));
    }

    public static void syncToAll(MinecraftServer server) {
        reload(server);
        syncCachedToAll(server);
    }

    /**
     * Rebuilds from disk, then upsert replaces the entry that has the saved merchant's id or
     * appends it. The saved version is therefore in the list even if its file doesn't load back,
     * and it skips the blank id and name check in addMerchant.
     */
    public static void syncAfterSave(MinecraftServer server, ProtocolMerchantEntry savedMerchant) {
        List<ProtocolMerchantEntry> loaded = new ArrayList<>(loadMerchants(server));
        upsert(loaded, savedMerchant);
        // The same sort as in loadMerchants is needed here because an appended merchant lands at
        // the end of the list.
        loaded.sort(Comparator.comparing(ProtocolMerchantEntry::name, String.CASE_INSENSITIVE_ORDER));
        merchants = List.copyOf(loaded);
        LOGGER.info("Synced {} protocol merchants after saving {}.", merchants.size(), savedMerchant.id());
        syncCachedToAll(server);
    }

    /**
     * Sends the current snapshot without reloading. Progress values differ for each player, and
     * the avatar map is built again for each one.
     */
    private static void syncCachedToAll(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(player, new SyncProtocolMerchantsPayload(withPlayerProgress(player, merchants), avatarBytes(server, merchants)));
        }
    }

    /**
     * Returns a new list; the source entries are only read, and each one is mapped through
     * withProgress with this player's saved turnover and unlocked level.
     */
    private static List<ProtocolMerchantEntry> withPlayerProgress(ServerPlayer player, List<ProtocolMerchantEntry> source) {
        ProtocolRepositorySavedData data = ProtocolRepositorySavedData.get(player.server);
        return source.stream()
                .map(merchant -> merchant.withProgress(
                        data.getMerchantTurnover(player.getUUID(), merchant.id()),
                        ProtocolTradeService.unlockedTradeLevel(data, player.getUUID(), merchant)
                ))
                .toList();
    }

    /**
     * Merchants whose avatar read gives zero bytes are left out, so the map holds keys only for
     * merchants that have an avatar. LinkedHashMap keeps the merchants' order.
     */
    private static Map<String, byte[]> avatarBytes(MinecraftServer server, List<ProtocolMerchantEntry> source) {
        Map<String, byte[]> result = new LinkedHashMap<>();
        for (ProtocolMerchantEntry merchant : source) {
            byte[] bytes = ProtocolMerchantDatapackWriter.readGeneratedAvatar(server, merchant.avatar());
            if (bytes.length > 0) {
                result.put(merchant.id(), bytes);
            }
        }
        return result;
    }

    /**
     * Linear search by id. A match is replaced in place and keeps its position, otherwise the
     * merchant is appended. Example: with [a, b], saving b gives [a, b'] and saving c gives [a, b,
     * c].
     */
    private static void upsert(List<ProtocolMerchantEntry> entries, ProtocolMerchantEntry merchant) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).id().equals(merchant.id())) {
                entries.set(i, merchant);
                return;
            }
        }
        entries.add(merchant);
    }

    private static List<ProtocolMerchantEntry> loadMerchants(MinecraftServer server) {
        Map<String, ProtocolMerchantEntry> loaded = new LinkedHashMap<>();
        loadResourceMerchants(server.getResourceManager(), loaded);
        // Generated merchants override data resources with the same id.
        loadGeneratedMerchants(server, loaded);

        List<ProtocolMerchantEntry> sorted = new ArrayList<>(loaded.values());
        // List.sort is stable, so names that are equal when case is ignored keep their load order;
        // "alice" sorts before "Bob".
        sorted.sort(Comparator.comparing(ProtocolMerchantEntry::name, String.CASE_INSENSITIVE_ORDER));
        return List.copyOf(sorted);
    }

    private static void loadResourceMerchants(ResourceManager resourceManager, Map<String, ProtocolMerchantEntry> loaded) {
        try {
            // Sorting by the full location string means that when two resources give the same id,
            // the same one wins on every load instead of depending on map order.
            resourceManager.listResources("protocol_merchants", location -> location.getPath().endsWith(".json"))
                    .entrySet()
                    .stream()
                    .sorted(Comparator.comparing(entry -> entry.getKey().toString()))
                    .forEach(entry -> readMerchant(entry.getKey(), entry.getValue(), loaded));
        } catch (RuntimeException exception) {
            // A failure while listing drops all resource merchants, but generated merchants still
            // load afterwards.
            LOGGER.warn("Failed to load protocol merchants from data resources.", exception);
        }
    }

    private static void loadGeneratedMerchants(MinecraftServer server, Map<String, ProtocolMerchantEntry> loaded) {
        Path merchantsRoot = server.getWorldPath(LevelResource.DATAPACK_DIR)
                .resolve(ProtocolMerchantDatapackWriter.PACK_NAME)
                .resolve("data")
                .resolve("torrezo_protocol_core")
                .resolve("protocol_merchants");
        // Without a generated folder, only resource merchants are returned.
        if (!Files.isDirectory(merchantsRoot)) {
            return;
        }

        // Files.walk goes into subfolders, so nested files get ids with slashes. An IOException
        // during the walk is swallowed and keeps the merchants already added.
        try (Stream<Path> stream = Files.walk(merchantsRoot)) {
            stream
                    .filter(path -> Files.isRegularFile(path) && path.getFileName().toString().endsWith(".json"))
                    .sorted()
                    .forEach(path -> readMerchant(merchantsRoot, path, loaded));
        } catch (IOException ignored) {
        }
    }

    private static void readMerchant(ResourceLocation location, Resource resource, Map<String, ProtocolMerchantEntry> loaded) {
        // A bad JSON file, or one whose root is no object, is logged and skipped without stopping
        // the other files.
        try (Reader reader = resource.openAsReader()) {
            addMerchant(JsonParser.parseReader(reader).getAsJsonObject(), fallbackId(location), loaded);
        } catch (RuntimeException | IOException exception) {
            LOGGER.warn("Failed to load protocol merchant resource {}.", location, exception);
        }
    }

    /**
     * Generated files that fail to read or parse, or whose path is no valid id, are skipped
     * without logging.
     */
    private static void readMerchant(Path root, Path path, Map<String, ProtocolMerchantEntry> loaded) {
        try (Reader reader = Files.newBufferedReader(path)) {
            addMerchant(JsonParser.parseReader(reader).getAsJsonObject(), fallbackId(root, path), loaded);
        } catch (RuntimeException | IOException ignored) {
        }
    }

    /**
     * entryFromJson gets the id derived from the file path as a fallback. Entries with a blank id
     * or name are dropped, and a later file with the same id replaces the earlier one.
     */
    private static void addMerchant(JsonObject json, String fallbackId, Map<String, ProtocolMerchantEntry> loaded) {
        ProtocolMerchantEntry merchant = ProtocolMerchantDatapackWriter.entryFromJson(json, fallbackId);
        if (!merchant.id().isBlank() && !merchant.name().isBlank()) {
            loaded.put(merchant.id(), merchant);
        }
    }

    /**
     * Example: "torrezo_protocol_core:protocol_merchants/town/baker.json" becomes
     * "torrezo_protocol_core:town/baker". fromNamespaceAndPath throws on an invalid path, and
     * readMerchant catches that as a RuntimeException.
     */
    private static String fallbackId(ResourceLocation location) {
        String path = location.getPath();
        String prefix = "protocol_merchants/";
        if (path.startsWith(prefix)) {
            path = path.substring(prefix.length());
        }
        if (path.endsWith(".json")) {
            path = path.substring(0, path.length() - ".json".length());
        }
        return ResourceLocation.fromNamespaceAndPath(location.getNamespace(), path).toString();
    }

    /**
     * Backslashes are turned into slashes so Windows paths give the same id. Example:
     * "town/baker.json" under the root becomes "torrezo_protocol_core:town/baker".
     */
    private static String fallbackId(Path root, Path path) {
        String relative = root.relativize(path).toString().replace('\\', '/');
        if (relative.endsWith(".json")) {
            relative = relative.substring(0, relative.length() - ".json".length());
        }
        return ResourceLocation.fromNamespaceAndPath("torrezo_protocol_core", relative).toString();
    }

    private static String stringValue(JsonObject json, String key) {
        if (!json.has(key) || json.get(key).isJsonNull()) {
            return "";
        }
        return GSON.fromJson(json.get(key), String.class);
    }
}
