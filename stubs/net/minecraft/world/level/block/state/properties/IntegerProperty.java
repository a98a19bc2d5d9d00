// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.stream.IntStream;

public final class IntegerProperty extends Property<Integer> {
    private final List<Integer> values;

    private IntegerProperty(String name, int min, int max) {
        super(name, Integer.class);
        this.values = IntStream.rangeClosed(min, max).boxed().toList();
    }

    public static IntegerProperty create(String name, int min, int max) {
        if (min < 0 || max <= min) {
            throw new IllegalArgumentException("Bad range for " + name + ": " + min + ".." + max);
        }
        return new IntegerProperty(name, min, max);
    }

    @Override
    public List<Integer> getPossibleValues() {
        return values;
    }
}
