// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.nbt;

/** A named-binary-tag value; {@code toString()} gives SNBT text. */
public interface Tag {
    int TAG_END = 0;
    int TAG_BYTE = 1;
    int TAG_SHORT = 2;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_FLOAT = 5;
    int TAG_DOUBLE = 6;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;

    byte getId();

    Tag copy();

    default String getAsString() {
        return toString();
    }
}
