/*
 * Tests buying from a datapack merchant through the terminal. writeGrocer gives the world a grocer
 * with a level 1 trade of 16 bread for ₽10. Its level 2 trade, a diamond sword for ₽25, needs
 * protocol level 1 and a turnover of 100. openGrocer sets a balance, opens a terminal and picks
 * the grocer, and buy clicks through one deal. The tests check the charge, the turnover that opens
 * level 2, the refusal on a low balance, and where goods go when the inventory is full.
 */
package net.torrezo.protocolcore.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.torrezo.protocolcore.Terminal;
import net.torrezo.protocolcore.TorrezoProtocolCore;
import net.torrezo.protocolcore.data.ProtocolRepositorySavedData;
import standin.StandInGame;
import standin.StandInPlayer;

public class BuyTest {
    public static void writeGrocer(Path world) throws IOException {
        // Every caller writes the file before StandInGame.start, so the grocer is in the world's
        // datapacks when the game starts.
        MerchantTest.write(world.resolve("datapacks/market/data/market/protocol_merchants/grocer.json"), """
                {"id": "market:grocer", "name": "Grocer", "trade_levels": [
                  {"level": 1, "items": [{"item_id": "minecraft:bread", "count": 16, "price": 10}]},
                  {"level": 2, "required_protocol_level": 1, "required_turnover": 100,
                   "items": [{"item_id": "minecraft:diamond_sword", "count": 1, "price": 25}]}]}
                """);
    }

    /** Selects the first goods item, sets the quantity and confirms the deal. */
    static void buy(StandInPlayer player, int quantity) {
        // Clicks the first goods item, focuses the quantity box at 289,126, types the quantity,
        // then clicks 280,74 and confirms at 383,167. The quantity counts deals, not items.
        Terminal.click(player, 24, 125);
        Terminal.click(player, 289, 126);
        Terminal.retype(player, Integer.toString(quantity));
        Terminal.click(player, 280, 74);
        Terminal.click(player, 383, 167);
    }

    public static StandInPlayer openGrocer(StandInGame game, String name, int balance) {
        StandInPlayer player = game.join(name, 0);
        // The balance is written before the terminal opens, so the screen starts with it.
        ProtocolRepositorySavedData.get(game.server()).setBalance(player.server().getUUID(), balance);
        Terminal.open(player);
        // 80,69 picks the grocer from the merchant list.
        Terminal.click(player, 80, 69);
        return player;
    }

    @Test
    void buyingChargesGivesTheItemsAndOpensTheNextLevel(@TempDir Path world) throws IOException {
        writeGrocer(world);
        try (StandInGame game = StandInGame.start(world, TorrezoProtocolCore.class)) {
            StandInPlayer player = openGrocer(game, "Buyer", 500);
            UUID id = player.server().getUUID();
            ProtocolRepositorySavedData data = ProtocolRepositorySavedData.get(game.server());
            buy(player, 3);
            // 3 deals at ₽10 take 500 down to 470. The player gets 3 * 16 = 48 bread, and the
            // turnover becomes 30.
            assertEquals(470, data.getBalance(id));
            assertEquals(48, Terminal.count(player.server().getInventory(), Items.BREAD));
            assertEquals(30, data.getMerchantTurnover(id, "market:grocer"));
            // 60,95 picks level 2, which shows the ₽100 turnover it needs.
            Terminal.click(player, 60, 95);
            assertTrue(player.screenText().contains("Turnover: ₽100"));

            // 7 more deals bring the turnover to 30 + 70 = 100, which meets the need, and the
            // balance to 470 - 70 = 400.
            buy(player, 7);
            assertEquals(100, data.getMerchantTurnover(id, "market:grocer"));
            Terminal.click(player, 60, 95);
            // One sword at ₽25 leaves 400 - 25 = 375.
            buy(player, 1);
            assertEquals(1, Terminal.count(player.server().getInventory(), Items.DIAMOND_SWORD));
            assertEquals(375, data.getBalance(id));
            assertEquals("Bought for ₽25.", player.chat().getLast());
        }
    }

    @Test
    void tooLowABalanceBuysNothing(@TempDir Path world) throws IOException {
        writeGrocer(world);
        try (StandInGame game = StandInGame.start(world, TorrezoProtocolCore.class)) {
            StandInPlayer player = openGrocer(game, "Pauper", 5);
            // ₽5 is below the ₽10 price, so nothing is charged and no bread is given.
            buy(player, 1);
            assertEquals("Your balance is too low.", player.chat().getLast());
            assertEquals(5, ProtocolRepositorySavedData.get(game.server()).getBalance(player.server().getUUID()));
            assertEquals(0, Terminal.count(player.server().getInventory(), Items.BREAD));
        }
    }

    @Test
    void whatTheInventoryCantTakeGoesToTheRepositoryThenToTheGround(@TempDir Path world) throws IOException {
        writeGrocer(world);
        try (StandInGame game = StandInGame.start(world, TorrezoProtocolCore.class)) {
            StandInPlayer player = game.join("Hoarder", 0);
            // All 36 inventory slots hold dirt, and repository slots 0 to 25 hold stone. That
            // leaves repository slot 26 as the only free place.
            for (int i = 0; i < 36; i++) {
                player.server().getInventory().setItem(i, new ItemStack(Items.DIRT, 64));
            }
            Container repository = ProtocolRepositorySavedData.get(game.server()).getContainer(player.server().getUUID());
            for (int i = 0; i < 26; i++) {
                repository.setItem(i, new ItemStack(Items.STONE, 64));
            }
            ProtocolRepositorySavedData.get(game.server()).setBalance(player.server().getUUID(), 100);
            // Slot 0 is emptied so Terminal.open can give and place a terminal. It is filled again
            // straight after, so the inventory is full when the deal runs.
            player.server().getInventory().setItem(0, ItemStack.EMPTY);
            Terminal.open(player);
            player.server().getInventory().setItem(0, new ItemStack(Items.DIRT, 64));
            Terminal.click(player, 80, 69);
            // 5 deals make 80 bread. 64 fill repository slot 26, and the other 16 drop as a single
            // item entity.
            buy(player, 5);

            assertEquals(64, repository.getItem(26).getCount());
            assertTrue(repository.getItem(26).is(Items.BREAD));
            List<ItemEntity> dropped = player.server().serverLevel().getItemEntities();
            assertEquals(1, dropped.size());
            assertTrue(ItemStack.matches(new ItemStack(Items.BREAD, 16), dropped.getFirst().getItem()));
            // The dropped stack belongs to the buyer and has no pick-up delay.
            assertEquals(player.server().getUUID(), dropped.getFirst().getTarget());
            assertFalse(dropped.getFirst().hasPickUpDelay());
        }
    }
}
