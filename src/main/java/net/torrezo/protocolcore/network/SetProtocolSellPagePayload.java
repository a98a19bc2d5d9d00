/*
 * Tells the server which page of the repository menu the client is showing, with true meaning the
 * sell page. The boolean is written as one byte and read back. On the server thread, the handler
 * turns the menu's sell slots on or off to match.
 */
package net.torrezo.protocolcore.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.torrezo.protocolcore.menu.ProtocolRepositoryMenu;

public record SetProtocolSellPagePayload(boolean sellPage) implements CustomPacketPayload {
    public static final Type<SetProtocolSellPagePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("torrezo_protocol_core", "set_protocol_sell_page")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, SetProtocolSellPagePayload> STREAM_CODEC =
            StreamCodec.of(SetProtocolSellPagePayload::encode, SetProtocolSellPagePayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buffer, SetProtocolSellPagePayload payload) {
        buffer.writeBoolean(payload.sellPage);
    }

    private static SetProtocolSellPagePayload decode(RegistryFriendlyByteBuf buffer) {
        return new SetProtocolSellPagePayload(buffer.readBoolean());
    }

    public static void handle(SetProtocolSellPagePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Nothing changes unless the sender is a server player whose open menu is a
            // ProtocolRepositoryMenu.
            if (context.player() instanceof ServerPlayer player
                    && player.containerMenu instanceof ProtocolRepositoryMenu menu) {
                // Keeps the server menu's sell slots in step with the page the client last
                // reported.
                menu.setSellSlotsActive(payload.sellPage());
            }
        });
    }
}
