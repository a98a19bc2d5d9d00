/*
 * Carries an item id and an NBT string from a client that wants the matching sell price removed,
 * and performs that removal for authorised editors. The codec sends both strings in a fixed order
 * with separate length caps. On the server thread the handler checks gamemaster permission and the
 * shop-edit state, deletes the entry through the datapack writer, pushes updated sell prices to
 * every player and confirms to the editor.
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
import net.torrezo.protocolcore.shop.ProtocolSellPriceManager;
import net.torrezo.protocolcore.shop.ShopEditState;

public record DeleteProtocolSellPricePayload(String itemId, String nbt) implements CustomPacketPayload {
    public static final Type<DeleteProtocolSellPricePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("torrezo_protocol_core", "delete_protocol_sell_price"));
    /**
     * Item ids may be up to 256 characters and the NBT text up to 8192; each cap applies both when
     * writing and when reading.
     */
    private static final int MAX_TEXT_LENGTH = 256;
    private static final int MAX_NBT_LENGTH = 8192;

    public static final StreamCodec<RegistryFriendlyByteBuf, DeleteProtocolSellPricePayload> STREAM_CODEC =
            StreamCodec.of(DeleteProtocolSellPricePayload::encode, DeleteProtocolSellPricePayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buffer, DeleteProtocolSellPricePayload payload) {
        // Item id first, then NBT; decode must read them in this same order.
        buffer.writeUtf(payload.itemId, MAX_TEXT_LENGTH);
        buffer.writeUtf(payload.nbt, MAX_NBT_LENGTH);
    }

    private static DeleteProtocolSellPricePayload decode(RegistryFriendlyByteBuf buffer) {
        return new DeleteProtocolSellPricePayload(
                buffer.readUtf(MAX_TEXT_LENGTH),
                buffer.readUtf(MAX_NBT_LENGTH)
        );
    }

    public static void handle(DeleteProtocolSellPricePayload payload, IPayloadContext context) {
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
                // The item id and NBT string together pick the entry. No result is checked, so
                // success is reported whenever this call does not throw.
                ProtocolSellPriceDatapackWriter.delete(player.server, payload.itemId, payload.nbt);
                // The sync runs only after a delete that did not throw, so other players never see
                // a removal that failed to save.
                ProtocolSellPriceManager.syncToAll(player.server);
                player.sendSystemMessage(Component.translatable("message.torrezo_protocol_core.shopedit.sell_price_deleted"));
            } catch (IOException | IllegalArgumentException exception) {
                // Write errors and rejected arguments reach the editor as a chat message with the
                // exception text.
                player.sendSystemMessage(Component.translatable(
                        "message.torrezo_protocol_core.shopedit.sell_price_delete_failed",
                        exception.getMessage()
                ));
            }
        });
    }
}
