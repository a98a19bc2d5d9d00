// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.core;

public interface HolderLookup {
    /** What codecs read registries through; the stand-in's registries are global, so it carries nothing. */
    interface Provider {
    }
}
