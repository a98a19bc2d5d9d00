// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.core;

public final class RegistryAccess implements HolderLookup.Provider {
    public static final RegistryAccess BUILT_IN = new RegistryAccess();

    private RegistryAccess() {
    }
}
