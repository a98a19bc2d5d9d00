/*
 * Holds the client's copy of sell price entries and resolves a price for an item stack. It matches
 * entries by the item's registry id and by the stack's saved data, serialized with the count
 * forced to one. If no entry matches, the price is zero.
 */
package net.torrezo.protocolcore.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.torrezo.protocolcore.shop.ProtocolSellPriceEntry;

public final class ClientProtocolSellPriceCache {
    private static List<ProtocolSellPriceEntry> entries = List.of();

    private ClientProtocolSellPriceCache() {
    }

    public static void setEntries(List<ProtocolSellPriceEntry> newEntries) {
        entries = List.copyOf(newEntries);
    }

    public static List<ProtocolSellPriceEntry> entries() {
        return entries;
    }

    // An entry with matching NBT wins; otherwise the last entry without NBT is used.
    public static long priceFor(ItemStack stack) {
        // An empty stack is priced at zero before any lookup.
        if (stack.isEmpty()) {
            return 0L;
        }
        String itemIdText = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        String stackData = stackData(stack);
        // Stays zero when no entry for the item lacks NBT. Entries [A, blank, 5] and [A, blank, 7]
        // yield 7, the later one.
        long fallback = 0L;
        for (ProtocolSellPriceEntry entry : entries) {
            if (!entry.itemId().equals(itemIdText)) {
                continue;
            }
            // A blank NBT entry never counts as an exact match here, even when the stack data is
            // also empty.
            if (!entry.nbt().isBlank() && entry.nbt().equals(stackData)) {
                return entry.price();
            }
            if (entry.nbt().isBlank()) {
                fallback = entry.price();
            }
        }
        return fallback;
    }

    private static String stackData(ItemStack stack) {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a loaded level there are no registry lookups to save with, so the data is empty
        // and only entries without NBT can apply.
        if (minecraft.level == null || stack.isEmpty()) {
            return "";
        }
        try {
            // copyWithCount(1) keeps the stack size out of the comparison, so 1 and 64 of the same
            // item match the same entry.
            return stack.copyWithCount(1).save(minecraft.level.registryAccess()).toString();
        } catch (RuntimeException exception) {
            return "";
        }
    }
}
