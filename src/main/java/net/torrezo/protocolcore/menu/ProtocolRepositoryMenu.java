/*
 * Three-section menu: a scrolled 9-wide window onto a player's repository container, a 27-slot
 * sell grid, and the player inventory. On the server, createServer backs the repository container
 * and the balance and protocol-level slots with saved data keyed by the player's UUID, and the
 * edit flag with ShopEditState. The client constructor uses empty containers and standalone data
 * slots that menu sync fills in. The scroll row decides which container index each visible
 * repository slot reads, and the protocol level limits which indices can be taken or filled. Sell
 * slots work only after setSellSlotsActive(true), and items left in them are returned to the
 * player on close.
 */
package net.torrezo.protocolcore.menu;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.torrezo.protocolcore.data.ProtocolRepositorySavedData;
import net.torrezo.protocolcore.registry.ModMenus;
import net.torrezo.protocolcore.shop.ShopEditState;

public final class ProtocolRepositoryMenu extends AbstractContainerMenu {
    public static final int UI_HEIGHT = 256;
    public static final int PANEL_PADDING = 8;
    public static final int SECTION_GAP = 8;
    public static final int SECTION_WIDTH = 176;
    public static final int SECTION_Y = 16;
    public static final int SECTION_HEIGHT = 224;
    public static final int LEFT_SECTION_X = PANEL_PADDING;
    public static final int CENTER_SECTION_X = LEFT_SECTION_X + SECTION_WIDTH + SECTION_GAP;
    public static final int RIGHT_SECTION_X = CENTER_SECTION_X + SECTION_WIDTH + SECTION_GAP;
    public static final int SLOT_GRID_INSET = 7;
    /**
     * Works out to 8 + 176 + 8 + 176 + 8 + 176 + 8 = 560 pixels, with the centre section at x 192
     * and the right at x 376.
     */
    public static final int UI_WIDTH = RIGHT_SECTION_X + SECTION_WIDTH + PANEL_PADDING;
    public static final int REPOSITORY_COLUMNS = 9;
    public static final int REPOSITORY_VISIBLE_ROWS = 10;
    /**
     * Only 90 slots are shown, while the repository container holds 32 * 9 = 288 stacks.
     */
    public static final int REPOSITORY_VISIBLE_SIZE = REPOSITORY_COLUMNS * REPOSITORY_VISIBLE_ROWS;
    public static final int REPOSITORY_TOTAL_ROWS = 32;
    public static final int SELL_COLUMNS = 9;
    public static final int SELL_ROWS = 3;
    public static final int SELL_SIZE = SELL_COLUMNS * SELL_ROWS;
    public static final int REPOSITORY_SLOT_START = 0;
    /**
     * Menu slot ranges follow the order slots are added: repository 0 to 89, sell 90 to 116,
     * player inventory from 117.
     */
    public static final int REPOSITORY_SLOT_END = REPOSITORY_SLOT_START + REPOSITORY_VISIBLE_SIZE;
    public static final int SELL_SLOT_START = REPOSITORY_SLOT_END;
    public static final int SELL_SLOT_END = SELL_SLOT_START + SELL_SIZE;
    public static final int PLAYER_SLOT_START = SELL_SLOT_END;

    private static final int REPOSITORY_X = RIGHT_SECTION_X + SLOT_GRID_INSET;
    private static final int REPOSITORY_Y = 41;
    public static final int SELL_X = CENTER_SECTION_X + SLOT_GRID_INSET;
    public static final int SELL_Y = 88;
    private static final int PLAYER_INV_X = CENTER_SECTION_X + SLOT_GRID_INSET;
    private static final int PLAYER_INV_Y = 152;
    /**
     * Hotbar row sits at y 210.
     */
    private static final int HOTBAR_Y = UI_HEIGHT - 46;

    private final Container repository;
    private final Container sellContainer;
    private final DataSlot balance;
    private final DataSlot protocolLevel;
    private final DataSlot shopEditMode;
    private final DataSlot repositoryScrollRow;
    /**
     * Not a data slot, so the menu never syncs it and each side has to set it separately.
     */
    private boolean sellSlotsActive;

    public ProtocolRepositoryMenu(int containerId, Inventory playerInventory) {
        // Containers are built at full size so the size checks in the main constructor pass.
        this(containerId, playerInventory, new SimpleContainer(REPOSITORY_TOTAL_ROWS * REPOSITORY_COLUMNS), new SimpleContainer(SELL_SIZE), DataSlot.standalone(), DataSlot.standalone(), DataSlot.standalone(), DataSlot.standalone());
    }

    public ProtocolRepositoryMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buffer) {
        this(containerId, playerInventory);
    }

    public static ProtocolRepositoryMenu createServer(int containerId, Inventory playerInventory, ServerPlayer player) {
        ProtocolRepositorySavedData data = ProtocolRepositorySavedData.get(player.server);
        UUID playerId = player.getUUID();
        // Balance reads and writes go straight to saved data, so the synced value is always the
        // stored one.
        return new ProtocolRepositoryMenu(containerId, playerInventory, data.getContainer(playerId), new SimpleContainer(SELL_SIZE), new DataSlot() {
            @Override
            public int get() {
                return data.getBalance(playerId);
            }

            @Override
            public void set(int value) {
                data.setBalance(playerId, value);
            }
        }, new DataSlot() {
            @Override
            public int get() {
                return data.getProtocolLevel(playerId);
            }

            @Override
            public void set(int value) {
                data.setProtocolLevel(playerId, value);
            }
        }, new DataSlot() {
            @Override
            public int get() {
                // Edit mode is read from the server player and ignores writes.
                return ShopEditState.isEditing(player) ? 1 : 0;
            }

            @Override
            public void set(int value) {
            }
        }, DataSlot.standalone());
    }

    private ProtocolRepositoryMenu(
            int containerId,
            Inventory playerInventory,
            Container repository,
            Container sellContainer,
            DataSlot balance,
            DataSlot protocolLevel,
            DataSlot shopEditMode,
            DataSlot repositoryScrollRow
    ) {
        super(ModMenus.PROTOCOL_REPOSITORY.get(), containerId);
        // A repository smaller than 288 slots or a sell container smaller than 27 is rejected
        // here.
        checkContainerSize(repository, REPOSITORY_TOTAL_ROWS * REPOSITORY_COLUMNS);
        checkContainerSize(sellContainer, SELL_SIZE);
        this.repository = repository;
        this.sellContainer = sellContainer;
        this.balance = balance;
        // A data slot syncs as 16 bits, so the balance goes as its low and then its high half.
        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return balance.get() & 0xFFFF;
            }

            @Override
            public void set(int value) {
                // The incoming half may arrive sign-extended, so only its low 16 bits are kept;
                // for a balance of 70000 the low half is 4464 and the high half 1, and 65536 * 1 +
                // 4464 rebuilds it.
                balance.set(balance.get() & 0xFFFF0000 | value & 0xFFFF);
            }
        });
        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                // The unsigned shift keeps the top half in 0 to 65535; the left shift in set drops
                // any sign extension, so negative balances round-trip by bit pattern.
                return balance.get() >>> 16;
            }

            @Override
            public void set(int value) {
                balance.set(value << 16 | balance.get() & 0xFFFF);
            }
        });
        // The add order fixes sync indices (low half, high half, level, edit mode, scroll) and
        // must match on client and server.
        this.protocolLevel = addDataSlot(protocolLevel);
        this.shopEditMode = addDataSlot(shopEditMode);
        this.repositoryScrollRow = addDataSlot(repositoryScrollRow);

        // Paired with the stopOpen calls in removed.
        repository.startOpen(playerInventory.player);
        sellContainer.startOpen(playerInventory.player);

        addRepositorySlots(repository);
        addSellSlots(sellContainer);
        addPlayerInventorySlots(playerInventory);
    }

    public int getBalance() {
        return balance.get();
    }

    public int getProtocolLevel() {
        return protocolLevel.get();
    }

    public boolean isShopEditMode() {
        return shopEditMode.get() != 0;
    }

    public int getRepositoryScrollRow() {
        return repositoryScrollRow.get();
    }

    public void setRepositoryScrollRow(int scrollRow) {
        // Keeps the scroll row within 0 to 22 so the ten visible rows never pass row 31.
        repositoryScrollRow.set(Math.clamp(scrollRow, 0, maxRepositoryScrollRow()));
    }

    public int getUnlockedRepositoryRows() {
        return ProtocolRepositorySavedData.unlockedRowsForLevel(getProtocolLevel());
    }

    public int getUnlockedRepositorySlots() {
        return ProtocolRepositorySavedData.unlockedSlotsForLevel(getProtocolLevel());
    }

    public int maxRepositoryScrollRow() {
        return Math.max(0, REPOSITORY_TOTAL_ROWS - REPOSITORY_VISIBLE_ROWS);
    }

    public Container sellContainer() {
        return sellContainer;
    }

    public Container repositoryContainer() {
        return repository;
    }

    public void setSellSlotsActive(boolean sellSlotsActive) {
        this.sellSlotsActive = sellSlotsActive;
    }

    public static boolean isSellSlot(int menuSlot) {
        return menuSlot >= SELL_SLOT_START && menuSlot < SELL_SLOT_END;
    }

    public static boolean isRepositorySlot(int menuSlot) {
        return menuSlot >= REPOSITORY_SLOT_START && menuSlot < REPOSITORY_SLOT_END;
    }

    /**
     * Returns -1 for non-repository slots; at scroll row 5, menu slot 20 is row 2, column 2,
     * giving (5 + 2) * 9 + 2 = 65.
     */
    public int visibleRepositorySlotActualIndex(int menuSlot) {
        if (!isRepositorySlot(menuSlot)) {
            return -1;
        }
        int visibleIndex = menuSlot - REPOSITORY_SLOT_START;
        int row = visibleIndex / REPOSITORY_COLUMNS;
        int column = visibleIndex % REPOSITORY_COLUMNS;
        return (getRepositoryScrollRow() + row) * REPOSITORY_COLUMNS + column;
    }

    public boolean isVisibleRepositorySlotUnlocked(int menuSlot) {
        int actualSlot = visibleRepositorySlotActualIndex(menuSlot);
        // An index at or past the unlocked count for the current protocol level counts as locked.
        return actualSlot >= 0 && actualSlot < getUnlockedRepositorySlots();
    }

    private void addRepositorySlots(Container repository) {
        for (int row = 0; row < REPOSITORY_VISIBLE_ROWS; ++row) {
            for (int column = 0; column < REPOSITORY_COLUMNS; ++column) {
                int slot = column + row * REPOSITORY_COLUMNS;
                addSlot(new RepositorySlot(repository, slot, column, row));
            }
        }
    }

    private void addSellSlots(Container sellContainer) {
        for (int row = 0; row < SELL_ROWS; ++row) {
            for (int column = 0; column < SELL_COLUMNS; ++column) {
                int slot = column + row * SELL_COLUMNS;
                // Slots sit on an 18-pixel grid.
                addSlot(new Slot(sellContainer, slot, SELL_X + column * 18, SELL_Y + row * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        // All three checks read the shared flag, so one call to setSellSlotsActive
                        // shows or hides and unlocks or freezes the whole grid.
                        return sellSlotsActive;
                    }

                    @Override
                    public boolean mayPickup(Player player) {
                        return sellSlotsActive;
                    }

                    @Override
                    public boolean isActive() {
                        return sellSlotsActive;
                    }
                });
            }
        }
    }

    private void addPlayerInventorySlots(Inventory playerInventory) {
        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 9; ++column) {
                // Inventory indices 9 to 35 are the main rows; 0 to 8 are the hotbar, added after
                // them.
                addSlot(new Slot(playerInventory, column + row * 9 + 9, PLAYER_INV_X + column * 18, PLAYER_INV_Y + row * 18));
            }
        }

        for (int column = 0; column < 9; ++column) {
            addSlot(new Slot(playerInventory, column, PLAYER_INV_X + column * 18, HOTBAR_Y));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot.hasItem()) {
            ItemStack stack = slot.getItem();
            result = stack.copy();
            int inventoryEnd = this.slots.size();

            // Repository stacks go to the sell grid while it is active, otherwise into the player
            // inventory, filled from its last slot backwards.
            if (index < REPOSITORY_SLOT_END) {
                if (sellSlotsActive) {
                    if (!moveItemStackTo(stack, SELL_SLOT_START, SELL_SLOT_END, false)) {
                        return ItemStack.EMPTY;
                    }
                } else if (!moveItemStackTo(stack, PLAYER_SLOT_START, inventoryEnd, true)) {
                    return ItemStack.EMPTY;
                }
            } else if (index < SELL_SLOT_END) {
                // moveItemStackTo returns true if anything moved, so the repository is tried only
                // when the player inventory took nothing; a partial move leaves the rest in the
                // sell slot.
                if (!moveItemStackTo(stack, PLAYER_SLOT_START, inventoryEnd, true) && !moveItemStackToUnlockedRepository(stack)) {
                    return ItemStack.EMPTY;
                }
            } else if (sellSlotsActive) {
                if (!moveItemStackTo(stack, SELL_SLOT_START, SELL_SLOT_END, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (!moveItemStackToUnlockedRepository(stack)) {
                return ItemStack.EMPTY;
            }

            // The moves shrink the slot's own stack in place, so an emptied stack is cleared from
            // the slot.
            if (stack.isEmpty()) {
                slot.setByPlayer(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
        }

        return result;
    }

    /**
     * Writes to the container directly rather than through slots, so the lock is enforced by the
     * unlocked-slot limit and indices are container indices unaffected by scrolling. A first pass
     * tops up matching stacks and a second fills empty slots; it returns whether anything moved.
     */
    private boolean moveItemStackToUnlockedRepository(ItemStack stack) {
        boolean moved = false;
        int slotLimit = getUnlockedRepositorySlots();
        for (int slot = 0; slot < slotLimit && !stack.isEmpty(); ++slot) {
            ItemStack existing = repository.getItem(slot);
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                // The room in a slot is capped by both the container's and the item's stack limit.
                int stackLimit = Math.min(repository.getMaxStackSize(existing), existing.getMaxStackSize());
                int move = Math.min(stack.getCount(), stackLimit - existing.getCount());
                if (move > 0) {
                    existing.grow(move);
                    stack.shrink(move);
                    repository.setChanged();
                    moved = true;
                }
            }
        }
        for (int slot = 0; slot < slotLimit && !stack.isEmpty(); ++slot) {
            if (repository.getItem(slot).isEmpty()) {
                int stackLimit = Math.min(repository.getMaxStackSize(stack), stack.getMaxStackSize());
                // split takes the moved amount out of the source stack.
                ItemStack movedStack = stack.split(Math.min(stack.getCount(), stackLimit));
                repository.setItem(slot, movedStack);
                moved = true;
            }
        }
        return moved;
    }

    /**
     * The slot index given to super is only the visible grid position; every access recomputes the
     * container index, so a scroll change re-targets the slot without rebuilding the menu.
     */
    private final class RepositorySlot extends Slot {
        private final int visibleColumn;
        private final int visibleRow;

        private RepositorySlot(Container container, int slot, int visibleColumn, int visibleRow) {
            super(container, slot, REPOSITORY_X + visibleColumn * 18, REPOSITORY_Y + visibleRow * 18);
            this.visibleColumn = visibleColumn;
            this.visibleRow = visibleRow;
        }

        // Maps the visible grid position to the container index under the current scroll row.
        private int actualSlot() {
            return (getRepositoryScrollRow() + visibleRow) * REPOSITORY_COLUMNS + visibleColumn;
        }

        /**
         * Locked slots still show their stack, because getItem and hasItem ignore the lock, but
         * nothing can be placed in or taken from them.
         */
        private boolean unlocked() {
            return actualSlot() < getUnlockedRepositorySlots();
        }

        @Override
        public boolean hasItem() {
            return !getItem().isEmpty();
        }

        @Override
        public ItemStack getItem() {
            return container.getItem(actualSlot());
        }

        @Override
        public void set(ItemStack stack) {
            container.setItem(actualSlot(), stack);
            setChanged();
        }

        /**
         * Placement by a player takes the same path as any other set.
         */
        @Override
        public void setByPlayer(ItemStack stack) {
            set(stack);
        }

        @Override
        public ItemStack remove(int amount) {
            return container.removeItem(actualSlot(), amount);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return unlocked();
        }

        @Override
        public boolean mayPickup(Player player) {
            return unlocked();
        }

        @Override
        public boolean isActive() {
            // Unlike sell slots, repository slots are always shown.
            return true;
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // Whether the menu stays open is left to the repository container.
        return repository.stillValid(player);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Items left in the sell grid are handed back to the player's inventory or dropped, since
        // the sell container is not kept after the menu closes.
        clearContainer(player, sellContainer);
        repository.stopOpen(player);
        sellContainer.stopOpen(player);
    }
}
