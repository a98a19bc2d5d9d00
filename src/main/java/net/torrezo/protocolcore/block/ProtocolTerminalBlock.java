package net.torrezo.protocolcore.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.torrezo.protocolcore.menu.ProtocolRepositoryMenu;
import net.torrezo.protocolcore.registry.ModBlocks;

/**
 * The main cell of the terminal: the bottom middle of a 3 x 2 structure that also takes the cells
 * one to the west and one to the east, on the main cell's level and the level above.
 */
public class ProtocolTerminalBlock extends Block {
    public ProtocolTerminalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * The clicked cell is the main cell.
     */
    public static BlockPos mainPos(BlockPos origin) {
        return origin;
    }

    /**
     * All six cells, bottom row first, west to east.
     */
    public static List<BlockPos> occupiedPositions(BlockPos origin) {
        BlockPos main = mainPos(origin);
        List<BlockPos> positions = new ArrayList<>();
        for (int y = 0; y <= 1; y++) {
            for (int x = -1; x <= 1; x++) {
                positions.add(main.offset(x, y, 0));
            }
        }
        return positions;
    }

    /**
     * Sets the main state at the main cell and a part state, carrying its offset, in every other
     * cell. The caller has already checked that every cell can take it.
     */
    public static boolean placeStructure(Level level, BlockPos origin, BlockState state) {
        BlockPos main = mainPos(origin);
        ProtocolTerminalPartBlock part = ModBlocks.PROTOCOL_TERMINAL_PART.get();
        boolean placed = true;
        for (BlockPos pos : occupiedPositions(origin)) {
            placed &= level.setBlock(pos, pos.equals(main) ? state : part.stateFor(origin, pos), Block.UPDATE_ALL);
        }
        return placed;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return openRepository(level, player);
    }

    /**
     * On the server, opens the player's repository menu; the client then shows its screen.
     */
    static InteractionResult openRepository(Level level, Player player) {
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (containerId, inventory, menuPlayer) -> ProtocolRepositoryMenu.createServer(containerId, inventory, serverPlayer),
                    Component.translatable("screen.torrezo_protocol_core.protocol_repository")));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock())) {
            removeStructure(level, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /**
     * Clears the cells of the structure around this main cell that still hold its main block or
     * one of its parts, so that no loose part stays behind.
     */
    static void removeStructure(Level level, BlockPos main) {
        for (BlockPos pos : occupiedPositions(main)) {
            BlockState cell = level.getBlockState(pos);
            boolean ours = pos.equals(main)
                    ? cell.is(ModBlocks.PROTOCOL_TERMINAL.get())
                    : cell.is(ModBlocks.PROTOCOL_TERMINAL_PART.get()) && ProtocolTerminalPartBlock.mainPos(pos, cell).equals(main);
            if (ours) {
                level.removeBlock(pos, false);
            }
        }
    }
}
