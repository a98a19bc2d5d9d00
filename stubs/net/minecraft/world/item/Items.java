// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air", new BlockItem(Blocks.AIR, new Item.Properties()));
    public static final Item STONE = register("stone", new BlockItem(Blocks.STONE, new Item.Properties()));
    public static final Item DIRT = register("dirt", new BlockItem(Blocks.DIRT, new Item.Properties()));
    public static final Item BARRIER = register("barrier", new BlockItem(Blocks.BARRIER, new Item.Properties()));
    /**
     * Bread, ender pearl and sword are plain items here with only a stack size, while Minecraft's
     * carry food, throwing, and durability with attack values.
     */
    public static final Item BREAD = register("bread", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(new Item.Properties().stacksTo(16)));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item(new Item.Properties().stacksTo(1)));

    private Items() {
    }

    private static Item register(String name, Item item) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), item);
    }

    public static void bootstrap() {
    }
}
