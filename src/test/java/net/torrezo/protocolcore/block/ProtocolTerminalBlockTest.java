/*
 * Tests the terminal's six-cell structure in a started game. Placing it fills every cell or none,
 * and a placement that fails uses up no item. Using any part opens the repository, and breaking
 * any part clears the whole structure. Both tests build at ORIGIN, 3,64,3.
 */
package net.torrezo.protocolcore.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.torrezo.protocolcore.TorrezoProtocolCore;
import net.torrezo.protocolcore.menu.ProtocolRepositoryMenu;
import net.torrezo.protocolcore.registry.ModBlocks;
import net.torrezo.protocolcore.registry.ModItems;
import standin.StandInGame;
import standin.StandInPlayer;

class ProtocolTerminalBlockTest {
    private static final BlockPos ORIGIN = new BlockPos(3, 64, 3);

    @Test
    void placesAllSixCellsOrNothing(@TempDir Path world) {
        try (StandInGame game = StandInGame.start(world, TorrezoProtocolCore.class)) {
            StandInPlayer player = game.join("Placer", 0);
            // There are two terminals, so one is still held after the first placement and can show
            // that the later attempts use up nothing.
            player.give(new ItemStack(ModItems.PROTOCOL_TERMINAL.get(), 2));
            ServerLevel level = player.server().serverLevel();

            player.place(ORIGIN);
            assertTrue(level.getBlockState(ORIGIN).is(ModBlocks.PROTOCOL_TERMINAL.get()));
            for (BlockPos cell : ProtocolTerminalBlock.occupiedPositions(ORIGIN)) {
                assertTrue(cell.equals(ORIGIN) || level.getBlockState(cell).is(ModBlocks.PROTOCOL_TERMINAL_PART.get()), cell.toString());
            }
            // One left after the first placement means it used up exactly one terminal.
            assertEquals(1, player.server().getInventory().getSelected().getCount());

            // Overlapping the first terminal, and taking in the cell where the player stands.
            player.place(ORIGIN.east());
            // The count is still 1 after both attempts, so neither refused placement used up a
            // terminal.
            player.place(new BlockPos(1, 64, 0));
            assertEquals(1, player.server().getInventory().getSelected().getCount());
            // 5,64,3 would be the east cell of a terminal centred on 4,64,3. It stays air, which
            // shows the overlapping attempt placed no cell at all, not just the cells that were
            // free.
            assertTrue(level.getBlockState(new BlockPos(5, 64, 3)).isAir());
            assertTrue(level.getBlockState(new BlockPos(1, 64, 0)).isAir());
        }
    }

    @Test
    void anyPartOpensTheRepositoryAndBreakingOneRemovesAll(@TempDir Path world) {
        try (StandInGame game = StandInGame.start(world, TorrezoProtocolCore.class)) {
            StandInPlayer player = game.join("User", 0);
            player.give(new ItemStack(ModItems.PROTOCOL_TERMINAL.get()));
            player.place(ORIGIN);

            // 2,65,3 is the upper west part, OFFSET_X 0 and OFFSET_Y 1, not the main cell.
            player.use(new BlockPos(2, 65, 3));
            assertInstanceOf(ProtocolRepositoryMenu.class, player.server().containerMenu);

            // The part broken here, 4,65,3, is not the part that was used, so removal is shown to
            // start from any part.
            player.breakBlock(new BlockPos(4, 65, 3));
            ServerLevel level = player.server().serverLevel();
            // All six cells are checked, the main cell among them.
            for (BlockPos cell : ProtocolTerminalBlock.occupiedPositions(ORIGIN)) {
                assertTrue(level.getBlockState(cell).isAir(), cell.toString());
            }
        }
    }
}
