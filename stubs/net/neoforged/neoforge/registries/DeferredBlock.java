// Stand-in for the host (NeoForge 21.1), written from this mod's calls.
package net.neoforged.neoforge.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

/**
 * Unlike NeoForge's DeferredBlock, this stub lacks the toStack methods.
 */
public class DeferredBlock<T extends Block> extends DeferredHolder<Block, T> implements ItemLike {
    protected DeferredBlock(ResourceLocation id) {
        super(Registries.BLOCK, id);
    }

    @Override
    public Item asItem() {
        return get().asItem();
    }
}
