// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** Right-click with the block in reach and no item used on it; the stand-in calls it on the server. */
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    /** Runs when the state at pos is replaced by newState (setBlock, removal, breaking). */
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
    }

    public static class Properties {
        boolean replaceable;

        public static Properties of() {
            return new Properties();
        }

        public Properties mapColor(MapColor color) {
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            return this;
        }

        public Properties sound(SoundType sound) {
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            return this;
        }

        public Properties noOcclusion() {
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) {
            return this;
        }

        public Properties noLootTable() {
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }
    }
}
