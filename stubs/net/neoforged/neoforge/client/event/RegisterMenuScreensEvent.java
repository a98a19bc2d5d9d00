// Stand-in for the host (NeoForge 21.1), written from this mod's calls.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;

/** Posted on the mod bus on the client: which screen each menu type opens. */
public class RegisterMenuScreensEvent extends Event {
    private final Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> factories;

    public RegisterMenuScreensEvent(Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> factories) {
        this.factories = factories;
    }

    public <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> menuType,
                                                                            MenuScreens.ScreenConstructor<M, U> factory) {
        if (factories.putIfAbsent(menuType, factory) != null) {
            throw new IllegalStateException("Duplicate attempt to register a screen for " + menuType);
        }
    }
}
