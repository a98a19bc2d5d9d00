// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;

public final class ClientPacketListener {
    private final RegistryAccess registryAccess;

    public ClientPacketListener(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    /**
     * Fixed default flags here; the game returns the features the server sent.
     */
    public FeatureFlagSet enabledFeatures() {
        return FeatureFlags.DEFAULT_FLAGS;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
