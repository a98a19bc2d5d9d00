// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> registered = new HashMap<>();
    private final Map<ResourceLocation, AbstractTexture> loaded = new HashMap<>();

    public void register(ResourceLocation location, AbstractTexture texture) {
        AbstractTexture old = registered.put(location, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    public void release(ResourceLocation location) {
        AbstractTexture old = registered.remove(location);
        if (old != null) {
            old.close();
        }
    }

    /** A registered texture, else assets/&lt;namespace&gt;/&lt;path&gt; from the class path (loaded once), else null. */
    public AbstractTexture getTexture(ResourceLocation location) {
        AbstractTexture texture = registered.get(location);
        if (texture != null || location == null) {
            return texture;
        }
        // A failed load is cached as null and returned again; the game hands back its
        // missing-texture placeholder instead.
        if (!loaded.containsKey(location)) {
            loaded.put(location, load(location));
        }
        return loaded.get(location);
    }

    private static AbstractTexture load(ResourceLocation location) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = TextureManager.class.getClassLoader();
        }
        // Reads only from the class path; the game reads through its resource manager, so resource
        // packs count there.
        try (InputStream stream = loader.getResourceAsStream("assets/" + location.getNamespace() + "/" + location.getPath())) {
            return stream == null ? null : new DynamicTexture(NativeImage.read(stream));
        } catch (IOException e) {
            return null;
        }
    }
}
