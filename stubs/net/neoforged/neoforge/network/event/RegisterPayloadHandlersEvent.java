// Stand-in for the host (NeoForge 21.1), written from this mod's calls.
package net.neoforged.neoforge.network.event;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.network.registration.PayloadRegistration;

public class RegisterPayloadHandlersEvent extends Event {
    private final Map<ResourceLocation, PayloadRegistration<?>> toServer;
    private final Map<ResourceLocation, PayloadRegistration<?>> toClient;

    public RegisterPayloadHandlersEvent(Map<ResourceLocation, PayloadRegistration<?>> toServer,
                                        Map<ResourceLocation, PayloadRegistration<?>> toClient) {
        this.toServer = toServer;
        this.toClient = toClient;
    }

    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(version, toServer, toClient);
    }
}
