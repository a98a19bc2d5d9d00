// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double value) { this.value = value; }

    public static DoubleTag valueOf(double value) { return new DoubleTag(value); }

    @Override public byte getId() { return TAG_DOUBLE; }

    @Override public long getAsLong() { return (long) value; }

    @Override public int getAsInt() { return (int) value; }

    @Override public double getAsDouble() { return value; }

    @Override public boolean equals(Object o) { return o instanceof DoubleTag other && Double.compare(value, other.value) == 0; }

    @Override public int hashCode() { return Double.hashCode(value); }

    @Override public String toString() { return Double.toString(value) + "d"; }
}
