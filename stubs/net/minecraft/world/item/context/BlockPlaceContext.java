// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A right-click with a block item; the clicked position is where the block would go. */
public class BlockPlaceContext {
    private final Level level;
    private final Player player;
    private final ItemStack itemInHand;
    private final BlockPos clickedPos;

    public BlockPlaceContext(Level level, Player player, ItemStack itemInHand, BlockPos clickedPos) {
        this.level = level;
        this.player = player;
        this.itemInHand = itemInHand;
        this.clickedPos = clickedPos;
    }

    public Level getLevel() {
        return level;
    }

    public Player getPlayer() {
        return player;
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }

    public BlockPos getClickedPos() {
        return clickedPos;
    }

    public boolean canPlace() {
        return level.getBlockState(clickedPos).canBeReplaced();
    }
}
