// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Optional<Resource> getResource(ResourceLocation location);

    /** Every resource under &lt;namespace&gt;/&lt;path&gt;/ whose location passes the filter; a later pack wins. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);
}
