/*
 * Persists per-player repository data server-wide through the overworld's saved-data storage. Each
 * player's record holds a 288-slot item grid, a non-negative balance, a protocol level from 1 to
 * 30, and turnover and trade level per merchant id. Records are created lazily by any getter or
 * setter. Setters mark the data dirty so the server writes it back. load and save round-trip
 * everything through NBT keyed by the UUID string, and save leaves out players whose record is
 * entirely at defaults. The protocol level decides how many rows of the grid count as unlocked.
 */
package net.torrezo.protocolcore.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

public final class ProtocolRepositorySavedData extends SavedData {
    private static final String DATA_NAME = "torrezo_protocol_core_protocol_repositories";
    private static final String PLAYERS_TAG = "Players";
    private static final String BALANCE_TAG = "Balance";
    private static final String PROTOCOL_LEVEL_TAG = "ProtocolLevel";
    private static final String REPOSITORY_ITEMS_TAG = "RepositoryItems";
    private static final String SLOT_TAG = "Slot";
    private static final String STACK_TAG = "Stack";
    private static final String MERCHANT_PROGRESS_TAG = "MerchantProgress";
    private static final String TURNOVER_TAG = "Turnover";
    private static final String TRADE_LEVEL_TAG = "TradeLevel";
    public static final int MAX_PROTOCOL_LEVEL = 30;
    public static final int REPOSITORY_COLUMNS = 9;
    public static final int BASE_UNLOCKED_ROWS = 3;
    public static final int MAX_REPOSITORY_ROWS = 32;
    /**
     * Every player gets all 9 × 32 = 288 slots up front; the unlocked row count limits how many
     * are meant to be used.
     */
    public static final int REPOSITORY_SIZE = REPOSITORY_COLUMNS * MAX_REPOSITORY_ROWS;

    private final Map<UUID, PlayerRepository> repositories = new HashMap<>();

    /**
     * computeIfAbsent loads the stored file, or builds an empty instance, on the first call; later
     * calls return the same instance.
     */
    public static ProtocolRepositorySavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(ProtocolRepositorySavedData::new, ProtocolRepositorySavedData::load),
                DATA_NAME);
    }

    /**
     * Missing tags read as zero or empty, so a missing level clamps to 1. Values are sanitised:
     * the level is clamped to 1..30, turnover is floored at 0, and trade level is floored at 1.
     * The balance is read as stored.
     */
    private static ProtocolRepositorySavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        ProtocolRepositorySavedData data = new ProtocolRepositorySavedData();
        CompoundTag players = tag.getCompound(PLAYERS_TAG);
        for (String key : players.getAllKeys()) {
            // An IllegalArgumentException skips the whole player, so one bad key does not abort
            // loading the others.
            try {
                UUID playerId = UUID.fromString(key);
                CompoundTag playerTag = players.getCompound(key);
                PlayerRepository repository = new PlayerRepository();
                loadRepositoryItems(playerTag, repository.items, registries);
                repository.balance = playerTag.getInt(BALANCE_TAG);
                repository.protocolLevel = clampProtocolLevel(playerTag.getInt(PROTOCOL_LEVEL_TAG));
                CompoundTag merchantProgress = playerTag.getCompound(MERCHANT_PROGRESS_TAG);
                for (String merchantId : merchantProgress.getAllKeys()) {
                    CompoundTag merchantTag = merchantProgress.getCompound(merchantId);
                    repository.merchantProgress.put(
                            merchantId,
                            new MerchantProgress(
                                    Math.max(0L, merchantTag.getLong(TURNOVER_TAG)),
                                    Math.max(1, merchantTag.getInt(TRADE_LEVEL_TAG))));
                }
                data.repositories.put(playerId, repository);
            } catch (IllegalArgumentException ignored) {
                // Skip entries whose key is not a valid UUID.
            }
        }

        return data;
    }

    public ProtocolRepositoryContainer getContainer(UUID playerId) {
        PlayerRepository repository = getRepository(playerId);
        // The container works directly on the player's stored list and gets setDirty as its
        // callback, so changes made through it reach disk.
        return new ProtocolRepositoryContainer(repository.items, this::setDirty);
    }

    public int getBalance(UUID playerId) {
        return getRepository(playerId).balance;
    }

    public void setBalance(UUID playerId, int balance) {
        // Negative balances are stored as 0.
        getRepository(playerId).balance = Math.max(0, balance);
        this.setDirty();
    }

    public int getProtocolLevel(UUID playerId) {
        return getRepository(playerId).protocolLevel;
    }

    public void setProtocolLevel(UUID playerId, int protocolLevel) {
        getRepository(playerId).protocolLevel = clampProtocolLevel(protocolLevel);
        this.setDirty();
    }

    public int getUnlockedRepositoryRows(UUID playerId) {
        return unlockedRowsForLevel(getProtocolLevel(playerId));
    }

    /**
     * Gives 3 rows at level 1 and one more per level, e.g. level 10 gives 3 + 10 − 1 = 12 rows
     * (108 slots). Level 30 gives exactly 32, the maximum, because the level is clamped first.
     */
    public static int unlockedRowsForLevel(int protocolLevel) {
        return Math.min(MAX_REPOSITORY_ROWS, BASE_UNLOCKED_ROWS + clampProtocolLevel(protocolLevel) - 1);
    }

    public static int unlockedSlotsForLevel(int protocolLevel) {
        return unlockedRowsForLevel(protocolLevel) * REPOSITORY_COLUMNS;
    }

    public long getMerchantTurnover(UUID playerId, String merchantId) {
        return getMerchantProgress(playerId, merchantId).turnover();
    }

    public int getMerchantTradeLevel(UUID playerId, String merchantId) {
        return getMerchantProgress(playerId, merchantId).tradeLevel();
    }

    /**
     * Blank or null merchant ids are ignored. Turnover is floored at 0 and trade level at 1,
     * matching what load accepts.
     */
    public void setMerchantProgress(UUID playerId, String merchantId, long turnover, int tradeLevel) {
        if (merchantId == null || merchantId.isBlank()) {
            return;
        }

        getRepository(playerId).merchantProgress.put(
                merchantId,
                new MerchantProgress(Math.max(0L, turnover), Math.max(1, tradeLevel)));
        this.setDirty();
    }

    /**
     * Ignores non-positive amounts and keeps the current trade level.
     */
    public void addMerchantTurnover(UUID playerId, String merchantId, long amount) {
        if (merchantId == null || merchantId.isBlank() || amount <= 0L) {
            return;
        }

        MerchantProgress progress = getMerchantProgress(playerId, merchantId);
        // Saturates instead of overflowing, e.g. a turnover of Long.MAX_VALUE − 5 plus 10 stays at
        // Long.MAX_VALUE.
        long turnover = progress.turnover() > Long.MAX_VALUE - amount
                ? Long.MAX_VALUE
                : progress.turnover() + amount;
        getRepository(playerId).merchantProgress.put(
                merchantId,
                new MerchantProgress(turnover, progress.tradeLevel()));
        this.setDirty();
    }

    private PlayerRepository getRepository(UUID playerId) {
        // Getters also create an empty record here without marking the data dirty; save still
        // skips such records while they hold only defaults.
        return repositories.computeIfAbsent(playerId, ignored -> new PlayerRepository());
    }

    private MerchantProgress getMerchantProgress(UUID playerId, String merchantId) {
        if (merchantId == null || merchantId.isBlank()) {
            return MerchantProgress.DEFAULT;
        }

        // Unknown merchants read as DEFAULT (turnover 0, trade level 1) without adding a map
        // entry.
        return getRepository(playerId).merchantProgress.getOrDefault(merchantId, MerchantProgress.DEFAULT);
    }

    /**
     * Writes one compound per player under the Players tag, and each player's items, balance,
     * level and merchant progress go into that compound.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag players = new CompoundTag();
        for (Map.Entry<UUID, PlayerRepository> entry : repositories.entrySet()) {
            PlayerRepository repository = entry.getValue();
            CompoundTag playerTag = new CompoundTag();
            saveRepositoryItems(playerTag, repository.items, registries);
            playerTag.putInt(BALANCE_TAG, repository.balance);
            playerTag.putInt(PROTOCOL_LEVEL_TAG, repository.protocolLevel);
            if (!repository.merchantProgress.isEmpty()) {
                CompoundTag merchantProgress = new CompoundTag();
                for (Map.Entry<String, MerchantProgress> progressEntry : repository.merchantProgress.entrySet()) {
                    MerchantProgress progress = progressEntry.getValue();
                    // Entries at default values are dropped; on load they read back as DEFAULT
                    // anyway, so nothing is lost.
                    if (progress.turnover() <= 0L && progress.tradeLevel() <= 1) {
                        continue;
                    }

                    CompoundTag merchantTag = new CompoundTag();
                    merchantTag.putLong(TURNOVER_TAG, progress.turnover());
                    merchantTag.putInt(TRADE_LEVEL_TAG, progress.tradeLevel());
                    merchantProgress.put(progressEntry.getKey(), merchantTag);
                }
                playerTag.put(MERCHANT_PROGRESS_TAG, merchantProgress);
            }
            // A player is written only if they hold items, a positive balance, a level above 1, or
            // any merchant map entries. The last check uses the map, so a player whose entries are
            // all defaults is still written.
            if (!repository.isEmpty()
                    || repository.balance > 0
                    || repository.protocolLevel > 1
                    || !repository.merchantProgress.isEmpty()) {
                players.put(entry.getKey().toString(), playerTag);
            }
        }

        tag.put(PLAYERS_TAG, players);
        return tag;
    }

    private static final class PlayerRepository {
        /**
         * The list has a fixed size and is filled with EMPTY, so slot indexes from saved data map
         * directly onto it.
         */
        private final NonNullList<ItemStack> items = NonNullList.withSize(REPOSITORY_SIZE, ItemStack.EMPTY);
        private final Map<String, MerchantProgress> merchantProgress = new HashMap<>();
        private int balance;
        private int protocolLevel = 1;

        private boolean isEmpty() {
            for (ItemStack stack : items) {
                if (!stack.isEmpty()) {
                    return false;
                }
            }
            return true;
        }
    }

    private record MerchantProgress(long turnover, int tradeLevel) {
        /**
         * Shared default for absent or blank-id progress; it equals what the setters' floors
         * produce for zero input.
         */
        private static final MerchantProgress DEFAULT = new MerchantProgress(0L, 1);
    }

    /**
     * Keeps every stored and computed level within 1..30.
     */
    private static int clampProtocolLevel(int protocolLevel) {
        return Math.clamp(protocolLevel, 1, MAX_PROTOCOL_LEVEL);
    }

    private static void loadRepositoryItems(
            CompoundTag playerTag,
            NonNullList<ItemStack> items,
            HolderLookup.Provider registries) {
        // Entries whose slot is outside 0..287 are skipped. Stacks that decode empty leave their
        // slot as EMPTY.
        ListTag list = playerTag.getList(REPOSITORY_ITEMS_TAG, Tag.TAG_COMPOUND);
        for (int index = 0; index < list.size(); index++) {
            CompoundTag entry = list.getCompound(index);
            int slot = entry.getInt(SLOT_TAG);
            if (slot < 0 || slot >= items.size()) {
                continue;
            }

            ItemStack stack = ItemStack.parseOptional(registries, entry.getCompound(STACK_TAG));
            if (!stack.isEmpty()) {
                items.set(slot, stack);
            }
        }
    }

    private static void saveRepositoryItems(
            CompoundTag playerTag,
            NonNullList<ItemStack> items,
            HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        // Only non-empty slots are written, each with its slot index, so the grid can be rebuilt
        // sparsely on load.
        for (int slot = 0; slot < items.size(); slot++) {
            ItemStack stack = items.get(slot);
            if (stack.isEmpty()) {
                continue;
            }

            CompoundTag entry = new CompoundTag();
            entry.putInt(SLOT_TAG, slot);
            entry.put(STACK_TAG, stack.save(registries));
            list.add(entry);
        }

        // The list is omitted when it is empty; load then reads a missing tag as an empty list.
        if (!list.isEmpty()) {
            playerTag.put(REPOSITORY_ITEMS_TAG, list);
        }
    }
}
