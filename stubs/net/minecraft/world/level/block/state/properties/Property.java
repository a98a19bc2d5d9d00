// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/**
 * Properties are equal only when identical here, where the game compares name and value class.
 */
public abstract class Property<T extends Comparable<T>> implements Comparable<Property<?>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    public abstract List<T> getPossibleValues();

    @Override
    public int compareTo(Property<?> other) {
        return name.compareTo(other.name);
    }

    @Override
    public String toString() {
        return name;
    }
}
