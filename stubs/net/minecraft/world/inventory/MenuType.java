// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.world.inventory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.neoforged.neoforge.network.IContainerFactory;

public final class MenuType<T extends AbstractContainerMenu> {
    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet requiredFeatures) {
        this.constructor = constructor;
    }

    /** The client's menu, made from the buffer the server sent when it opened the menu. */
    public T create(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buffer) {
        return constructor instanceof IContainerFactory<T> factory
                ? factory.create(containerId, playerInventory, buffer)
                : constructor.create(containerId, playerInventory);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory playerInventory);
    }
}
