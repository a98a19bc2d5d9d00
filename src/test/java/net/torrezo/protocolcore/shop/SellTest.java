/*
 * Tests selling to a merchant from the repository terminal: the grocer from BuyTest is opened on
 * its sell tab, stacks are shift-clicked from the hotbar into the sell slots, and a deal pays out
 * from prices in a market datapack. A price is either plain, per item id, or tied to a stack's
 * full data, and for a matching stack the data entry wins. The tests check the server balance, the
 * merchant turnover, what remains in the sell container and the chat reply.
 */
package net.torrezo.protocolcore.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.torrezo.protocolcore.Terminal;
import net.torrezo.protocolcore.TorrezoProtocolCore;
import net.torrezo.protocolcore.data.ProtocolRepositorySavedData;
import net.torrezo.protocolcore.menu.ProtocolRepositoryMenu;
import standin.StandInGame;
import standin.StandInPlayer;

public class SellTest {
    /**
     * A diamond with the custom name "Shiny", parsed from SNBT, so its stack data differs from a
     * plain diamond's.
     */
    static ItemStack shiny() throws CommandSyntaxException {
        return ItemStack.parseOptional(RegistryAccess.BUILT_IN,
                TagParser.parseTag("{id:\"minecraft:diamond\",count:1,components:{\"minecraft:custom_name\":'\"Shiny\"'}}"));
    }

    static void writePrices(Path world) throws IOException, CommandSyntaxException {
        // Backslashes are escaped before quotes so the SNBT fits inside a JSON string; in the
        // reverse order, the backslashes added for the quotes would be doubled again.
        String shinyData = ProtocolItemStacks.stackData(shiny(), RegistryAccess.BUILT_IN).replace("\\", "\\\\").replace("\"", "\\\"");
        // The same item id twice: a plain diamond at 100 and the Shiny data entry at 250.
        MerchantTest.write(world.resolve("datapacks/market/data/market/protocol_sell_prices/prices.json"),
                "{\"entries\":[{\"item_id\":\"minecraft:diamond\",\"price\":100},"
                        + "{\"item_id\":\"minecraft:diamond\",\"price\":250,\"nbt\":\"" + shinyData + "\"}]}");
    }

    /** The grocer's trade page, on its sell tab, with the stacks shift-clicked from the hotbar into the sell slots. */
    public static StandInPlayer sellPage(StandInGame game, String name, ItemStack... stacks) {
        StandInPlayer player = BuyTest.openGrocer(game, name, 0);
        Terminal.click(player, 314, 49);
        // Fills hotbar slots 0 onward on the server; a tick passes before the shift-clicks move
        // those same slot indices.
        for (int i = 0; i < stacks.length; i++) {
            player.server().getInventory().setItem(i, stacks[i]);
        }
        game.tick();
        for (int i = 0; i < stacks.length; i++) {
            Terminal.shiftClickInventory(player, i);
        }
        return player;
    }

    /**
     * Three plain diamonds at 100 and one Shiny at 250 give 3 * 100 + 250 = 550, and dirt has no
     * price. The deal raises a 40000 balance to 40550 on the server and in the client menu,
     * records 550 turnover for market:grocer, takes every diamond and leaves the five dirt in the
     * sell slots.
     */
    @Test
    void sellingPaysThePricedStacksWithTheDataEntryBeatingThePlainOne(@TempDir Path world) throws Exception {
        BuyTest.writeGrocer(world);
        writePrices(world);
        try (StandInGame game = StandInGame.start(world, TorrezoProtocolCore.class)) {
            StandInPlayer player = sellPage(game, "Seller", new ItemStack(Items.DIAMOND, 3), shiny(), new ItemStack(Items.DIRT, 5));
            assertTrue(player.screenText().contains("Deal ₽550"));
            UUID id = player.server().getUUID();
            ProtocolRepositorySavedData data = ProtocolRepositorySavedData.get(game.server());
            data.setBalance(id, 40000);
            Terminal.click(player, 280, 74);
            Terminal.click(player, 383, 167);

            assertEquals(40550, data.getBalance(id));
            assertEquals(40550, Terminal.screen().getMenu().getBalance());
            assertEquals(550, data.getMerchantTurnover(id, "market:grocer"));
            Container sell = Terminal.serverMenu(player).sellContainer();
            assertEquals(0, Terminal.count(sell, Items.DIAMOND));
            assertEquals(5, Terminal.count(sell, Items.DIRT));
            assertEquals("Sold for ₽550.", player.chat().getLast());
        }
    }

    /**
     * Only dirt, which has no price: the deal is refused with a chat message and the balance stays
     * 0. Closing the screen returns the five dirt to the player's inventory.
     */
    @Test
    void unpricedStacksSellForNothingAndComeBackOnClose(@TempDir Path world) throws Exception {
        BuyTest.writeGrocer(world);
        writePrices(world);
        try (StandInGame game = StandInGame.start(world, TorrezoProtocolCore.class)) {
            StandInPlayer player = sellPage(game, "Hopeful", new ItemStack(Items.DIRT, 5));
            Terminal.click(player, 280, 74);
            Terminal.click(player, 383, 167);
            assertEquals("Nothing in the sell slots has a sell price.", player.chat().getLast());
            assertEquals(0, ProtocolRepositorySavedData.get(game.server()).getBalance(player.server().getUUID()));

            player.closeScreen();
            assertEquals(5, Terminal.count(player.server().getInventory(), Items.DIRT));
        }
    }

    /**
     * After a goods item is clicked, the first sell slot is inactive on the client. On the server,
     * a shift-click now sends the four emeralds to the repository container instead of the sell
     * container, so both sides have left the sell page.
     */
    @Test
    void clickingAGoodsItemLeavesTheSellPageOnBothSides(@TempDir Path world) throws Exception {
        BuyTest.writeGrocer(world);
        try (StandInGame game = StandInGame.start(world, TorrezoProtocolCore.class)) {
            StandInPlayer player = sellPage(game, "Switcher");
            ProtocolRepositoryMenu clientMenu = Terminal.screen().getMenu();
            assertTrue(clientMenu.slots.get(ProtocolRepositoryMenu.SELL_SLOT_START).isActive());

            Terminal.click(player, 24, 125);
            assertFalse(clientMenu.slots.get(ProtocolRepositoryMenu.SELL_SLOT_START).isActive());
            player.server().getInventory().setItem(0, new ItemStack(Items.EMERALD, 4));
            game.tick();
            Terminal.shiftClickInventory(player, 0);
            ProtocolRepositoryMenu menu = Terminal.serverMenu(player);
            assertEquals(0, Terminal.count(menu.sellContainer(), Items.EMERALD));
            assertEquals(4, Terminal.count(menu.repositoryContainer(), Items.EMERALD));
        }
    }
}
