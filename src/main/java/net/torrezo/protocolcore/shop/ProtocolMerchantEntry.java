/*
 * Merchant data returned by the writer, holding turnover and the current trade level next to the
 * level list; the writer fills only id, name, avatar and levels.
 */
package net.torrezo.protocolcore.shop;

import java.util.List;

public record ProtocolMerchantEntry(
        String id,
        String name,
        String avatar,
        long turnover,
        int tradeLevel,
        List<ProtocolTradeLevel> tradeLevels
) {
    public ProtocolMerchantEntry(String id, String name, String avatar) {
        this(id, name, avatar, 0L, 1, List.of(ProtocolTradeLevel.defaultLevel()));
    }

    /**
     * Raises turnover to at least 0 and the level to at least 1.
     */
    public ProtocolMerchantEntry withProgress(long turnover, int tradeLevel) {
        return new ProtocolMerchantEntry(id, name, avatar, Math.max(0L, turnover), Math.max(1, tradeLevel), tradeLevels);
    }

    public ProtocolMerchantEntry withTradeLevels(List<ProtocolTradeLevel> tradeLevels) {
        return new ProtocolMerchantEntry(id, name, avatar, turnover, tradeLevel, List.copyOf(tradeLevels));
    }
}
