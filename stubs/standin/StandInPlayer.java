// Stand-in for the host (Minecraft 1.21.1 with NeoForge 21.1): the host driver, written from this mod's calls.
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.phys.BlockHitResult;

/** A joined player acting in the world and, for the client's player, on the open screen (GUI pixels of 640 x 360). */
public final class StandInPlayer {
    private final StandInGame game;
    private final ServerPlayer player;

    StandInPlayer(StandInGame game, ServerPlayer player) {
        this.game = game;
        this.player = player;
    }

    public ServerPlayer server() {
        return player;
    }

    /** The messages this player received, as shown. */
    public List<String> chat() {
        return List.copyOf(player.chat());
    }

    /** A command as typed in chat, without the slash. */
    public void command(String command) {
        player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        game.tick();
    }

    public void give(ItemStack stack) {
        player.getInventory().placeItemBackInInventory(stack.copy());
        game.tick();
    }

    /** Right-clicks with the main-hand stack so that its block would go at pos. */
    public void place(BlockPos pos) {
        ItemStack hand = player.getInventory().getSelected();
        if (hand.getItem() instanceof BlockItem item) {
            item.place(new BlockPlaceContext(level(), player, hand, pos));
        }
        game.tick();
    }

    /** Right-clicks the block at pos. */
    public void use(BlockPos pos) {
        level().getBlockState(pos).useWithoutItem(level(), player, new BlockHitResult(pos));
        game.tick();
    }

    public void breakBlock(BlockPos pos) {
        level().destroyBlock(pos, true);
        game.tick();
    }

    public void click(double x, double y, int button) {
        Screen screen = screen();
        game.pointer(x, y);
        screen.mouseClicked(x, y, button);
        if (Minecraft.getInstance().screen == screen) {
            screen.mouseReleased(x, y, button);
        }
        game.tick();
    }

    /** A left click with Shift held. */
    public void shiftClick(double x, double y) {
        Screen.setShiftDown(true);
        try {
            click(x, y, 0);
        } finally {
            Screen.setShiftDown(false);
        }
    }

    public void scroll(double x, double y, double amount) {
        Screen screen = screen();
        game.pointer(x, y);
        screen.mouseScrolled(x, y, 0.0, amount);
        game.tick();
    }

    public void type(String text) {
        for (char c : text.toCharArray()) {
            screen().charTyped(c, 0);
            game.tick();
        }
    }

    public void key(int keyCode) {
        screen().keyPressed(keyCode, 0, 0);
        game.tick();
    }

    /** The open screen as a PNG at twice the GUI size. */
    public void screenshot(Path png) {
        screen();
        try {
            if (png.getParent() != null) {
                Files.createDirectories(png.getParent());
            }
            ImageIO.write(game.render(2).image(), "png", png.toFile());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** The texts the open screen draws, in drawing order, as a reader of the screen sees them. */
    public List<String> screenText() {
        screen();
        return List.copyOf(game.render(1).drawnText());
    }

    public void closeScreen() {
        screen().onClose();
        game.tick();
    }

    private Screen screen() {
        if (!game.isClientPlayer(player)) {
            throw new IllegalStateException(player.getScoreboardName() + " is not the client's player");
        }
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) {
            throw new IllegalStateException("No screen is open");
        }
        return screen;
    }

    private ServerLevel level() {
        return player.serverLevel();
    }
}
