// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Draws GUI-pixel coordinates (plus the pose offset) into an ARGB image at an integer scale. */
public class GuiGraphics {
    private final BufferedImage image;
    private final int scale;
    private final Graphics2D g;
    private final PoseStack pose = new PoseStack();
    private final List<String> drawnText = new ArrayList<>();
    private final java.awt.Font textFont;
    private final java.awt.Font smallFont;
    private final java.awt.Font fallbackFont;

    public GuiGraphics(BufferedImage image, int scale) {
        this.image = image;
        this.scale = scale;
        this.g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        textFont = new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 9 * scale);
        smallFont = new java.awt.Font("Monospaced", java.awt.Font.BOLD, 7 * scale);
        fallbackFont = new java.awt.Font("Dialog", java.awt.Font.PLAIN, 9 * scale);
    }

    public BufferedImage image() { return image; }

    public PoseStack pose() { return pose; }

    /** Every text drawn so far, in drawing order. */
    public List<String> drawnText() { return drawnText; }

    /**
     * Only the pose's x/y translation, rounded to whole GUI pixels, reaches the image; the real
     * pose matrix also applies scale, rotation and fractional offsets.
     */
    private int px(int x) { return (x + pose.offsetX()) * scale; }

    private int py(int y) { return (y + pose.offsetY()) * scale; }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        if (x2 < x1) {
            int t = x1; x1 = x2; x2 = t;
        }
        if (y2 < y1) {
            int t = y1; y1 = y2; y2 = t;
        }
        if ((color >>> 24) == 0 || x1 == x2 || y1 == y2) {
            return;
        }
        g.setColor(new Color(color, true));
        g.fillRect(px(x1), py(y1), (x2 - x1) * scale, (y2 - y1) * scale);
    }

    public void hLine(int minX, int maxX, int y, int color) {
        fill(Math.min(minX, maxX), y, Math.max(minX, maxX) + 1, y + 1, color);
    }

    public void vLine(int x, int minY, int maxY, int color) {
        fill(x, Math.min(minY, maxY) + 1, x + 1, Math.max(minY, maxY), color);
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return x;
        }
        drawnText.add(text);
        if ((color & 0xFC000000) == 0) {
            color |= 0xFF000000;
        }
        if (dropShadow) {
            drawText(text, x + 1, y + 1, (color & 0xFF000000) | (color & 0xFCFCFC) >> 2);
        }
        drawText(text, x, y, color);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        // Only the plain string is drawn, so component colors and styles are lost; the real method
        // renders the component's formatting.
        return drawString(font, text == null ? null : text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawCenteredString(font, text == null ? null : text.getString(), centerX, y, color);
    }

    /**
     * Each code point gets a 6-pixel cell drawn with an AWT font; the real font draws its own
     * bitmap glyphs with per-character widths.
     */
    private void drawText(String text, int x, int y, int color) {
        g.setColor(new Color(color, true));
        int cell = 0;
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i)), cell++) {
            int cp = text.codePointAt(i);
            if (!Character.isWhitespace(cp)) {
                drawGlyph(cp, px(x + cell * 6), py(y + 7), 6 * scale, textFont);
            }
        }
    }

    private void drawGlyph(int cp, int left, int baseline, int cellWidth, java.awt.Font font) {
        java.awt.Font f = font.canDisplay(cp) ? font : fallbackFont.deriveFont(font.getSize2D());
        g.setFont(f);
        String s = new String(Character.toChars(cp));
        int w = g.getFontMetrics(f).stringWidth(s);
        g.drawString(s, left + (cellWidth - w) / 2, baseline);
    }

    /** Draws texels (u, v, uWidth, vHeight) of a textureWidth x textureHeight texture into x, y, width, height. */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float uOffset, float vOffset,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
        if (width <= 0 || height <= 0) {
            return;
        }
        AbstractTexture tex = texture == null ? null : Minecraft.getInstance().getTextureManager().getTexture(texture);
        BufferedImage src = tex == null ? null : tex.image();
        if (src == null) {
            int hw = Math.max(1, width / 2);
            int hh = Math.max(1, height / 2);
            fill(x, y, x + width, y + height, 0xFF000000);
            fill(x, y, x + hw, y + hh, 0xFFF800F8);
            fill(x + hw, y + hh, x + width, y + height, 0xFFF800F8);
            return;
        }
        double sx = src.getWidth() / (double) textureWidth;
        double sy = src.getHeight() / (double) textureHeight;
        g.drawImage(src, px(x), py(y), px(x + width), py(y + height),
                (int) Math.round(uOffset * sx), (int) Math.round(vOffset * sy),
                (int) Math.round((uOffset + uWidth) * sx), (int) Math.round((vOffset + vHeight) * sy), null);
    }

    /** A 16 x 16 square colored from the item id, with the first letter of its name. */
    public void renderItem(ItemStack stack, int x, int y) {
        // A generated colored square with a letter replaces the item model the real method
        // renders.
        if (stack == null || stack.isEmpty()) {
            return;
        }
        Object key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        int hash = String.valueOf(key != null ? key : stack.getItem()).hashCode() * 0x9E3779B9;
        hash ^= hash >>> 15;
        int rgb = Color.HSBtoRGB((hash & 0xFFFF) / 65536F, 0.45F + ((hash >>> 16) & 0xFF) / 800F, 0.75F);
        int dark = (rgb & 0xFEFEFE) >> 1;
        fill(x, y, x + 16, y + 16, 0xFF000000 | dark);
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | rgb);
        Component name = stack.getHoverName();
        String text = name == null ? "" : name.getString().strip();
        if (!text.isEmpty()) {
            int cp = Character.toUpperCase(text.codePointAt(0));
            g.setColor(new Color(0xFF000000 | dark, true));
            drawGlyph(cp, px(x + 1) + scale / 2, py(y + 11) + scale / 2, 14 * scale, smallFont);
            g.setColor(Color.WHITE);
            drawGlyph(cp, px(x + 1), py(y + 11), 14 * scale, smallFont);
        }
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        renderItemDecorations(font, stack, x, y, null);
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String text) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        // Only the count label is drawn; the real method also draws the durability bar and
        // cooldown overlay.
        String label = text != null ? text : stack.getCount() > 1 ? String.valueOf(stack.getCount()) : null;
        if (label != null) {
            drawString(font, label, x + 17 - font.width(label), y + 9, 0xFFFFFF, true);
        }
    }

    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        // Only the hover name is shown; the real method shows the item's full tooltip lines, such
        // as lore and enchantments.
        if (stack != null && !stack.isEmpty()) {
            renderComponentTooltip(font, List.of(stack.getHoverName()), x, y);
        }
    }

    public void renderTooltip(Font font, List<? extends Component> lines, int x, int y) {
        renderComponentTooltip(font, lines, x, y);
    }

    public void renderComponentTooltip(Font font, List<? extends Component> lines, int x, int y) {
        if (lines == null || lines.isEmpty()) {
            return;
        }
        int w = 0;
        for (Component line : lines) {
            w = Math.max(w, font.width(line));
        }
        int h = 8 + (lines.size() - 1) * 10;
        int guiW = image.getWidth() / scale - pose.offsetX();
        int guiH = image.getHeight() / scale - pose.offsetY();
        int tx = x + 12;
        int ty = y - 12;
        if (tx + w + 4 > guiW) {
            tx = x - 16 - w;
        }
        tx = Math.max(4 - pose.offsetX(), Math.min(tx, guiW - w - 4));
        ty = Math.max(4 - pose.offsetY(), Math.min(ty, guiH - h - 4));
        fill(tx - 4, ty - 4, tx + w + 4, ty + h + 4, 0xF0100010);
        // A solid outline replaces the real tooltip's translucent purple gradient border.
        renderOutline(tx - 4, ty - 4, w + 8, h + 8, 0xFF9070D0);
        for (int i = 0; i < lines.size(); i++) {
            drawString(font, lines.get(i), tx, ty + i * 10, 0xFFFFFF, true);
        }
    }

    /** Limits drawing to the rectangle (pose offset applied); nesting is not supported. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        g.setClip(new Rectangle(px(Math.min(x1, x2)), py(Math.min(y1, y2)), Math.abs(x2 - x1) * scale, Math.abs(y2 - y1) * scale));
    }

    public void disableScissor() { g.setClip(null); }
}
