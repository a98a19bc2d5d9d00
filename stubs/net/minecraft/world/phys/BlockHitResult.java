// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/** Where a right-click hit a block; the stand-in keeps the cell alone. */
public class BlockHitResult {
    private final BlockPos blockPos;

    public BlockHitResult(BlockPos blockPos) {
        this.blockPos = blockPos;
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }
}
