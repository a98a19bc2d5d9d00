// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.core;

/**
 * A record here, while the real class extends Vec3i.
 */
public record BlockPos(int getX, int getY, int getZ) {
    public BlockPos offset(int x, int y, int z) {
        return new BlockPos(getX + x, getY + y, getZ + z);
    }

    public BlockPos above() {
        return offset(0, 1, 0);
    }

    public BlockPos below() {
        return offset(0, -1, 0);
    }

    public BlockPos east() {
        return offset(1, 0, 0);
    }

    public BlockPos west() {
        return offset(-1, 0, 0);
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + getX + ", y=" + getY + ", z=" + getZ + "}";
    }
}
