// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;

@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws IOException;
}
