/*
 * Carries one edited trade item from the shop editor to the server. The item is addressed by
 * merchant id, trade level and its index within that level, and comes with an item id, count,
 * price and item data string. The codec writes these seven fields in a fixed order with per-field
 * limits, and decode must read them back in exactly that order. On the server thread, the handler
 * checks permission and edit mode, asks the datapack writer to store the item, syncs the merchant
 * the writer returns and messages the editor.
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
import net.torrezo.protocolcore.shop.ProtocolMerchantItem;
import net.torrezo.protocolcore.shop.ProtocolMerchantManager;
import net.torrezo.protocolcore.shop.ShopEditState;

public record SaveProtocolTradeItemPayload(
        String merchantId,
        int level,
        int itemIndex,
        String itemId,
        int count,
        long price,
        String nbt
) implements CustomPacketPayload {
    public static final Type<SaveProtocolTradeItemPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("torrezo_protocol_core", "save_protocol_trade_item")
    );

    /**
     * Limit for the item data string. The merchant id and item id use the literal limits 128 and
     * 256 in both encode and decode, and each pair must stay matched.
     */
    private static final int MAX_NBT_LENGTH = 8192;

    public static final StreamCodec<RegistryFriendlyByteBuf, SaveProtocolTradeItemPayload> STREAM_CODEC =
            StreamCodec.of(SaveProtocolTradeItemPayload::encode, SaveProtocolTradeItemPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buffer, SaveProtocolTradeItemPayload payload) {
        buffer.writeUtf(payload.merchantId, 128);
        buffer.writeVarInt(payload.level);
        // Level and index together locate the slot being updated; both are sent as variable-length
        // ints, so small values take one byte each.
        buffer.writeVarInt(payload.itemIndex);
        buffer.writeUtf(payload.itemId, 256);
        buffer.writeVarInt(payload.count);
        buffer.writeVarLong(payload.price);
        buffer.writeUtf(payload.nbt, MAX_NBT_LENGTH);
    }

    private static SaveProtocolTradeItemPayload decode(RegistryFriendlyByteBuf buffer) {
        return new SaveProtocolTradeItemPayload(
                buffer.readUtf(128),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readUtf(256),
                buffer.readVarInt(),
                buffer.readVarLong(),
                buffer.readUtf(MAX_NBT_LENGTH)
        );
    }

    public static void handle(SaveProtocolTradeItemPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                // The same gate as the other editor saves: gamemaster permission and active shop
                // edit mode are both required.
                if (!player.createCommandSourceStack().hasPermission(Commands.LEVEL_GAMEMASTERS) || !ShopEditState.isEditing(player)) {
                    player.sendSystemMessage(Component.translatable("message.torrezo_protocol_core.shopedit.no_permission"));
                    return;
                }

                try {
                    // The writer receives the item as a ProtocolMerchantItem and returns the
                    // updated merchant entry, which is then synced.
                    ProtocolMerchantEntry merchant = ProtocolMerchantDatapackWriter.saveTradeItem(
                            player.server,
                            payload.merchantId(),
                            payload.level(),
                            payload.itemIndex(),
                            new ProtocolMerchantItem(
                                    payload.itemId(),
                                    payload.count(),
                                    payload.price(),
                                    payload.nbt()
                            )
                    );
                    // Reached only when the save returned without throwing, so a failed write
                    // never triggers a sync.
                    ProtocolMerchantManager.syncAfterSave(player.server, merchant);
                    player.sendSystemMessage(Component.translatable(
                            "message.torrezo_protocol_core.shopedit.trade_item_saved"
                    ));
                } catch (IOException | IllegalArgumentException exception) {
                    // Only IOException and IllegalArgumentException are reported back to the
                    // editor with their message; any other exception is not handled inside the
                    // queued task.
                    player.sendSystemMessage(Component.translatable(
                            "message.torrezo_protocol_core.shopedit.trade_item_save_failed",
                            exception.getMessage()
                    ));
                }
            }
        });
    }
}
