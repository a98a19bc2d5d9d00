// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.nbt;

import java.util.Objects;

public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = Objects.requireNonNull(value, "value");
    }

    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    /** Quotes text for SNBT: double quotes, or single quotes when that avoids escaping. */
    public static String quote(String text) {
        char q = text.indexOf('"') >= 0 && text.indexOf('\'') < 0 ? '\'' : '"';
        StringBuilder sb = new StringBuilder(text.length() + 2).append(q);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' || c == q) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.append(q).toString();
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public StringTag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag other && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return quote(value);
    }
}
