/*
 * Registers the protocol repository menu type in a deferred menu register that register attaches
 * to the mod event bus.
 */
package net.torrezo.protocolcore.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.torrezo.protocolcore.menu.ProtocolRepositoryMenu;

public final class ModMenus {
    private static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "torrezo_protocol_core");

    /**
     * IMenuTypeExtension.create builds a type whose client-side factory also receives the extra
     * buffer the server writes when opening the menu, so the ProtocolRepositoryMenu constructor
     * must accept that buffer.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ProtocolRepositoryMenu>> PROTOCOL_REPOSITORY =
            MENUS.register(
                    "protocol_repository",
                    () -> IMenuTypeExtension.create(ProtocolRepositoryMenu::new));

    private ModMenus() {
    }

    public static void register(IEventBus eventBus) {
        MENUS.register(eventBus);
    }
}
