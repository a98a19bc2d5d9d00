package example;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.torrezo.protocolcore.TorrezoProtocolCore;
import net.torrezo.protocolcore.registry.ModItems;
import standin.StandInGame;
import standin.StandInPlayer;

/**
 * Does the host's part once: starts the game on a world folder, joins a player, gives and places a
 * protocol terminal, uses it, prints the chat and saves a screenshot of the screen that opened.
 * Arguments: the world folder and the PNG to write (default target/example-world and
 * target/example-repository.png).
 */
public final class TerminalExample {
    private TerminalExample() {
    }

    public static void main(String[] args) {
        Path world = Path.of(args.length > 0 ? args[0] : "target/example-world");
        Path png = Path.of(args.length > 1 ? args[1] : "target/example-repository.png");
        StandInGame game = StandInGame.start(world, TorrezoProtocolCore.class);
        StandInPlayer player = game.join("Steve", 0);
        player.give(new ItemStack(ModItems.PROTOCOL_TERMINAL.get()));
        BlockPos terminal = new BlockPos(3, 64, 3);
        player.place(terminal);
        player.use(terminal);
        player.chat().forEach(line -> System.out.println("chat: " + line));
        player.screenshot(png);
        System.out.println("Screen: " + net.minecraft.client.Minecraft.getInstance().screen.getClass().getSimpleName());
        System.out.println("Screenshot: " + png.toAbsolutePath());
        game.close();
    }
}
