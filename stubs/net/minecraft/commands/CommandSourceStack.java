// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Who runs a command: a player or the console, with its permission level and where its output goes. */
public final class CommandSourceStack {
    private final ServerPlayer player;
    private final int permissionLevel;
    private final Consumer<String> output;

    public CommandSourceStack(ServerPlayer player, int permissionLevel, Consumer<String> output) {
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        output.accept(message.get().getString());
    }

    public void sendFailure(Component message) {
        output.accept(message.getString());
    }
}
