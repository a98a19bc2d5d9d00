// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.nbt;

public final class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) { this.value = value; }

    public static FloatTag valueOf(float value) { return new FloatTag(value); }

    @Override public byte getId() { return TAG_FLOAT; }

    @Override public long getAsLong() { return (long) value; }

    @Override public int getAsInt() { return (int) value; }

    @Override public double getAsDouble() { return value; }

    @Override public boolean equals(Object o) { return o instanceof FloatTag other && Float.compare(value, other.value) == 0; }

    @Override public int hashCode() { return Float.hashCode(value); }

    @Override public String toString() { return Float.toString(value) + "f"; }
}
