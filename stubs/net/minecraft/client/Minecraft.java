// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;

/** The client: its level, player, open screen, textures and the assets on the class path. */
public final class Minecraft {
    /**
     * A fixed GUI size; the real client derives it from the window size and GUI scale.
     */
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    private ClientPacketListener connection;
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new MultiPackResourceManager("assets", MultiPackResourceManager.classPath());

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Joins a world: the level, the player, the connection and the way clicks reach the server. */
    public void joinWorld(ClientLevel level, LocalPlayer player, ClientPacketListener connection, MultiPlayerGameMode gameMode) {
        setScreen(null);
        this.level = level;
        this.player = player;
        this.connection = connection;
        this.gameMode = gameMode;
    }

    public void setScreen(Screen screen) {
        Screen old = this.screen;
        this.screen = screen;
        if (old != null && old != screen) {
            old.removed();
        }
        // Null stays null here; the real client opens the title screen instead when no level is
        // loaded.
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }
}
