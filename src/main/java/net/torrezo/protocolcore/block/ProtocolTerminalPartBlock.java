/*
 * Marks every cell of the terminal but the main one, and sends use and removal back to
 * ProtocolTerminalBlock. When ProtocolTerminalBlock.placeStructure fills the structure, stateFor
 * stores each cell's offset from the main cell in OFFSET_X and OFFSET_Y. mainPos turns that offset
 * back into the main cell, so any part can open the repository or clear the whole structure.
 */
package net.torrezo.protocolcore.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Every cell of the terminal but the main one. The state carries the cell's offset from the main
 * cell, so any part finds it: OFFSET_X is the x offset plus one (0 west, 2 east), OFFSET_Y the y
 * offset.
 */
public class ProtocolTerminalPartBlock extends Block {
    /**
     * The x offsets -1 to 1 are stored shifted up by one, as 0 to 2, so the stored value is never
     * negative.
     */
    public static final IntegerProperty OFFSET_X = IntegerProperty.create("offset_x", 0, 2);
    public static final IntegerProperty OFFSET_Y = IntegerProperty.create("offset_y", 0, 1);

    public ProtocolTerminalPartBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be in the definition, or the setValue calls in stateFor fail for
        // this block.
        builder.add(OFFSET_X, OFFSET_Y);
    }

    public BlockState stateFor(BlockPos origin, BlockPos occupiedPos) {
        BlockPos main = ProtocolTerminalBlock.mainPos(origin);
        // For origin 3,64,3 and cell 4,65,3, OFFSET_X is 4 - 3 + 1 = 2 and OFFSET_Y is 65 - 64 =
        // 1. A cell outside the 3 x 2 area gives values outside the property ranges.
        return defaultBlockState()
                .setValue(OFFSET_X, occupiedPos.getX() - main.getX() + 1)
                .setValue(OFFSET_Y, occupiedPos.getY() - main.getY());
    }

    static BlockPos mainPos(BlockPos pos, BlockState state) {
        // This undoes stateFor: for the cell at 4,65,3 holding OFFSET_X 2 and OFFSET_Y 1, offset(1
        // - 2, -1, 0) gives 3,64,3.
        return pos.offset(1 - state.getValue(OFFSET_X), -state.getValue(OFFSET_Y), 0);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Any part opens the same repository as the main cell.
        return ProtocolTerminalBlock.openRepository(level, player);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock())) {
            // removeStructure clears only cells that still hold the terminal, or a part whose
            // offsets point at this same main cell.
            ProtocolTerminalBlock.removeStructure(level, mainPos(pos, state));
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
