// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition<O, S> {
    private final BlockState any;
    private final List<Property<?>> properties;

    private StateDefinition(BlockState any, List<Property<?>> properties) {
        this.any = any;
        this.properties = properties;
    }

    @SuppressWarnings("unchecked")
    public S any() {
        return (S) any;
    }

    public List<Property<?>> getProperties() {
        return properties;
    }

    public static final class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... added) {
            for (Property<?> property : added) {
                // A repeated name overwrites the earlier property here, where the game throws.
                properties.put(property.getName(), property);
            }
            return this;
        }

        public StateDefinition<O, S> create() {
            Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
            // Builds one state, each property at its first value, where the game builds every
            // combination.
            properties.values().forEach(property -> values.put(property, property.getPossibleValues().getFirst()));
            return new StateDefinition<>(BlockState.create((Block) owner, values), List.copyOf(properties.values()));
        }
    }
}
