// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private final List<Integer> remoteData = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;
    private ItemStack remoteCarried = ItemStack.EMPTY;
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected static void checkContainerSize(Container container, int minSize) {
        if (container.getContainerSize() < minSize) {
            throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + minSize);
        }
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot dataSlot) {
        dataSlots.add(dataSlot);
        remoteData.add(0);
        return dataSlot;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
    }

    /** Sends what changed since the last call: data slot values, slot contents by index, the carried stack. */
    public void broadcastChanges() {
        if (synchronizer == null) {
            return;
        }
        for (int id = 0; id < dataSlots.size(); id++) {
            int value = dataSlots.get(id).get();
            if (remoteData.get(id) != value) {
                remoteData.set(id, value);
                synchronizer.sendDataChange(this, id, value);
            }
        }
        for (int index = 0; index < slots.size(); index++) {
            ItemStack stack = slots.get(index).getItem();
            if (!ItemStack.matches(remoteSlots.get(index), stack)) {
                remoteSlots.set(index, stack.copy());
                synchronizer.sendSlotChange(this, index, stack.copy());
            }
        }
        if (!ItemStack.matches(remoteCarried, carried)) {
            remoteCarried = carried.copy();
            synchronizer.sendCarriedChange(this, carried.copy());
        }
    }

    /** The client's side of a sync: a slot's contents by index. */
    public void setItem(int slot, int stateId, ItemStack stack) {
        // The stateId argument is ignored here, unlike Minecraft, whose menu stores it as its
        // state id.
        slots.get(slot).set(stack);
    }

    public void setData(int id, int value) {
        dataSlots.get(id).set(value);
    }

    /** A click on a slot (or outside the window at -999): PICKUP with either button, or QUICK_MOVE. */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            if (!carried.isEmpty() && (clickType == ClickType.PICKUP || clickType == ClickType.QUICK_MOVE)) {
                player.drop(button == 0 ? carried : carried.split(1), true);
                if (button == 0) {
                    carried = ItemStack.EMPTY;
                }
            }
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotId);
        // Only PICKUP and QUICK_MOVE do anything here; Minecraft also handles SWAP, CLONE, THROW,
        // QUICK_CRAFT and PICKUP_ALL.
        if (clickType == ClickType.QUICK_MOVE) {
            if (!slot.mayPickup(player)) {
                return;
            }
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                moved = quickMoveStack(player, slotId);
            }
        } else if (clickType == ClickType.PICKUP) {
            pickup(slot, button, player);
        }
    }

    private void pickup(Slot slot, int button, Player player) {
        // Minecraft first lets the carried or slotted item take over the click, as a bundle does;
        // that step is absent here.
        ItemStack here = slot.getItem();
        if (here.isEmpty()) {
            if (!carried.isEmpty()) {
                carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                carried = slot.safeTake(button == 0 ? here.getCount() : (here.getCount() + 1) / 2, player);
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(here, carried)) {
                    carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    slot.setByPlayer(carried);
                    carried = here;
                }
            }
        }
        if (carried.isEmpty()) {
            carried = ItemStack.EMPTY;
        }
        slot.setChanged();
    }

    /** Moves the stack into the slots start (inclusive) to end (exclusive): onto matching stacks first, then into empty slots. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int step = 0; step < end - start && !stack.isEmpty(); step++) {
                Slot slot = slots.get(reverse ? end - 1 - step : start + step);
                ItemStack here = slot.getItem();
                if (!slot.mayPlace(stack)) {
                    continue;
                }
                int limit = slot.getMaxStackSize(stack);
                if (pass == 0 && !here.isEmpty() && stack.isStackable() && ItemStack.isSameItemSameComponents(here, stack) && here.getCount() < limit) {
                    int count = Math.min(stack.getCount(), limit - here.getCount());
                    stack.shrink(count);
                    here.grow(count);
                    slot.setChanged();
                    moved = true;
                } else if (pass == 1 && here.isEmpty()) {
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), limit)));
                    slot.setChanged();
                    moved = true;
                }
            }
        }
        return moved;
    }

    /** Gives the container's contents back to the player (on the server); what does not fit drops. */
    protected void clearContainer(Player player, Container container) {
        if (!(player instanceof ServerPlayer)) {
            return;
        }
        // Contents always go back to the inventory here, while Minecraft drops them when the
        // player is dead or has disconnected.
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.removeItemNoUpdate(slot);
            if (!stack.isEmpty()) {
                player.getInventory().placeItemBackInInventory(stack);
            }
        }
    }

    /** The menu closes: the carried stack goes back to the player. */
    public void removed(Player player) {
        // The carried stack is never dropped here, while Minecraft drops it for a dead or
        // disconnected player.
        if (player instanceof ServerPlayer && !carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }
}
