/*
 * Draws a custom-styled button as a filled panel with a double outline, a top accent line and a
 * left shade line, with colours that switch between normal, highlighted and disabled states. A
 * button is highlighted when it is active and either hovered, focused or flagged as selected
 * through setSelected. Narrow buttons get centred text. Wider ones use the parent's scrolling
 * label with a 6-pixel margin. The widget's alpha is folded into the text colour's top byte.
 */
package net.torrezo.protocolcore.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class ProtocolTerminalButton extends Button {
    private static final int BORDER_COLOR = 0xFF4B4F3E;
    private static final int INNER_EDGE_COLOR = 0xFF23291F;
    private static final int BACKGROUND_COLOR = 0xDD151A12;
    private static final int HOVER_BACKGROUND_COLOR = 0xEE232719;
    private static final int DISABLED_BACKGROUND_COLOR = 0x9911140F;
    private static final int TEXT_COLOR = 0xFFD8D1B8;
    private static final int HOVER_TEXT_COLOR = 0xFFFFD785;
    private static final int DISABLED_TEXT_COLOR = 0xFF6F735F;
    private static final int ACCENT_COLOR = 0xFFC0A45F;
    private static final int ACCENT_DARK_COLOR = 0xFF6E6040;

    /**
     * Keeps the button highlighted without hover or focus, e.g. to mark the current choice; it has
     * no visible effect while the button is inactive.
     */
    private boolean selected;

    /**
     * Returns the vanilla Button builder, so build() on it yields a plain Button without this
     * class's rendering; only create produces this type.
     */
    public static Builder builder(Component message, OnPress onPress) {
        return Button.builder(message, onPress).createNarration(DEFAULT_NARRATION);
    }

    public static ProtocolTerminalButton create(Component message, OnPress onPress, int x, int y, int width, int height) {
        return new ProtocolTerminalButton(x, y, width, height, message, onPress);
    }

    private ProtocolTerminalButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Inactive buttons are never highlighted, so a selected but disabled button still draws in
        // disabled colours.
        boolean highlighted = this.active && (this.selected || this.isHoveredOrFocused());
        int x = this.getX();
        int y = this.getY();
        int width = this.getWidth();
        int height = this.getHeight();
        int background = this.active
                ? (highlighted ? HOVER_BACKGROUND_COLOR : BACKGROUND_COLOR)
                : DISABLED_BACKGROUND_COLOR;
        int edge = highlighted ? ACCENT_COLOR : BORDER_COLOR;

        guiGraphics.fill(x, y, x + width, y + height, background);
        guiGraphics.renderOutline(x, y, width, height, edge);
        // The inner outline sits one pixel inside the outer one, giving a two-pixel frame before
        // the accent lines are drawn over it.
        guiGraphics.renderOutline(x + 1, y + 1, width - 2, height - 2, INNER_EDGE_COLOR);
        guiGraphics.hLine(x + 2, x + width - 3, y + 1, highlighted ? ACCENT_COLOR : ACCENT_DARK_COLOR);
        guiGraphics.vLine(x + 1, y + 2, y + height - 3, 0x993E4435);
        if (highlighted) {
            // One-pixel strip three pixels above the bottom edge, inset three pixels from each
            // side, drawn only while highlighted.
            guiGraphics.fill(x + 3, y + height - 3, x + width - 3, y + height - 2, 0x66C0A45F);
        }

        int textColor = this.active ? (highlighted ? HOVER_TEXT_COLOR : TEXT_COLOR) : DISABLED_TEXT_COLOR;
        // The constant's own alpha byte is replaced by the widget alpha, e.g. alpha 0.5 gives
        // ceil(127.5) = 128, so the top byte becomes 0x80.
        renderProtocolText(
                guiGraphics,
                Minecraft.getInstance().font,
                textColor & 0xFFFFFF | (Mth.ceil(this.alpha * 255.0F) << 24));
    }

    private void renderProtocolText(GuiGraphics guiGraphics, Font font, int color) {
        // Buttons 20 pixels wide or less skip scrolling; textY centres an 8-pixel line, e.g.
        // height 20 puts the text at y + 6.
        if (this.getWidth() <= 20) {
            int textY = this.getY() + (this.getHeight() - 8) / 2;
            guiGraphics.drawCenteredString(font, this.getMessage(), this.getX() + this.getWidth() / 2, textY, color);
            return;
        }

        this.renderScrollingString(guiGraphics, font, 6, color);
    }
}
