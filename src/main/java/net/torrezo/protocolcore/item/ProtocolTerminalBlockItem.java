/*
 * Block item for a multi-block terminal that refuses placement unless every cell the structure
 * would fill is replaceable and free of colliding entities, then leaves the actual building to
 * ProtocolTerminalBlock.placeStructure.
 */
package net.torrezo.protocolcore.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.torrezo.protocolcore.block.ProtocolTerminalBlock;
import net.torrezo.protocolcore.registry.ModBlocks;

public class ProtocolTerminalBlockItem extends BlockItem {
    public ProtocolTerminalBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    protected boolean canPlace(BlockPlaceContext context, BlockState state) {
        Level level = context.getLevel();
        BlockPos origin = context.getClickedPos();
        // Without a player, the obstruction check runs with an empty collision context.
        CollisionContext collisionContext = context.getPlayer() == null ? CollisionContext.empty() : CollisionContext.of(context.getPlayer());
        BlockPos mainPos = ProtocolTerminalBlock.mainPos(origin);
        for (BlockPos occupiedPos : ProtocolTerminalBlock.occupiedPositions(origin)) {
            if (!level.getBlockState(occupiedPos).canBeReplaced()) {
                return false;
            }
            // The main cell is tested with the state being placed and every other cell with the
            // part block's state for its offset, so each cell's own shape is checked against
            // entities.
            BlockState placementState = occupiedPos.equals(mainPos)
                ? state
                : ModBlocks.PROTOCOL_TERMINAL_PART.get().stateFor(origin, occupiedPos);
            if (!level.isUnobstructed(placementState, occupiedPos, collisionContext)) {
                return false;
            }
        }
        // The base check on the clicked spot runs only after every structure cell has passed.
        return super.canPlace(context, state);
    }

    @Override
    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        // The whole structure is placed from the clicked position, and the result decides whether
        // placement counts as done.
        return ProtocolTerminalBlock.placeStructure(context.getLevel(), context.getClickedPos(), state);
    }
}
