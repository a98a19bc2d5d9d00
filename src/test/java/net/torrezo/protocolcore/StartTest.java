/*
 * Checks that using a placed terminal opens the repository on both sides: the screen on the client
 * and the menu on the server player.
 */
package net.torrezo.protocolcore;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import net.torrezo.protocolcore.client.ProtocolRepositoryScreen;
import net.torrezo.protocolcore.menu.ProtocolRepositoryMenu;
import standin.StandInGame;
import standin.StandInPlayer;

class StartTest {
    @Test
    void usingAPlacedTerminalOpensTheRepositoryOnBothSides(@TempDir Path world) {
        try (StandInGame game = StandInGame.start(world, TorrezoProtocolCore.class)) {
            StandInPlayer player = Terminal.open(game, "Starter", 0);
            // Both checks are needed, because the menu opens on the server and the client screen
            // only follows it.
            assertInstanceOf(ProtocolRepositoryScreen.class, Minecraft.getInstance().screen);
            assertInstanceOf(ProtocolRepositoryMenu.class, player.server().containerMenu);
        }
    }
}
