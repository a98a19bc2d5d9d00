// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    /** The open menu; null when none is open. */
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, String name, UUID uuid, BlockPos position) {
        super(level, uuid, position);
        this.name = name;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public String getScoreboardName() {
        return name;
    }

    public abstract void sendSystemMessage(Component message);

    /** A stack thrown at the player's feet; null on the client, which drops nothing itself. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        return null;
    }

    public abstract void closeContainer();
}
