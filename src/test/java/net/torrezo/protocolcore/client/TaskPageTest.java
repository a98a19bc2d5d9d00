/*
 * Tests the task tab of the repository screen against the grocer merchant. Clicking the tab at
 * 138,25 shows the merchant's name, hides the deal line and turns off the sell slots. A
 * shift-click from the inventory then puts the stack into the repository. The tabs at 70,25 and
 * 24,25 bring back the deal view and the merchant list.
 */
package net.torrezo.protocolcore.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.torrezo.protocolcore.Terminal;
import net.torrezo.protocolcore.TorrezoProtocolCore;
import net.torrezo.protocolcore.menu.ProtocolRepositoryMenu;
import net.torrezo.protocolcore.shop.BuyTest;
import net.torrezo.protocolcore.shop.SellTest;
import standin.StandInGame;
import standin.StandInPlayer;

class TaskPageTest {
    @Test
    void theTaskTabShowsTheMerchantWithTheSellSlotsOff(@TempDir Path world) throws Exception {
        BuyTest.writeGrocer(world);
        try (StandInGame game = StandInGame.start(world, TorrezoProtocolCore.class)) {
            StandInPlayer player = SellTest.sellPage(game, "Tasker");
            ProtocolRepositoryMenu clientMenu = Terminal.screen().getMenu();
            // Beforehand the sell page has its first sell slot active, so the later false shows
            // the task tab turned it off.
            assertTrue(clientMenu.slots.get(ProtocolRepositoryMenu.SELL_SLOT_START).isActive());

            Terminal.click(player, 138, 25);
            assertTrue(player.screenText().contains("Grocer"));
            assertFalse(player.screenText().contains("Deal ₽0"));
            assertFalse(clientMenu.slots.get(ProtocolRepositoryMenu.SELL_SLOT_START).isActive());
            // The emeralds are put straight into the server inventory. A game tick runs before the
            // screen is clicked.
            player.server().getInventory().setItem(0, new ItemStack(Items.EMERALD, 2));
            game.tick();
            Terminal.shiftClickInventory(player, 0);
            // With the sell slots off, both emeralds end up in the repository container.
            assertEquals(2, Terminal.count(Terminal.serverMenu(player).repositoryContainer(), Items.EMERALD));

            // The tab at 70,25 brings back the deal line, still at ₽0.
            Terminal.click(player, 70, 25);
            assertTrue(player.screenText().contains("Deal ₽0"));
            Terminal.click(player, 24, 25);
            assertTrue(player.screenText().contains("Merchants"));
        }
    }
}
