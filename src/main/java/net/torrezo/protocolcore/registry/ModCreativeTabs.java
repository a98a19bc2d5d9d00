/*
 * Registers one creative-mode tab for the mod's devices through a deferred register that register
 * must attach to the mod event bus. The builder supplier and the icon supplier both run lazily, so
 * the item handles they read are resolved only when the tab is built, not at class load.
 */
package net.torrezo.protocolcore.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    private static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "torrezo_protocol_core");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> DEVICES = CREATIVE_TABS.register(
            "torrezo_protocol_core_devices",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.torrezo_protocol_core.devices"))
                    .icon(() -> new ItemStack(ModItems.PROTOCOL_TERMINAL.get()))
                    .displayItems((parameters, output) -> {
                        // The tab lists the terminal first and the medal second, in the order they
                        // are accepted here.
                        output.accept(ModItems.PROTOCOL_TERMINAL.get());
                        output.accept(ModItems.WEI_GUO_XUN_ZHANG.get());
                    })
                    .build());

    private ModCreativeTabs() {
    }

    public static void register(IEventBus eventBus) {
        CREATIVE_TABS.register(eventBus);
    }
}
