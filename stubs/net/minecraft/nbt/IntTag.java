// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) { this.value = value; }

    public static IntTag valueOf(int value) { return new IntTag(value); }

    @Override public byte getId() { return TAG_INT; }

    @Override public long getAsLong() { return value; }

    @Override public int getAsInt() { return value; }

    @Override public double getAsDouble() { return value; }

    @Override public boolean equals(Object o) { return o instanceof IntTag other && value == other.value; }

    @Override public int hashCode() { return Integer.hashCode(value); }

    @Override public String toString() { return Integer.toString(value); }
}
