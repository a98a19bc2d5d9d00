/*
 * Sells the sellable items placed in the player's repository menu to a chosen merchant and credits
 * the proceeds. On the server thread, the handler reloads merchant data and confirms the merchant
 * id exists. It then reloads sell prices and totals the value of the menu contents. Finally it
 * updates the balance and per-merchant turnover, clears the sold slots and resyncs merchants to
 * the seller.
 */
package net.torrezo.protocolcore.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.torrezo.protocolcore.data.ProtocolRepositorySavedData;
import net.torrezo.protocolcore.menu.ProtocolRepositoryMenu;
import net.torrezo.protocolcore.shop.ProtocolMerchantManager;
import net.torrezo.protocolcore.shop.ProtocolSellPriceManager;
import net.torrezo.protocolcore.shop.ProtocolTradeService;

public record SellProtocolItemsPayload(String merchantId) implements CustomPacketPayload {
    public static final Type<SellProtocolItemsPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("torrezo_protocol_core", "sell_protocol_items")
    );
    private static final int MAX_TEXT_LENGTH = 128;

    public static final StreamCodec<RegistryFriendlyByteBuf, SellProtocolItemsPayload> STREAM_CODEC =
            StreamCodec.of(SellProtocolItemsPayload::encode, SellProtocolItemsPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buffer, SellProtocolItemsPayload payload) {
        buffer.writeUtf(payload.merchantId, MAX_TEXT_LENGTH);
    }

    private static SellProtocolItemsPayload decode(RegistryFriendlyByteBuf buffer) {
        return new SellProtocolItemsPayload(buffer.readUtf(MAX_TEXT_LENGTH));
    }

    public static void handle(SellProtocolItemsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The request is ignored unless the sender is a server player with a
            // ProtocolRepositoryMenu open.
            if (context.player() instanceof ServerPlayer player
                    && player.containerMenu instanceof ProtocolRepositoryMenu menu) {
                // Reloaded before the lookup, so the id is checked against current merchant data.
                ProtocolMerchantManager.reload(player.server);
                if (ProtocolMerchantManager.merchants().stream().noneMatch(merchant -> merchant.id().equals(payload.merchantId()))) {
                    player.sendSystemMessage(Component.translatable("message.torrezo_protocol_core.trade.item_missing"));
                    return;
                }

                // Prices are reloaded just before totalling, so the sale uses current prices.
                ProtocolSellPriceManager.reload(player.server);
                long total = ProtocolTradeService.totalSellValue(menu, player.server.registryAccess());
                // A total of zero or less means nothing in the menu has a sell value, so the
                // balance is not changed and no slots are cleared.
                if (total <= 0L) {
                    player.sendSystemMessage(Component.translatable("message.torrezo_protocol_core.trade.no_sell_value"));
                    return;
                }

                if (total > Integer.MAX_VALUE) {
                    total = Integer.MAX_VALUE;
                }
                ProtocolRepositorySavedData data = ProtocolRepositorySavedData.get(player.server);
                int balance = data.getBalance(player.getUUID());
                // The sum is computed as a long, so it cannot overflow before the cap. For
                // example, a balance of 2,000,000,000 plus 500,000,000 gives 2,500,000,000, which
                // is stored as 2,147,483,647.
                long nextBalance = Math.min(Integer.MAX_VALUE, balance + total);
                data.setBalance(player.getUUID(), (int) nextBalance);
                // Turnover is credited with the capped total, even when the balance cap absorbed
                // part of it.
                data.addMerchantTurnover(player.getUUID(), payload.merchantId(), total);
                // Slots are cleared only after the balance is stored, using the same registry
                // access as the total.
                ProtocolTradeService.clearSellableSlots(menu, player.server.registryAccess());
                ProtocolMerchantManager.syncTo(player);
                player.sendSystemMessage(Component.translatable(
                        "message.torrezo_protocol_core.trade.sell_success",
                        "\u20BD" + total
                ));
            }
        });
    }
}
