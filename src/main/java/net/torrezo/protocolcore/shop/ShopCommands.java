/*
 * Registers /rpc shopedit <enabled>, which requires gamemaster permission level. It turns shop
 * edit mode on or off for the player running it, through ShopEditState, and replies with a
 * translated message for the new state.
 */
package net.torrezo.protocolcore.shop;

import com.mojang.brigadier.arguments.BoolArgumentType;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class ShopCommands {
    private ShopCommands() {
    }

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("rpc")
                .then(Commands.literal("shopedit")
                        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.argument("enabled", BoolArgumentType.bool())
                                .executes(context -> {
                                    // getPlayerOrException makes the command fail for sources that
                                    // are not players, such as the console.
                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    boolean enabled = BoolArgumentType.getBool(context, "enabled");
                                    ShopEditState.setEditing(player, enabled);
                                    context.getSource().sendSuccess(() -> Component.translatable(
                                            enabled
                                                    ? "commands.torrezo_protocol_core.shopedit.enabled"
                                                    : "commands.torrezo_protocol_core.shopedit.disabled"
                                    ), false);
                                    // Returns 1 when enabling and 0 when disabling, so the command
                                    // result reflects the new state.
                                    return enabled ? 1 : 0;
                                }))));
    }
}
