// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** 36 main slots (0 to 8 the hotbar), 4 armour slots, 1 off-hand slot. */
public class Inventory implements Container {
    public static final int MAIN_SIZE = 36;
    public final Player player;
    public int selected;
    private final NonNullList<ItemStack> items = NonNullList.withSize(41, ItemStack.EMPTY);

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    /** Fills matching stacks, then empty slots; the stack keeps what did not fit. True when all of it fitted. */
    public boolean add(ItemStack stack) {
        for (int slot = 0; slot < MAIN_SIZE && !stack.isEmpty(); slot++) {
            ItemStack existing = items.get(slot);
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                int moved = Math.min(stack.getCount(), Math.min(getMaxStackSize(existing), existing.getMaxStackSize()) - existing.getCount());
                if (moved > 0) {
                    existing.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int slot = 0; slot < MAIN_SIZE && !stack.isEmpty(); slot++) {
            if (items.get(slot).isEmpty()) {
                items.set(slot, stack.split(Math.min(getMaxStackSize(stack), stack.getMaxStackSize())));
            }
        }
        return stack.isEmpty();
    }

    /** Adds the stack and drops what does not fit at the player's feet. */
    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack)) {
            player.drop(stack, false);
        }
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = items.get(slot);
        return stack.isEmpty() || amount <= 0 ? ItemStack.EMPTY : stack.split(amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = items.get(slot);
        items.set(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clearContent() {
        items.clear();
    }
}
