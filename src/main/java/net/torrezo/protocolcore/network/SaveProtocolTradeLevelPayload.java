/*
 * Sends the unlock rules for one trade level of a merchant from the shop editor to the server:
 * merchant id, level number, required protocol level and required turnover. The codec writes the
 * id as a bounded string, the two levels as variable-length ints and the turnover as a
 * variable-length long, and decode reads them in the same order. The handler runs on the server
 * thread, gates on permission and edit mode, stores the level through the datapack writer, syncs
 * the returned merchant and reports the result.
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
import net.torrezo.protocolcore.shop.ProtocolTradeLevel;
import net.torrezo.protocolcore.shop.ShopEditState;

public record SaveProtocolTradeLevelPayload(
        String merchantId,
        int level,
        int requiredProtocolLevel,
        long requiredTurnover
) implements CustomPacketPayload {
    public static final Type<SaveProtocolTradeLevelPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("torrezo_protocol_core", "save_protocol_trade_level")
    );

    /**
     * Maximum merchant id length in characters; a longer id fails encode on the client or decode
     * on the server.
     */
    private static final int MAX_TEXT_LENGTH = 128;

    public static final StreamCodec<RegistryFriendlyByteBuf, SaveProtocolTradeLevelPayload> STREAM_CODEC =
            StreamCodec.of(SaveProtocolTradeLevelPayload::encode, SaveProtocolTradeLevelPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buffer, SaveProtocolTradeLevelPayload payload) {
        buffer.writeUtf(payload.merchantId, MAX_TEXT_LENGTH);
        buffer.writeVarInt(payload.level);
        buffer.writeVarInt(payload.requiredProtocolLevel);
        // Turnover is a long, so it can go past the int range the levels use; as a variable-length
        // long, 1,000,000 takes three bytes.
        buffer.writeVarLong(payload.requiredTurnover);
    }

    private static SaveProtocolTradeLevelPayload decode(RegistryFriendlyByteBuf buffer) {
        return new SaveProtocolTradeLevelPayload(
                buffer.readUtf(MAX_TEXT_LENGTH),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarLong()
        );
    }

    public static void handle(SaveProtocolTradeLevelPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                // Players without gamemaster level, or not in shop edit mode, get the
                // no-permission message and the level is left unchanged.
                if (!player.createCommandSourceStack().hasPermission(Commands.LEVEL_GAMEMASTERS) || !ShopEditState.isEditing(player)) {
                    player.sendSystemMessage(Component.translatable("message.torrezo_protocol_core.shopedit.no_permission"));
                    return;
                }

                try {
                    // The three level values are bundled into a ProtocolTradeLevel and passed with
                    // the merchant id to the writer, which returns the merchant entry used for the
                    // sync.
                    ProtocolMerchantEntry merchant = ProtocolMerchantDatapackWriter.saveTradeLevel(
                            player.server,
                            payload.merchantId(),
                            new ProtocolTradeLevel(
                                    payload.level(),
                                    payload.requiredProtocolLevel(),
                                    payload.requiredTurnover()
                            )
                    );
                    ProtocolMerchantManager.syncAfterSave(player.server, merchant);
                    // The success message includes the level number, so the editor can see which
                    // level was saved.
                    player.sendSystemMessage(Component.translatable(
                            "message.torrezo_protocol_core.shopedit.trade_level_saved",
                            payload.level()
                    ));
                } catch (IOException | IllegalArgumentException exception) {
                    player.sendSystemMessage(Component.translatable(
                            "message.torrezo_protocol_core.shopedit.trade_level_save_failed",
                            exception.getMessage()
                    ));
                }
            }
        });
    }
}
