/*
 * Keeps the UUIDs of players with shop edit mode on in a static in-memory set, so the state lasts
 * only while the process runs.
 */
package net.torrezo.protocolcore.shop;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class ShopEditState {
    private static final Set<UUID> EDITING_PLAYERS = new HashSet<>();

    private ShopEditState() {
    }

    public static void setEditing(ServerPlayer player, boolean enabled) {
        if (enabled) {
            EDITING_PLAYERS.add(player.getUUID());
        } else {
            EDITING_PLAYERS.remove(player.getUUID());
        }
    }

    public static boolean isEditing(ServerPlayer player) {
        return EDITING_PLAYERS.contains(player.getUUID());
    }
}
