/*
 * Covers the editor on a generated merchant's trade page: trade levels, and items per level chosen
 * through a search. writeKeeper and openKeeper set up the merchant "keeper" and put an editor on
 * its page, and each test reads the result back from the client merchant cache and from
 * keeper.json. The tests also check the rules a save enforces: at least one level, a valid count
 * and price, and edits only for merchants in the generated pack.
 */
package net.torrezo.protocolcore.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mojang.blaze3d.platform.InputConstants;

import net.torrezo.protocolcore.Terminal;
import net.torrezo.protocolcore.TorrezoProtocolCore;
import net.torrezo.protocolcore.client.ClientProtocolMerchantCache;
import standin.StandInGame;
import standin.StandInPlayer;

class TradeEditTest {
    /**
     * Ends with a slash, so a file name can be appended directly.
     */
    static final String GENERATED = "datapacks/torrezo_protocol_shops/data/torrezo_protocol_core/protocol_merchants/";

    /** An editor at the trade page of the generated merchant "keeper". */
    static StandInPlayer openKeeper(StandInGame game, String name) {
        StandInPlayer player = game.join(name, 2);
        player.command("rpc shopedit true");
        Terminal.open(player);
        // Opens the first merchant in the list; merchants sort by name, so Keeper comes before
        // Mayor where both exist.
        Terminal.click(player, 80, 69);
        return player;
    }

    static void writeKeeper(Path world) throws IOException {
        MerchantTest.write(world.resolve(GENERATED + "keeper.json"), "{\"id\":\"torrezo_protocol_core:keeper\",\"name\":\"Keeper\"}");
    }

    /**
     * Takes the first cached merchant, so keeper must sort first among the merchants loaded.
     */
    private static ProtocolMerchantEntry keeper() {
        return ClientProtocolMerchantCache.merchants().getFirst();
    }

    /**
     * keeper.json has no trade_levels, yet the cache starts with a single level (1, 1, 0). A
     * second level typed as 100 is added, changed to 200, then deleted. Deleting the remaining
     * level is refused with a chat message, and the file still holds level 1.
     */
    @Test
    void levelsAreAddedEditedAndDeletedButNeverTheLast(@TempDir Path world) throws IOException {
        writeKeeper(world);
        try (StandInGame game = StandInGame.start(world, TorrezoProtocolCore.class)) {
            StandInPlayer player = openKeeper(game, "Leveller");
            Terminal.rightClick(player, 30, 95);
            Terminal.click(player, 40, 100);
            Terminal.click(player, 200, 163);
            Terminal.retype(player, "100");
            Terminal.click(player, 379, 192);
            assertEquals(List.of(new ProtocolTradeLevel(1, 1, 0), new ProtocolTradeLevel(2, 2, 100)), keeper().tradeLevels());

            Terminal.rightClick(player, 60, 95);
            Terminal.click(player, 70, 120);
            Terminal.click(player, 200, 163);
            Terminal.retype(player, "200");
            Terminal.click(player, 379, 192);
            assertEquals(new ProtocolTradeLevel(2, 2, 200), keeper().tradeLevels().getLast());

            Terminal.rightClick(player, 60, 95);
            Terminal.click(player, 70, 140);
            assertEquals(List.of(new ProtocolTradeLevel(1, 1, 0)), keeper().tradeLevels());

            Terminal.rightClick(player, 30, 95);
            Terminal.click(player, 40, 140);
            assertEquals("Could not delete the trade level: Merchant must keep at least one trade level.", player.chat().getLast());
            // The match includes a space after the colon, so the saved file is pretty-printed.
            assertTrue(Files.readString(world.resolve(GENERATED + "keeper.json")).contains("\"level\": 1"));
        }
    }

    /**
     * Searching "dia" and taking the first result gives a diamond at count 3 and price 50, stored
     * with stack data that carries the count 3. Editing sets the count to 5, and deleting leaves
     * the level with no items.
     */
    @Test
    void anItemIsAddedThroughTheSearchEditedAndDeleted(@TempDir Path world) throws IOException {
        writeKeeper(world);
        try (StandInGame game = StandInGame.start(world, TorrezoProtocolCore.class)) {
            StandInPlayer player = openKeeper(game, "Stocker");
            Terminal.rightClick(player, 30, 130);
            Terminal.click(player, 40, 135);
            player.type("dia");
            Terminal.click(player, 150, 80);
            Terminal.retype(player, "3");
            Terminal.click(player, 350, 151);
            Terminal.retype(player, "50");
            Terminal.click(player, 399, 202);
            assertEquals(List.of(new ProtocolMerchantItem("minecraft:diamond", 3, 50, "{count:3,id:\"minecraft:diamond\"}")),
                    keeper().tradeLevels().getFirst().items());

            Terminal.rightClick(player, 24, 125);
            Terminal.click(player, 34, 150);
            Terminal.retype(player, "5");
            Terminal.click(player, 399, 202);
            assertEquals(5, keeper().tradeLevels().getFirst().items().getFirst().count());

            Terminal.rightClick(player, 24, 125);
            Terminal.click(player, 34, 170);
            assertEquals(List.of(), keeper().tradeLevels().getFirst().items());
        }
    }

    /**
     * A count of 0, and later a price of "5x", each show the validation message; after ESC,
     * keeper.json is byte for byte unchanged. Opening Mayor, a merchant loaded from the town pack,
     * and saving a level is refused, because only merchants in the generated pack may be edited.
     */
    @Test
    void invalidInputSendsNothingAndResourceMerchantsCantBeEdited(@TempDir Path world) throws IOException {
        writeKeeper(world);
        MerchantTest.write(world.resolve("datapacks/town/data/town/protocol_merchants/mayor.json"), "{\"name\":\"Mayor\"}");
        try (StandInGame game = StandInGame.start(world, TorrezoProtocolCore.class)) {
            StandInPlayer player = openKeeper(game, "Careless");
            String before = Files.readString(world.resolve(GENERATED + "keeper.json"));
            Terminal.rightClick(player, 30, 130);
            Terminal.click(player, 40, 135);
            player.type("bread");
            Terminal.click(player, 150, 80);
            Terminal.retype(player, "0");
            Terminal.click(player, 399, 202);
            assertTrue(player.screenText().contains("Choose an item; count at least 1, price at least 0."));
            Terminal.click(player, 200, 151);
            Terminal.retype(player, "2");
            Terminal.click(player, 350, 151);
            Terminal.retype(player, "5x");
            Terminal.click(player, 399, 202);
            assertTrue(player.screenText().contains("Choose an item; count at least 1, price at least 0."));
            player.key(InputConstants.KEY_ESCAPE);
            game.tick();
            assertEquals(before, Files.readString(world.resolve(GENERATED + "keeper.json")));

            Terminal.click(player, 24, 25);
            Terminal.click(player, 80, 111);
            Terminal.rightClick(player, 30, 95);
            Terminal.click(player, 40, 100);
            Terminal.click(player, 379, 192);
            assertEquals("Could not save the trade level: Merchant can only be edited in the generated shop datapack.", player.chat().getLast());
        }
    }

    /**
     * Sixty items in one level: nine bread, then fifty-one diamonds. A level 0 player browsing the
     * page first sees Bread; after two scroll steps down the screen shows Diamond, so items past
     * the first 54 can be reached.
     */
    @Test
    void aLevelWithMoreThan54ItemsScrollsByRows(@TempDir Path world) throws IOException {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            // i < 9 makes the first nine entries bread and the remaining fifty-one diamond, each
            // priced at 1.
            items.append(i == 0 ? "" : ",").append("{\"item_id\":\"minecraft:").append(i < 9 ? "bread" : "diamond").append("\",\"price\":1}");
        }
        MerchantTest.write(world.resolve(GENERATED + "keeper.json"),
                "{\"name\":\"Keeper\",\"trade_levels\":[{\"level\":1,\"items\":[" + items + "]}]}");
        try (StandInGame game = StandInGame.start(world, TorrezoProtocolCore.class)) {
            StandInPlayer player = Terminal.open(game, "Browser", 0);
            Terminal.click(player, 80, 69);
            Terminal.click(player, 24, 125);
            assertTrue(player.screenText().contains("Bread"));
            player.scroll(Terminal.LEFT + 60, Terminal.TOP + 160, -1);
            player.scroll(Terminal.LEFT + 60, Terminal.TOP + 160, -1);
            Terminal.click(player, 24, 125);
            assertTrue(player.screenText().contains("Diamond"));
        }
    }
}
