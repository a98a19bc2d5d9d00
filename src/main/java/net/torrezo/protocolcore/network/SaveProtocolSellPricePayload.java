/*
 * Sends one sell price entry, made of an item id, a price and an item data string, from the shop
 * editor to the server. Encoding and decoding handle the fields in the same order, with the price
 * as a variable-length long. On the server thread, the handler checks permission and edit mode,
 * writes the entry with the datapack writer, then resends sell prices to all players and tells the
 * editor whether it worked.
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
import net.torrezo.protocolcore.shop.ProtocolSellPriceDatapackWriter;
import net.torrezo.protocolcore.shop.ProtocolSellPriceEntry;
import net.torrezo.protocolcore.shop.ProtocolSellPriceManager;
import net.torrezo.protocolcore.shop.ShopEditState;

public record SaveProtocolSellPricePayload(String itemId, long price, String nbt) implements CustomPacketPayload {
    public static final Type<SaveProtocolSellPricePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("torrezo_protocol_core", "save_protocol_sell_price")
    );

    /**
     * Character limit for the item id, enforced both when writing and when reading.
     */
    private static final int MAX_TEXT_LENGTH = 256;
    /**
     * Larger limit for the item data string; exceeding it makes the encode or decode fail.
     */
    private static final int MAX_NBT_LENGTH = 8192;

    public static final StreamCodec<RegistryFriendlyByteBuf, SaveProtocolSellPricePayload> STREAM_CODEC =
            StreamCodec.of(SaveProtocolSellPricePayload::encode, SaveProtocolSellPricePayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buffer, SaveProtocolSellPricePayload payload) {
        buffer.writeUtf(payload.itemId, MAX_TEXT_LENGTH);
        // A variable-length long uses fewer bytes for small non-negative prices; for example, 100
        // fits in one byte.
        buffer.writeVarLong(payload.price);
        buffer.writeUtf(payload.nbt, MAX_NBT_LENGTH);
    }

    private static SaveProtocolSellPricePayload decode(RegistryFriendlyByteBuf buffer) {
        return new SaveProtocolSellPricePayload(
                buffer.readUtf(MAX_TEXT_LENGTH),
                buffer.readVarLong(),
                buffer.readUtf(MAX_NBT_LENGTH)
        );
    }

    public static void handle(SaveProtocolSellPricePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                // Rejects players below gamemaster level, or not in shop edit mode, before
                // anything is written.
                if (!player.createCommandSourceStack().hasPermission(Commands.LEVEL_GAMEMASTERS) || !ShopEditState.isEditing(player)) {
                    player.sendSystemMessage(Component.translatable("message.torrezo_protocol_core.shopedit.no_permission"));
                    return;
                }

                try {
                    ProtocolSellPriceDatapackWriter.save(player.server, new ProtocolSellPriceEntry(
                            payload.itemId(),
                            payload.price(),
                            payload.nbt()
                    ));
                    // All players receive the updated prices, not just the editor; this is reached
                    // only after the write succeeded.
                    ProtocolSellPriceManager.syncToAll(player.server);
                    player.sendSystemMessage(Component.translatable("message.torrezo_protocol_core.shopedit.sell_price_saved"));
                } catch (IOException | IllegalArgumentException exception) {
                    // IO errors and rejected arguments from the writer reach the editor as a
                    // failure message carrying the exception text.
                    player.sendSystemMessage(Component.translatable(
                            "message.torrezo_protocol_core.shopedit.sell_price_save_failed",
                            exception.getMessage()
                    ));
                }
            }
        });
    }
}
