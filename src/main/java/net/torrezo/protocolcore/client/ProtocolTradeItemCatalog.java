/*
 * Builds and serves a client-side item catalog for trade editing, plus helpers that turn saved
 * merchant items into display stacks and turn stacks back into strings. With a level loaded, the
 * catalog is filled once from every creative tab, deduplicated by item id and component patch,
 * sorted by display name, and cached in a static list. It is reused while that list is non-empty.
 * Without a level, it is replaced on each call by default instances of every registered item.
 * search and first both load the catalog before reading it. displayStack tries the stored NBT
 * first, then the registry id, then a barrier placeholder.
 */
package net.torrezo.protocolcore.client;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.torrezo.protocolcore.shop.ProtocolMerchantItem;

final class ProtocolTradeItemCatalog {
    /**
     * Shared static cache; it is overwritten by ensureLoaded and only read elsewhere.
     */
    private static List<Entry> entries = List.of();

    private ProtocolTradeItemCatalog() {
    }

    /**
     * Matching is a case-insensitive substring test against the id plus display name, e.g. " Oak "
     * becomes "oak" and matches "minecraft:oak_planks oak planks". A blank query matches
     * everything, so it returns the first entries in sorted order.
     */
    static List<Entry> search(String query, int limit) {
        ensureLoaded();
        String normalized = normalize(query);
        List<Entry> result = new ArrayList<>();
        for (Entry entry : entries) {
            if (!normalized.isBlank() && !entry.searchText().contains(normalized)) {
                continue;
            }

            result.add(entry);
            if (result.size() >= limit) {
                break;
            }
        }

        return result;
    }

    /**
     * Returns null when the catalog is empty.
     */
    static Entry first() {
        ensureLoaded();
        return entries.isEmpty() ? null : entries.getFirst();
    }

    /**
     * The count is capped at 64 for display, e.g. a count of 200 shows as 64. A count of 0 yields
     * an empty stack, which displayName treats as unresolved.
     */
    static ItemStack displayStack(ProtocolMerchantItem item) {
        ItemStack savedStack = stackFromSavedData(item);
        if (!savedStack.isEmpty()) {
            return savedStack.copyWithCount(Math.min(64, item.count()));
        }

        ResourceLocation location = ResourceLocation.tryParse(item.itemId());
        if (location == null || !BuiltInRegistries.ITEM.containsKey(location)) {
            return new ItemStack(Items.BARRIER, Math.min(64, item.count()));
        }

        return new ItemStack(BuiltInRegistries.ITEM.get(location), Math.min(64, item.count()));
    }

    /**
     * Falls back to the raw item id when the stack is empty or is the barrier placeholder, so
     * unknown ids stay readable.
     */
    static String displayName(ProtocolMerchantItem item) {
        ItemStack stack = displayStack(item);
        if (stack.isEmpty() || stack.is(Items.BARRIER)) {
            return item.itemId();
        }

        return stack.getHoverName().getString();
    }

    /**
     * Produces the SNBT text of the saved stack, the form stackFromSavedData parses back. It
     * returns an empty string when no level is loaded or saving throws.
     */
    static String stackData(ItemStack stack) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return "";
        }

        try {
            return stack.save(minecraft.level.registryAccess()).toString();
        } catch (RuntimeException exception) {
            return "";
        }
    }

    /**
     * A blank NBT string, a missing level, or a parse or decode failure all return EMPTY, which
     * makes displayStack fall through to the id lookup.
     */
    private static ItemStack stackFromSavedData(ProtocolMerchantItem item) {
        if (item.nbt().isBlank()) {
            return ItemStack.EMPTY;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return ItemStack.EMPTY;
        }

        try {
            CompoundTag tag = TagParser.parseTag(item.nbt());
            return ItemStack.parseOptional(minecraft.level.registryAccess(), tag);
        } catch (CommandSyntaxException | RuntimeException exception) {
            return ItemStack.EMPTY;
        }
    }

    private static void ensureLoaded() {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a level, the fallback list is rebuilt on every call instead of being cached.
        if (minecraft.level == null) {
            entries = fallbackEntries();
            return;
        }
        if (!entries.isEmpty()) {
            return;
        }

        // The creative tab contents must be rebuilt before they are read. The true argument
        // enables operator-only items, and the feature flags and registries come from the
        // connection when there is one.
        if (minecraft.getConnection() != null) {
            CreativeModeTabs.tryRebuildTabContents(
                    minecraft.getConnection().enabledFeatures(),
                    true,
                    minecraft.getConnection().registryAccess());
        } else {
            CreativeModeTabs.tryRebuildTabContents(
                    FeatureFlags.DEFAULT_FLAGS,
                    true,
                    minecraft.level.registryAccess());
        }

        // LinkedHashMap with putIfAbsent keeps the first stack seen for each key; search-tab items
        // are added before display items, so they win ties.
        Map<String, Entry> unique = new LinkedHashMap<>();
        for (CreativeModeTab tab : CreativeModeTabs.allTabs()) {
            for (ItemStack stack : tab.getSearchTabDisplayItems()) {
                addEntry(unique, stack);
            }

            for (ItemStack stack : tab.getDisplayItems()) {
                addEntry(unique, stack);
            }
        }

        // If every tab came back empty, the full-registry fallback is used instead.
        if (unique.isEmpty()) {
            entries = fallbackEntries();
            return;
        }

        // Sorts by display name ignoring case, then by item id, so equal names keep a stable
        // order.
        entries = unique.values().stream()
                .sorted(Comparator.comparing(Entry::displayName, String.CASE_INSENSITIVE_ORDER)
                        .thenComparing(Entry::itemId))
                .toList();
    }

    private static List<Entry> fallbackEntries() {
        return BuiltInRegistries.ITEM.entrySet().stream()
                .map(entry -> entry.getValue().getDefaultInstance())
                .filter(stack -> !stack.isEmpty())
                .map(ProtocolTradeItemCatalog::entry)
                .sorted(Comparator.comparing(Entry::displayName, String.CASE_INSENSITIVE_ORDER)
                        .thenComparing(Entry::itemId))
                .toList();
    }

    private static void addEntry(Map<String, Entry> unique, ItemStack source) {
        if (source.isEmpty()) {
            return;
        }

        // Copies the stack so catalog entries don't share instances with the tab lists.
        ItemStack stack = source.copy();
        String key = stackKey(stack);
        unique.putIfAbsent(key, entry(stack));
    }

    private static Entry entry(ItemStack stack) {
        // Forces the count to 1, so entries stand for item kinds rather than amounts.
        ItemStack normalized = stack.copyWithCount(1);
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(normalized.getItem());
        String displayName = normalized.getHoverName().getString();
        // The search text holds both the id and the name, so a query can hit either.
        String searchText = normalize(itemId.toString() + " " + displayName);
        return new Entry(itemId.toString(), displayName, searchText, normalized);
    }

    /**
     * Builds a key such as an item id, "|" and its component patch, so potions with different
     * contents stay separate while identical stacks collapse.
     */
    private static String stackKey(ItemStack stack) {
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return itemId + "|" + stack.getComponentsPatch();
    }

    /**
     * Null becomes an empty string, so callers can test isBlank without a null check.
     */
    private static String normalize(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT).trim();
    }

    record Entry(String itemId, String displayName, String searchText, ItemStack stack) {
    }
}
