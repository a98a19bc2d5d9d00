// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.core;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry of values by id; a defaulted one answers its default value and key for unknown ones. */
public final class Registry<T> {
    private final ResourceKey<Registry<T>> key;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new java.util.IdentityHashMap<>();

    public Registry(ResourceKey<Registry<T>> key, ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    public ResourceKey<Registry<T>> key() {
        return key;
    }

    /**
     * No freezing here: registration is accepted at any time, whereas the game's registries throw
     * once frozen after bootstrap; duplicate ids still throw.
     */
    public <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        }
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public T get(ResourceLocation id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultKey == null ? value : byId.get(defaultKey);
    }

    public ResourceLocation getKey(T value) {
        ResourceLocation id = byValue.get(value);
        return id != null ? id : defaultKey;
    }

    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> entries = new LinkedHashSet<>();
        byId.forEach((id, value) -> entries.add(new AbstractMap.SimpleImmutableEntry<>(ResourceKey.create(key, id), value)));
        return entries;
    }

    public Iterable<T> values() {
        return byId.values();
    }
}
