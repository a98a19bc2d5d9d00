// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.nbt;

public final class ShortTag extends NumericTag {
    private final short value;

    private ShortTag(short value) { this.value = value; }

    public static ShortTag valueOf(short value) { return new ShortTag(value); }

    @Override public byte getId() { return TAG_SHORT; }

    @Override public long getAsLong() { return value; }

    @Override public int getAsInt() { return value; }

    @Override public double getAsDouble() { return value; }

    @Override public boolean equals(Object o) { return o instanceof ShortTag other && value == other.value; }

    @Override public int hashCode() { return Short.hashCode(value); }

    @Override public String toString() { return value + "s"; }
}
