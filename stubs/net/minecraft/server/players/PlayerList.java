// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public final class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
    }
}
