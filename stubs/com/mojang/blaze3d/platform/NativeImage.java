// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/** An image held as a TYPE_INT_ARGB BufferedImage. */
public class NativeImage implements AutoCloseable {
    private final BufferedImage image;

    public NativeImage(BufferedImage image) { this.image = image; }

    public static NativeImage read(byte[] bytes) throws IOException {
        if (bytes == null) {
            throw new IOException("No image data");
        }
        return read(new ByteArrayInputStream(bytes));
    }

    public static NativeImage read(InputStream stream) throws IOException {
        if (stream == null) {
            throw new IOException("No image stream");
        }
        BufferedImage read = ImageIO.read(stream);
        if (read == null) {
            throw new IOException("Unreadable image");
        }
        BufferedImage argb = new BufferedImage(read.getWidth(), read.getHeight(), BufferedImage.TYPE_INT_ARGB);
        argb.createGraphics().drawImage(read, 0, 0, null);
        return new NativeImage(argb);
    }

    public int getWidth() { return image.getWidth(); }

    public int getHeight() { return image.getHeight(); }

    public BufferedImage image() { return image; }

    /**
     * Closing frees nothing and the image stays usable; the real NativeImage releases its native
     * pixel memory on close.
     */
    @Override
    public void close() {
    }
}
