// Stand-in for the host (NeoForge 21.1), written from this mod's calls.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike NeoForge's DeferredHolder, this stub implements only Supplier and not Minecraft's Holder,
 * so it cannot be passed where a Holder is expected.
 */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<? extends Registry<R>> registryKey;
    private final ResourceLocation id;

    protected DeferredHolder(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        this.registryKey = registryKey;
        this.id = id;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return new DeferredHolder<>(registryKey, id);
    }

    /** The registered value; throws before its registration has run. */
    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        Registry<R> registry = BuiltInRegistries.byKey(registryKey);
        if (!registry.containsKey(id)) {
            throw new NullPointerException("Trying to access unbound value: " + id);
        }
        return (T) registry.get(id);
    }

    public ResourceLocation getId() {
        return id;
    }

    public boolean isBound() {
        return BuiltInRegistries.byKey(registryKey).containsKey(id);
    }
}
