// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A stack lying on the ground, with the delay before it can be picked up and the one player it is meant for. */
public class ItemEntity extends Entity {
    private final ItemStack item;
    private int pickupDelay = 40;
    private UUID target;

    public ItemEntity(Level level, BlockPos position, ItemStack item) {
        super(level, UUID.randomUUID(), position);
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setNoPickUpDelay() {
        this.pickupDelay = 0;
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    public void setTarget(UUID target) {
        this.target = target;
    }

    public UUID getTarget() {
        return target;
    }
}
