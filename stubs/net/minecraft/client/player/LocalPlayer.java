// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** The client's player; closing its menu tells the server through the given action. */
public class LocalPlayer extends Player {
    private final Runnable closeOnServer;

    public LocalPlayer(ClientLevel level, String name, UUID uuid, BlockPos position, Runnable closeOnServer) {
        super(level, name, uuid, position);
        this.closeOnServer = closeOnServer;
    }

    @Override
    public void sendSystemMessage(Component message) {
        System.out.println("[client chat] " + message.getString());
    }

    @Override
    public void closeContainer() {
        closeOnServer.run();
        containerMenu = null;
    }
}
