/*
 * Takes a client's request to buy some quantity of one merchant trade item and completes the
 * purchase on the server. The queued handler checks the open menu, trade level, item, total price,
 * balance and built stack in turn, and stops with a chat message at the first failure. Only when
 * every check passes does it deduct the balance, record merchant turnover, hand over the items in
 * stack-sized batches and sync merchant data to the buyer.
 */
package net.torrezo.protocolcore.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.torrezo.protocolcore.data.ProtocolRepositorySavedData;
import net.torrezo.protocolcore.menu.ProtocolRepositoryMenu;
import net.torrezo.protocolcore.shop.ProtocolItemStacks;
import net.torrezo.protocolcore.shop.ProtocolMerchantItem;
import net.torrezo.protocolcore.shop.ProtocolMerchantManager;
import net.torrezo.protocolcore.shop.ProtocolTradeService;

public record BuyProtocolTradeItemPayload(String merchantId, int level, int itemIndex, int quantity) implements CustomPacketPayload {
    public static final Type<BuyProtocolTradeItemPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("torrezo_protocol_core", "buy_protocol_trade_item"));
    private static final int MAX_TEXT_LENGTH = 128;
    /**
     * Upper bound for a single purchase; the handler clamps every request into 1 to 999.
     */
    private static final int MAX_QUANTITY = 999;

    public static final StreamCodec<RegistryFriendlyByteBuf, BuyProtocolTradeItemPayload> STREAM_CODEC =
            StreamCodec.of(BuyProtocolTradeItemPayload::encode, BuyProtocolTradeItemPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The write order here must match the read order in decode, because the buffer carries no
     * field names.
     */
    private static void encode(RegistryFriendlyByteBuf buffer, BuyProtocolTradeItemPayload payload) {
        buffer.writeUtf(payload.merchantId, MAX_TEXT_LENGTH);
        buffer.writeVarInt(payload.level);
        buffer.writeVarInt(payload.itemIndex);
        buffer.writeVarInt(payload.quantity);
    }

    private static BuyProtocolTradeItemPayload decode(RegistryFriendlyByteBuf buffer) {
        return new BuyProtocolTradeItemPayload(
                buffer.readUtf(MAX_TEXT_LENGTH),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt()
        );
    }

    public static void handle(BuyProtocolTradeItemPayload payload, IPayloadContext context) {
        // enqueueWork runs the body on the main server thread, where saved data and the player's
        // inventory are touched.
        context.enqueueWork(() -> {
            // A request from anything but a server player who has the repository menu open is
            // dropped without a reply.
            if (!(context.player() instanceof ServerPlayer player)
                    || !(player.containerMenu instanceof ProtocolRepositoryMenu)) {
                return;
            }

            // Example: 0 or -5 becomes 1 and 5000 becomes 999, so every later multiplication
            // starts from a positive, bounded count.
            int quantity = Math.clamp(payload.quantity, 1, MAX_QUANTITY);
            // Merchant data is reloaded before the level and item lookups below, so those lookups
            // read the result of that reload.
            ProtocolMerchantManager.reload(player.server);

            if (!ProtocolTradeService.canUseTradeLevel(player, payload.merchantId, payload.level)) {
                player.sendSystemMessage(Component.translatable("message.torrezo_protocol_core.trade.locked"));
                return;
            }

            ProtocolMerchantItem item = ProtocolTradeService.findBuyItem(payload.merchantId, payload.level, payload.itemIndex);

            if (item == null) {
                player.sendSystemMessage(Component.translatable("message.torrezo_protocol_core.trade.item_missing"));
                return;
            }

            // Totals beyond the int range are refused, because the balance is stored as an int and
            // the difference is narrowed back to int when it is saved.
            long totalPrice = ProtocolTradeService.multiplyClamped(item.price(), quantity);
            if (totalPrice > Integer.MAX_VALUE) {
                player.sendSystemMessage(Component.translatable("message.torrezo_protocol_core.trade.too_expensive"));
                return;
            }

            ProtocolRepositorySavedData data = ProtocolRepositorySavedData.get(player.server);
            int balance = data.getBalance(player.getUUID());

            if (balance < totalPrice) {
                player.sendSystemMessage(Component.translatable("message.torrezo_protocol_core.trade.no_balance"));
                return;
            }

            // The stack is built before the balance changes, so an item that yields an empty stack
            // aborts the sale without charging the player.
            ItemStack stack = ProtocolItemStacks.stackForTradeItem(item, player.server.registryAccess());
            if (stack.isEmpty()) {
                player.sendSystemMessage(Component.translatable("message.torrezo_protocol_core.trade.item_missing"));
                return;
            }

            data.setBalance(player.getUUID(), (int) (balance - totalPrice));
            data.addMerchantTurnover(player.getUUID(), payload.merchantId, totalPrice);

            // Example: a count of 64 and a quantity of 10 give 640. A product that would pass
            // Integer.MAX_VALUE is capped there instead of wrapping negative, and the division is
            // defined because quantity is at least 1.
            int remaining = item.count() > Integer.MAX_VALUE / quantity ? Integer.MAX_VALUE : item.count() * quantity;
            // Math.max keeps a reported max stack size of 0 from producing empty batches that
            // would never lower remaining.
            int maxStackSize = Math.max(1, stack.getMaxStackSize());

            // Example: 640 items with a max stack size of 64 go out as ten stacks, and with a max
            // of 16 they go out as forty stacks.
            while (remaining > 0) {
                int batch = Math.min(remaining, maxStackSize);
                ItemStack batchStack = stack.copyWithCount(batch);
                ProtocolTradeService.giveOrDrop(player, batchStack);
                remaining -= batch;
            }

            ProtocolMerchantManager.syncTo(player);
            player.sendSystemMessage(Component.translatable(
                    "message.torrezo_protocol_core.trade.buy_success",
                    "\u20bd" + totalPrice
            ));
        });
    }
}
