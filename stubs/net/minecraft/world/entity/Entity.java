// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Stores only a block cell, unlike Minecraft, whose entities keep exact coordinates.
 */
public abstract class Entity {
    private final Level level;
    private final UUID uuid;
    private BlockPos position;

    protected Entity(Level level, UUID uuid, BlockPos position) {
        this.level = level;
        this.uuid = uuid;
        this.position = position;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public BlockPos blockPosition() {
        return position;
    }

    public void setPos(BlockPos position) {
        this.position = position;
    }
}
