/*
 * Carries a merchant edit from the shop editor client to the server: id, display name, the avatar
 * already in use, and an optional new avatar file name with its raw bytes. The codec writes the
 * four strings and then the byte array in a fixed order, and decode reads them back in that same
 * order. On the server thread, the handler checks permission and edit mode, writes the merchant
 * through the datapack writer, then syncs the saved merchant and reports success or the failure
 * text to the player.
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
import net.torrezo.protocolcore.shop.ProtocolMerchantDefinition;
import net.torrezo.protocolcore.shop.ProtocolMerchantEntry;
import net.torrezo.protocolcore.shop.ProtocolMerchantManager;
import net.torrezo.protocolcore.shop.ShopEditState;

public record SaveProtocolMerchantPayload(
        String merchantId,
        String merchantName,
        String existingAvatar,
        String avatarFileName,
        byte[] avatarBytes
) implements CustomPacketPayload {
    public static final Type<SaveProtocolMerchantPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("torrezo_protocol_core", "save_protocol_merchant")
    );
    /**
     * Upper bound in characters for each of the four string fields, applied on both write and
     * read; a longer string makes encoding or decoding fail.
     */
    private static final int MAX_TEXT_LENGTH = 128;
    /**
     * Largest accepted avatar size, 1,048,576 bytes; decode rejects any array whose declared
     * length exceeds it.
     */
    private static final int MAX_AVATAR_BYTES = 1024 * 1024;

    public static final StreamCodec<RegistryFriendlyByteBuf, SaveProtocolMerchantPayload> STREAM_CODEC =
            StreamCodec.of(SaveProtocolMerchantPayload::encode, SaveProtocolMerchantPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buffer, SaveProtocolMerchantPayload payload) {
        buffer.writeUtf(payload.merchantId, MAX_TEXT_LENGTH);
        buffer.writeUtf(payload.merchantName, MAX_TEXT_LENGTH);
        buffer.writeUtf(payload.existingAvatar, MAX_TEXT_LENGTH);
        buffer.writeUtf(payload.avatarFileName, MAX_TEXT_LENGTH);
        // The byte array is length-prefixed and written with no size limit here; only the
        // receiving decode enforces the avatar cap.
        buffer.writeByteArray(payload.avatarBytes);
    }

    private static SaveProtocolMerchantPayload decode(RegistryFriendlyByteBuf buffer) {
        return new SaveProtocolMerchantPayload(
                buffer.readUtf(MAX_TEXT_LENGTH),
                buffer.readUtf(MAX_TEXT_LENGTH),
                buffer.readUtf(MAX_TEXT_LENGTH),
                buffer.readUtf(MAX_TEXT_LENGTH),
                buffer.readByteArray(MAX_AVATAR_BYTES)
        );
    }

    public static void handle(SaveProtocolMerchantPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                // Both conditions are required: the player needs gamemaster permission level and
                // must currently be in shop edit mode. Failing either sends the no-permission
                // message and saves nothing.
                if (!player.createCommandSourceStack().hasPermission(Commands.LEVEL_GAMEMASTERS) || !ShopEditState.isEditing(player)) {
                    player.sendSystemMessage(Component.translatable("message.torrezo_protocol_core.shopedit.no_permission"));
                    return;
                }

                try {
                    ProtocolMerchantEntry merchant = ProtocolMerchantDatapackWriter.save(player.server, new ProtocolMerchantDefinition(
                            payload.merchantId(),
                            payload.merchantName(),
                            payload.existingAvatar(),
                            payload.avatarFileName(),
                            payload.avatarBytes()
                    ));
                    // Runs only after the write returns, so clients are synced with the entry the
                    // writer returned.
                    ProtocolMerchantManager.syncAfterSave(player.server, merchant);
                    player.sendSystemMessage(Component.translatable(
                            "message.torrezo_protocol_core.shopedit.saved",
                            payload.merchantName()
                    ));
                } catch (IOException | IllegalArgumentException exception) {
                    // Writer failures of these two kinds become a chat message carrying the
                    // exception text; other exceptions are not caught here.
                    player.sendSystemMessage(Component.translatable(
                            "message.torrezo_protocol_core.shopedit.save_failed",
                            exception.getMessage()
                    ));
                }
            }
        });
    }
}
