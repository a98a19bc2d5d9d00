// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlagSet;

public final class CreativeModeTabs {
    /** The one vanilla tab of the stand-in: it lists every stand-in vanilla item. */
    public static final CreativeModeTab INGREDIENTS = BuiltInRegistries.CREATIVE_MODE_TAB.register(
            ResourceLocation.withDefaultNamespace("ingredients"),
            CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.ingredients"))
                    .icon(() -> new ItemStack(Items.DIAMOND))
                    .displayItems((parameters, output) -> List.of(Items.STONE, Items.DIRT, Items.BREAD, Items.DIAMOND, Items.EMERALD,
                            Items.GOLD_INGOT, Items.IRON_INGOT, Items.ENDER_PEARL, Items.DIAMOND_SWORD).forEach(output::accept))
                    .build());

    private CreativeModeTabs() {
    }

    public static void bootstrap() {
    }

    public static boolean tryRebuildTabContents(FeatureFlagSet enabledFeatures, boolean hasPermissions, HolderLookup.Provider registries) {
        // Every call rebuilds all tabs and reports true, while Minecraft rebuilds and returns true
        // only when the parameters differ from the last build.
        CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(enabledFeatures, hasPermissions, registries);
        allTabs().forEach(tab -> tab.buildContents(parameters));
        return true;
    }

    public static List<CreativeModeTab> allTabs() {
        List<CreativeModeTab> tabs = new ArrayList<>();
        BuiltInRegistries.CREATIVE_MODE_TAB.values().forEach(tabs::add);
        return tabs;
    }
}
