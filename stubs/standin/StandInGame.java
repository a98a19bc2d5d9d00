// Stand-in for the host (Minecraft 1.21.1 with NeoForge 21.1): the host driver, written from this mod's calls.
package standin;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistration;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The host's part: the mod constructed as the loader would, a server on a world folder and one client
 * joined to it through a loopback connection. Every input is followed by tick().
 */
public final class StandInGame implements AutoCloseable {
    private static boolean registered;
    private static StandInGame current;

    static {
        // Screens draw into images; a DISPLAY set for the file dialog must not send AWT to a window server.
        System.setProperty("java.awt.headless", "true");
    }

    private final MinecraftServer server;
    private final Minecraft client = Minecraft.getInstance();
    private final Map<ResourceLocation, PayloadRegistration<?>> toServer = new HashMap<>();
    private final Map<ResourceLocation, PayloadRegistration<?>> toClient = new HashMap<>();
    private final Map<Object, MenuScreens.ScreenConstructor<?, ?>> screens = new HashMap<>();
    private final Deque<Runnable> serverTasks = new ArrayDeque<>();
    private final Deque<Runnable> clientTasks = new ArrayDeque<>();
    private ServerPlayer clientPlayer;
    private double mouseX;
    private double mouseY;

    private StandInGame(Path worldDir, Class<?> modClass) {
        current = this;
        IEventBus modBus = BusBuilder.builder().build();
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) {
            throw new IllegalArgumentException(modClass + " carries no @Mod");
        }
        construct(modClass, modBus, new ModContainer(mod.value(), modBus));
        if (!registered) {
            registered = true;
            // NeoForge posts a RegisterEvent for every registry; this stub posts only these four,
            // and only for the first game in the JVM, so the registration listeners of a later
            // game's mod instance never run.
            List.of(Registries.BLOCK, Registries.ITEM, Registries.MENU, Registries.CREATIVE_MODE_TAB)
                    .forEach(key -> modBus.post(new RegisterEvent(key)));
        }
        modBus.post(new RegisterPayloadHandlersEvent(toServer, toClient));
        if (FMLEnvironment.dist.isClient()) {
            Map<net.minecraft.world.inventory.MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> factories = new HashMap<>();
            modBus.post(new RegisterMenuScreensEvent(factories));
            screens.putAll(factories);
        }
        this.server = new MinecraftServer(worldDir);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
    }

    /** Starts the game on a world folder with the mod class as the loader finds it. */
    public static StandInGame start(Path worldDir, Class<?> modClass) {
        if (current != null) {
            current.close();
        }
        try {
            Files.createDirectories(worldDir);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return new StandInGame(worldDir, modClass);
    }

    /** The running game, which the stand-in's network and menus go through. */
    public static StandInGame current() {
        if (current == null) {
            throw new IllegalStateException("No game is running");
        }
        return current;
    }

    private static void construct(Class<?> modClass, IEventBus modBus, ModContainer container) {
        Constructor<?> constructor = modClass.getConstructors()[0];
        Object[] arguments = new Object[constructor.getParameterCount()];
        Class<?>[] types = constructor.getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            if (types[i] == IEventBus.class) {
                arguments[i] = modBus;
            } else if (types[i] == ModContainer.class) {
                arguments[i] = container;
            } else if (types[i] == Dist.class) {
                arguments[i] = FMLEnvironment.dist;
            } else {
                throw new IllegalArgumentException("The mod constructor can't take " + types[i]);
            }
        }
        try {
            constructor.newInstance(arguments);
        } catch (InvocationTargetException exception) {
            throw new IllegalStateException("The mod failed to construct", exception.getCause());
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
    }

    public MinecraftServer server() {
        return server;
    }

    /** A player joins, standing in cell (0, 64, 0); the first one is the client's player. */
    public StandInPlayer join(String name, int permissionLevel) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        BlockPos position = new BlockPos(0, 64, 0);
        ServerPlayer player = new ServerPlayer(server, name, uuid, position, permissionLevel, this::menuOpened);
        server.getPlayerList().placeNewPlayer(player);
        if (clientPlayer == null) {
            clientPlayer = player;
            RegistryAccess registries = server.registryAccess();
            ClientLevel level = new ClientLevel(registries);
            LocalPlayer localPlayer = new LocalPlayer(level, name, uuid, position, () -> serverTasks.add(player::closeContainer));
            client.joinWorld(level, localPlayer, new ClientPacketListener(registries), this::clickOnServer);
        }
        tick();
        return new StandInPlayer(this, player);
    }

    /** A command from the server console (permission level 4); what it printed. */
    public List<String> console(String command) {
        List<String> lines = new ArrayList<>();
        server.getCommands().performPrefixedCommand(new CommandSourceStack(null, 4, line -> {
            lines.add(line);
            System.out.println("[console] " + line);
        }), command);
        tick();
        return lines;
    }

    /** Delivers queued payloads, handler work and menu changes both ways until none are left, then draws a frame. */
    public void tick() {
        // Unlike the real server loop, nothing here advances game time: each round only drains
        // both task queues and broadcasts open menus, stopping after a round that began and ended
        // with both queues empty, or after 10,000 rounds.
        for (int round = 0; round < 10_000; round++) {
            boolean busy = !serverTasks.isEmpty() || !clientTasks.isEmpty();
            while (!serverTasks.isEmpty()) {
                serverTasks.poll().run();
            }
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (player.containerMenu != null) {
                    player.containerMenu.broadcastChanges();
                }
            }
            while (!clientTasks.isEmpty()) {
                clientTasks.poll().run();
            }
            if (!busy && serverTasks.isEmpty() && clientTasks.isEmpty()) {
                break;
            }
        }
        render(1);
    }

    /** Saves every dirty saved data under the world's data folder and leaves the world. */
    @Override
    public void close() {
        if (current != this) {
            return;
        }
        client.joinWorld(null, null, null, null);
        // Only the overworld's saved data is written here, while the real host also saves chunks,
        // players and every other level when the world is left.
        server.overworld().getDataStorage().save();
        current = null;
    }

    void pointer(double x, double y) {
        this.mouseX = x;
        this.mouseY = y;
    }

    GuiGraphics render(int scale) {
        BufferedImage image = new BufferedImage(Minecraft.GUI_WIDTH * scale, Minecraft.GUI_HEIGHT * scale, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics graphics = new GuiGraphics(image, scale);
        Screen screen = client.screen;
        if (screen != null) {
            screen.render(graphics, (int) mouseX, (int) mouseY, 0.0F);
        }
        return graphics;
    }

    boolean isClientPlayer(ServerPlayer player) {
        return player == clientPlayer;
    }

    /** The client sends a payload: encoded with its registered codec, decoded and handled on the server. */
    public void sendToServer(CustomPacketPayload payload) {
        if (clientPlayer == null) {
            throw new IllegalStateException("The client is not connected");
        }
        ServerPlayer player = clientPlayer;
        send(toServer, payload, serverTasks, context(player, serverTasks));
    }

    /** The server sends a payload to a player; only the client's player has a client to receive it. */
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (player == clientPlayer) {
            send(toClient, payload, clientTasks, context(client.player, clientTasks));
            return;
        }
        // A player with no client here still gets the payload encoded and decoded, but its handler
        // never runs, whereas the real server delivers it to that player's own client.
        Deque<Runnable> decodeOnly = new ArrayDeque<>();
        send(toClient, payload, decodeOnly, context(null, decodeOnly));
        decodeOnly.forEach(Runnable::run);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void send(Map<ResourceLocation, PayloadRegistration<?>> registrations, CustomPacketPayload payload,
                      Deque<Runnable> target, IPayloadContext context) {
        PayloadRegistration registration = registrations.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for this direction");
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(server.registryAccess());
        ((StreamCodec) registration.codec()).encode(buffer, payload);
        byte[] bytes = buffer.toByteArray();
        target.add(() -> {
            RegistryFriendlyByteBuf received = new RegistryFriendlyByteBuf(server.registryAccess(), bytes);
            Object decoded = registration.codec().decode(received);
            if (received.readableBytes() > 0) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + received.readableBytes() + " bytes unread");
            }
            if (context.player() != null) {
                registration.handler().handle((CustomPacketPayload) decoded, context);
            }
        });
    }

    private IPayloadContext context(Player player, Deque<Runnable> tasks) {
        return new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                CompletableFuture<Void> done = new CompletableFuture<>();
                // Work runs at the next drain of this queue, not on a game thread; if it throws,
                // the exception leaves tick() and the future never completes, unlike NeoForge,
                // whose future completes exceptionally.
                tasks.add(() -> {
                    task.run();
                    done.complete(null);
                });
                return done;
            }
        };
    }

    /**
     * The player argument is ignored, and every click goes to the client's player.
     */
    private void clickOnServer(int containerId, int slotId, int button, net.minecraft.world.inventory.ClickType type, Player player) {
        ServerPlayer serverPlayer = clientPlayer;
        serverTasks.add(() -> {
            if (serverPlayer.containerMenu != null && serverPlayer.containerMenu.containerId == containerId) {
                serverPlayer.containerMenu.clicked(slotId, button, type, serverPlayer);
            }
        });
    }

    /** A menu opened on the server: the client makes its copy through the menu type and opens the registered screen. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void menuOpened(ServerPlayer player, AbstractContainerMenu menu, Component title) {
        if (player != clientPlayer) {
            return;
        }
        menu.setSynchronizer(new ContainerSynchronizer() {
            @Override
            public void sendSlotChange(AbstractContainerMenu source, int slot, ItemStack stack) {
                clientTasks.add(() -> clientMenu(source).ifPresent(clientMenu -> clientMenu.setItem(slot, 0, stack)));
            }

            @Override
            public void sendCarriedChange(AbstractContainerMenu source, ItemStack stack) {
                clientTasks.add(() -> clientMenu(source).ifPresent(clientMenu -> clientMenu.setCarried(stack)));
            }

            @Override
            public void sendDataChange(AbstractContainerMenu source, int id, int value) {
                // The game sends a data slot value as a short.
                clientTasks.add(() -> clientMenu(source).ifPresent(clientMenu -> clientMenu.setData(id, (short) value)));
            }
        });
        clientTasks.add(() -> {
            LocalPlayer localPlayer = client.player;
            // The client copy is built from an empty buffer, while the real host passes whatever
            // extra data the server wrote when it opened the menu.
            AbstractContainerMenu clientMenu = menu.getType().create(menu.containerId, localPlayer.getInventory(),
                    new RegistryFriendlyByteBuf(server.registryAccess()));
            localPlayer.containerMenu = clientMenu;
            MenuScreens.ScreenConstructor factory = screens.get(menu.getType());
            // With no screen registered for the menu type, this closes any open screen, while the
            // game logs a warning and leaves the current screen open.
            client.setScreen(factory == null ? null : (Screen) factory.create(clientMenu, localPlayer.getInventory(), title));
        });
    }

    private java.util.Optional<AbstractContainerMenu> clientMenu(AbstractContainerMenu serverMenu) {
        AbstractContainerMenu clientMenu = client.player == null ? null : client.player.containerMenu;
        return clientMenu != null && clientMenu.containerId == serverMenu.containerId
                ? java.util.Optional.of(clientMenu) : java.util.Optional.empty();
    }
}
