// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.level.saveddata.SavedData;

/** Saved data by name, read from and written to &lt;world&gt;/data/&lt;name&gt;.dat as SNBT text. */
public final class DimensionDataStorage {
    private final Path dataFolder;
    private final HolderLookup.Provider registries;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, key -> load(factory, key));
    }

    private <T extends SavedData> T load(SavedData.Factory<T> factory, String name) {
        Path file = dataFolder.resolve(name + ".dat");
        if (!Files.isRegularFile(file)) {
            return factory.constructor().get();
        }
        // A read or parse failure throws here, where the game logs it and falls back to fresh
        // data.
        try {
            return factory.deserializer().apply(TagParser.parseTag(Files.readString(file)), registries);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (CommandSyntaxException exception) {
            throw new IllegalStateException("Bad saved data in " + file + ": " + exception.getMessage(), exception);
        }
    }

    /** Writes every dirty entry. */
    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) {
                return;
            }
            try {
                Files.createDirectories(dataFolder);
                Files.writeString(dataFolder.resolve(name + ".dat"), data.save(new CompoundTag(), registries).toString());
                data.setDirty(false);
            } catch (IOException exception) {
                // A write failure throws and skips the remaining entries, where the game logs it
                // and goes on.
                throw new UncheckedIOException(exception);
            }
        });
    }
}
