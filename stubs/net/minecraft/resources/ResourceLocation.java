// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.resources;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        if (!valid(namespace, false) || !valid(path, true)) {
            // Minecraft throws ResourceLocationException for a bad namespace or path; this stub
            // throws IllegalArgumentException.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in resource location: " + namespace + ":" + path);
        }
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return fromNamespaceAndPath("minecraft", path);
    }

    /** Reads "namespace:path", or "path" alone as minecraft:path; bad text gives null. */
    public static ResourceLocation tryParse(String text) {
        if (text == null) {
            return null;
        }
        int colon = text.indexOf(':');
        String namespace = colon >= 0 ? text.substring(0, colon) : "minecraft";
        String path = colon >= 0 ? text.substring(colon + 1) : text;
        if (namespace.isEmpty()) {
            namespace = "minecraft";
        }
        return valid(namespace, false) && valid(path, true) ? new ResourceLocation(namespace, path) : null;
    }

    public static ResourceLocation parse(String text) {
        ResourceLocation location = tryParse(text);
        if (location == null) {
            // IllegalArgumentException here as well, where Minecraft throws
            // ResourceLocationException.
            throw new IllegalArgumentException("Bad resource location: " + text);
        }
        return location;
    }

    private static boolean valid(String text, boolean slash) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean ok = c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-' || slash && c == '/';
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation location && location.namespace.equals(namespace) && location.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation other) {
        int result = path.compareTo(other.path);
        return result != 0 ? result : namespace.compareTo(other.namespace);
    }
}
