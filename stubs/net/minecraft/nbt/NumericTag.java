// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.nbt;

/** Base of the immutable number tags. */
public abstract class NumericTag implements Tag {
    NumericTag() {
    }

    public abstract long getAsLong();

    public abstract int getAsInt();

    public abstract double getAsDouble();

    public byte getAsByte() {
        return (byte) getAsLong();
    }

    public short getAsShort() {
        return (short) getAsLong();
    }

    public float getAsFloat() {
        return (float) getAsDouble();
    }

    @Override
    public NumericTag copy() {
        return this;
    }
}
