// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

/** Where a server menu sends what changed: to the client's copy of the menu. */
public interface ContainerSynchronizer {
    void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack);

    void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack);

    void sendDataChange(AbstractContainerMenu menu, int id, int value);
}
