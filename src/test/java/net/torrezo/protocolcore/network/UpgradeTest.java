/*
 * Tests the protocol level upgrade through the screen: the upgrade button at 330,69 and the
 * confirm button at 383,167, in panel pixels. Confirming with 25 medals uses 20 of them and raises
 * the level from 1 to 2, and the change reaches the client menu too. Confirming with too few
 * medals, cancelling, pressing Escape, or starting from level 30 changes nothing.
 */
package net.torrezo.protocolcore.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.world.item.ItemStack;
import net.torrezo.protocolcore.Terminal;
import net.torrezo.protocolcore.TorrezoProtocolCore;
import net.torrezo.protocolcore.data.ProtocolRepositorySavedData;
import net.torrezo.protocolcore.menu.ProtocolRepositoryMenu;
import net.torrezo.protocolcore.registry.ModItems;
import standin.StandInGame;
import standin.StandInPlayer;

class UpgradeTest {
    private static void clickUpgrade(StandInPlayer player) {
        Terminal.click(player, 330, 69);
    }

    private static void clickConfirm(StandInPlayer player) {
        Terminal.click(player, 383, 167);
    }

    @Test
    void confirmingTheUpgradeTakesTheMedalsAndRaisesTheLevel(@TempDir Path world) {
        try (StandInGame game = StandInGame.start(world, TorrezoProtocolCore.class)) {
            StandInPlayer player = Terminal.open(game, "Climber", 0);
            // 25 medals cover the 20 an upgrade needs, leaving 25 - 20 = 5.
            player.give(new ItemStack(ModItems.WEI_GUO_XUN_ZHANG.get(), 25));
            clickUpgrade(player);
            clickConfirm(player);

            ProtocolRepositoryMenu clientMenu = Terminal.screen().getMenu();
            assertEquals(2, ProtocolRepositorySavedData.get(game.server()).getProtocolLevel(player.server().getUUID()));
            assertEquals(5, Terminal.count(player.server().getInventory(), ModItems.WEI_GUO_XUN_ZHANG.get()));
            assertEquals(2, clientMenu.getProtocolLevel());
            // 3 * 9 = 27 is the first slot of visible row 3, which RepositoryTest shows locked at
            // the starting level. It opens at level 2.
            assertTrue(clientMenu.isVisibleRepositorySlotUnlocked(3 * 9));
            assertEquals("Protocol level raised to 2.", player.chat().getLast());
        }
    }

    @Test
    void tooFewMedalsCancelEscapeAndTheTopLevelChangeNothing(@TempDir Path world) {
        try (StandInGame game = StandInGame.start(world, TorrezoProtocolCore.class)) {
            StandInPlayer player = Terminal.open(game, "Saver", 0);
            player.give(new ItemStack(ModItems.WEI_GUO_XUN_ZHANG.get(), 15));
            clickUpgrade(player);
            // Enter stands in for the confirm button. With 15 of the 20 medals needed, the only
            // result is the chat message, and all medals stay.
            player.key(InputConstants.KEY_RETURN);
            assertEquals("Upgrading needs 20 medals; you have 15.", player.chat().getLast());
            assertEquals(15, Terminal.count(player.server().getInventory(), ModItems.WEI_GUO_XUN_ZHANG.get()));

            // From here on, no path may add a chat line.
            int messages = player.chat().size();
            clickUpgrade(player);
            // 307,167 is the click beside confirm. It and the Escape below both close the dialog,
            // so the next confirm click reaches nothing.
            Terminal.click(player, 307, 167);
            clickUpgrade(player);
            player.key(InputConstants.KEY_ESCAPE);
            clickConfirm(player);
            // Level 30 is written straight into saved data, followed by a tick. The test treats 30
            // as the top level, where confirming sends no message.
            ProtocolRepositorySavedData.get(game.server()).setProtocolLevel(player.server().getUUID(), 30);
            game.tick();
            clickUpgrade(player);
            clickConfirm(player);
            assertEquals(messages, player.chat().size());
            // The terminal screen is still open after all these paths.
            assertTrue(Terminal.screen() != null);
        }
    }
}
