/*
 * One trade item; the constructor turns nulls into "", trims strings, and raises count to at least
 * 1 and price to at least 0.
 */
package net.torrezo.protocolcore.shop;

public record ProtocolMerchantItem(String itemId, int count, long price, String nbt) {
    public ProtocolMerchantItem {
        itemId = itemId == null ? "" : itemId.trim();
        count = Math.max(1, count);
        price = Math.max(0L, price);
        nbt = nbt == null ? "" : nbt.trim();
    }

    public static ProtocolMerchantItem blank() {
        return new ProtocolMerchantItem("", 1, 0L, "");
    }
}
