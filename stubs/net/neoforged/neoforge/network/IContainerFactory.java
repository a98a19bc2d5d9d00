// Stand-in for the host (NeoForge 21.1), written from this mod's calls.
package net.neoforged.neoforge.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

@FunctionalInterface
public interface IContainerFactory<T extends AbstractContainerMenu> extends MenuType.MenuSupplier<T> {
    T create(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buffer);

    @Override
    default T create(int containerId, Inventory playerInventory) {
        return create(containerId, playerInventory, null);
    }
}
