/*
 * Sends the server's merchant list to the client, together with raw avatar bytes keyed by merchant
 * id, and the client handler stores both in the merchant cache. Encoding walks each merchant, its
 * trade levels and each level's items, and writes a count before every list. Decoding reads the
 * same fields in exactly the same order, so any field added to one side must be added to the other
 * at the same point. Each list count is clamped by a fixed limit on both sides. The constructors
 * copy the inputs so a built payload does not change if the caller's collections change later.
 */
package net.torrezo.protocolcore.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.torrezo.protocolcore.client.ClientProtocolMerchantCache;
import net.torrezo.protocolcore.shop.ProtocolMerchantEntry;
import net.torrezo.protocolcore.shop.ProtocolMerchantItem;
import net.torrezo.protocolcore.shop.ProtocolTradeLevel;

/**
 * The server syncs the merchant list and the merchants' avatar data to the client.
 */
public record SyncProtocolMerchantsPayload(List<ProtocolMerchantEntry> merchants, Map<String, byte[]> avatarBytes)
        implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SyncProtocolMerchantsPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("torrezo_protocol_core", "sync_protocol_merchants")
    );
    /**
     * Caps on list sizes, string lengths and avatar size, used by both encode and decode. For
     * example, 300 merchants are sent as only the first 256.
     */
    private static final int MAX_MERCHANTS = 256;
    private static final int MAX_TRADE_LEVELS = 64;
    private static final int MAX_TRADE_ITEMS = 256;
    private static final int MAX_TEXT_LENGTH = 256;
    private static final int MAX_NBT_LENGTH = 8192;
    /**
     * 1024 * 1024 bytes means an avatar array longer than 1,048,576 bytes makes readByteArray fail
     * the decode.
     */
    private static final int MAX_AVATAR_BYTES = 1024 * 1024;

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncProtocolMerchantsPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> encode(buffer, payload),
            buffer -> decode(buffer)
    );

    /**
     * Used when no avatars are sent; each merchant then gets an empty byte array on the wire.
     */
    public SyncProtocolMerchantsPayload(List<ProtocolMerchantEntry> merchants) {
        this(merchants, Map.of());
    }

    /**
     * Copies the merchant list and copies the avatar map with cloned arrays, so the encoded data
     * cannot change after the payload is built.
     */
    public SyncProtocolMerchantsPayload {
        merchants = List.copyOf(merchants);
        avatarBytes = copyAvatarBytes(avatarBytes);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buffer, SyncProtocolMerchantsPayload payload) {
        // The written count uses the same clamp as the loop bound, so it always equals the number
        // of merchants that follow.
        buffer.writeVarInt(Math.min(payload.merchants.size(), MAX_MERCHANTS));
        for (int i = 0; i < payload.merchants.size() && i < MAX_MERCHANTS; i++) {
            ProtocolMerchantEntry merchant = payload.merchants.get(i);
            buffer.writeUtf(merchant.id(), MAX_TEXT_LENGTH);
            buffer.writeUtf(merchant.name(), MAX_TEXT_LENGTH);
            buffer.writeUtf(merchant.avatar(), MAX_TEXT_LENGTH);
            // Turnover is written as a fixed 8-byte long, but requiredTurnover and prices are
            // VarLongs. The read side uses the matching call for each.
            buffer.writeLong(merchant.turnover());
            buffer.writeVarInt(merchant.tradeLevel());
            buffer.writeVarInt(Math.min(merchant.tradeLevels().size(), MAX_TRADE_LEVELS));
            for (int levelIndex = 0; levelIndex < merchant.tradeLevels().size() && levelIndex < MAX_TRADE_LEVELS; levelIndex++) {
                ProtocolTradeLevel tradeLevel = merchant.tradeLevels().get(levelIndex);
                buffer.writeVarInt(tradeLevel.level());
                buffer.writeVarInt(tradeLevel.requiredProtocolLevel());
                buffer.writeVarLong(tradeLevel.requiredTurnover());
                buffer.writeVarInt(Math.min(tradeLevel.items().size(), MAX_TRADE_ITEMS));
                for (int itemIndex = 0; itemIndex < tradeLevel.items().size() && itemIndex < MAX_TRADE_ITEMS; itemIndex++) {
                    ProtocolMerchantItem item = tradeLevel.items().get(itemIndex);
                    buffer.writeUtf(item.itemId(), MAX_TEXT_LENGTH);
                    buffer.writeVarInt(item.count());
                    buffer.writeVarLong(item.price());
                    buffer.writeUtf(item.nbt(), MAX_NBT_LENGTH);
                }
            }
            // Each merchant is followed by its avatar bytes, or a zero-length array if it has
            // none. The decoder turns zero length back into no map entry.
            buffer.writeByteArray(payload.avatarBytes.getOrDefault(merchant.id(), new byte[0]));
        }
    }

    private static SyncProtocolMerchantsPayload decode(RegistryFriendlyByteBuf buffer) {
        // Clamped to the same limit as the encoder, so a claimed count larger than 256 still
        // builds at most 256 entries.
        int count = Math.min(buffer.readVarInt(), MAX_MERCHANTS);
        List<ProtocolMerchantEntry> merchants = new ArrayList<>(count);
        Map<String, byte[]> avatarBytes = new HashMap<>();
        for (int i = 0; i < count; i++) {
            ProtocolMerchantEntry merchant = new ProtocolMerchantEntry(
                    buffer.readUtf(MAX_TEXT_LENGTH),
                    buffer.readUtf(MAX_TEXT_LENGTH),
                    buffer.readUtf(MAX_TEXT_LENGTH),
                    buffer.readLong(),
                    buffer.readVarInt(),
                    readTradeLevels(buffer)
            );
            merchants.add(merchant);
            byte[] bytes = buffer.readByteArray(MAX_AVATAR_BYTES);
            // Empty arrays are skipped, so the avatar map only holds merchants that have real
            // avatar data.
            if (bytes.length > 0) {
                avatarBytes.put(merchant.id(), bytes);
            }
        }
        return new SyncProtocolMerchantsPayload(merchants, avatarBytes);
    }

    private static List<ProtocolTradeLevel> readTradeLevels(RegistryFriendlyByteBuf buffer) {
        int count = Math.min(buffer.readVarInt(), MAX_TRADE_LEVELS);
        List<ProtocolTradeLevel> levels = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            levels.add(new ProtocolTradeLevel(
                    buffer.readVarInt(),
                    buffer.readVarInt(),
                    buffer.readVarLong(),
                    readTradeItems(buffer)
            ));
        }
        // A merchant with no trade levels comes back with one default level. An empty list sent
        // from the server therefore arrives as a one-element list, and client code never sees an
        // empty level list.
        return levels.isEmpty() ? List.of(ProtocolTradeLevel.defaultLevel()) : List.copyOf(levels);
    }

    private static List<ProtocolMerchantItem> readTradeItems(RegistryFriendlyByteBuf buffer) {
        int count = Math.min(buffer.readVarInt(), MAX_TRADE_ITEMS);
        List<ProtocolMerchantItem> items = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            items.add(new ProtocolMerchantItem(
                    buffer.readUtf(MAX_TEXT_LENGTH),
                    buffer.readVarInt(),
                    buffer.readVarLong(),
                    buffer.readUtf(MAX_NBT_LENGTH)
            ));
        }
        return List.copyOf(items);
    }

    public static void handle(SyncProtocolMerchantsPayload payload, IPayloadContext context) {
        // Replaces the client's merchant cache on the main thread, so rendering code does not see
        // a half-applied update.
        context.enqueueWork(() -> ClientProtocolMerchantCache.setMerchants(payload.merchants(), payload.avatarBytes()));
    }

    /**
     * Drops zero-length arrays and clones the rest, so entries match what decode would produce and
     * the caller's arrays stay separate.
     */
    private static Map<String, byte[]> copyAvatarBytes(Map<String, byte[]> source) {
        Map<String, byte[]> result = new HashMap<>();
        source.forEach((id, bytes) -> {
            if (bytes.length > 0) {
                result.put(id, bytes.clone());
            }
        });
        return Map.copyOf(result);
    }
}
