/*
 * Registers each custom payload in this list with NeoForge for the play phase, tying its type id
 * to its stream codec and handler. Fourteen payloads are registered as client-to-server requests
 * covering merchant, trade level, trade item and sell price edits, buying, selling, paging,
 * scrolling and level upgrades. Two are registered as server-to-client syncs that carry merchant
 * and sell price data. All sixteen share one registrar and therefore one version string.
 */
package net.torrezo.protocolcore.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Holds only static registration logic; the private constructor keeps it from being instantiated.
 */
public final class ModPayloads {
    private ModPayloads() {}

    /**
     * This must be attached to the RegisterPayloadHandlersEvent, since NeoForge only accepts
     * payload types registered during that event.
     */
    public static void register(final RegisterPayloadHandlersEvent event) {
        // NeoForge compares this version string between client and server when they connect, so a
        // change to any codec's wire layout should come with a new value here.
        PayloadRegistrar registrar = event.registrar("1");

        // playToServer entries decode packets that clients send, and their handlers run on the
        // server side.
        registrar.playToServer(
                SaveProtocolMerchantPayload.TYPE,
                SaveProtocolMerchantPayload.STREAM_CODEC,
                SaveProtocolMerchantPayload::handle
        );

        registrar.playToServer(
                RequestProtocolMerchantsPayload.TYPE,
                RequestProtocolMerchantsPayload.STREAM_CODEC,
                RequestProtocolMerchantsPayload::handle
        );

        registrar.playToServer(
                DeleteProtocolMerchantPayload.TYPE,
                DeleteProtocolMerchantPayload.STREAM_CODEC,
                DeleteProtocolMerchantPayload::handle
        );

        registrar.playToServer(
                SaveProtocolTradeLevelPayload.TYPE,
                SaveProtocolTradeLevelPayload.STREAM_CODEC,
                SaveProtocolTradeLevelPayload::handle
        );

        registrar.playToServer(
                DeleteProtocolTradeLevelPayload.TYPE,
                DeleteProtocolTradeLevelPayload.STREAM_CODEC,
                DeleteProtocolTradeLevelPayload::handle
        );

        registrar.playToServer(
                SaveProtocolTradeItemPayload.TYPE,
                SaveProtocolTradeItemPayload.STREAM_CODEC,
                SaveProtocolTradeItemPayload::handle
        );

        registrar.playToServer(
                DeleteProtocolTradeItemPayload.TYPE,
                DeleteProtocolTradeItemPayload.STREAM_CODEC,
                DeleteProtocolTradeItemPayload::handle
        );

        registrar.playToServer(
                BuyProtocolTradeItemPayload.TYPE,
                BuyProtocolTradeItemPayload.STREAM_CODEC,
                BuyProtocolTradeItemPayload::handle
        );

        registrar.playToServer(
                SellProtocolItemsPayload.TYPE,
                SellProtocolItemsPayload.STREAM_CODEC,
                SellProtocolItemsPayload::handle
        );

        registrar.playToServer(
                SetProtocolSellPagePayload.TYPE,
                SetProtocolSellPagePayload.STREAM_CODEC,
                SetProtocolSellPagePayload::handle
        );

        registrar.playToServer(
                SetRepositoryScrollPayload.TYPE,
                SetRepositoryScrollPayload.STREAM_CODEC,
                SetRepositoryScrollPayload::handle
        );

        registrar.playToServer(
                SaveProtocolSellPricePayload.TYPE,
                SaveProtocolSellPricePayload.STREAM_CODEC,
                SaveProtocolSellPricePayload::handle
        );

        registrar.playToServer(
                DeleteProtocolSellPricePayload.TYPE,
                DeleteProtocolSellPricePayload.STREAM_CODEC,
                DeleteProtocolSellPricePayload::handle
        );

        registrar.playToServer(
                UpgradeProtocolLevelPayload.TYPE,
                UpgradeProtocolLevelPayload.STREAM_CODEC,
                UpgradeProtocolLevelPayload::handle
        );

        // The two playToClient entries go the other way: the server sends these, and the client
        // decodes them with the same codecs.
        registrar.playToClient(
                SyncProtocolMerchantsPayload.TYPE,
                SyncProtocolMerchantsPayload.STREAM_CODEC,
                SyncProtocolMerchantsPayload::handle
        );

        registrar.playToClient(
                SyncProtocolSellPricesPayload.TYPE,
                SyncProtocolSellPricesPayload.STREAM_CODEC,
                SyncProtocolSellPricesPayload::handle
        );
    }
}
