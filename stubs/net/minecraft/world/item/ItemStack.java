// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.world.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

/** An item, a count and the components that differ from the item's defaults, kept as a tag patch. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, new CompoundTag());
    private static final String CUSTOM_NAME = "minecraft:custom_name";

    private final Item item;
    private int count;
    private final CompoundTag components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item == null ? null : item.asItem(), count, new CompoundTag());
    }

    private ItemStack(Item item, int count, CompoundTag components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack result = copyWithCount(taken);
        shrink(taken);
        return result;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        return isEmpty() ? EMPTY : new ItemStack(item, count, components.copy());
    }

    public int getMaxStackSize() {
        // The size comes from the item alone here, while in Minecraft the stack's own components
        // can override it.
        return getItem().getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1;
    }

    /** The components that differ from the item's defaults. */
    public CompoundTag getComponentsPatch() {
        return components.copy();
    }

    public Component getHoverName() {
        // Only a plain string or an object's text field is read here, so style, translation and
        // children are dropped, unlike Minecraft, which shows the full stored component;
        // unreadable JSON gives the raw text.
        if (components.contains(CUSTOM_NAME)) {
            String text = components.getString(CUSTOM_NAME);
            try {
                JsonElement json = JsonParser.parseString(text);
                if (json.isJsonPrimitive()) {
                    return Component.literal(json.getAsString());
                }
                if (json.isJsonObject() && json.getAsJsonObject().has("text")) {
                    return Component.literal(json.getAsJsonObject().get("text").getAsString());
                }
            } catch (RuntimeException ignored) {
            }
            return Component.literal(text);
        }
        return getItem().getName(this);
    }

    /** {id, count, components when any}; an empty stack can't be saved. */
    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        if (!components.isEmpty()) {
            tag.put("components", components.copy());
        }
        return tag;
    }

    /** EMPTY for a missing or unknown item, a bad count or a bad components tag. */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            return EMPTY;
        }
        int count = tag.contains("count") ? tag.getInt("count") : 1;
        if (count <= 0 || count > 99 || tag.contains("components") && !tag.contains("components", Tag.TAG_COMPOUND)) {
            return EMPTY;
        }
        return new ItemStack(BuiltInRegistries.ITEM.get(id), count, tag.getCompound("components").copy());
    }

    public static boolean isSameItem(ItemStack first, ItemStack second) {
        return first.getItem() == second.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        return isSameItem(first, second) && (first.isEmpty() && second.isEmpty() || first.components.equals(second.components));
    }

    public static boolean matches(ItemStack first, ItemStack second) {
        return first.getCount() == second.getCount() && isSameItemSameComponents(first, second);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem() + (components.isEmpty() ? "" : " " + components);
    }
}
