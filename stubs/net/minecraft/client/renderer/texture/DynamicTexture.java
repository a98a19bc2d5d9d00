// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.awt.image.BufferedImage;

public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    /**
     * Keeps the image only; the game also uploads it to the GPU.
     */
    public DynamicTexture(NativeImage pixels) { this.pixels = pixels; }

    public NativeImage getPixels() { return pixels; }

    @Override
    public BufferedImage image() { return pixels == null ? null : pixels.image(); }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
        }
    }
}
