/*
 * Handles a client request, which carries no data, for the merchant list and sell prices. The
 * handler queues its work onto the server thread, then sends the requesting player the current
 * merchant data followed by the sell price data.
 */
package net.torrezo.protocolcore.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.torrezo.protocolcore.shop.ProtocolMerchantManager;
import net.torrezo.protocolcore.shop.ProtocolSellPriceManager;

/**
 * The client asks for the merchants and sell prices to be synced.
 */
public record RequestProtocolMerchantsPayload() implements CustomPacketPayload {
    public static final Type<RequestProtocolMerchantsPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("torrezo_protocol_core", "request_protocol_merchants")
    );

    /**
     * The payload has no fields, so nothing is written to the buffer and each decode yields this
     * one shared instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestProtocolMerchantsPayload> STREAM_CODEC =
            StreamCodec.unit(new RequestProtocolMerchantsPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RequestProtocolMerchantsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only a server-side player gets the sync; if the context holds no ServerPlayer, the
            // request does nothing.
            if (context.player() instanceof ServerPlayer player) {
                ProtocolMerchantManager.syncTo(player);
                ProtocolSellPriceManager.syncTo(player);
            }
        });
    }
}
