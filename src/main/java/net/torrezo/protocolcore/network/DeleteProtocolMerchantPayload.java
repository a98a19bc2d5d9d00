/*
 * Carries a merchant id from a client that wants that merchant removed, and performs the removal
 * for authorised editors. The codec writes and reads only the id, capped at 128 characters. On the
 * server thread the handler requires gamemaster permission and an active shop-edit state, then
 * deletes the merchant through the datapack writer. New merchant data goes out to all players only
 * when something was actually deleted.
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
import net.torrezo.protocolcore.shop.ProtocolMerchantManager;
import net.torrezo.protocolcore.shop.ShopEditState;

public record DeleteProtocolMerchantPayload(String merchantId) implements CustomPacketPayload {
    public static final Type<DeleteProtocolMerchantPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("torrezo_protocol_core", "delete_protocol_merchant"));
    private static final int MAX_TEXT_LENGTH = 128;

    public static final StreamCodec<RegistryFriendlyByteBuf, DeleteProtocolMerchantPayload> STREAM_CODEC =
            StreamCodec.of(DeleteProtocolMerchantPayload::encode, DeleteProtocolMerchantPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buffer, DeleteProtocolMerchantPayload payload) {
        buffer.writeUtf(payload.merchantId, MAX_TEXT_LENGTH);
    }

    private static DeleteProtocolMerchantPayload decode(RegistryFriendlyByteBuf buffer) {
        return new DeleteProtocolMerchantPayload(buffer.readUtf(MAX_TEXT_LENGTH));
    }

    public static void handle(DeleteProtocolMerchantPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // All three must hold: the sender is a server player, has command permission at
            // gamemaster level, and has shop editing switched on.
            if (!(context.player() instanceof ServerPlayer player)
                    || !player.createCommandSourceStack().hasPermission(Commands.LEVEL_GAMEMASTERS)
                    || !ShopEditState.isEditing(player)) {
                // A server player who fails the permission or edit check gets the no-permission
                // message; any other sender gets no reply at all.
                if (context.player() instanceof ServerPlayer p) {
                    p.sendSystemMessage(Component.translatable("message.torrezo_protocol_core.shopedit.no_permission"));
                }
                return;
            }

            try {
                boolean deleted = ProtocolMerchantDatapackWriter.delete(player.server, payload.merchantId);
                // A false result means no merchant was removed, so the player is shown the missing
                // id and no sync is sent.
                if (!deleted) {
                    player.sendSystemMessage(Component.translatable(
                            "message.torrezo_protocol_core.shopedit.delete_missing",
                            payload.merchantId
                    ));
                    return;
                }

                // Every connected player receives the changed merchant data, not only the editor
                // who deleted it.
                ProtocolMerchantManager.syncToAll(player.server);
                player.sendSystemMessage(Component.translatable(
                        "message.torrezo_protocol_core.shopedit.deleted",
                        payload.merchantId
                ));
            } catch (IOException | IllegalArgumentException exception) {
                // Write errors and rejected arguments are turned into a chat message carrying the
                // exception text rather than escaping the queued task.
                player.sendSystemMessage(Component.translatable(
                        "message.torrezo_protocol_core.shopedit.delete_failed",
                        exception.getMessage()
                ));
            }
        });
    }
}
