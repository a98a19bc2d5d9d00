// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Registers only four blocks, far fewer than the game's Blocks.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().replaceable()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of()));
    public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of()));
    public static final Block BARRIER = register("barrier", new Block(BlockBehaviour.Properties.of()));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), block);
    }

    public static void bootstrap() {
    }
}
