// Stand-in for the host (NeoForge 21.1), written from this mod's calls.
package net.neoforged.neoforge.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

/**
 * Unlike NeoForge's DeferredItem, this stub lacks the toStack methods.
 */
public class DeferredItem<T extends Item> extends DeferredHolder<Item, T> implements ItemLike {
    protected DeferredItem(ResourceLocation id) {
        super(Registries.ITEM, id);
    }

    @Override
    public Item asItem() {
        return get();
    }
}
