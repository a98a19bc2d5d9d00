// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public final class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final List<ItemEntity> itemEntities = new ArrayList<>();

    public ServerLevel(MinecraftServer server, DimensionDataStorage dataStorage) {
        super(false);
        this.server = server;
        this.dataStorage = dataStorage;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /**
     * Every player on the server, not just this level's as in Minecraft.
     */
    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers();
    }

    /**
     * Always true, keeping only item entities; in Minecraft adding can fail.
     */
    public boolean addFreshEntity(Entity entity) {
        if (entity instanceof ItemEntity item) {
            itemEntities.add(item);
        }
        return true;
    }

    /** The dropped items lying in this level. */
    public List<ItemEntity> getItemEntities() {
        return itemEntities;
    }

    @Override
    protected boolean isOccupiedByPlayer(BlockPos pos) {
        return players().stream().anyMatch(player -> player.blockPosition().equals(pos) || player.blockPosition().above().equals(pos));
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }
}
