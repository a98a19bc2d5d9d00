/*
 * Exercises the sell price editor on the terminal: each test opens the prices page as an editor,
 * adds, changes or removes an entry through the entry editor, then compares the client price cache
 * with GENERATED on disk. Prices are merged from the protocol_sell_prices folder of every datapack
 * and from GENERATED, where the editor saves, and the client cache shows the merged result. A
 * malformed pack file is skipped on load, while a malformed generated file makes a save fail
 * without being touched.
 */
package net.torrezo.protocolcore.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.torrezo.protocolcore.Terminal;
import net.torrezo.protocolcore.TorrezoProtocolCore;
import net.torrezo.protocolcore.client.ClientProtocolSellPriceCache;
import standin.StandInGame;
import standin.StandInPlayer;

class SellPriceEditTest {
    /**
     * Relative to the world folder; every change made in the editor is written to this one file.
     */
    private static final String GENERATED = "datapacks/torrezo_protocol_shops/data/torrezo_protocol_core/protocol_sell_prices/generated.json";

    private static StandInPlayer openPrices(StandInGame game, String name) {
        StandInPlayer player = game.join(name, 2);
        player.command("rpc shopedit true");
        Terminal.open(player);
        // Without the level 2 join and shop edit mode above, the editor controls used after this
        // click would not be available.
        Terminal.click(player, 149, 25);
        return player;
    }

    /** In the entry editor: chooses the first item the search finds and types the price. */
    private static void choose(StandInPlayer player, String search, String price) {
        Terminal.click(player, 387, 78);
        Terminal.click(player, 200, 61);
        Terminal.retype(player, search);
        Terminal.click(player, 150, 88);
        // An empty price string is passed on unchanged; the invalid-input test depends on that.
        Terminal.retype(player, price);
        Terminal.click(player, 399, 202);
    }

    /** The stack data the chooser keys a one-item entry with. */
    private static String data(String item) {
        // The key for a single default stack: count 1 and the namespaced id, with no components,
        // e.g. {count:1,id:"minecraft:emerald"}.
        return "{count:1,id:\"minecraft:" + item + "\"}";
    }

    private static List<ProtocolSellPriceEntry> prices() {
        return ClientProtocolSellPriceCache.entries();
    }

    /**
     * One entry through its whole life: an emerald at 40 is added and saved; reopening the same
     * row and setting 45 replaces it rather than adding a second entry; choosing gold moves the
     * entry to minecraft:gold_ingot; deleting it empties the cache.
     */
    @Test
    void pricesAreAddedEditedMovedToAnotherItemAndDeleted(@TempDir Path world) throws IOException {
        try (StandInGame game = StandInGame.start(world, TorrezoProtocolCore.class)) {
            StandInPlayer player = openPrices(game, "Appraiser");
            Terminal.click(player, 313, 226);
            choose(player, "emer", "40");
            assertEquals(List.of(new ProtocolSellPriceEntry("minecraft:emerald", 40, data("emerald"))), prices());
            assertTrue(Files.readString(world.resolve(GENERATED)).contains("minecraft:emerald"));

            Terminal.click(player, 150, 87);
            Terminal.click(player, 381, 226);
            choose(player, "emer", "45");
            assertEquals(List.of(new ProtocolSellPriceEntry("minecraft:emerald", 45, data("emerald"))), prices());

            Terminal.click(player, 150, 87);
            Terminal.click(player, 381, 226);
            choose(player, "gold", "45");
            assertEquals(List.of(new ProtocolSellPriceEntry("minecraft:gold_ingot", 45, data("gold_ingot"))), prices());

            Terminal.click(player, 150, 87);
            Terminal.click(player, 119, 226);
            assertEquals(List.of(), prices());
            // The file still exists after the delete, but it no longer names any minecraft: item.
            assertFalse(Files.readString(world.resolve(GENERATED)).contains("minecraft:"));
        }
    }

    /**
     * Done with no item chosen does nothing, not even showing the message. With an item but an
     * empty price the message appears, and the generated file is never created.
     */
    @Test
    void doneDoesNothingWithoutAnItemAndShowsTheInvalidMessageForAnEmptyPrice(@TempDir Path world) {
        try (StandInGame game = StandInGame.start(world, TorrezoProtocolCore.class)) {
            StandInPlayer player = openPrices(game, "Undecided");
            Terminal.click(player, 313, 226);
            Terminal.click(player, 399, 202);
            assertFalse(player.screenText().contains("Choose an item and enter a price."));

            choose(player, "emer", "");
            assertTrue(player.screenText().contains("Choose an item and enter a price."));
            assertFalse(Files.exists(world.resolve(GENERATED)));
        }
    }

    @Test
    void aSaveOverAnUnreadableGeneratedFileFailsAndKeepsTheFile(@TempDir Path world) throws IOException {
        // The JSON is cut off before its closing bracket, so the file can't be parsed.
        MerchantTest.write(world.resolve(GENERATED), "{\"entries\":[{\"item_id\":\"minecraft:diamond\",\"price\":7}");
        try (StandInGame game = StandInGame.start(world, TorrezoProtocolCore.class)) {
            StandInPlayer player = openPrices(game, "Careful");
            Terminal.click(player, 313, 226);
            choose(player, "emer", "40");
            assertTrue(player.chat().getLast().startsWith("Could not save the sell price"));
            // The exact original text survives, so the editor did not overwrite a file it could
            // not read.
            assertEquals("{\"entries\":[{\"item_id\":\"minecraft:diamond\",\"price\":7}", Files.readString(world.resolve(GENERATED)));
        }
    }

    /**
     * A pack file prices stone at 2 and diamond at 5, a second pack file is malformed, and the
     * generated file prices diamond at 7. The broken file is skipped, diamond takes the generated
     * 7, and the list is ordered by item id, with an empty data string for entries that have no
     * nbt.
     */
    @Test
    void packPricesAndGeneratedPricesMergeWithTheGeneratedWinning(@TempDir Path world) throws IOException {
        MerchantTest.write(world.resolve("datapacks/market/data/market/protocol_sell_prices/prices.json"),
                "{\"entries\":[{\"item_id\":\"minecraft:stone\",\"price\":2},{\"item_id\":\"minecraft:diamond\",\"price\":5}]}");
        MerchantTest.write(world.resolve("datapacks/market/data/market/protocol_sell_prices/broken.json"), "{\"entries\":[");
        MerchantTest.write(world.resolve(GENERATED), "{\"entries\":[{\"item_id\":\"minecraft:diamond\",\"price\":7}]}");
        try (StandInGame game = StandInGame.start(world, TorrezoProtocolCore.class)) {
            StandInPlayer player = openPrices(game, "Auditor");
            assertEquals(List.of(new ProtocolSellPriceEntry("minecraft:diamond", 7, ""), new ProtocolSellPriceEntry("minecraft:stone", 2, "")),
                    prices());
            assertTrue(player.screenText().contains("₽2"));
        }
    }
}
