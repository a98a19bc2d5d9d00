/*
 * Sell price for an item id with optional stack data; strings are trimmed, null becomes "", and
 * price is at least 0.
 */
package net.torrezo.protocolcore.shop;

public record ProtocolSellPriceEntry(String itemId, long price, String nbt) {
    public ProtocolSellPriceEntry {
        itemId = itemId == null ? "" : itemId.trim();
        price = Math.max(0L, price);
        nbt = nbt == null ? "" : nbt.trim();
    }

    /**
     * Identifies an entry for merging and deletion, so two prices for one item and data can't both
     * be kept; example "minecraft:apple|".
     */
    public String key() {
        return itemId + "|" + nbt;
    }
}
