// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

/** A string-keyed map of tags; SNBT output lists keys in sorted order. */
public final class CompoundTag implements Tag {
    private static final Pattern BARE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    private final Map<String, Tag> tags = new HashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    public Tag put(String key, Tag value) {
        return tags.put(Objects.requireNonNull(key, "key"), Objects.requireNonNull(value, "value"));
    }

    public void putInt(String key, int value) {
        put(key, IntTag.valueOf(value));
    }

    public void putLong(String key, long value) {
        put(key, LongTag.valueOf(value));
    }

    public void putString(String key, String value) {
        put(key, StringTag.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        put(key, ByteTag.valueOf((byte) (value ? 1 : 0)));
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        return tag != null && (tag.getId() == type || type == 99 && tag instanceof NumericTag);
    }

    public int getInt(String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsInt() : 0;
    }

    public long getLong(String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsLong() : 0L;
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    public boolean getBoolean(String key) {
        return tags.get(key) instanceof NumericTag n && n.getAsByte() != 0;
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getList(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public int size() {
        return tags.size();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof CompoundTag other && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    static String key(String key) {
        return BARE_KEY.matcher(key).matches() ? key : StringTag.quote(key);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : new TreeMap<>(tags).entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(key(e.getKey())).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
