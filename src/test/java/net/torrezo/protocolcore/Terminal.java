package net.torrezo.protocolcore;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.torrezo.protocolcore.client.ProtocolRepositoryScreen;
import net.torrezo.protocolcore.menu.ProtocolRepositoryMenu;
import net.torrezo.protocolcore.registry.ModItems;
import standin.StandInGame;
import standin.StandInPlayer;

/**
 * A player at an opened terminal, and clicks given in the repository panel's own pixels (the
 * 560 x 256 panel sits at 40, 52 of the 640 x 360 screen).
 */
public final class Terminal {
    public static final int LEFT = 40;
    public static final int TOP = 52;
    public static final BlockPos POS = new BlockPos(3, 64, 3);

    private Terminal() {
    }

    /** Joins the player, places a terminal at POS and uses it. */
    public static StandInPlayer open(StandInGame game, String name, int permissionLevel) {
        return open(game.join(name, permissionLevel));
    }

    public static StandInPlayer open(StandInPlayer player) {
        player.give(new ItemStack(ModItems.PROTOCOL_TERMINAL.get()));
        player.place(POS);
        player.use(POS);
        return player;
    }

    /** Clears the focused box and types the text. */
    public static void retype(StandInPlayer player, String text) {
        player.key(InputConstants.KEY_END);
        for (int i = 0; i < 32; i++) {
            player.key(InputConstants.KEY_BACKSPACE);
        }
        player.type(text);
    }

    public static int count(Container container, Item item) {
        int count = 0;
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            count += container.getItem(slot).is(item) ? container.getItem(slot).getCount() : 0;
        }
        return count;
    }

    public static ProtocolRepositoryScreen screen() {
        return (ProtocolRepositoryScreen) Minecraft.getInstance().screen;
    }

    public static ProtocolRepositoryMenu serverMenu(StandInPlayer player) {
        return (ProtocolRepositoryMenu) player.server().containerMenu;
    }

    public static void click(StandInPlayer player, int x, int y) {
        player.click(LEFT + x, TOP + y, 0);
    }

    public static void rightClick(StandInPlayer player, int x, int y) {
        player.click(LEFT + x, TOP + y, 1);
    }

    /** The middle of a repository view slot, by visible column and row. */
    public static void clickRepository(StandInPlayer player, int column, int row, int button) {
        player.click(LEFT + 383 + column * 18 + 8, TOP + 41 + row * 18 + 8, button);
    }

    /** The middle of a player inventory slot: 0 to 8 the hotbar, 9 to 35 the rows above it. */
    public static void clickInventory(StandInPlayer player, int slot, int button) {
        int x = LEFT + 199 + slot % 9 * 18 + 8;
        int y = slot < 9 ? TOP + 210 + 8 : TOP + 152 + (slot / 9 - 1) * 18 + 8;
        player.click(x, y, button);
    }

    public static void shiftClickInventory(StandInPlayer player, int slot) {
        int x = LEFT + 199 + slot % 9 * 18 + 8;
        int y = slot < 9 ? TOP + 210 + 8 : TOP + 152 + (slot / 9 - 1) * 18 + 8;
        player.shiftClick(x, y);
    }
}
