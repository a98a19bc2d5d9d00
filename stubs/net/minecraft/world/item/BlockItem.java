// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    /** Places the block at the context's position: the state, the checks, the placing, one item used. */
    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) {
            return InteractionResult.FAIL;
        }
        BlockState state = block.getStateForPlacement(context);
        if (state == null || !canPlace(context, state) || !placeBlock(context, state)) {
            return InteractionResult.FAIL;
        }
        // One item is always used, even by a creative player, who keeps it in Minecraft; no sound
        // or block entity data follow here.
        context.getItemInHand().shrink(1);
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }

    protected boolean canPlace(BlockPlaceContext context, BlockState state) {
        CollisionContext collision = context.getPlayer() == null ? CollisionContext.empty() : CollisionContext.of(context.getPlayer());
        return context.getLevel().isUnobstructed(state, context.getClickedPos(), collision);
    }

    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        return context.getLevel().setBlock(context.getClickedPos(), state, 11);
    }

    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }
}
