// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.world.level.block;

public final class SoundType {
    public static final SoundType METAL = new SoundType();

    private SoundType() {
    }
}
