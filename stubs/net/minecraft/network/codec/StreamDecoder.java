// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
