/*
 * Carries a merchant id and a trade level from a client that wants that whole level removed from
 * the merchant, and performs the removal for authorised editors. The codec writes the id as a
 * string capped at 128 characters, followed by the level as a VarInt. On the server thread the
 * handler checks gamemaster permission and the shop-edit state, has the datapack writer remove the
 * level, and syncs the merchant entry it returns before confirming with the level number.
 */
package net.torrezo.protocolcore.network;

import java.io.IOException;

import net.minecraft.commands.Commands;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.torrezo.protocolcore.shop.ProtocolMerchantDatapackWriter;
import net.torrezo.protocolcore.shop.ProtocolMerchantEntry;
import net.torrezo.protocolcore.shop.ProtocolMerchantManager;
import net.torrezo.protocolcore.shop.ShopEditState;

public record DeleteProtocolTradeLevelPayload(String merchantId, int level) implements CustomPacketPayload {
    public static final Type<DeleteProtocolTradeLevelPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("torrezo_protocol_core", "delete_protocol_trade_level"));
    private static final int MAX_TEXT_LENGTH = 128;

    public static final StreamCodec<RegistryFriendlyByteBuf, DeleteProtocolTradeLevelPayload> STREAM_CODEC =
            StreamCodec.of(DeleteProtocolTradeLevelPayload::encode, DeleteProtocolTradeLevelPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Merchant id then level; decode must read them back in the same order.
     */
    private static void encode(RegistryFriendlyByteBuf buffer, DeleteProtocolTradeLevelPayload payload) {
        buffer.writeUtf(payload.merchantId, MAX_TEXT_LENGTH);
        buffer.writeVarInt(payload.level);
    }

    private static DeleteProtocolTradeLevelPayload decode(RegistryFriendlyByteBuf buffer) {
        return new DeleteProtocolTradeLevelPayload(
                buffer.readUtf(MAX_TEXT_LENGTH),
                buffer.readVarInt()
        );
    }

    public static void handle(DeleteProtocolTradeLevelPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Sender must be a server player with gamemaster permission and shop editing switched
            // on.
            if (!(context.player() instanceof ServerPlayer player)
                    || !player.createCommandSourceStack().hasPermission(Commands.LEVEL_GAMEMASTERS)
                    || !ShopEditState.isEditing(player)) {
                if (context.player() instanceof ServerPlayer p) {
                    p.sendSystemMessage(Component.translatable("message.torrezo_protocol_core.shopedit.no_permission"));
                }
                return;
            }

            try {
                // The level is passed through without being checked here; whether it exists is
                // left to the writer, which returns the updated merchant entry.
                ProtocolMerchantEntry merchant = ProtocolMerchantDatapackWriter.deleteTradeLevel(
                        player.server,
                        payload.merchantId,
                        payload.level
                );
                // The sync receives the entry returned above, so it reflects the merchant after
                // the level was removed.
                ProtocolMerchantManager.syncAfterSave(player.server, merchant);
                // The confirmation echoes the level number from the request, not anything read
                // back from the saved merchant.
                player.sendSystemMessage(Component.translatable(
                        "message.torrezo_protocol_core.shopedit.trade_level_deleted",
                        payload.level
                ));
            } catch (IOException | IllegalArgumentException exception) {
                // Write errors and rejected arguments reach the editor as a chat message with the
                // exception text, and nothing is synced.
                player.sendSystemMessage(Component.translatable(
                        "message.torrezo_protocol_core.shopedit.trade_level_delete_failed",
                        exception.getMessage()
                ));
            }
        });
    }
}
