// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_ALL = 3;
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create();
        registerDefaultState(stateDefinition.any());
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    public boolean isAir() {
        return this == Blocks.AIR;
    }

    public String getDescriptionId() {
        var key = BuiltInRegistries.BLOCK.getKey(this);
        return "block." + key.getNamespace() + "." + key.getPath().replace('/', '.');
    }

    @Override
    public Item asItem() {
        // Scans every registered item on each call, where the game looks the block up in its
        // block-to-item map; both give air when no item matches.
        for (Item item : BuiltInRegistries.ITEM.values()) {
            if (item instanceof net.minecraft.world.item.BlockItem blockItem && blockItem.getBlock() == this) {
                return item;
            }
        }
        return net.minecraft.world.item.Items.AIR;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.BLOCK.getKey(this));
    }
}
