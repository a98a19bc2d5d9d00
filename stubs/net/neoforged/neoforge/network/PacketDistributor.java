// Stand-in for the host (NeoForge 21.1), written from this mod's calls.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import standin.StandInGame;

/** Sends payloads through the stand-in's loopback connection. */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        StandInGame.current().sendToServer(payload);
        for (CustomPacketPayload more : payloads) {
            StandInGame.current().sendToServer(more);
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        StandInGame.current().sendToPlayer(player, payload);
        for (CustomPacketPayload more : payloads) {
            StandInGame.current().sendToPlayer(player, more);
        }
    }
}
