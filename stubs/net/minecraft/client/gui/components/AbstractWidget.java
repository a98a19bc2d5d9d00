// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    public boolean visible = true;
    public boolean active = true;
    protected int width;
    protected int height;
    protected float alpha = 1.0F;
    protected boolean isHovered;
    private int x;
    private int y;
    private Component message;
    private boolean focused;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public void setX(int x) { this.x = x; }

    public void setY(int y) { this.y = y; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public Component getMessage() { return message; }

    public void setMessage(Component message) { this.message = message; }

    @Override
    public boolean isFocused() { return focused; }

    @Override
    public void setFocused(boolean focused) { this.focused = focused; }

    public boolean isHovered() { return isHovered; }

    public boolean isHoveredOrFocused() { return isHovered || focused; }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (visible) {
            // Hover ignores any active scissor area; the real widget also requires the point to
            // lie inside the current scissor region.
            isHovered = inside(mouseX, mouseY);
            renderWidget(graphics, mouseX, mouseY, partialTick);
        }
    }

    protected abstract void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    private boolean inside(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // No click sound is played here; the real widget plays one before onClick.
        if (active && visible && button == 0 && inside(mouseX, mouseY)) {
            onClick(mouseX, mouseY);
            return true;
        }
        return false;
    }

    public void onClick(double mouseX, double mouseY) {
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) { return active && visible && inside(mouseX, mouseY); }

    /** The message centered between x+margin and x+width-margin (cut when too wide), centered vertically. */
    protected void renderScrollingString(GuiGraphics graphics, Font font, int margin, int color) {
        // The real method scrolls text that is too wide back and forth instead of cutting it.
        String text = message == null ? "" : message.getString();
        int minX = x + margin;
        int maxX = x + width - margin;
        if (font.width(text) > maxX - minX) {
            text = font.plainSubstrByWidth(text, maxX - minX);
        }
        graphics.drawString(font, text, (minX + maxX) / 2 - font.width(text) / 2, y + (height - 8) / 2, color, true);
    }
}
