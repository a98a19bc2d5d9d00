// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;

public abstract class AbstractTexture implements AutoCloseable {
    /** The texels GuiGraphics.blit draws from (may be null). */
    public abstract BufferedImage image();

    @Override
    public void close() {
    }
}
