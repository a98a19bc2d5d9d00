/*
 * Unlock tier for merchant trades: level and required protocol level are raised to at least 1,
 * required turnover to at least 0, and items become an immutable copy that is empty when null.
 */
package net.torrezo.protocolcore.shop;

import java.util.List;

public record ProtocolTradeLevel(int level, int requiredProtocolLevel, long requiredTurnover, List<ProtocolMerchantItem> items) {
    public ProtocolTradeLevel {
        level = Math.max(1, level);
        requiredProtocolLevel = Math.max(1, requiredProtocolLevel);
        requiredTurnover = Math.max(0L, requiredTurnover);
        items = List.copyOf(items == null ? List.of() : items);
    }

    public ProtocolTradeLevel(int level, int requiredProtocolLevel, long requiredTurnover) {
        this(level, requiredProtocolLevel, requiredTurnover, List.of());
    }

    /**
     * Returns a new level with the same thresholds, and the new list goes through the same copy in
     * the constructor.
     */
    public ProtocolTradeLevel withItems(List<ProtocolMerchantItem> items) {
        return new ProtocolTradeLevel(level, requiredProtocolLevel, requiredTurnover, items);
    }

    public static ProtocolTradeLevel defaultLevel() {
        return new ProtocolTradeLevel(1, 1, 0L);
    }
}
