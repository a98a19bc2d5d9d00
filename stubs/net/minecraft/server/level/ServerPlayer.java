// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final int permissionLevel;
    private final List<String> chat = new ArrayList<>();
    private final MenuListener menuListener;
    private int containerCounter;

    /** What the connection does when a menu opens for this player: the client's side of it. */
    @FunctionalInterface
    public interface MenuListener {
        void menuOpened(ServerPlayer player, AbstractContainerMenu menu, Component title);
    }

    public ServerPlayer(MinecraftServer server, String name, UUID uuid, BlockPos position, int permissionLevel, MenuListener menuListener) {
        super(server.overworld(), name, uuid, position);
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.menuListener = menuListener;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, permissionLevel, line -> sendSystemMessage(Component.literal(line)));
    }

    /** The message goes to the player's chat as shown (and to standard output). */
    @Override
    public void sendSystemMessage(Component message) {
        String text = message.getString();
        chat.add(text);
        System.out.println("[chat " + getScoreboardName() + "] " + text);
    }

    public List<String> chat() {
        return chat;
    }

    public OptionalInt openMenu(MenuProvider provider) {
        // No open menu shows as null here; in Minecraft containerMenu then holds the player's
        // inventory menu.
        if (containerMenu != null) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        menuListener.menuOpened(this, menu, provider.getDisplayName());
        return OptionalInt.of(containerCounter);
    }

    /** The server's side of closing: the menu's removal runs. */
    @Override
    public void closeContainer() {
        // Nothing goes to the client here; Minecraft also sends a close packet and restores the
        // inventory menu.
        if (containerMenu != null) {
            AbstractContainerMenu menu = containerMenu;
            containerMenu = null;
            menu.removed(this);
        }
    }

    @Override
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity entity = new ItemEntity(level(), blockPosition(), stack);
        serverLevel().addFreshEntity(entity);
        return entity;
    }
}
