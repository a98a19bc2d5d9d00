/*
 * Registers two items in a deferred item register that register attaches to the mod event bus: a
 * terminal block item wrapping the registered terminal block, and a standalone medal item.
 */
package net.torrezo.protocolcore.registry;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.torrezo.protocolcore.item.ProtocolTerminalBlockItem;
import net.torrezo.protocolcore.item.WeiGuoMedalItem;

public final class ModItems {
    private static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("torrezo_protocol_core");

    /**
     * The block handle is read inside the supplier, so it resolves only when items are created.
     */
    public static final DeferredItem<BlockItem> PROTOCOL_TERMINAL = ITEMS.register(
            "protocol_terminal",
            () -> new ProtocolTerminalBlockItem(ModBlocks.PROTOCOL_TERMINAL.get(), new Item.Properties()));
    public static final DeferredItem<WeiGuoMedalItem> WEI_GUO_XUN_ZHANG =
            ITEMS.register("wei_guo_xun_zhang", () -> new WeiGuoMedalItem(new Item.Properties()));

    private ModItems() {
    }

    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
