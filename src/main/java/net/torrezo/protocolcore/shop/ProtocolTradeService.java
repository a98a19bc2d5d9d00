/*
 * Static helpers for merchant trading. They find a buy item by merchant id, trade level and index.
 * They work out which trade levels a player has unlocked, using the protocol level and
 * per-merchant turnover stored in ProtocolRepositorySavedData. They deliver purchased stacks, and
 * they price and clear the sell slots of a ProtocolRepositoryMenu. Merchant lookups take the first
 * entry from ProtocolMerchantManager.merchants() whose id matches, so an unknown id gives null,
 * false or 0 rather than an exception. totalSellValue and clearSellableSlots both skip stacks
 * priced at zero or less, so they act on the same stacks while prices are unchanged.
 */
package net.torrezo.protocolcore.shop;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.torrezo.protocolcore.data.ProtocolRepositorySavedData;
import net.torrezo.protocolcore.menu.ProtocolRepositoryMenu;

public final class ProtocolTradeService {
    private ProtocolTradeService() {
    }

    /**
     * Returns null when the merchant id is unknown, when no level has that number, or when
     * buyIndex is outside that level's item list. It does not check whether the player has
     * unlocked the level; canUseTradeLevel does that.
     */
    public static ProtocolMerchantItem findBuyItem(String merchantId, int tradeLevel, int buyIndex) {
        ProtocolMerchantEntry merchant = ProtocolMerchantManager.merchants().stream()
                .filter(entry -> entry.id().equals(merchantId))
                .findFirst()
                .orElse(null);
        if (merchant == null) {
            return null;
        }
        ProtocolTradeLevel level = merchant.tradeLevels().stream()
                .filter(entry -> entry.level() == tradeLevel)
                .findFirst()
                .orElse(null);
        if (level == null || buyIndex < 0 || buyIndex >= level.items().size()) {
            return null;
        }
        return level.items().get(buyIndex);
    }

    /**
     * A level number the merchant does not define is refused, even if the player's unlocked level
     * is higher.
     */
    public static boolean canUseTradeLevel(ServerPlayer player, String merchantId, int tradeLevel) {
        ProtocolMerchantEntry merchant = ProtocolMerchantManager.merchants().stream()
                .filter(entry -> entry.id().equals(merchantId))
                .findFirst()
                .orElse(null);
        if (merchant == null) {
            return false;
        }
        ProtocolTradeLevel requested = merchant.tradeLevels().stream()
                .filter(entry -> entry.level() == tradeLevel)
                .findFirst()
                .orElse(null);
        if (requested == null) {
            return false;
        }
        ProtocolRepositorySavedData data = ProtocolRepositorySavedData.get(player.server);
        return unlockedTradeLevel(data, player.getUUID(), merchant) >= requested.level();
    }

    /**
     * Gives 0 for an unknown merchant, while the overload below never returns less than 1 for a
     * known one.
     */
    public static int unlockedTradeLevel(ServerPlayer player, String merchantId) {
        ProtocolMerchantEntry merchant = ProtocolMerchantManager.merchants().stream()
                .filter(entry -> entry.id().equals(merchantId))
                .findFirst()
                .orElse(null);
        if (merchant == null) {
            return 0;
        }
        ProtocolRepositorySavedData data = ProtocolRepositorySavedData.get(player.server);
        return unlockedTradeLevel(data, player.getUUID(), merchant);
    }

    /**
     * Level 1 is the floor even when no requirements are met or the merchant lists no levels. Each
     * level is tested on its own and the highest passing one wins, so a failed lower level does
     * not block a higher one. Example: levels 1, 2 and 3 need turnover 0, 500 and 2000, protocol
     * requirements are met, and turnover is 800; the result is 2.
     */
    public static int unlockedTradeLevel(ProtocolRepositorySavedData data, UUID playerId, ProtocolMerchantEntry merchant) {
        int protocolLevel = data.getProtocolLevel(playerId);
        long turnover = data.getMerchantTurnover(playerId, merchant.id());
        int unlocked = 1;
        for (ProtocolTradeLevel level : merchant.tradeLevels().stream()
                .sorted(Comparator.comparingInt(ProtocolTradeLevel::level))
                .toList()) {
            if (protocolLevel >= level.requiredProtocolLevel() && turnover >= level.requiredTurnover()) {
                unlocked = Math.max(unlocked, level.level());
            }
        }
        return unlocked;
    }

    /**
     * Works on a copy, so the caller's stack is not changed. Inventory.add shrinks the copy by
     * what it placed. Whatever is left goes into the repository, then anything still left is
     * dropped with no pickup delay and with this player set as its target.
     */
    public static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        ItemStack remainder = stack.copy();
        if (player.getInventory().add(remainder)) {
            return;
        }
        // Inventory full: try the player's repository, then drop whatever is left.
        ProtocolRepositorySavedData data = ProtocolRepositorySavedData.get(player.server);
        Container repository = data.getContainer(player.getUUID());
        // The slot limit comes from the player's protocol level, so repository slots above that
        // limit are never filled.
        insertIntoContainer(remainder, repository, ProtocolRepositorySavedData.unlockedSlotsForLevel(data.getProtocolLevel(player.getUUID())));
        if (!remainder.isEmpty()) {
            ItemEntity dropped = player.drop(remainder, false);
            if (dropped != null) {
                dropped.setNoPickUpDelay();
                dropped.setTarget(player.getUUID());
            }
        }
    }

    /**
     * Adds unit price times count for each non-empty slot with a positive price. For example,
     * three stacks of 64 at price 10 give 640 each, 1920 in total. Both the multiply and the add
     * saturate at Long.MAX_VALUE instead of wrapping.
     */
    public static long totalSellValue(ProtocolRepositoryMenu menu, HolderLookup.Provider registries) {
        long total = 0L;
        for (int slot = 0; slot < ProtocolRepositoryMenu.SELL_SIZE; slot++) {
            ItemStack stack = menu.sellContainer().getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }
            long unit = ProtocolSellPriceManager.priceFor(stack, registries);
            if (unit <= 0L) {
                continue;
            }
            total = addClamped(total, multiplyClamped(unit, stack.getCount()));
        }
        return total;
    }

    /**
     * Only stacks with a positive price are emptied; unsellable items stay in the sell slots.
     */
    public static void clearSellableSlots(ProtocolRepositoryMenu menu, HolderLookup.Provider registries) {
        for (int slot = 0; slot < ProtocolRepositoryMenu.SELL_SIZE; slot++) {
            ItemStack stack = menu.sellContainer().getItem(slot);
            if (!stack.isEmpty() && ProtocolSellPriceManager.priceFor(stack, registries) > 0L) {
                menu.sellContainer().setItem(slot, ItemStack.EMPTY);
            }
        }
    }

    /**
     * Shrinks stack in place so that only what did not fit remains. Slots at or past unlockedSlots
     * are never touched.
     */
    private static void insertIntoContainer(ItemStack stack, Container container, int unlockedSlots) {
        int slots = Math.min(container.getContainerSize(), unlockedSlots);
        // First top up matching stacks, then fill empty slots.
        for (int i = 0; i < slots && !stack.isEmpty(); i++) {
            ItemStack existing = container.getItem(i);
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                // The cap is the smaller of the container's limit and the item's own maximum stack
                // size.
                int maxStackSize = Math.min(container.getMaxStackSize(existing), existing.getMaxStackSize());
                int moved = Math.min(stack.getCount(), maxStackSize - existing.getCount());
                if (moved > 0) {
                    existing.grow(moved);
                    stack.shrink(moved);
                    container.setChanged();
                }
            }
        }
        for (int i = 0; i < slots && !stack.isEmpty(); i++) {
            ItemStack existing = container.getItem(i);
            if (existing.isEmpty()) {
                // Each empty slot takes at most one full stack of the item.
                ItemStack moved = stack.split(Math.min(stack.getCount(), stack.getMaxStackSize()));
                container.setItem(i, moved);
            }
        }
    }

    /**
     * Zero or negative inputs give 0. If unit is greater than Long.MAX_VALUE / count, the product
     * would overflow, so Long.MAX_VALUE is returned instead.
     */
    public static long multiplyClamped(long unit, int count) {
        if (unit <= 0L || count <= 0) {
            return 0L;
        }
        if (unit > Long.MAX_VALUE / count) {
            return Long.MAX_VALUE;
        }
        return unit * count;
    }

    /**
     * A non-positive amount leaves current unchanged, so a running total never goes down. A sum
     * past Long.MAX_VALUE is clamped to it.
     */
    public static long addClamped(long current, long amount) {
        if (amount <= 0L) {
            return current;
        }
        return current > Long.MAX_VALUE - amount ? Long.MAX_VALUE : current + amount;
    }
}
