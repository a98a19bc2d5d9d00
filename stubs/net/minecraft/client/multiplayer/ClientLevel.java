// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.Level;

public final class ClientLevel extends Level {
    private final RegistryAccess registryAccess;

    public ClientLevel(RegistryAccess registryAccess) {
        super(true);
        this.registryAccess = registryAccess;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
