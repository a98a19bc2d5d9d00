// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** A list of tags that all share one type. */
public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    public int getElementType() {
        return list.isEmpty() ? TAG_END : list.get(0).getId();
    }

    private void check(Tag tag, boolean anyType) {
        Objects.requireNonNull(tag, "tag");
        if (!list.isEmpty() && !anyType && tag.getId() != getElementType()) {
            throw new UnsupportedOperationException(
                    "Trying to add tag of type " + tag.getId() + " to list of " + getElementType());
        }
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public void add(int index, Tag tag) {
        check(tag, false);
        list.add(index, tag);
        modCount++;
    }

    @Override
    public Tag set(int index, Tag tag) {
        check(tag, list.size() == 1 && index == 0);
        return list.set(index, tag);
    }

    @Override
    public Tag remove(int index) {
        modCount++;
        return list.remove(index);
    }

    public CompoundTag getCompound(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public String getString(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof StringTag s ? s.getAsString() : "";
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : list) {
            copy.list.add(tag.copy());
        }
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof ListTag other && list.equals(other.list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (Tag tag : list) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(tag);
        }
        return sb.append(']').toString();
    }
}
