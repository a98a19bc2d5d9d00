// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;

/** A server on one world folder: its overworld, players, commands and the data packs loaded at start. */
public final class MinecraftServer {
    private final Path worldDir;
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final ServerLevel overworld;
    private final ResourceManager resourceManager;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        this.overworld = new ServerLevel(this, new DimensionDataStorage(worldDir.resolve("data"), registryAccess()));
        List<Path> packs = MultiPackResourceManager.classPath();
        // Only folders in the datapacks folder load, all of them, in name order after the
        // class-path packs; Minecraft also reads zip packs and takes which are enabled, and their
        // order, from the world.
        Path datapacks = getWorldPath(LevelResource.DATAPACK_DIR);
        if (Files.isDirectory(datapacks)) {
            try (Stream<Path> folders = Files.list(datapacks)) {
                folders.filter(Files::isDirectory).sorted().forEach(packs::add);
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        this.resourceManager = new MultiPackResourceManager("data", packs);
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.getId()).normalize();
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    public Commands getCommands() {
        return commands;
    }
}
