package net.torrezo.protocolcore.item;

import net.minecraft.world.item.Item;

/**
 * The medal that pays for protocol level upgrades.
 */
public class WeiGuoMedalItem extends Item {
    public WeiGuoMedalItem(Item.Properties properties) {
        super(properties);
    }
}
