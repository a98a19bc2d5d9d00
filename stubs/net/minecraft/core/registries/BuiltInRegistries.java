// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK, ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM, ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<MenuType<?>> MENU = new Registry<>(Registries.MENU, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new Registry<>(Registries.CREATIVE_MODE_TAB, null);
    /**
     * Only four registries exist here, so byKey throws IllegalArgumentException for any other key;
     * the game holds every built-in registry.
     */
    private static final List<Registry<?>> ALL = List.of(BLOCK, ITEM, MENU, CREATIVE_MODE_TAB);

    static {
        Blocks.bootstrap();
        Items.bootstrap();
        CreativeModeTabs.bootstrap();
    }

    private BuiltInRegistries() {
    }

    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) ALL.stream().filter(registry -> registry.key().equals(key)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown registry " + key.location()));
    }
}
