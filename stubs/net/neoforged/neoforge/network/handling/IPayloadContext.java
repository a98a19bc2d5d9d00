// Stand-in for the host (NeoForge 21.1), written from this mod's calls.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The player on this side: the sender on the server, the local player on the client. */
    Player player();

    /** Runs the task on this side's main thread, in order, on the next tick. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
