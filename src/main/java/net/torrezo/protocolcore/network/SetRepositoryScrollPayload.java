/*
 * Carries one scroll row from the client to the server so the server-side repository menu can
 * follow the client's view. The codec writes the row as a single VarInt and reads it back the same
 * way. The handler hands the row to the menu on the game thread, and only when the sender is a
 * server player whose open container is a repository menu.
 */
package net.torrezo.protocolcore.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.torrezo.protocolcore.menu.ProtocolRepositoryMenu;

/**
 * The client tells the server the repository menu's current scroll row.
 */
public record SetRepositoryScrollPayload(int scrollRow) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SetRepositoryScrollPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("torrezo_protocol_core", "set_repository_scroll")
    );

    /**
     * Encoding and decoding go through the two private methods below, so those two must keep one
     * field, the row, in the same VarInt form.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetRepositoryScrollPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> encode(buffer, payload),
            buffer -> decode(buffer)
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buffer, SetRepositoryScrollPayload payload) {
        buffer.writeVarInt(payload.scrollRow());
    }

    private static SetRepositoryScrollPayload decode(RegistryFriendlyByteBuf buffer) {
        return new SetRepositoryScrollPayload(buffer.readVarInt());
    }

    public static void handle(SetRepositoryScrollPayload payload, IPayloadContext context) {
        // Deferred with enqueueWork so that the player's open menu is read and changed on the main
        // game thread rather than where the packet arrived.
        context.enqueueWork(() -> {
            // The packet is dropped silently if the player has closed the repository menu or
            // switched to another one before it is handled.
            if (!(context.player() instanceof ServerPlayer player) || !(player.containerMenu instanceof ProtocolRepositoryMenu menu)) {
                return;
            }
            menu.setRepositoryScrollRow(payload.scrollRow());
        });
    }
}
