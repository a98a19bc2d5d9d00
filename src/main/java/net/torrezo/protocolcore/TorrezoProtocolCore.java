package net.torrezo.protocolcore;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.torrezo.protocolcore.client.ProtocolRepositoryScreen;
import net.torrezo.protocolcore.network.ModPayloads;
import net.torrezo.protocolcore.registry.ModBlocks;
import net.torrezo.protocolcore.registry.ModCreativeTabs;
import net.torrezo.protocolcore.registry.ModItems;
import net.torrezo.protocolcore.registry.ModMenus;
import net.torrezo.protocolcore.shop.ShopCommands;

/**
 * Joins the mod's parts as the loader constructs it: the registers, the payloads and the command on
 * their buses, and on the client the repository screen for its menu.
 */
@Mod("torrezo_protocol_core")
public final class TorrezoProtocolCore {
    public TorrezoProtocolCore(IEventBus modBus) {
        ModBlocks.register(modBus);
        ModItems.register(modBus);
        ModMenus.register(modBus);
        ModCreativeTabs.register(modBus);
        modBus.addListener(ModPayloads::register);
        NeoForge.EVENT_BUS.addListener(ShopCommands::register);
        if (FMLEnvironment.dist.isClient()) {
            modBus.addListener(TorrezoProtocolCore::registerScreens);
        }
    }

    private static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenus.PROTOCOL_REPOSITORY.get(), ProtocolRepositoryScreen::new);
    }
}
