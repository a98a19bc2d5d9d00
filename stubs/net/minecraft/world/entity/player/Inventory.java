// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/** 36 main slots (0 to 8 the hotbar), 4 armour slots, 1 off-hand slot. */
public class Inventory extends SimpleContainer {
    public static final int MAIN_SIZE = 36;
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        super(41);
        this.player = player;
    }

    public ItemStack getSelected() {
        return getItem(selected);
    }

    /** Fills matching stacks, then empty slots; the stack keeps what did not fit. True when all of it fitted. */
    public boolean add(ItemStack stack) {
        for (int slot = 0; slot < MAIN_SIZE && !stack.isEmpty(); slot++) {
            ItemStack existing = getItem(slot);
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                int moved = Math.min(stack.getCount(), getMaxStackSize(existing) - existing.getCount());
                if (moved > 0) {
                    existing.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int slot = 0; slot < MAIN_SIZE && !stack.isEmpty(); slot++) {
            if (getItem(slot).isEmpty()) {
                setItem(slot, stack.split(getMaxStackSize(stack)));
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
}
