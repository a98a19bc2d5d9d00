/*
 * Presents one player's repository item list as a vanilla Container, so menus and slots can read
 * and write it in place. Each call that changes the list ends in setChanged, which runs the
 * callback given at construction.
 */
package net.torrezo.protocolcore.data;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * A Container over one player's live repository item list. Every change runs the callback, which
 * marks the saved data dirty.
 */
public final class ProtocolRepositoryContainer implements Container {
    /**
     * This is the caller's own list, not a copy, so writes through the container change it
     * directly.
     */
    private final NonNullList<ItemStack> items;
    private final Runnable onChanged;

    public ProtocolRepositoryContainer(NonNullList<ItemStack> items, Runnable onChanged) {
        this.items = items;
        this.onChanged = onChanged;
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
        // Returns without running the callback, so an empty slot or an amount of zero or less
        // counts as no change.
        if (stack.isEmpty() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        // split takes up to amount from the stack that is still in the slot. With 10 items and an
        // amount of 4, it returns 4 and leaves 6 in the slot.
        ItemStack removed = stack.split(amount);
        setChanged();
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // set returns the stack the slot held before.
        ItemStack stack = items.set(slot, ItemStack.EMPTY);
        setChanged();
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    @Override
    public void setChanged() {
        onChanged.run();
    }

    @Override
    public boolean stillValid(Player player) {
        // Always true, whatever the player or their distance, so this check never closes the menu.
        return true;
    }

    @Override
    public void clearContent() {
        items.clear();
        setChanged();
    }
}
