/*
 * Shows one merchant's page inside the repository screen: a header with avatar, name, turnover and
 * trade level above an empty task panel, plus a back button to the home page. setMerchant picks
 * the merchant. init must run before updateWidgets, because updateWidgets uses the back button
 * that init creates. Each updateWidgets call re-reads the merchant from
 * ClientProtocolMerchantCache by id, so changes to turnover or level show up after the cache is
 * replaced. Widget positions are recomputed on every update from the screen's current left and
 * top.
 */
package net.torrezo.protocolcore.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.torrezo.protocolcore.shop.ProtocolMerchantEntry;

final class ProtocolMerchantTaskPage implements ProtocolTerminalPage {
    private static final int HEADER_X = 15;
    private static final int HEADER_Y = 31;
    private static final int HEADER_WIDTH = 162;
    private static final int HEADER_HEIGHT = 46;
    private static final int AVATAR_SIZE = 34;
    private static final int HEADER_BUTTON_SIZE = 14;
    private static final int HEADER_BUTTON_Y = 18;
    private static final int TASK_PANEL_X = 15;
    private static final int TASK_PANEL_Y = 86;
    private static final int TASK_PANEL_WIDTH = 162;
    private static final int TASK_PANEL_HEIGHT = 143;

    private final ProtocolRepositoryScreen screen;
    /**
     * Null until setMerchant is called; both render methods draw nothing while it is null.
     */
    private ProtocolMerchantEntry merchant;
    private Button backButton;

    ProtocolMerchantTaskPage(ProtocolRepositoryScreen screen) {
        this.screen = screen;
    }

    void setMerchant(ProtocolMerchantEntry merchant) {
        this.merchant = merchant;
    }

    @Override
    public void init() {
        // Placed at screen-left + 17, matching the position that updateWidgets reapplies.
        backButton = screen.addPageButton(ProtocolTerminalButton.create(Component.literal("<"), button -> screen.openHomePage(),
                screen.left() + 8 + 9, screen.top() + HEADER_BUTTON_Y, HEADER_BUTTON_SIZE, HEADER_BUTTON_SIZE));
    }

    @Override
    public void updateWidgets() {
        // The button is hidden and disabled on other pages or under an editing overlay, so it
        // cannot take clicks there.
        boolean visible = screen.isTaskPageActive() && !screen.editingOverlayVisible();
        refreshMerchant();
        backButton.visible = visible;
        backButton.active = visible;
        backButton.setX(screen.left() + 8 + 9);
        backButton.setY(screen.top() + HEADER_BUTTON_Y);
    }

    private void refreshMerchant() {
        if (merchant == null) {
            return;
        }
        // If the id is no longer in the cache, no entry is found and the previous entry stays, so
        // the page keeps showing it rather than going blank.
        ClientProtocolMerchantCache.merchants().stream()
                .filter(entry -> entry.id().equals(merchant.id()))
                .findFirst()
                .ifPresent(entry -> merchant = entry);
    }

    @Override
    public void renderBg(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (merchant == null) {
            return;
        }
        int x = screen.left();
        int y = screen.top();
        drawMerchantHeader(guiGraphics, x + HEADER_X, y + HEADER_Y);
        // The panel is a translucent fill, an outline, then an inner fill inset one pixel on every
        // side.
        guiGraphics.fill(x + TASK_PANEL_X, y + TASK_PANEL_Y, x + TASK_PANEL_X + TASK_PANEL_WIDTH,
                y + TASK_PANEL_Y + TASK_PANEL_HEIGHT, 0x7711150F);
        guiGraphics.renderOutline(x + TASK_PANEL_X, y + TASK_PANEL_Y, TASK_PANEL_WIDTH, TASK_PANEL_HEIGHT, 0x553D4333);
        guiGraphics.fill(x + TASK_PANEL_X + 1, y + TASK_PANEL_Y + 1, x + TASK_PANEL_X + TASK_PANEL_WIDTH - 1,
                y + TASK_PANEL_Y + TASK_PANEL_HEIGHT - 1, 0x55171B13);
    }

    @Override
    public void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (merchant == null) {
            return;
        }
        // Label coordinates are relative to the screen's top-left. Text starts at 34 + 25 = 59,
        // which is four pixels right of the avatar's edge at 15 + 6 + 34 = 55.
        int headerTextX = AVATAR_SIZE + 25;
        guiGraphics.drawString(screen.font(), screen.fitText(merchant.name(), HEADER_WIDTH - 48),
                headerTextX, 40, ProtocolRepositoryScreen.TEXT_COLOR, false);
        String turnover = "\u20bd" + ProtocolRepositoryScreen.formatAmount(merchant.turnover());
        String level = Component.translatable("screen.torrezo_protocol_core.protocol_repository.merchant_level",
                merchant.tradeLevel()).getString();
        int levelWidth = screen.font().width(level);
        // The turnover gets what remains after the avatar, level text and padding: with a level
        // width of 30 that is 162 - 34 - 30 - 24 = 74 pixels before fitText trims it.
        guiGraphics.drawString(screen.font(),
                screen.fitText(turnover, HEADER_WIDTH - AVATAR_SIZE - levelWidth - 24),
                headerTextX, 59, ProtocolRepositoryScreen.MUTED_TEXT_COLOR, false);
        // Right-aligned so the level text always ends at 15 + 162 - 7 = 170, whatever its width.
        guiGraphics.drawString(screen.font(), level,
                HEADER_X + HEADER_WIDTH - levelWidth - 7, 59, ProtocolRepositoryScreen.ACCENT_COLOR, false);
    }

    private void drawMerchantHeader(GuiGraphics guiGraphics, int x, int y) {
        guiGraphics.fill(x, y, x + HEADER_WIDTH, y + HEADER_HEIGHT, 0x8011150F);
        guiGraphics.renderOutline(x, y, HEADER_WIDTH, HEADER_HEIGHT, 0x553D4333);
        screen.drawMerchantAvatar(guiGraphics, merchant, x + 6, y + 6, AVATAR_SIZE);
        // The divider sits 24 pixels into the header, between the name row at 40 and the turnover
        // row at 59 in label coordinates.
        guiGraphics.hLine(x + AVATAR_SIZE + 16, x + HEADER_WIDTH - 8, y + HEADER_HEIGHT - 22, 0x553D4333);
    }
}
