/*
 * Tests the repository storage through the terminal screen. Stacks placed by clicks, along with a
 * balance, a protocol level and a merchant turnover written to saved data, come back after the
 * game starts again on the same world folder. A shift-click moves a stack between the inventory
 * and the repository, and rows that are not unlocked refuse items. Each wheel event moves the view
 * by one row, on the server and on the client alike.
 */
package net.torrezo.protocolcore.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.torrezo.protocolcore.Terminal;
import net.torrezo.protocolcore.TorrezoProtocolCore;
import net.torrezo.protocolcore.data.ProtocolRepositorySavedData;
import standin.StandInGame;
import standin.StandInPlayer;

class RepositoryTest {
    @Test
    void storedStacksSurviveClosingAndStartingAgain(@TempDir Path world) {
        try (StandInGame game = StandInGame.start(world, TorrezoProtocolCore.class)) {
            StandInPlayer player = Terminal.open(game, "Keeper", 0);
            player.give(new ItemStack(Items.DIAMOND, 64));
            player.give(new ItemStack(Items.BREAD, 20));
            player.give(new ItemStack(Items.EMERALD, 32));

            // 64 diamonds go from hotbar slot 0 to repository slot 0. A shift-click sends the 20
            // bread to the next free slot, 1. A right-click on the 32 emeralds picks up half, 16,
            // which are put down in repository slot 2.
            Terminal.clickInventory(player, 0, 0);
            Terminal.clickRepository(player, 0, 0, 0);
            Terminal.shiftClickInventory(player, 1);
            Terminal.clickInventory(player, 2, 1);
            Terminal.clickRepository(player, 2, 0, 0);
            // Five downward notches reach view row 5. The five upward ones bring the view back to
            // row 0.
            for (int i = 0; i < 5; i++) {
                player.scroll(Terminal.LEFT + 460, Terminal.TOP + 120, -1);
            }
            assertEquals(5, Terminal.serverMenu(player).getRepositoryScrollRow());
            for (int i = 0; i < 5; i++) {
                player.scroll(Terminal.LEFT + 460, Terminal.TOP + 120, 1);
            }
            // The screen is closed before the values are written straight into saved data.
            player.closeScreen();
            ProtocolRepositorySavedData data = ProtocolRepositorySavedData.get(game.server());
            data.setBalance(player.server().getUUID(), 500);
            data.setProtocolLevel(player.server().getUUID(), 3);
            data.addMerchantTurnover(player.server().getUUID(), "market:grocer", 40);
        }
        // The second start uses the same world folder, so every value checked below must have been
        // saved and loaded again.
        try (StandInGame game = StandInGame.start(world, TorrezoProtocolCore.class)) {
            StandInPlayer player = Terminal.open(game, "Keeper", 0);
            ProtocolRepositorySavedData data = ProtocolRepositorySavedData.get(game.server());
            assertEquals(500, data.getBalance(player.server().getUUID()));
            assertEquals(3, data.getProtocolLevel(player.server().getUUID()));
            assertEquals(40, data.getMerchantTurnover(player.server().getUUID(), "market:grocer"));
            Container repository = Terminal.serverMenu(player).repositoryContainer();
            assertTrue(ItemStack.matches(new ItemStack(Items.DIAMOND, 64), repository.getItem(0)));
            assertTrue(ItemStack.matches(new ItemStack(Items.BREAD, 20), repository.getItem(1)));
            // 16 is the half of 32 that the right-click picked up.
            assertTrue(ItemStack.matches(new ItemStack(Items.EMERALD, 16), repository.getItem(2)));
        }
    }

    @Test
    void shiftClickMovesBetweenInventoryAndRepositoryAndLockedRowsRefuse(@TempDir Path world) {
        try (StandInGame game = StandInGame.start(world, TorrezoProtocolCore.class)) {
            StandInPlayer player = Terminal.open(game, "Mover", 0);
            player.give(new ItemStack(Items.DIRT, 10));
            Inventory inventory = player.server().getInventory();
            ProtocolRepositoryMenu menu = Terminal.serverMenu(player);

            Terminal.clickInventory(player, 0, 0);
            // Row 3 of the view is repository slot 27, which is locked at the starting level. The
            // click is refused, so all 10 dirt stay on the cursor and slot 27 stays empty. The
            // next click puts them back.
            Terminal.clickRepository(player, 0, 3, 0);
            assertEquals(10, menu.getCarried().getCount());
            assertTrue(menu.repositoryContainer().getItem(27).isEmpty());
            Terminal.clickInventory(player, 0, 0);

            // A shift-click from the inventory fills the first free repository slot, 0.
            Terminal.shiftClickInventory(player, 0);
            assertEquals(10, menu.repositoryContainer().getItem(0).getCount());
            assertTrue(inventory.getItem(0).isEmpty());

            // The dirt is picked up from slot 0 and refused once more at row 3, then put back in
            // slot 0.
            Terminal.clickRepository(player, 0, 0, 0);
            Terminal.clickRepository(player, 0, 3, 0);
            assertEquals(10, menu.getCarried().getCount());
            Terminal.clickRepository(player, 0, 0, 0);

            // Shift-clicks the middle of repository view slot 0, which sends all 10 dirt back to
            // the inventory.
            player.shiftClick(Terminal.LEFT + 383 + 8, Terminal.TOP + 41 + 8);
            assertTrue(menu.repositoryContainer().getItem(0).isEmpty());
            assertEquals(10, Terminal.count(inventory, Items.DIRT));
        }
    }

    @Test
    void theWheelMovesTheViewOneRowAtATimeOnBothSides(@TempDir Path world) {
        try (StandInGame game = StandInGame.start(world, TorrezoProtocolCore.class)) {
            StandInPlayer player = game.join("Scroller", 0);
            ProtocolRepositorySavedData data = ProtocolRepositorySavedData.get(game.server());
            data.setProtocolLevel(player.server().getUUID(), 10);
            // 6 * 9 + 4 = 58, so the diamonds sit in repository row 6, column 4. Level 10 is set
            // first so that row is within reach.
            data.getContainer(player.server().getUUID()).setItem(6 * 9 + 4, new ItemStack(Items.DIAMOND, 7));
            Terminal.open(player);
            ProtocolRepositoryMenu clientMenu = Terminal.screen().getMenu();

            // These two events differ in size, yet the view ends at row 2, one row for each event.
            player.scroll(Terminal.LEFT + 460, Terminal.TOP + 120, -3);
            player.scroll(Terminal.LEFT + 460, Terminal.TOP + 120, -1);
            assertEquals(2, Terminal.serverMenu(player).getRepositoryScrollRow());
            assertEquals(2, clientMenu.getRepositoryScrollRow());
            // With the view at row 2, repository row 6 shows in visible row 4, so visible slot 4 *
            // 9 + 4 now holds the 7 diamonds.
            assertEquals(7, clientMenu.slots.get(4 * 9 + 4).getItem().getCount());
            assertTrue(clientMenu.slots.get(6 * 9 + 4).getItem().isEmpty());
        }
    }
}
