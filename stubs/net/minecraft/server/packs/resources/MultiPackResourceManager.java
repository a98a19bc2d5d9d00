// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/**
 * The files of one kind (data or assets) in a list of packs: the folders and jars of the class path, then
 * pack folders such as those under &lt;world&gt;/datapacks. Each pack holds &lt;kind&gt;/&lt;namespace&gt;/&lt;path&gt;.
 */
public final class MultiPackResourceManager implements ResourceManager {
    private final String kind;
    private final List<Path> packs;

    public MultiPackResourceManager(String kind, List<Path> packs) {
        this.kind = kind;
        this.packs = List.copyOf(packs);
    }

    /** The folders and jars of the class path that hold assets/ or data/: the game's own packs and the mods' resources. */
    public static List<Path> classPath() {
        Set<Path> roots = new LinkedHashSet<>();
        try {
            for (String kind : List.of("assets", "data")) {
                Enumeration<URL> urls = Thread.currentThread().getContextClassLoader().getResources(kind);
                while (urls.hasMoreElements()) {
                    URL url = urls.nextElement();
                    if (url.getProtocol().equals("file")) {
                        roots.add(Path.of(url.toURI()).getParent());
                    } else if (url.getProtocol().equals("jar")) {
                        String file = url.getPath();
                        roots.add(Path.of(new URI(file.substring(0, file.indexOf("!/")))));
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
        return new ArrayList<>(roots);
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        Resource found = null;
        for (Path pack : packs) {
            Map<ResourceLocation, Resource> listed = list(pack, location.getPath(), candidate -> candidate.equals(location));
            if (listed.containsKey(location)) {
                found = listed.get(location);
            }
        }
        return Optional.ofNullable(found);
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> result = new TreeMap<>();
        for (Path pack : packs) {
            result.putAll(list(pack, path, filter));
        }
        return result;
    }

    private Map<ResourceLocation, Resource> list(Path pack, String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> result = new TreeMap<>();
        String packName = pack.getFileName() == null ? pack.toString() : pack.getFileName().toString();
        try {
            if (Files.isDirectory(pack)) {
                Path root = pack.resolve(kind);
                if (!Files.isDirectory(root)) {
                    return result;
                }
                try (Stream<Path> namespaces = Files.list(root)) {
                    for (Path namespace : namespaces.filter(Files::isDirectory).toList()) {
                        Path start = namespace.resolve(path);
                        if (!Files.exists(start)) {
                            continue;
                        }
                        try (Stream<Path> files = Files.walk(start)) {
                            for (Path file : files.filter(Files::isRegularFile).toList()) {
                                add(result, filter, packName, namespace.getFileName().toString(),
                                        namespace.relativize(file).toString().replace('\\', '/'), () -> Files.newInputStream(file));
                            }
                        }
                    }
                }
            } else if (Files.isRegularFile(pack) && pack.toString().endsWith(".jar")) {
                try (JarFile jar = new JarFile(pack.toFile())) {
                    jar.stream().filter(entry -> !entry.isDirectory() && entry.getName().startsWith(kind + "/")).forEach(entry -> {
                        String[] parts = entry.getName().split("/", 3);
                        if (parts.length == 3 && (parts[2].equals(path) || parts[2].startsWith(path + "/"))) {
                            add(result, filter, packName, parts[1], parts[2], () -> {
                                JarFile opened = new JarFile(pack.toFile());
                                return new java.io.FilterInputStream(opened.getInputStream(opened.getEntry(entry.getName()))) {
                                    @Override
                                    public void close() throws IOException {
                                        super.close();
                                        opened.close();
                                    }
                                };
                            });
                        }
                    });
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return result;
    }

    private static void add(Map<ResourceLocation, Resource> result, Predicate<ResourceLocation> filter, String packName,
                            String namespace, String path, IoSupplier<java.io.InputStream> stream) {
        // A file whose name is not a valid location is dropped silently here; Minecraft logs such
        // a path as invalid before skipping it.
        ResourceLocation location = ResourceLocation.tryParse(namespace + ":" + path);
        if (location != null && location.getNamespace().equals(namespace) && filter.test(location)) {
            result.put(location, new Resource(packName, stream));
        }
    }
}
