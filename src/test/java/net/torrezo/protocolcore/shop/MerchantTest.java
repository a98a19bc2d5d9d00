/*
 * Drives the merchant terminal end to end: each test lays out datapack files in a temporary world
 * folder, starts a game with the core mod, works the screen with clicks, typing and scrolls, then
 * checks the client merchant cache, the screen text and the files on disk. names() maps the client
 * cache to display names, so assertions see what the server actually sent to the client, in the
 * cache's order. Two tests write an avatar to the path in CHOSEN before starting the game, and the
 * editor takes its avatar from that file, as the oversized-file test shows. write is shared with
 * the other shop test classes.
 */
package net.torrezo.protocolcore.shop;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;
import org.junit.jupiter.api.io.TempDir;

import net.torrezo.protocolcore.Terminal;
import net.torrezo.protocolcore.TorrezoProtocolCore;
import net.torrezo.protocolcore.client.ClientProtocolMerchantCache;
import standin.StandInGame;
import standin.StandInPlayer;

class MerchantTest {
    /**
     * Read from the environment when the class loads, so the variable must be set before any test
     * here runs; Path.of throws on a null string.
     */
    private static final Path CHOSEN = Path.of(System.getenv("STANDIN_CHOSEN_FILE"));

    /**
     * Creates missing parent folders first, so one call can place a deeply nested datapack file
     * into an empty temporary world; an existing file is overwritten.
     */
    static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    /** An editor at the terminal who clicked + and then the id box. */
    private static StandInPlayer openNewMerchantEditor(StandInGame game, String name) {
        // Permission level 2 plus shop edit mode are what the editing controls need; ShopEditTest
        // shows that a level 0 player is refused the command.
        StandInPlayer player = game.join(name, 2);
        player.command("rpc shopedit true");
        Terminal.open(player);
        Terminal.click(player, 167, 25);
        Terminal.click(player, 200, 91);
        return player;
    }

    /**
     * Reads the client-side cache, so the order compared is the order the client received.
     */
    private static List<String> names() {
        return ClientProtocolMerchantCache.merchants().stream().map(ProtocolMerchantEntry::name).toList();
    }

    /**
     * Eight files over two namespaces, one nested folder and two packs: the truncated broken.json
     * is skipped without stopping the load, Upper.json (capital in its file name) is not listed
     * either, and the other six appear sorted by display name, not by file or namespace.
     */
    @Test
    void merchantsOfEveryPackAreListedByNameAndScroll(@TempDir Path world) throws IOException {
        Path pack = world.resolve("datapacks/town/data");
        write(pack.resolve("town/protocol_merchants/baker.json"), "{\"id\":\"town:baker\",\"name\":\"Baker\"}");
        write(pack.resolve("guild/protocol_merchants/smiths/anvil.json"), "{\"name\":\"Anvil Smith\"}");
        write(pack.resolve("guild/protocol_merchants/broken.json"), "{\"name\": ");
        write(world.resolve("datapacks/torrezo_protocol_shops/data/torrezo_protocol_core/protocol_merchants/Upper.json"), "{\"name\":\"Upper\"}");
        for (String name : List.of("Cooper", "Draper", "Fletcher", "Glazier")) {
            write(pack.resolve("town/protocol_merchants/" + name.toLowerCase() + ".json"), "{\"name\":\"" + name + "\"}");
        }
        try (StandInGame game = StandInGame.start(world, TorrezoProtocolCore.class)) {
            StandInPlayer player = Terminal.open(game, "Shopper", 0);
            assertEquals(List.of("Anvil Smith", "Baker", "Cooper", "Draper", "Fletcher", "Glazier"), names());
            // anvil.json has no id, so its id is built from the namespace folder and the path
            // under protocol_merchants without .json: guild plus smiths/anvil gives
            // guild:smiths/anvil.
            assertEquals("guild:smiths/anvil", ClientProtocolMerchantCache.merchants().getFirst().id());

            // Negative deltas scroll the list down; the click after these three steps must open
            // Glazier, the last of the six names.
            player.scroll(Terminal.LEFT + 80, Terminal.TOP + 100, -1);
            player.scroll(Terminal.LEFT + 80, Terminal.TOP + 100, -1);
            player.scroll(Terminal.LEFT + 80, Terminal.TOP + 100, -1);
            Terminal.click(player, 80, 69 + 3 * 42);
            assertTrue(player.screenText().contains("Glazier"));
        }
    }

    /**
     * A 32x32 PNG plus the id "Shop:Big Bob!!" and the name "Bob's Shop" become big_bob.json and
     * big_bob.png in the world's torrezo_protocol_shops pack, which also gets a pack.mcmeta; the
     * client cache then holds the name and an avatar for torrezo_protocol_core:big_bob. Calling
     * save directly with the same id then replaces the avatar with three arbitrary bytes under a
     * .jpg name, and readGeneratedAvatar returns exactly those bytes.
     */
    @Test
    void anEditorCreatesAMerchantWithAnAvatarInTheWorldsPack(@TempDir Path world) throws IOException {
        // Drawn in memory and written to CHOSEN before the game starts, so the file is in place
        // when the editor picks it up.
        BufferedImage avatar = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        avatar.getGraphics().fillOval(4, 4, 24, 24);
        Files.createDirectories(CHOSEN.getParent());
        ImageIO.write(avatar, "png", CHOSEN.toFile());
        try (StandInGame game = StandInGame.start(world, TorrezoProtocolCore.class)) {
            StandInPlayer player = openNewMerchantEditor(game, "Creator");
            // The typed id carries a prefix, capitals, a space and punctuation, yet the assertions
            // below find it stored as big_bob under torrezo_protocol_core.
            player.type("Shop:Big Bob!!");
            Terminal.click(player, 200, 127);
            player.type("Bob's Shop");
            Terminal.click(player, 186, 156);
            Terminal.click(player, 389, 196);

            Path pack = world.resolve("datapacks/torrezo_protocol_shops");
            assertTrue(Files.isRegularFile(pack.resolve("pack.mcmeta")));
            assertEquals("Bob's Shop", JsonParser.parseString(Files.readString(
                    pack.resolve("data/torrezo_protocol_core/protocol_merchants/big_bob.json"))).getAsJsonObject().get("name").getAsString());
            assertTrue(Files.isRegularFile(pack.resolve("assets/torrezo_protocol_core/textures/gui/merchants/big_bob.png")));
            assertEquals(List.of("Bob's Shop"), names());
            assertNotNull(ClientProtocolMerchantCache.avatar("torrezo_protocol_core:big_bob"));

            byte[] jpg = {1, 2, 3};
            ProtocolMerchantEntry replaced = ProtocolMerchantDatapackWriter.save(game.server(),
                    new ProtocolMerchantDefinition("big_bob", "Bob's Shop", null, "face.jpg", jpg));
            assertArrayEquals(jpg, ProtocolMerchantDatapackWriter.readGeneratedAvatar(game.server(), replaced.avatar()));
        }
    }

    /**
     * The file is 1024 * 1024 + 1 = 1048577 bytes, one past 1 MiB. Saving with an id but no name
     * shows the required-fields message; after a name is added, the size check refuses the avatar.
     * No datapacks folder exists afterwards, so both checks run before anything is written.
     */
    @Test
    void aBlankFieldOrAnAvatarOverOneMebibyteSendsNothing(@TempDir Path world) throws IOException {
        Files.createDirectories(CHOSEN.getParent());
        Files.write(CHOSEN, new byte[1024 * 1024 + 1]);
        try (StandInGame game = StandInGame.start(world, TorrezoProtocolCore.class)) {
            StandInPlayer player = openNewMerchantEditor(game, "Hasty");
            player.type("tom");
            Terminal.click(player, 389, 196);
            assertTrue(player.screenText().contains("Id and name are required."));

            Terminal.click(player, 200, 127);
            player.type("Tom");
            Terminal.click(player, 186, 156);
            Terminal.click(player, 389, 196);
            assertTrue(player.screenText().contains("The avatar file is larger than 1 MiB."));
            assertFalse(Files.exists(world.resolve("datapacks")));
        }
    }

    /**
     * Starts from a generated merchant with two trade levels and a PNG file that holds text, not
     * image data. Editing appends " Senior" to the name (END puts the cursor after the existing
     * text), and the save keeps both levels. Deleting through the same context menu then removes
     * the JSON, the avatar file and the list row.
     */
    @Test
    void editingRenamesAndKeepsTheLevelsAndDeletingRemovesFileAvatarAndRow(@TempDir Path world) throws IOException {
        Path pack = world.resolve("datapacks/torrezo_protocol_shops");
        Path json = pack.resolve("data/torrezo_protocol_core/protocol_merchants/old_tom.json");
        Path png = pack.resolve("assets/torrezo_protocol_core/textures/gui/merchants/old_tom.png");
        write(json, "{\"id\":\"torrezo_protocol_core:old_tom\",\"name\":\"Old Tom\",\"avatar\":\"torrezo_protocol_core:gui/merchants/old_tom\","
                + "\"trade_levels\":[{\"level\":1},{\"level\":2,\"required_turnover\":50}]}");
        // Not a valid image, yet the merchant still loads and the delete still removes the file.
        write(png, "not an image");
        try (StandInGame game = StandInGame.start(world, TorrezoProtocolCore.class)) {
            StandInPlayer player = game.join("Curator", 2);
            player.command("rpc shopedit true");
            Terminal.open(player);

            Terminal.rightClick(player, 80, 69);
            Terminal.click(player, 90, 75);
            Terminal.click(player, 200, 127);
            player.key(com.mojang.blaze3d.platform.InputConstants.KEY_END);
            player.type(" Senior");
            Terminal.click(player, 389, 196);
            assertEquals(List.of("Old Tom Senior"), names());
            assertEquals(2, ClientProtocolMerchantCache.merchants().getFirst().tradeLevels().size());
            assertTrue(Files.readString(json).contains("Old Tom Senior"));

            Terminal.rightClick(player, 80, 69);
            Terminal.click(player, 90, 95);
            assertFalse(Files.exists(json));
            assertFalse(Files.exists(png));
            assertEquals(List.of(), names());
        }
    }
}
