/*
 * Lets a client ask the server to raise the player's protocol level by one, paid for in medals.
 * The payload has no fields, so the packet type alone is the request. On the server, the handler
 * checks that the repository menu is open and the stored level is below the maximum. It then
 * counts medals across every inventory slot, removes the cost, stores the new level and resyncs
 * merchant data. Each failed check sends a translatable message instead and changes nothing.
 */
package net.torrezo.protocolcore.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.torrezo.protocolcore.data.ProtocolRepositorySavedData;
import net.torrezo.protocolcore.menu.ProtocolRepositoryMenu;
import net.torrezo.protocolcore.registry.ModItems;
import net.torrezo.protocolcore.shop.ProtocolMerchantManager;

public record UpgradeProtocolLevelPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<UpgradeProtocolLevelPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("torrezo_protocol_core", "upgrade_protocol_level")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, UpgradeProtocolLevelPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> encode(buffer, payload),
            buffer -> decode(buffer)
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Writes nothing, because the request has no parameters. Decode builds a fresh empty record
     * for the same reason.
     */
    private static void encode(RegistryFriendlyByteBuf buffer, UpgradeProtocolLevelPayload payload) {
    }

    private static UpgradeProtocolLevelPayload decode(RegistryFriendlyByteBuf buffer) {
        return new UpgradeProtocolLevelPayload();
    }

    public static void handle(UpgradeProtocolLevelPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The upgrade is only accepted while the repository menu is open on the server, not
            // from any screen.
            if (!(context.player() instanceof ServerPlayer player) || !(player.containerMenu instanceof ProtocolRepositoryMenu)) {
                return;
            }
            ProtocolRepositorySavedData data = ProtocolRepositorySavedData.get(player.server);
            int currentLevel = data.getProtocolLevel(player.getUUID());
            // The maximum level is checked before any medals are counted, so a player at the cap
            // loses nothing.
            if (currentLevel >= ProtocolRepositorySavedData.MAX_PROTOCOL_LEVEL) {
                player.sendSystemMessage(Component.translatable("message.torrezo_protocol_core.protocol.upgrade_max"));
                return;
            }
            int nextLevel = currentLevel + 1;
            // The cost grows with the target level: moving from level 2 to level 3 needs 3 * 10 =
            // 30 medals.
            int requiredMedals = nextLevel * 10;
            Inventory inventory = player.getInventory();
            int medalCount = countMedals(inventory);
            if (medalCount < requiredMedals) {
                player.sendSystemMessage(Component.translatable(
                        "message.torrezo_protocol_core.protocol.upgrade_missing_medals",
                        requiredMedals,
                        medalCount
                ));
                return;
            }
            // Removal only runs after the total count has covered the cost, so removeMedals always
            // finds enough medals across the slots.
            removeMedals(inventory, requiredMedals);
            inventory.setChanged();
            // The level is stored before syncTo runs, so anything syncTo reads for this player
            // already sees the new level.
            data.setProtocolLevel(player.getUUID(), nextLevel);
            ProtocolMerchantManager.syncTo(player);
            player.sendSystemMessage(Component.translatable(
                    "message.torrezo_protocol_core.protocol.upgrade_success",
                    nextLevel
            ));
        });
    }

    /**
     * Adds up the stack sizes of every slot holding the medal item, across all slots the inventory
     * reports.
     */
    private static int countMedals(Inventory inventory) {
        int count = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.is(ModItems.WEI_GUO_XUN_ZHANG.get())) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * Takes medals from slots in index order until the amount is met. For example, needing 30 with
     * stacks of 16 and 16 empties the first stack and leaves 2 in the second.
     */
    private static void removeMedals(Inventory inventory, int amount) {
        int remaining = amount;
        for (int slot = 0; slot < inventory.getContainerSize() && remaining > 0; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.is(ModItems.WEI_GUO_XUN_ZHANG.get())) {
                continue;
            }
            int removed = Math.min(remaining, stack.getCount());
            stack.shrink(removed);
            // A fully used stack is replaced by the shared empty stack, so the slot holds the
            // standard empty value rather than a zero-count stack.
            if (stack.isEmpty()) {
                inventory.setItem(slot, ItemStack.EMPTY);
            }
            remaining -= removed;
        }
    }
}
