/*
 * Checks the rpc shopedit command and the permission gate on merchant saves. The command toggles
 * edit mode, and the menu of an already open screen follows it, while level 0 players and the
 * console are turned away. A save payload from an operator who never enabled edit mode is refused
 * in chat and creates no datapack folder.
 */
package net.torrezo.protocolcore.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.neoforged.neoforge.network.PacketDistributor;
import net.torrezo.protocolcore.Terminal;
import net.torrezo.protocolcore.TorrezoProtocolCore;
import net.torrezo.protocolcore.network.SaveProtocolMerchantPayload;
import standin.StandInGame;
import standin.StandInPlayer;

class ShopEditTest {
    @Test
    void theCommandTurnsEditModeOnAndOffOnTheOpenScreen(@TempDir Path world) {
        try (StandInGame game = StandInGame.start(world, TorrezoProtocolCore.class)) {
            StandInPlayer player = game.join("Operator", 2);
            player.command("rpc shopedit true");
            assertEquals("Shop edit mode enabled.", player.chat().getLast());
            Terminal.open(player);
            // The flag is read from the open screen's menu, and the toggle below changes it
            // without reopening the screen.
            assertTrue(Terminal.screen().getMenu().isShopEditMode());

            player.command("rpc shopedit false");
            assertEquals("Shop edit mode disabled.", player.chat().getLast());
            assertFalse(Terminal.screen().getMenu().isShopEditMode());
        }
    }

    @Test
    void playersWithoutThePermissionTheConsoleAndNonEditorsAreRefused(@TempDir Path world) {
        try (StandInGame game = StandInGame.start(world, TorrezoProtocolCore.class)) {
            StandInPlayer operator = game.join("Guest", 2);
            StandInPlayer visitor = game.join("Visitor", 0);
            // For a level 0 player the command is not available, so the parser reports it as
            // unknown.
            visitor.command("rpc shopedit true");
            assertTrue(visitor.chat().getLast().startsWith("Unknown or incomplete command"), visitor.chat().getLast());
            assertFalse(ShopEditState.isEditing(visitor.server()));

            List<String> console = game.console("rpc shopedit true");
            assertEquals(List.of("A player is required to run this command here"), console);

            Terminal.open(operator);
            // The operator is level 2 but has not turned edit mode on; the payload goes straight
            // to the server, bypassing any checks on the screen.
            PacketDistributor.sendToServer(new SaveProtocolMerchantPayload("bob", "Bob", "", "", new byte[0]));
            game.tick();
            assertEquals("You need permission level 2 and shop edit mode for that.", operator.chat().getLast());
            assertFalse(Files.exists(game.server().getWorldPath(net.minecraft.world.level.storage.LevelResource.DATAPACK_DIR)));
        }
    }
}
