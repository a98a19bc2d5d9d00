// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.function.Supplier;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Button extends AbstractWidget {
    protected static final CreateNarration DEFAULT_NARRATION = supplier -> supplier.get();
    private static final Font FONT = new Font();
    protected final OnPress onPress;
    protected final CreateNarration createNarration;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
        this.createNarration = narration;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public void onPress() {
        if (onPress != null) {
            onPress.onPress(this);
        }
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (active && visible && isFocused() && (keyCode == InputConstants.KEY_RETURN
                || keyCode == InputConstants.KEY_SPACE || keyCode == InputConstants.KEY_NUMPADENTER)) {
            // No click sound plays here, unlike the real button.
            onPress();
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        // Draws flat color fills where the real button draws its sprite textures.
        int border = !active ? 0xFF2A2A2A : isHoveredOrFocused() ? 0xFFFFFFFF : 0xFF000000;
        graphics.fill(x, y, x + width, y + height, border);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, active ? 0xFF6E6E6E : 0xFF3C3C3C);
        graphics.fill(x + 1, y + 1, x + width - 1, y + 2, active ? 0xFF959595 : 0xFF4A4A4A);
        renderScrollingString(graphics, FONT, 2, active ? 0xFFFFFF : 0xA0A0A0);
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public interface CreateNarration {
        MutableComponent createNarrationMessage(Supplier<MutableComponent> defaultNarration);
    }

    /**
     * Only message, press action and narration are kept and there is no build(); the real builder
     * also sets position, size and tooltip.
     */
    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private CreateNarration createNarration = DEFAULT_NARRATION;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder createNarration(CreateNarration createNarration) {
            this.createNarration = createNarration;
            return this;
        }
    }
}
