// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.world.level.storage;

public final class LevelResource {
    public static final LevelResource DATAPACK_DIR = new LevelResource("datapacks");
    public static final LevelResource ROOT = new LevelResource(".");

    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
