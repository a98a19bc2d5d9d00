/*
 * Draws the repository home page, a scrollable list of merchants from ClientProtocolMerchantCache
 * showing at most four rows at once. A left-click on a row opens that merchant's trade page. In
 * shop edit mode, a right-click opens a two-item context menu to edit or delete that merchant, and
 * header buttons for the sell price editor and for adding a merchant appear. The upgrade button
 * opens a confirmation that sends an upgrade request when accepted. Shared state is the scroll
 * offset and the context menu fields. Leaving edit mode closes the menu, and the menu and its hit
 * tests use coordinates relative to the screen's top-left.
 */
package net.torrezo.protocolcore.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import net.torrezo.protocolcore.data.ProtocolRepositorySavedData;
import net.torrezo.protocolcore.network.DeleteProtocolMerchantPayload;
import net.torrezo.protocolcore.network.UpgradeProtocolLevelPayload;
import net.torrezo.protocolcore.shop.ProtocolMerchantEntry;

final class ProtocolRepositoryHomePage implements ProtocolTerminalPage {
    private static final int MERCHANT_ROW_X = 15;
    private static final int MERCHANT_ROW_Y = 50;
    private static final int MERCHANT_ROW_WIDTH = 162;
    private static final int MERCHANT_ROW_HEIGHT = 38;
    private static final int MERCHANT_VISIBLE_ROWS = 4;
    private static final int MERCHANT_AVATAR_SIZE = 32;
    private static final int HEADER_BUTTON_SIZE = 14;
    private static final int HEADER_BUTTON_Y = 18;
    private static final int HEADER_TEXT_Y = 21;
    private static final int UPGRADE_BUTTON_WIDTH = 46;
    private static final int UPGRADE_BUTTON_HEIGHT = 14;
    private static final int UPGRADE_BUTTON_Y = 62;
    private static final int CONTEXT_MENU_WIDTH = 64;
    private static final int CONTEXT_MENU_ITEM_HEIGHT = 18;
    /**
     * Two items of 18 plus a one-pixel border at the top and bottom: 38 pixels.
     */
    private static final int CONTEXT_MENU_HEIGHT = CONTEXT_MENU_ITEM_HEIGHT * 2 + 2;

    private final ProtocolRepositoryScreen screen;
    private Button protocolUpgradeButton;
    private Button sellPriceButton;
    private Button addMerchantButton;
    /**
     * Index of the first merchant drawn; clampScroll keeps it between 0 and the list size minus
     * the visible rows.
     */
    private int merchantScrollOffset;
    private boolean contextMenuOpen;
    /**
     * The menu position is stored relative to screen-left and screen-top, like the label
     * coordinates it is drawn in.
     */
    private int contextMenuX;
    private int contextMenuY;
    private ProtocolMerchantEntry contextMerchant;

    ProtocolRepositoryHomePage(ProtocolRepositoryScreen screen) {
        this.screen = screen;
    }

    @Override
    public void init() {
        // x = left + 192 + 176 - 46 - 15 = left + 307, past the right edge of the merchant rows.
        protocolUpgradeButton = screen.addPageButton(ProtocolTerminalButton.create(
                Component.translatable("screen.torrezo_protocol_core.protocol_repository.upgrade"),
                button -> openUpgradeConfirmation(),
                screen.left() + 192 + 176 - UPGRADE_BUTTON_WIDTH - 15,
                screen.top() + UPGRADE_BUTTON_Y,
                UPGRADE_BUTTON_WIDTH,
                UPGRADE_BUTTON_HEIGHT));
        // The sell price button sits at left + 142 and the add button at left + 160, leaving a
        // four-pixel gap between the 14-pixel buttons.
        sellPriceButton = screen.addPageButton(ProtocolTerminalButton.create(Component.literal("\u20bd"),
                button -> screen.openSellPriceEditor(),
                screen.left() + 8 + 176 - HEADER_BUTTON_SIZE * 3,
                screen.top() + HEADER_BUTTON_Y,
                HEADER_BUTTON_SIZE,
                HEADER_BUTTON_SIZE));
        addMerchantButton = screen.addPageButton(ProtocolTerminalButton.create(Component.literal("+"),
                button -> screen.openMerchantEditor(),
                screen.left() + 8 + 176 - HEADER_BUTTON_SIZE - 10,
                screen.top() + HEADER_BUTTON_Y,
                HEADER_BUTTON_SIZE,
                HEADER_BUTTON_SIZE));
    }

    @Override
    public void updateWidgets() {
        // The buttons are null until init runs, so an earlier update does nothing.
        if (protocolUpgradeButton == null || addMerchantButton == null || sellPriceButton == null) {
            return;
        }
        // Closing the menu when edit mode ends means no edit or delete entry stays reachable
        // outside edit mode.
        if (!screen.menu().isShopEditMode()) {
            closeContextMenu();
        }
        // Unlike the edit buttons, upgrade does not depend on edit mode; only the page and the
        // overlay decide it.
        boolean upgradeVisible = screen.isHomePageActive() && !screen.editingOverlayVisible();
        protocolUpgradeButton.visible = upgradeVisible;
        protocolUpgradeButton.active = upgradeVisible;
        protocolUpgradeButton.setX(screen.left() + 192 + 176 - UPGRADE_BUTTON_WIDTH - 15);
        protocolUpgradeButton.setY(screen.top() + UPGRADE_BUTTON_Y);
        boolean visible = screen.isHomePageActive() && screen.menu().isShopEditMode() && !screen.editingOverlayVisible();
        sellPriceButton.visible = visible;
        sellPriceButton.active = visible;
        sellPriceButton.setX(screen.left() + 8 + 176 - HEADER_BUTTON_SIZE * 3);
        sellPriceButton.setY(screen.top() + HEADER_BUTTON_Y);
        addMerchantButton.visible = visible;
        addMerchantButton.active = visible;
        addMerchantButton.setX(screen.left() + 8 + 176 - HEADER_BUTTON_SIZE - 10);
        addMerchantButton.setY(screen.top() + HEADER_BUTTON_Y);
    }

    private void openUpgradeConfirmation() {
        int currentLevel = screen.menu().getProtocolLevel();
        // At the top level no confirmation opens, so the click does nothing.
        if (currentLevel >= ProtocolRepositorySavedData.MAX_PROTOCOL_LEVEL) {
            return;
        }
        int nextLevel = currentLevel + 1;
        // The cost shown is ten per target level: from level 3 the next level is 4, so it shows
        // 40.
        int requiredMedals = nextLevel * 10;
        // The upgrade payload carries no fields and is sent only if the confirmation is accepted.
        screen.openTradeConfirmation(
                Component.translatable("screen.torrezo_protocol_core.protocol.upgrade_title"),
                Component.translatable("screen.torrezo_protocol_core.protocol.upgrade_detail", nextLevel),
                Component.translatable(
                        "screen.torrezo_protocol_core.protocol.upgrade_cost",
                        requiredMedals,
                        Component.translatable("item.torrezo_protocol_core.wei_guo_xun_zhang")),
                () -> PacketDistributor.sendToServer(new UpgradeProtocolLevelPayload()));
    }

    @Override
    public void clampScroll() {
        // With 6 merchants the largest offset is 2; with 4 or fewer it is 0, so the list cannot
        // scroll.
        int maxScroll = Math.max(0, ClientProtocolMerchantCache.merchants().size() - MERCHANT_VISIBLE_ROWS);
        if (merchantScrollOffset < 0) {
            merchantScrollOffset = 0;
        } else if (merchantScrollOffset > maxScroll) {
            merchantScrollOffset = maxScroll;
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollY) {
        // A scroll while the menu is open only closes the menu and consumes the event, so the rows
        // do not move under it.
        if (contextMenuOpen) {
            closeContextMenu();
            return true;
        }
        // The scroll area (176 by 174 from 15, 50) is wider than the 162-pixel rows, so scrolling
        // also works just right of them.
        if (screen.isInside(MERCHANT_ROW_X, MERCHANT_ROW_Y, 176, 174, mouseX, mouseY)) {
            // signum makes any scroll amount move exactly one row; scrolling up (positive) lowers
            // the offset toward the top of the list.
            merchantScrollOffset -= (int) Math.signum(scrollY);
            clampScroll();
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The page ignores clicks while a merchant is being edited, so the editor receives them.
        if (screen.editingMerchant()) {
            return false;
        }
        if (contextMenuOpen) {
            // A left-click inside the menu runs an item. Any other click closes the menu, and left
            // and right clicks are consumed so they do not also open a trade.
            if (button == 0 && clickContextMenu(mouseX, mouseY)) {
                return true;
            }
            closeContextMenu();
            return button == 0 || button == 1;
        }
        // Outside edit mode a right-click falls through to the check below and returns false.
        if (button == 1 && screen.menu().isShopEditMode()) {
            ProtocolMerchantEntry clicked = merchantAt(mouseX, mouseY);
            if (clicked != null) {
                openContextMenu(clicked, mouseX, mouseY);
                return true;
            }
        }
        if (button != 0) {
            return false;
        }
        ProtocolMerchantEntry clicked = merchantAt(mouseX, mouseY);
        if (clicked != null) {
            screen.openMerchantTrade(clicked);
            return true;
        }
        return false;
    }

    @Override
    public void renderBg(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int x = screen.left();
        int y = screen.top();
        drawMerchantRows(guiGraphics, x + MERCHANT_ROW_X, y + MERCHANT_ROW_Y, MERCHANT_ROW_WIDTH, MERCHANT_ROW_HEIGHT);
    }

    @Override
    public void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(screen.font(),
                Component.translatable("screen.torrezo_protocol_core.protocol_repository.merchants"),
                14, HEADER_TEXT_Y, ProtocolRepositoryScreen.TEXT_COLOR, false);
        // The empty-list message sits under the header; drawMerchantRows draws nothing in that
        // case.
        if (ClientProtocolMerchantCache.merchants().isEmpty()) {
            guiGraphics.drawString(screen.font(),
                    Component.translatable("screen.torrezo_protocol_core.protocol_repository.no_merchants"),
                    14, 42, ProtocolRepositoryScreen.MUTED_TEXT_COLOR, false);
        }
        // Drawn in the label pass after the header text, so the menu appears over the rows drawn
        // in the background pass.
        renderContextMenu(guiGraphics, mouseX, mouseY);
    }

    private void drawMerchantRows(GuiGraphics guiGraphics, int x, int y, int width, int rowHeight) {
        int rowIndex = 0;
        // Starts at the scroll offset and stops after four rows or at the end of the list.
        for (int i = merchantScrollOffset; i < ClientProtocolMerchantCache.merchants().size(); i++) {
            ProtocolMerchantEntry merchant = ClientProtocolMerchantCache.merchants().get(i);
            // Rows are 42 pixels apart (38 high plus a 4-pixel gap): the third visible row starts
            // at y + 84.
            int rowY = y + rowIndex * (rowHeight + 4);
            // Colors alternate by row on screen, not by merchant index, so scrolling keeps the
            // same stripe order.
            int color = rowIndex % 2 == 0 ? 0x8011150F : 0x80171B13;
            guiGraphics.fill(x, rowY, x + width, rowY + rowHeight, color);
            guiGraphics.renderOutline(x, rowY, width, rowHeight, 0x553D4333);
            screen.drawMerchantAvatar(guiGraphics, merchant, x + 3, rowY + 3, MERCHANT_AVATAR_SIZE);

            int textX = x + MERCHANT_AVATAR_SIZE + 9;
            // 162 - 32 - 14 = 116 pixels of text width, or 104 in edit mode.
            int textWidth = width - MERCHANT_AVATAR_SIZE - 14;
            if (screen.menu().isShopEditMode()) {
                textWidth -= 12;
            }
            guiGraphics.drawString(screen.font(), screen.fitText(merchant.name(), textWidth), textX, rowY + 6,
                    ProtocolRepositoryScreen.TEXT_COLOR, false);
            String turnover = "\u20bd" + ProtocolRepositoryScreen.formatAmount(merchant.turnover());
            String level = Component.translatable(
                    "screen.torrezo_protocol_core.protocol_repository.merchant_level",
                    merchant.tradeLevel()).getString();
            int levelWidth = screen.font().width(level);
            // The turnover keeps at least 12 pixels even when a long level label would leave less.
            guiGraphics.drawString(screen.font(), screen.fitText(turnover, Math.max(12, textWidth - levelWidth - 8)),
                    textX, rowY + 23, ProtocolRepositoryScreen.MUTED_TEXT_COLOR, false);
            guiGraphics.drawString(screen.font(), level, x + width - levelWidth - 6, rowY + 23,
                    ProtocolRepositoryScreen.ACCENT_COLOR, false);
            rowIndex++;
            if (rowIndex >= MERCHANT_VISIBLE_ROWS) {
                break;
            }
        }
    }

    private ProtocolMerchantEntry merchantAt(double mouseX, double mouseY) {
        // The row test repeats drawMerchantRows' 42-pixel pitch. relativeY 95 falls in row 1 (92
        // to 129), giving offset + 1. Points in the 4-pixel gaps or past the list end return null.
        int relativeX = (int) mouseX - screen.left();
        int relativeY = (int) mouseY - screen.top();
        if (relativeX < MERCHANT_ROW_X || relativeX >= MERCHANT_ROW_X + MERCHANT_ROW_WIDTH) {
            return null;
        }
        for (int row = 0; row < MERCHANT_VISIBLE_ROWS; row++) {
            int rowY = MERCHANT_ROW_Y + row * (MERCHANT_ROW_HEIGHT + 4);
            if (relativeY >= rowY && relativeY < rowY + MERCHANT_ROW_HEIGHT) {
                int index = merchantScrollOffset + row;
                if (index >= 0 && index < ClientProtocolMerchantCache.merchants().size()) {
                    return ClientProtocolMerchantCache.merchants().get(index);
                }
            }
        }
        return null;
    }

    private void openContextMenu(ProtocolMerchantEntry merchant, double mouseX, double mouseY) {
        contextMerchant = merchant;
        contextMenuOpen = true;
        // The menu's top-left is clamped to x 11..117 and y 35..199, so the 64 by 38 menu ends by
        // 181 and 237.
        contextMenuX = Math.max(MERCHANT_ROW_X - 4, Math.min((int) mouseX - screen.left(), 117));
        contextMenuY = Math.max(MERCHANT_ROW_Y - 15, Math.min((int) mouseY - screen.top(), 199));
    }

    private void closeContextMenu() {
        contextMenuOpen = false;
        contextMerchant = null;
    }

    private boolean clickContextMenu(double mouseX, double mouseY) {
        int relativeX = (int) mouseX - screen.left();
        int relativeY = (int) mouseY - screen.top();
        if (relativeX < contextMenuX || relativeX >= contextMenuX + CONTEXT_MENU_WIDTH
                || relativeY < contextMenuY || relativeY >= contextMenuY + CONTEXT_MENU_HEIGHT) {
            return false;
        }
        // With no target merchant, a click inside the menu only closes it.
        if (contextMerchant == null) {
            closeContextMenu();
            return true;
        }
        // The top item covers the border pixel plus its 18 rows (y below menuY + 19); everything
        // lower is Delete.
        if (relativeY < contextMenuY + CONTEXT_MENU_ITEM_HEIGHT + 1) {
            ProtocolMerchantEntry merchant = contextMerchant;
            closeContextMenu();
            screen.openMerchantEditor(merchant);
            return true;
        }
        ProtocolMerchantEntry merchant = contextMerchant;
        closeContextMenu();
        // Delete is sent right away with no confirmation. This page does not remove the entry from
        // the cache itself.
        PacketDistributor.sendToServer(new DeleteProtocolMerchantPayload(merchant.id()));
        return true;
    }

    private void renderContextMenu(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Also hidden outside edit mode, matching the closing done in updateWidgets.
        if (!contextMenuOpen || contextMerchant == null || !screen.menu().isShopEditMode()) {
            return;
        }
        int x = contextMenuX;
        int y = contextMenuY;
        int relativeX = mouseX - screen.left();
        int relativeY = mouseY - screen.top();
        int hoveredItem = -1;
        if (relativeX >= contextMenuX && relativeX < contextMenuX + CONTEXT_MENU_WIDTH
                && relativeY >= contextMenuY && relativeY < contextMenuY + CONTEXT_MENU_HEIGHT) {
            // Uses the same split as clickContextMenu, so the highlighted item is the one a click
            // would run.
            hoveredItem = relativeY < contextMenuY + CONTEXT_MENU_ITEM_HEIGHT + 1 ? 0 : 1;
        }
        // The shadow is the same box offset two pixels down and right.
        guiGraphics.fill(x + 2, y + 2, x + CONTEXT_MENU_WIDTH + 2, y + CONTEXT_MENU_HEIGHT + 2, ProtocolRepositoryScreen.SHADOW_COLOR);
        guiGraphics.fill(x, y, x + CONTEXT_MENU_WIDTH, y + CONTEXT_MENU_HEIGHT, 0xF0151911);
        guiGraphics.renderOutline(x, y, CONTEXT_MENU_WIDTH, CONTEXT_MENU_HEIGHT, ProtocolRepositoryScreen.SECTION_EDGE_COLOR);
        // The separator sits on the boundary between the two items, at menuY + 18.
        guiGraphics.hLine(x + 1, x + CONTEXT_MENU_WIDTH - 2, y + CONTEXT_MENU_ITEM_HEIGHT, ProtocolRepositoryScreen.ACCENT_DARK_COLOR);
        drawContextMenuItem(guiGraphics, x + 1, y + 1, CONTEXT_MENU_WIDTH - 2,
                Component.translatable("screen.torrezo_protocol_core.protocol_repository.context_edit"),
                hoveredItem == 0, ProtocolRepositoryScreen.TEXT_COLOR);
        drawContextMenuItem(guiGraphics, x + 1, y + CONTEXT_MENU_ITEM_HEIGHT + 1, CONTEXT_MENU_WIDTH - 2,
                Component.translatable("screen.torrezo_protocol_core.protocol_repository.context_delete"),
                hoveredItem == 1, 0xFFE08B78);
    }

    private void drawContextMenuItem(GuiGraphics guiGraphics, int x, int y, int width, Component label,
                                     boolean hovered, int textColor) {
        if (hovered) {
            // The highlight is one pixel shorter than the item, so it does not cover the separator
            // or the bottom border.
            guiGraphics.fill(x, y, x + width, y + CONTEXT_MENU_ITEM_HEIGHT - 1, 0xEE24291B);
            guiGraphics.vLine(x + 1, y + 3, y + CONTEXT_MENU_ITEM_HEIGHT - 5, ProtocolRepositoryScreen.ACCENT_COLOR);
        }
        guiGraphics.drawString(screen.font(), label, x + 7, y + 5,
                hovered ? ProtocolRepositoryScreen.ACCENT_COLOR : textColor, false);
    }
}
