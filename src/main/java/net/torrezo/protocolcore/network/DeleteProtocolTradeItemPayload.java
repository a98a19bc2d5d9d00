/*
 * Carries a merchant id, trade level and item index from a client that wants one trade item
 * removed, and performs the removal for authorised editors. The codec writes the id as a
 * length-capped string and the two numbers as VarInts, in that order. On the server thread the
 * handler checks gamemaster permission and the shop-edit state, asks the datapack writer to remove
 * the item, and passes the merchant entry it returns to the merchant manager's post-save sync.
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

public record DeleteProtocolTradeItemPayload(String merchantId, int level, int itemIndex) implements CustomPacketPayload {
    public static final Type<DeleteProtocolTradeItemPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("torrezo_protocol_core", "delete_protocol_trade_item"));
    /**
     * The merchant id is limited to 128 characters when written and when read.
     */
    private static final int MAX_TEXT_LENGTH = 128;

    public static final StreamCodec<RegistryFriendlyByteBuf, DeleteProtocolTradeItemPayload> STREAM_CODEC =
            StreamCodec.of(DeleteProtocolTradeItemPayload::encode, DeleteProtocolTradeItemPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Merchant id, level, then item index; decode reads the three fields back in exactly this
     * order.
     */
    private static void encode(RegistryFriendlyByteBuf buffer, DeleteProtocolTradeItemPayload payload) {
        buffer.writeUtf(payload.merchantId, MAX_TEXT_LENGTH);
        buffer.writeVarInt(payload.level);
        buffer.writeVarInt(payload.itemIndex);
    }

    private static DeleteProtocolTradeItemPayload decode(RegistryFriendlyByteBuf buffer) {
        return new DeleteProtocolTradeItemPayload(
                buffer.readUtf(MAX_TEXT_LENGTH),
                buffer.readVarInt(),
                buffer.readVarInt()
        );
    }

    public static void handle(DeleteProtocolTradeItemPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)
                    || !player.createCommandSourceStack().hasPermission(Commands.LEVEL_GAMEMASTERS)
                    || !ShopEditState.isEditing(player)) {
                if (context.player() instanceof ServerPlayer p) {
                    p.sendSystemMessage(Component.translatable("message.torrezo_protocol_core.shopedit.no_permission"));
                }
                return;
            }

            try {
                // The level and item index are passed through without being checked here; any
                // rejection of them comes from the writer.
                ProtocolMerchantEntry merchant = ProtocolMerchantDatapackWriter.deleteTradeItem(
                        player.server,
                        payload.merchantId,
                        payload.level,
                        payload.itemIndex
                );
                // The entry returned by the writer is what gets synced, and this line is reached
                // only when the writer did not throw.
                ProtocolMerchantManager.syncAfterSave(player.server, merchant);
                player.sendSystemMessage(Component.translatable("message.torrezo_protocol_core.shopedit.trade_item_deleted"));
            } catch (IOException | IllegalArgumentException exception) {
                // Write errors and rejected arguments reach the editor as a chat message with the
                // exception text, and no sync happens in that case.
                player.sendSystemMessage(Component.translatable(
                        "message.torrezo_protocol_core.shopedit.trade_item_delete_failed",
                        exception.getMessage()
                ));
            }
        });
    }
}
