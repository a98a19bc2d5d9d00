// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;

/** Block states by position, air everywhere else. */
public abstract class Level {
    public final boolean isClientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Replaces the state at pos; the old state's removal hook runs on the server. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (old.equals(state)) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        if (!isClientSide) {
            old.onRemove(this, pos, state, false);
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return !getBlockState(pos).isAir() && removeBlock(pos, false);
    }

    /** False when the state is solid and a player stands in the cell (feet or head). */
    public boolean isUnobstructed(BlockState state, BlockPos pos, CollisionContext context) {
        return state.isAir() || !isOccupiedByPlayer(pos);
    }

    protected boolean isOccupiedByPlayer(BlockPos pos) {
        return false;
    }

    public abstract RegistryAccess registryAccess();
}
