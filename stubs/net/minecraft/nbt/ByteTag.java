// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) { this.value = value; }

    public static ByteTag valueOf(byte value) { return new ByteTag(value); }

    @Override public byte getId() { return TAG_BYTE; }

    @Override public long getAsLong() { return value; }

    @Override public int getAsInt() { return value; }

    @Override public double getAsDouble() { return value; }

    @Override public boolean equals(Object o) { return o instanceof ByteTag other && value == other.value; }

    @Override public int hashCode() { return Byte.hashCode(value); }

    @Override public String toString() { return value + "b"; }
}
