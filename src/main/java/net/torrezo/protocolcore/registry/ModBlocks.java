/*
 * Declares the mod's two terminal blocks in a deferred block register under the
 * torrezo_protocol_core namespace, and register attaches that register to the mod event bus so the
 * entries are created during registry loading. Both entries share identical properties, and their
 * DeferredBlock handles can only be resolved with get() after registration has run.
 */
package net.torrezo.protocolcore.registry;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.torrezo.protocolcore.block.ProtocolTerminalBlock;
import net.torrezo.protocolcore.block.ProtocolTerminalPartBlock;

public final class ModBlocks {
    private static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("torrezo_protocol_core");

    /**
     * Hardness 5 and blast resistance 9, metal sounds, no occlusion so neighbouring faces still
     * render, no light emission, and no loot table, so breaking it yields nothing from loot.
     */
    public static final DeferredBlock<ProtocolTerminalBlock> PROTOCOL_TERMINAL = BLOCKS.registerBlock(
            "protocol_terminal",
            ProtocolTerminalBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(5.0F, 9.0F)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()
                    .lightLevel(state -> 0)
                    .noLootTable());

    public static final DeferredBlock<ProtocolTerminalPartBlock> PROTOCOL_TERMINAL_PART = BLOCKS.registerBlock(
            "protocol_terminal_part",
            ProtocolTerminalPartBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(5.0F, 9.0F)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()
                    .lightLevel(state -> 0)
                    .noLootTable());

    private ModBlocks() {
    }

    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }
}
