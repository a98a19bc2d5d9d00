/*
 * Converts between merchant trade entries and item stacks: stackData saves a single-count copy of
 * a stack as an SNBT string, and stackForTradeItem rebuilds a stack from an entry's saved SNBT,
 * falling back to a registry lookup by item id. Failures return an empty stack or empty string
 * instead of throwing.
 */
package net.torrezo.protocolcore.shop;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class ProtocolItemStacks {
    private ProtocolItemStacks() {
    }

    public static ItemStack stackForTradeItem(ProtocolMerchantItem item, HolderLookup.Provider registries) {
        ItemStack saved = stackFromSavedData(item.nbt(), registries);
        if (!saved.isEmpty()) {
            // The entry's count always overrides whatever count the saved data held.
            saved.setCount(item.count());
            return saved;
        }

        // Example: id minecraft:stone, count 3 and blank nbt yields a stack of 3 stone; a
        // malformed or unregistered id yields an empty stack.
        ResourceLocation location = ResourceLocation.tryParse(item.itemId());
        if (location == null || !BuiltInRegistries.ITEM.containsKey(location)) {
            return ItemStack.EMPTY;
        }

        return new ItemStack(BuiltInRegistries.ITEM.get(location), item.count());
    }

    public static String stackData(ItemStack stack, HolderLookup.Provider registries) {
        if (stack.isEmpty()) {
            return "";
        }

        try {
            return stack.copyWithCount(1).save(registries).toString();
        } catch (RuntimeException ignored) {
            return "";
        }
    }

    private static ItemStack stackFromSavedData(String nbt, HolderLookup.Provider registries) {
        if (nbt == null || nbt.isBlank()) {
            return ItemStack.EMPTY;
        }

        try {
            CompoundTag tag = TagParser.parseTag(nbt);
            return ItemStack.parseOptional(registries, tag);
        } catch (CommandSyntaxException | RuntimeException ignored) {
            return ItemStack.EMPTY;
        }
    }
}
