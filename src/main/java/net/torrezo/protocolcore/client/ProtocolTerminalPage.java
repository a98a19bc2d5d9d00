package net.torrezo.protocolcore.client;

import net.minecraft.client.gui.GuiGraphics;

/**
 * A page that ProtocolRepositoryScreen drives in its left and centre sections. Label coordinates
 * are relative to the screen's left and top; a page that doesn't handle an input answers false.
 */
interface ProtocolTerminalPage {
    void init();

    void updateWidgets();

    void renderBg(GuiGraphics guiGraphics, int mouseX, int mouseY);

    void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY);

    default void clampScroll() {
    }

    default boolean mouseScrolled(double mouseX, double mouseY, double scrollY) {
        return false;
    }

    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    default boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    default boolean charTyped(char codePoint, int modifiers) {
        return false;
    }
}
