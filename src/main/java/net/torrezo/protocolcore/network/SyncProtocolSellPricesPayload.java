/*
 * Sends the server's list of sell prices to the client, where the handler replaces the client
 * sell-price cache. Each entry travels as an item id string, a VarLong price and an NBT string.
 * The read order in decode must stay the same as the write order in encode. The entry count is
 * capped on both sides.
 */
package net.torrezo.protocolcore.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.torrezo.protocolcore.client.ClientProtocolSellPriceCache;
import net.torrezo.protocolcore.shop.ProtocolSellPriceEntry;

/**
 * The server syncs the sell price list to the client.
 */
public record SyncProtocolSellPricesPayload(List<ProtocolSellPriceEntry> entries) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SyncProtocolSellPricesPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("torrezo_protocol_core", "sync_protocol_sell_prices")
    );
    /**
     * Caps on the entry count and string lengths. With 5000 entries, only the first 4096 are
     * encoded and the rest are not sent.
     */
    private static final int MAX_ENTRIES = 4096;
    private static final int MAX_TEXT_LENGTH = 256;
    private static final int MAX_NBT_LENGTH = 8192;

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncProtocolSellPricesPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> encode(buffer, payload),
            buffer -> decode(buffer)
    );

    /**
     * Copies the entries into an immutable list, so later changes to the caller's list do not
     * reach an encoded payload.
     */
    public SyncProtocolSellPricesPayload {
        entries = List.copyOf(entries);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buffer, SyncProtocolSellPricesPayload payload) {
        // The written count uses the same bound as the loop, so the decoder reads exactly as many
        // entries as follow.
        buffer.writeVarInt(Math.min(payload.entries.size(), MAX_ENTRIES));
        for (int i = 0; i < payload.entries.size() && i < MAX_ENTRIES; i++) {
            ProtocolSellPriceEntry entry = payload.entries.get(i);
            buffer.writeUtf(entry.itemId(), MAX_TEXT_LENGTH);
            buffer.writeVarLong(entry.price());
            buffer.writeUtf(entry.nbt(), MAX_NBT_LENGTH);
        }
    }

    private static SyncProtocolSellPricesPayload decode(RegistryFriendlyByteBuf buffer) {
        // Clamped again on read, so a larger claimed count cannot build more than 4096 entries.
        int count = Math.min(buffer.readVarInt(), MAX_ENTRIES);
        List<ProtocolSellPriceEntry> entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            entries.add(new ProtocolSellPriceEntry(
                    buffer.readUtf(MAX_TEXT_LENGTH),
                    buffer.readVarLong(),
                    buffer.readUtf(MAX_NBT_LENGTH)
            ));
        }
        return new SyncProtocolSellPricesPayload(entries);
    }

    public static void handle(SyncProtocolSellPricesPayload payload, IPayloadContext context) {
        // Swaps in the whole list on the main thread, replacing the previous contents rather than
        // merging with them.
        context.enqueueWork(() -> ClientProtocolSellPriceCache.setEntries(payload.entries()));
    }
}
