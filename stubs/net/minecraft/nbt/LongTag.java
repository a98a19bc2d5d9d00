// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) { this.value = value; }

    public static LongTag valueOf(long value) { return new LongTag(value); }

    @Override public byte getId() { return TAG_LONG; }

    @Override public long getAsLong() { return value; }

    @Override public int getAsInt() { return (int) value; }

    @Override public double getAsDouble() { return value; }

    @Override public boolean equals(Object o) { return o instanceof LongTag other && value == other.value; }

    @Override public int hashCode() { return Long.hashCode(value); }

    @Override public String toString() { return value + "L"; }
}
