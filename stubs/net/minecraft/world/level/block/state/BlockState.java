// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

/** A block with one value for each of its properties. */
public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block.isAir();
    }

    public boolean canBeReplaced() {
        return block.properties.replaceable;
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in " + block);
        }
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property.getName() + " as it does not exist in " + block);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property.getName() + " to " + value);
        }
        Map<Property<?>, Comparable<?>> changed = new TreeMap<>(values.isEmpty() ? Map.of() : values);
        changed.put(property, value);
        // Builds a fresh state on every call, whereas the game hands back its one stored state for
        // those values, so states here must be compared with equals, not ==.
        return new BlockState(block, Map.copyOf(changed));
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hitResult) {
        return block.useWithoutItem(this, level, hitResult.getBlockPos(), player, hitResult);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        block.onRemove(this, level, pos, newState, movedByPiston);
    }

    @Override
    public boolean equals(Object other) {
        // Compares block and values, where the game's states are compared by identity.
        return other instanceof BlockState state && state.block == block && state.values.equals(values);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(block) * 31 + values.hashCode();
    }

    @Override
    public String toString() {
        return "Block{" + block + "}" + (values.isEmpty() ? "" : values.toString());
    }

    static BlockState create(Block block, Map<Property<?>, Comparable<?>> values) {
        return new BlockState(block, Map.copyOf(values));
    }
}
