// Stand-in for the host (NeoForge 21.1), written from this mod's calls.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** The stand-in runs a client with its own integrated server. */
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
