// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.world.flag;

public final class FeatureFlags {
    public static final FeatureFlagSet DEFAULT_FLAGS = new FeatureFlagSet();

    private FeatureFlags() {
    }
}
