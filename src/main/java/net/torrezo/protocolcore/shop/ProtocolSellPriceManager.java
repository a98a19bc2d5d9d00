/*
 * Holds the merged sell price list in one static snapshot, sends it to clients and prices item
 * stacks. reload reads every "protocol_sell_prices" JSON resource and then the generated file,
 * merging by entry key so a generated entry replaces a resource entry with the same item and data,
 * and then sorts the result. syncTo and syncToAll reload before they send; priceFor reads only the
 * last loaded snapshot.
 */
package net.torrezo.protocolcore.shop;

import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.torrezo.protocolcore.network.SyncProtocolSellPricesPayload;

import org.slf4j.Logger;

public final class ProtocolSellPriceManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Empty until the first reload, so priceFor returns 0 for every stack before then.
     */
    private static List<ProtocolSellPriceEntry> entries = List.of();

    private ProtocolSellPriceManager() {
    }

    public static void reload(MinecraftServer server) {
        Map<String, ProtocolSellPriceEntry> loaded = new LinkedHashMap<>();
        loadResourcePrices(server.getResourceManager(), loaded);
        // Generated prices override data resources with the same key.
        ProtocolSellPriceDatapackWriter.readGenerated(server).forEach(entry -> loaded.put(entry.key(), entry));

        List<ProtocolSellPriceEntry> sorted = new ArrayList<>(loaded.values());
        // Uses the same order as the generated file.
        sorted.sort(Comparator.comparing(ProtocolSellPriceEntry::itemId, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(ProtocolSellPriceEntry::nbt));
        entries = List.copyOf(sorted);
        LOGGER.info("Loaded {} protocol sell price entries.", entries.size());
    }

    public static List<ProtocolSellPriceEntry> entries() {
        return entries;
    }

    public static void syncTo(ServerPlayer player) {
        // Reloads from disk on every call, which also updates the shared snapshot.
        reload(player.server);
        PacketDistributor.sendToPlayer(player, new SyncProtocolSellPricesPayload(entries));
    }

    public static void syncToAll(MinecraftServer server) {
        reload(server);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(player, new SyncProtocolSellPricesPayload(entries));
        }
    }

    /**
     * Example: with minecraft:apple "" at 5 and minecraft:apple with data X at 9, a stack with X
     * costs 9 and any other apple costs 5. With no apple entry the price is 0. The data must equal
     * stackData exactly as a string.
     */
    public static long priceFor(ItemStack stack, HolderLookup.Provider registries) {
        if (stack.isEmpty()) {
            return 0L;
        }

        String stackItemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        String stackData = ProtocolItemStacks.stackData(stack, registries);
        long fallback = 0L;
        // An entry matching the stack data wins; otherwise the last plain entry for the item is used.
        for (ProtocolSellPriceEntry entry : entries) {
            if (!entry.itemId().equals(stackItemId)) {
                continue;
            }
            if (!entry.nbt().isBlank() && entry.nbt().equals(stackData)) {
                return entry.price();
            }
            if (entry.nbt().isBlank()) {
                fallback = entry.price();
            }
        }
        return fallback;
    }

    private static void loadResourcePrices(ResourceManager resourceManager, Map<String, ProtocolSellPriceEntry> loaded) {
        try {
            resourceManager.listResources("protocol_sell_prices", location -> location.getPath().endsWith(".json"))
                    .entrySet()
                    .stream()
                    .sorted(Comparator.comparing(entry -> entry.getKey().toString()))
                    .forEach(entry -> readPrices(entry.getValue(), loaded));
        } catch (RuntimeException exception) {
            LOGGER.warn("Failed to load protocol sell prices from data resources.", exception);
        }
    }

    private static void readPrices(Resource resource, Map<String, ProtocolSellPriceEntry> loaded) {
        try (Reader reader = resource.openAsReader()) {
            // entriesFromJson finishes before any put, so a file that fails adds none of its
            // entries.
            ProtocolSellPriceDatapackWriter.entriesFromJson(JsonParser.parseReader(reader).getAsJsonObject())
                    .forEach(entry -> loaded.put(entry.key(), entry));
        } catch (RuntimeException | IOException exception) {
            LOGGER.warn("Failed to load protocol sell price resource.", exception);
        }
    }
}
