// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor COLOR_BLACK = new MapColor(0x191919);

    public final int col;

    private MapColor(int col) {
        this.col = col;
    }
}
