/*
 * Writes and edits merchant definitions as JSON files inside a generated datapack in the world's
 * datapack folder, and stores their avatar images under the pack's assets. Every public edit
 * method loads the merchant file through editableMerchantJson, changes the trade level list in
 * memory, rewrites the whole file and returns an entry rebuilt from that same JSON. save is the
 * only method that creates a merchant file or writes pack.mcmeta, so trade levels and items can be
 * edited only after a merchant has been saved once. Ids go through sanitizeId before they become
 * file paths, and avatar values pass through generatedAvatarPath before any read or delete.
 */
package net.torrezo.protocolcore.shop;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

public final class ProtocolMerchantDatapackWriter {
    /**
     * Pretty printing keeps the written merchant and pack files readable; the same instance also
     * converts JSON values to strings in stringValue.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Folder name of the generated pack under the world's datapack directory; every path this
     * class touches is built under it.
     */
    public static final String PACK_NAME = "torrezo_protocol_shops";
    /**
     * 1 MiB (1,048,576 bytes), checked against uploaded avatar bytes in save and against the file
     * size before readGeneratedAvatar reads a file.
     */
    private static final int MAX_AVATAR_BYTES = 1024 * 1024;

    private ProtocolMerchantDatapackWriter() {
    }

    /**
     * Creates or updates a merchant file, keeping any keys already in it, and can store a new
     * avatar. The avatar value is chosen in order: the one already in the file, then
     * existingAvatar when non-blank, then the uploaded file when both its name and bytes are
     * present, each later one replacing the earlier. Trade levels are written only when the file
     * has no trade_levels array, so saving again never changes existing levels.
     */
    public static ProtocolMerchantEntry save(MinecraftServer server, ProtocolMerchantDefinition merchant) throws IOException {
        // The id is sanitized before the blank check, so an input such as ".." or "!!" that
        // reduces to nothing is rejected here.
        String id = sanitizeId(merchant.id());
        String displayName = merchant.name().trim();
        if (id.isBlank()) {
            throw new IOException("Merchant id is empty.");
        }
        if (displayName.isBlank()) {
            throw new IOException("Merchant name is empty.");
        }
        // The size limit is checked before anything is written, so an oversized upload leaves the
        // pack untouched.
        if (merchant.avatarBytes().length > MAX_AVATAR_BYTES) {
            throw new IOException("Avatar file is too large.");
        }

        Path packRoot = server.getWorldPath(LevelResource.DATAPACK_DIR).resolve(PACK_NAME);
        Files.createDirectories(packRoot);
        // pack.mcmeta is rewritten on every save, so the pack has metadata even when this is its
        // first merchant.
        writePackMetadata(packRoot);

        Path merchantPath = packRoot
                .resolve("data")
                .resolve("torrezo_protocol_core")
                .resolve("protocol_merchants")
                .resolve(id + ".json");
        // A missing or unreadable file yields an empty object, so the merchant is then built from
        // scratch.
        JsonObject json = readExistingMerchant(merchantPath);
        String avatarResource = stringValue(json, "avatar");
        if (merchant.existingAvatar() != null && !merchant.existingAvatar().isBlank()) {
            avatarResource = merchant.existingAvatar().trim();
        }

        String avatarFileName = sanitizeAvatarFileName(id, merchant.avatarFileName());
        // A name without bytes, or bytes without a name, leaves the avatar chosen above in place.
        if (!avatarFileName.isBlank() && merchant.avatarBytes().length > 0) {
            Path avatarPath = packRoot
                    .resolve("assets")
                    .resolve("torrezo_protocol_core")
                    .resolve("textures")
                    .resolve("gui")
                    .resolve("merchants")
                    .resolve(avatarFileName);
            Files.createDirectories(avatarPath.getParent());
            // Readers probe png first, so this merchant's avatar in any extension goes before the
            // new file is written.
            deleteGeneratedAvatar(packRoot, "torrezo_protocol_core:gui/merchants/" + stripExtension(avatarFileName));
            Files.write(avatarPath, merchant.avatarBytes());

            // Example: id "vendors/bob" with "Face.JPG" is stored as vendors_bob.jpg. The avatar
            // becomes "torrezo_protocol_core:gui/merchants/vendors_bob". The extension is
            // dropped, so readers probe .png, .jpg and .jpeg.
            String texturePath = "gui/merchants/" + stripExtension(avatarFileName);
            avatarResource = ResourceLocation.fromNamespaceAndPath("torrezo_protocol_core", texturePath).toString();
        }

        // These keys are overwritten on every save; any other keys read from the existing file are
        // kept and written back.
        json.addProperty("schema_version", 1);
        json.addProperty("type", ResourceLocation.fromNamespaceAndPath("torrezo_protocol_core", "protocol_merchant").toString());
        // The stored id carries the namespace, so "vendors/bob" is stored as
        // "torrezo_protocol_core:vendors/bob".
        String resourceId = ResourceLocation.fromNamespaceAndPath("torrezo_protocol_core", id).toString();
        json.addProperty("id", resourceId);
        json.addProperty("name", displayName);
        json.addProperty("avatar", avatarResource);
        if (!json.has("trade_levels") || !json.get("trade_levels").isJsonArray()) {
            writeTradeLevels(json, List.of(ProtocolTradeLevel.defaultLevel()));
        }

        // Sanitized ids may contain '/', which puts the file in a subfolder that has to exist
        // before writing.
        Files.createDirectories(merchantPath.getParent());
        Files.writeString(merchantPath, GSON.toJson(json));
        // The returned levels come from the JSON just written, so the entry matches the file,
        // including levels that were already there.
        return new ProtocolMerchantEntry(resourceId, displayName, avatarResource)
                .withTradeLevels(readTradeLevels(json));
    }

    /**
     * Adds a level, or replaces the requirements of an existing level with the same number. When
     * the level exists its current items are kept and the items on tradeLevel are ignored; a new
     * level is stored with whatever items it carries. Example: levels 1 and 3 plus a new level 2
     * are written back as 1, 2, 3.
     */
    public static ProtocolMerchantEntry saveTradeLevel(MinecraftServer server, String merchantId, ProtocolTradeLevel tradeLevel) throws IOException {
        JsonObject json = editableMerchantJson(server, merchantId);
        // Copied into a mutable list because readTradeLevels returns an unmodifiable one.
        List<ProtocolTradeLevel> levels = new ArrayList<>(readTradeLevels(json));
        ProtocolTradeLevel existing = findTradeLevel(levels, tradeLevel.level());
        ProtocolTradeLevel savedLevel = existing == null ? tradeLevel : tradeLevel.withItems(existing.items());
        // Removing every entry with that number also collapses duplicate numbers from a
        // hand-edited file into the one saved level.
        levels.removeIf(level -> level.level() == savedLevel.level());
        levels.add(savedLevel);
        levels.sort(Comparator.comparingInt(ProtocolTradeLevel::level));
        writeTradeLevels(json, levels);

        Path merchantPath = merchantPath(server, sanitizeId(merchantId));
        Files.writeString(merchantPath, GSON.toJson(json));
        // The fallback id is used only when the file has no id value.
        return entryFromJson(json, fallbackResourceId(merchantId));
    }

    /**
     * Replaces the item at itemIndex within the given level, or appends it when the index is
     * outside the list, so both -1 and the current size add a new item. The level must already
     * exist. The item id is checked after the item constructor has trimmed it, so an id of only
     * whitespace is refused.
     */
    public static ProtocolMerchantEntry saveTradeItem(MinecraftServer server, String merchantId, int level, int itemIndex, ProtocolMerchantItem item) throws IOException {
        JsonObject json = editableMerchantJson(server, merchantId);
        List<ProtocolTradeLevel> levels = new ArrayList<>(readTradeLevels(json));
        ProtocolTradeLevel tradeLevel = findTradeLevel(levels, level);
        if (tradeLevel == null) {
            throw new IOException("Trade level does not exist.");
        }
        if (item.itemId().isBlank()) {
            throw new IOException("Item id is empty.");
        }

        // Edits a copy and stores it through withItems, leaving the list held by tradeLevel
        // untouched.
        List<ProtocolMerchantItem> items = new ArrayList<>(tradeLevel.items());
        if (itemIndex >= 0 && itemIndex < items.size()) {
            items.set(itemIndex, item);
        } else {
            items.add(item);
        }
        replaceTradeLevel(levels, tradeLevel.withItems(items));
        writeTradeLevels(json, levels);

        Path merchantPath = merchantPath(server, sanitizeId(merchantId));
        Files.writeString(merchantPath, GSON.toJson(json));
        return entryFromJson(json, fallbackResourceId(merchantId));
    }

    /**
     * Removes one item by index; unlike saveTradeItem, an index outside the list is an error
     * rather than an append. The level keeps its number and requirements even when its last item
     * is removed.
     */
    public static ProtocolMerchantEntry deleteTradeItem(MinecraftServer server, String merchantId, int level, int itemIndex) throws IOException {
        JsonObject json = editableMerchantJson(server, merchantId);
        List<ProtocolTradeLevel> levels = new ArrayList<>(readTradeLevels(json));
        ProtocolTradeLevel tradeLevel = findTradeLevel(levels, level);
        if (tradeLevel == null) {
            throw new IOException("Trade level does not exist.");
        }

        List<ProtocolMerchantItem> items = new ArrayList<>(tradeLevel.items());
        if (itemIndex < 0 || itemIndex >= items.size()) {
            throw new IOException("Trade item does not exist.");
        }
        items.remove(itemIndex);
        replaceTradeLevel(levels, tradeLevel.withItems(items));
        writeTradeLevels(json, levels);

        Path merchantPath = merchantPath(server, sanitizeId(merchantId));
        Files.writeString(merchantPath, GSON.toJson(json));
        return entryFromJson(json, fallbackResourceId(merchantId));
    }

    /**
     * Removes every level with the given number. The size check runs first, so a merchant with a
     * single level refuses deletion even for a number it doesn't have; a file with no trade_levels
     * reads as the single default level and is refused too.
     */
    public static ProtocolMerchantEntry deleteTradeLevel(MinecraftServer server, String merchantId, int level) throws IOException {
        JsonObject json = editableMerchantJson(server, merchantId);
        List<ProtocolTradeLevel> levels = new ArrayList<>(readTradeLevels(json));
        if (levels.size() <= 1) {
            throw new IOException("Merchant must keep at least one trade level.");
        }
        boolean removed = levels.removeIf(tradeLevel -> tradeLevel.level() == level);
        if (!removed) {
            throw new IOException("Trade level does not exist.");
        }
        levels.sort(Comparator.comparingInt(ProtocolTradeLevel::level));
        writeTradeLevels(json, levels);

        Path merchantPath = merchantPath(server, sanitizeId(merchantId));
        Files.writeString(merchantPath, GSON.toJson(json));
        return entryFromJson(json, fallbackResourceId(merchantId));
    }

    /**
     * Deletes a merchant file and its generated avatar, returning false when no such file exists.
     * The avatar value is read from the file before the file is deleted; an avatar outside this
     * pack's merchant texture folder is left alone because generatedAvatarPath rejects it.
     */
    public static boolean delete(MinecraftServer server, String merchantId) throws IOException {
        String id = sanitizeId(merchantId);
        if (id.isBlank()) {
            throw new IOException("Merchant id is empty.");
        }

        Path packRoot = server.getWorldPath(LevelResource.DATAPACK_DIR).resolve(PACK_NAME);
        Path merchantRoot = packRoot.resolve("data").resolve("torrezo_protocol_core").resolve("protocol_merchants");
        Path merchantPath = merchantRoot.resolve(id + ".json").normalize();
        // The resolved path has to stay under the merchants folder and be a regular file;
        // otherwise nothing is deleted.
        if (!merchantPath.startsWith(merchantRoot.normalize()) || !Files.isRegularFile(merchantPath)) {
            return false;
        }

        JsonObject json = readExistingMerchant(merchantPath);
        // The merchant file goes first, so a failure while deleting the avatar throws to the
        // caller with the merchant already removed.
        Files.delete(merchantPath);
        deleteGeneratedAvatar(packRoot, stringValue(json, "avatar"));
        return true;
    }

    /**
     * Returns the bytes of an avatar stored in this pack, or an empty array when the value points
     * elsewhere, no file exists, the file is larger than MAX_AVATAR_BYTES or reading fails. An
     * avatar without an extension is looked up as .png, then .jpg, then .jpeg.
     */
    public static byte[] readGeneratedAvatar(MinecraftServer server, String avatar) {
        Path packRoot = server.getWorldPath(LevelResource.DATAPACK_DIR).resolve(PACK_NAME);
        Path avatarPath = generatedAvatarPath(packRoot, avatar);
        if (avatarPath == null) {
            return new byte[0];
        }

        try {
            Path existingPath = existingAvatarPath(avatarPath);
            if (existingPath == null || Files.size(existingPath) > MAX_AVATAR_BYTES) {
                return new byte[0];
            }
            return Files.readAllBytes(existingPath);
        } catch (IOException exception) {
            return new byte[0];
        }
    }

    /**
     * Builds the level list from trade_levels, skipping entries that aren't objects. A level with
     * no number gets its position among the levels already accepted plus one, so a first
     * unnumbered entry becomes level 1. Missing requirements default to protocol level 1 and
     * turnover 0. The result is never empty: with no usable entries it holds the default level. It
     * is sorted by level and unmodifiable, and duplicate numbers are kept.
     */
    static List<ProtocolTradeLevel> readTradeLevels(JsonObject json) {
        List<ProtocolTradeLevel> levels = new ArrayList<>();
        if (json.has("trade_levels") && json.get("trade_levels").isJsonArray()) {
            for (JsonElement element : json.getAsJsonArray("trade_levels")) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject levelJson = element.getAsJsonObject();
                int level = intValue(levelJson, "level", levels.size() + 1);
                int requiredProtocolLevel = intValue(levelJson, "required_protocol_level", 1);
                long requiredTurnover = longValue(levelJson, "required_turnover", 0L);
                levels.add(new ProtocolTradeLevel(level, requiredProtocolLevel, requiredTurnover, readTradeItems(levelJson)));
            }
        }
        if (levels.isEmpty()) {
            levels.add(ProtocolTradeLevel.defaultLevel());
        }
        levels.sort(Comparator.comparingInt(ProtocolTradeLevel::level));
        return List.copyOf(levels);
    }

    /**
     * Builds an entry from the stored keys; a blank or missing id falls back to fallbackId, while
     * a missing name or avatar becomes an empty string.
     */
    static ProtocolMerchantEntry entryFromJson(JsonObject json, String fallbackId) {
        String id = stringValue(json, "id");
        if (id.isBlank()) {
            id = fallbackId;
        }

        String name = stringValue(json, "name");
        String avatar = stringValue(json, "avatar");
        return new ProtocolMerchantEntry(id, name, avatar).withTradeLevels(readTradeLevels(json));
    }

    /**
     * Returns the parsed object, or an empty one when the path isn't a regular file, can't be
     * read, isn't valid JSON or holds something other than an object. save treats the empty result
     * as a new merchant; editableMerchantJson rejects it.
     */
    private static JsonObject readExistingMerchant(Path path) {
        if (!Files.isRegularFile(path)) {
            return new JsonObject();
        }
        try (Reader reader = Files.newBufferedReader(path)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (RuntimeException | IOException ignored) {
            return new JsonObject();
        }
    }

    /**
     * A missing key and JSON null both read as "", so callers test with isBlank instead of
     * checking for null.
     */
    private static String stringValue(JsonObject json, String key) {
        if (!json.has(key) || json.get(key).isJsonNull()) {
            return "";
        }
        return GSON.fromJson(json.get(key), String.class);
    }

    /**
     * Returns the fallback for a missing key, JSON null, or a value getAsInt rejects, such as an
     * object or a non-numeric string.
     */
    private static int intValue(JsonObject json, String key, int fallback) {
        if (!json.has(key) || json.get(key).isJsonNull()) {
            return fallback;
        }
        try {
            return json.get(key).getAsInt();
        } catch (RuntimeException exception) {
            return fallback;
        }
    }

    /**
     * Same fallback rules as intValue, for 64-bit values such as turnover and prices.
     */
    private static long longValue(JsonObject json, String key, long fallback) {
        if (!json.has(key) || json.get(key).isJsonNull()) {
            return fallback;
        }
        try {
            return json.get(key).getAsLong();
        } catch (RuntimeException exception) {
            return fallback;
        }
    }

    /**
     * Reads the items of one level, dropping entries that aren't objects or have a blank item_id.
     * A missing count defaults to 1 and a missing price to 0, and the item constructor raises
     * stored values below those. An absent nbt key reads as "".
     */
    private static List<ProtocolMerchantItem> readTradeItems(JsonObject levelJson) {
        List<ProtocolMerchantItem> items = new ArrayList<>();
        if (!levelJson.has("items") || !levelJson.get("items").isJsonArray()) {
            return List.of();
        }
        for (JsonElement element : levelJson.getAsJsonArray("items")) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject itemJson = element.getAsJsonObject();
            String itemId = stringValue(itemJson, "item_id");
            if (itemId.isBlank()) {
                continue;
            }
            int count = intValue(itemJson, "count", 1);
            long price = longValue(itemJson, "price", 0L);
            String nbt = stringValue(itemJson, "nbt");
            items.add(new ProtocolMerchantItem(itemId, count, price, nbt));
        }
        return List.copyOf(items);
    }

    /**
     * Replaces trade_levels with a new array sorted by level, so the order in the file never
     * depends on the order of the list passed in.
     */
    private static void writeTradeLevels(JsonObject json, List<ProtocolTradeLevel> levels) {
        JsonArray array = new JsonArray();
        levels.stream()
                .sorted(Comparator.comparingInt(ProtocolTradeLevel::level))
                .forEach(level -> {
                    JsonObject levelJson = new JsonObject();
                    levelJson.addProperty("level", level.level());
                    levelJson.addProperty("required_protocol_level", level.requiredProtocolLevel());
                    levelJson.addProperty("required_turnover", level.requiredTurnover());
                    writeTradeItems(levelJson, level.items());
                    array.add(levelJson);
                });
        json.add("trade_levels", array);
    }

    /**
     * Writes items in list order, which is the order the indexes in saveTradeItem and
     * deleteTradeItem refer to. A blank nbt is omitted and reads back as "".
     */
    private static void writeTradeItems(JsonObject levelJson, List<ProtocolMerchantItem> items) {
        JsonArray array = new JsonArray();
        for (ProtocolMerchantItem item : items) {
            JsonObject itemJson = new JsonObject();
            itemJson.addProperty("item_id", item.itemId());
            itemJson.addProperty("count", item.count());
            itemJson.addProperty("price", item.price());
            if (!item.nbt().isBlank()) {
                itemJson.addProperty("nbt", item.nbt());
            }
            array.add(itemJson);
        }
        levelJson.add("items", array);
    }

    /**
     * Returns the first level with that number, or null when none matches.
     */
    private static ProtocolTradeLevel findTradeLevel(List<ProtocolTradeLevel> levels, int level) {
        return levels.stream()
                .filter(tradeLevel -> tradeLevel.level() == level)
                .findFirst()
                .orElse(null);
    }

    /**
     * Drops every level with the replacement's number before adding it, then sorts again so the
     * list stays ordered by level.
     */
    private static void replaceTradeLevel(List<ProtocolTradeLevel> levels, ProtocolTradeLevel replacement) {
        levels.removeIf(tradeLevel -> tradeLevel.level() == replacement.level());
        levels.add(replacement);
        levels.sort(Comparator.comparingInt(ProtocolTradeLevel::level));
    }

    /**
     * Loads the file that each edit method changes. It fails when the sanitized id is blank, when
     * the generated pack has no file for it, or when the file yields an empty object.
     */
    private static JsonObject editableMerchantJson(MinecraftServer server, String merchantId) throws IOException {
        String id = sanitizeId(merchantId);
        if (id.isBlank()) {
            throw new IOException("Merchant id is empty.");
        }
        Path path = merchantPath(server, id);
        if (!Files.isRegularFile(path)) {
            throw new IOException("Merchant can only be edited in the generated shop datapack.");
        }
        // readExistingMerchant gives an empty object for a file it can't read, and rewriting that
        // would lose the merchant's id, name and avatar.
        JsonObject json = readExistingMerchant(path);
        if (json.size() == 0) {
            throw new IOException("Merchant file can't be read.");
        }
        return json;
    }

    /**
     * Same location that save writes to; the id passed in must already be sanitized.
     */
    private static Path merchantPath(MinecraftServer server, String id) {
        return server.getWorldPath(LevelResource.DATAPACK_DIR)
                .resolve(PACK_NAME)
                .resolve("data")
                .resolve("torrezo_protocol_core")
                .resolve("protocol_merchants")
                .resolve(id + ".json");
    }

    /**
     * Gives the same id that save would have stored for this merchant.
     */
    private static String fallbackResourceId(String merchantId) {
        return ResourceLocation.fromNamespaceAndPath("torrezo_protocol_core", sanitizeId(merchantId)).toString();
    }

    /**
     * Deletes avatar files only when generatedAvatarPath accepts the value. A value with a texture
     * extension deletes exactly that file; one without deletes the .png, .jpg and .jpeg variants,
     * which covers whichever extension save wrote.
     */
    private static void deleteGeneratedAvatar(Path packRoot, String avatar) throws IOException {
        Path avatarPath = generatedAvatarPath(packRoot, avatar);
        if (avatarPath == null) {
            return;
        }
        if (hasTextureExtension(avatarPath.getFileName().toString())) {
            Files.deleteIfExists(avatarPath);
            return;
        }

        Files.deleteIfExists(withExtension(avatarPath, ".png"));
        Files.deleteIfExists(withExtension(avatarPath, ".jpg"));
        Files.deleteIfExists(withExtension(avatarPath, ".jpeg"));
    }

    /**
     * Returns a path only for textures under textures/gui/merchants/ in this mod's namespace.
     * Anything else is never read or deleted. Example: "torrezo_protocol_core:gui/merchants/bob"
     * resolves to assets/torrezo_protocol_core/textures/gui/merchants/bob.
     */
    private static Path generatedAvatarPath(Path packRoot, String avatar) {
        if (avatar == null || avatar.isBlank()) {
            return null;
        }

        ResourceLocation location = ResourceLocation.tryParse(avatar);
        if (location == null || !location.getNamespace().equals("torrezo_protocol_core")) {
            return null;
        }

        String path = location.getPath();
        // A value that already starts with textures/ is kept as it is, so
        // "torrezo_protocol_core:textures/gui/merchants/bob" reaches the same file as the form
        // without the prefix.
        if (!path.startsWith("textures/")) {
            path = "textures/" + path;
        }
        if (!path.startsWith("textures/gui/merchants/")) {
            return null;
        }

        // The normalized path must still lie under this namespace's asset folder before it is
        // returned.
        Path assetRoot = packRoot.resolve("assets").resolve("torrezo_protocol_core").normalize();
        Path avatarPath = assetRoot.resolve(path).normalize();
        if (!avatarPath.startsWith(assetRoot.normalize())) {
            return null;
        }
        return avatarPath;
    }

    /**
     * Returns the file to read: a path that has a texture extension only if it exists, otherwise
     * the first existing file among .png, .jpg and .jpeg, or null.
     */
    private static Path existingAvatarPath(Path avatarPath) {
        if (hasTextureExtension(avatarPath.getFileName().toString())) {
            return Files.isRegularFile(avatarPath) ? avatarPath : null;
        }

        Path png = withExtension(avatarPath, ".png");
        if (Files.isRegularFile(png)) {
            return png;
        }
        Path jpg = withExtension(avatarPath, ".jpg");
        if (Files.isRegularFile(jpg)) {
            return jpg;
        }
        Path jpeg = withExtension(avatarPath, ".jpeg");
        return Files.isRegularFile(jpeg) ? jpeg : null;
    }

    /**
     * Appends to the file name rather than replacing any extension, so "bob" becomes "bob.png".
     */
    private static Path withExtension(Path path, String extension) {
        return path.resolveSibling(path.getFileName().toString() + extension);
    }

    /**
     * The check is case-sensitive; file names written by save always carry a lowercase extension.
     */
    private static boolean hasTextureExtension(String path) {
        return path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg");
    }

    /**
     * Overwrites pack.mcmeta with the same fixed content on each call.
     */
    private static void writePackMetadata(Path packRoot) throws IOException {
        JsonObject pack = new JsonObject();
        pack.addProperty("pack_format", 48);
        pack.addProperty("description", "Torrezo Protocol generated shop data");

        JsonObject metadata = new JsonObject();
        metadata.add("pack", pack);

        Files.writeString(packRoot.resolve("pack.mcmeta"), GSON.toJson(metadata));
    }

    /**
     * Turns any input into a lowercase path made of a-z, 0-9, '_', '-' and '/'. Backslashes become
     * '/', everything up to the first ':' is dropped, each run of other characters becomes one
     * '_', and leading or trailing '/' and '_' are trimmed. Example: "Shop:Vendors\Bob Smith!"
     * becomes "vendors/bob_smith". Dots are never kept, so a ".." segment can't survive into a
     * path.
     */
    public static String sanitizeId(String value) {
        String normalized = value.trim().toLowerCase(Locale.ROOT).replace('\\', '/');
        int namespaceSeparator = normalized.indexOf(':');
        if (namespaceSeparator >= 0) {
            normalized = normalized.substring(namespaceSeparator + 1);
        }
        StringBuilder result = new StringBuilder();
        boolean previousUnderscore = false;
        for (int i = 0; i < normalized.length(); i++) {
            char c = normalized.charAt(i);
            boolean allowed = c >= 'a' && c <= 'z'
                    || c >= '0' && c <= '9'
                    || c == '_'
                    || c == '-'
                    || c == '/';
            if (allowed) {
                result.append(c);
                previousUnderscore = false;
            } else if (!previousUnderscore) {
                result.append('_');
                previousUnderscore = true;
            }
        }
        String sanitized = result.toString();
        while (sanitized.startsWith("/") || sanitized.startsWith("_")) {
            sanitized = sanitized.substring(1);
        }
        while (sanitized.endsWith("/") || sanitized.endsWith("_")) {
            sanitized = sanitized.substring(0, sanitized.length() - 1);
        }
        return sanitized;
    }

    /**
     * Builds a flat file name from the id, with slashes turned into underscores and only a known
     * image extension kept. Example: id "shop/anna" with "portrait.jpeg" gives shop_anna.jpeg,
     * while "anna.webp" or "anna" gives shop_anna.png. A null or blank name gives "", which makes
     * save skip the avatar write.
     */
    private static String sanitizeAvatarFileName(String id, String fileName) {
        if (fileName == null || fileName.isBlank()) {
            return "";
        }

        String extension = extension(fileName);
        if (extension.isBlank()) {
            extension = ".png";
        }
        return id.replace('/', '_') + extension;
    }

    /**
     * Lowercases before matching, so only .png, .jpg and .jpeg pass through; any other suffix
     * after the last dot becomes .png, and a name with no dot gives "".
     */
    private static String extension(String fileName) {
        String lower = fileName.toLowerCase(Locale.ROOT);
        int dot = lower.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        String extension = lower.substring(dot);
        return switch (extension) {
            case ".png", ".jpg", ".jpeg" -> extension;
            default -> ".png";
        };
    }

    /**
     * Cuts at the last dot, so "shop_anna.jpeg" gives "shop_anna"; sanitized ids hold no dots, so
     * in save this removes only the extension added by sanitizeAvatarFileName.
     */
    private static String stripExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }
}
