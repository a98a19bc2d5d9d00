// Stand-in for the host (NeoForge 21.1), written from this mod's calls.
package net.neoforged.neoforge.network.registration;

import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Offers play-phase registration only, unlike NeoForge's registrar, which also has bidirectional
 * and configuration-phase registration.
 */
public final class PayloadRegistrar {
    private final String version;
    private final Map<ResourceLocation, PayloadRegistration<?>> toServer;
    private final Map<ResourceLocation, PayloadRegistration<?>> toClient;

    public PayloadRegistrar(String version, Map<ResourceLocation, PayloadRegistration<?>> toServer,
                            Map<ResourceLocation, PayloadRegistration<?>> toClient) {
        this.version = version;
        this.toServer = toServer;
        this.toClient = toClient;
    }

    public String version() {
        return version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        register(toServer, new PayloadRegistration<>(type, codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        register(toClient, new PayloadRegistration<>(type, codec, handler));
        return this;
    }

    private static void register(Map<ResourceLocation, PayloadRegistration<?>> map, PayloadRegistration<?> registration) {
        if (map.putIfAbsent(registration.type().id(), registration) != null) {
            throw new IllegalStateException("Payload " + registration.type().id() + " is registered twice");
        }
    }
}
