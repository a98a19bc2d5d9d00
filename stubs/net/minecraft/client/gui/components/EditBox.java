// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private int displayPos;
    private boolean editable = true;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursor = Math.min(cursor, value.length());
            changed();
        }
    }

    /**
     * Unlike the game's EditBox, which calls the responder on every setValue that passes the
     * filter, this stub calls it only when the stored text actually changes.
     */
    public void setValue(String text) {
        if (text == null || !filter.test(text)) {
            return;
        }
        String old = value;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        if (!value.equals(old)) {
            changed();
        }
    }

    public String getValue() { return value; }

    public void setFilter(Predicate<String> filter) { this.filter = filter; }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setHint(Component hint) { this.hint = hint; }

    public void setEditable(boolean editable) { this.editable = editable; }

    public boolean isEditable() { return editable; }

    private boolean canConsumeInput() { return visible && isFocused() && editable; }

    private void changed() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    private void replace(String next, int nextCursor) {
        if (next.length() <= maxLength && filter.test(next)) {
            value = next;
            cursor = nextCursor;
            changed();
        }
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!canConsumeInput() || c < ' ' || c == '\u00a7' || c == 127) {
            return false;
        }
        replace(value.substring(0, cursor) + c + value.substring(cursor), cursor + 1);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        // Only single-character deletion and cursor moves are handled, and modifiers are ignored;
        // the game's box also has selection, clipboard keys and word-wise moves.
        switch (keyCode) {
            case InputConstants.KEY_BACKSPACE -> {
                if (cursor > 0) {
                    replace(value.substring(0, cursor - 1) + value.substring(cursor), cursor - 1);
                }
            }
            case InputConstants.KEY_DELETE -> {
                if (cursor < value.length()) {
                    replace(value.substring(0, cursor) + value.substring(cursor + 1), cursor);
                }
            }
            case InputConstants.KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case InputConstants.KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case InputConstants.KEY_HOME -> cursor = 0;
            case InputConstants.KEY_END -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        int local = (int) Math.floor(mouseX) - getX() - 4;
        int start = Math.min(displayPos, value.length());
        cursor = start + font.plainSubstrByWidth(value.substring(start), Math.max(0, local)).length();
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        int inner = width - 8;
        graphics.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        displayPos = Math.min(displayPos, Math.min(cursor, value.length()));
        int room = isFocused() && cursor == value.length() ? inner - 6 : inner;
        while (displayPos < cursor && font.width(value.substring(displayPos, cursor)) > room) {
            displayPos++;
        }
        String shown = font.plainSubstrByWidth(value.substring(displayPos), inner);
        int tx = x + 4;
        int ty = y + (height - 8) / 2;
        graphics.drawString(font, shown, tx, ty, editable ? 0xE0E0E0 : 0x707070, true);
        if (value.isEmpty() && !isFocused() && hint != null) {
            graphics.drawString(font, font.plainSubstrByWidth(hint.getString(), inner), tx, ty, 0xFF555555, true);
        }
        // The caret is drawn on every frame here, with none of the blinking the game's box does.
        if (isFocused()) {
            int cx = tx + font.width(value.substring(displayPos, cursor));
            if (cursor >= value.length()) {
                graphics.drawString(font, "_", cx, ty, 0xFFD0D0D0, true);
            } else {
                graphics.fill(cx, ty - 1, cx + 1, ty + 9, 0xFFD0D0D0);
            }
        }
    }
}
