// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;

/** Sends the client's clicks on menu slots to the server. */
public interface MultiPlayerGameMode {
    void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType clickType, Player player);
}
