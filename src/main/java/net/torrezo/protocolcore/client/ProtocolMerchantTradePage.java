/*
 * Client-side page of the repository terminal that shows one merchant. The left column holds a
 * header (avatar, name, turnover, level), numbered trade-level tabs and a scrollable 9×6 goods
 * grid; the right column holds a buy or sell panel with a deal button. The owning screen calls
 * init once, then updateWidgets to refresh the merchant from ClientProtocolMerchantCache and
 * reposition widgets, then renderBg and renderLabels to draw. Clicks select levels and items; in
 * shop edit mode, right-clicks open a level or goods context menu that opens editors or sends
 * delete packets. Buy/sell switches flip the menu's sell slots and report the new state to the
 * server with SetProtocolSellPagePayload.
 */
package net.torrezo.protocolcore.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.torrezo.protocolcore.menu.ProtocolRepositoryMenu;
import net.torrezo.protocolcore.network.BuyProtocolTradeItemPayload;
import net.torrezo.protocolcore.network.DeleteProtocolTradeItemPayload;
import net.torrezo.protocolcore.network.DeleteProtocolTradeLevelPayload;
import net.torrezo.protocolcore.network.SellProtocolItemsPayload;
import net.torrezo.protocolcore.network.SetProtocolSellPagePayload;
import net.torrezo.protocolcore.shop.ProtocolMerchantEntry;
import net.torrezo.protocolcore.shop.ProtocolMerchantItem;
import net.torrezo.protocolcore.shop.ProtocolTradeLevel;

final class ProtocolMerchantTradePage implements ProtocolTerminalPage {
    /**
     * All layout values are pixel offsets from the screen's left/top corner; header, tabs and
     * goods stack down the left column, and the trade panel starts at x 199 on the right.
     */
    private static final int HEADER_X = 8 + 7;
    private static final int HEADER_Y = 18 + 13;
    private static final int HEADER_WIDTH = 162;
    private static final int HEADER_HEIGHT = 46;
    private static final int AVATAR_SIZE = 34;
    /**
     * Tabs sit 9 pixels under the header: 31 + 46 + 9 = 86.
     */
    private static final int TAB_Y = HEADER_Y + HEADER_HEIGHT + 9;
    private static final int TAB_WIDTH = 31;
    private static final int TAB_HEIGHT = 18;
    private static final int TAB_GAP = 2;
    private static final int HEADER_BUTTON_SIZE = 14;
    private static final int HEADER_BUTTON_Y = 18;
    private static final int HEADER_TEXT_Y = 21;
    private static final int GOODS_X = HEADER_X;
    /**
     * The goods panel starts 7 pixels below the tabs: 86 + 18 + 7 = 111, so the grid's first row
     * is at 117.
     */
    private static final int GOODS_Y = TAB_Y + TAB_HEIGHT + 7;
    private static final int GOODS_WIDTH = 162;
    private static final int GOODS_HEIGHT = 118;
    private static final int GOODS_GRID_X = GOODS_X + 1;
    private static final int GOODS_GRID_Y = GOODS_Y + 6;
    private static final int GOODS_SLOT_STEP = 18;
    private static final int GOODS_GRID_COLUMNS = 9;
    private static final int GOODS_VISIBLE_ROWS = 6;
    /**
     * 9 columns × 6 rows gives 54 slots drawn at once; the scroll offset picks which rows of the
     * item list fill them.
     */
    private static final int GOODS_VISIBLE_ITEMS = GOODS_GRID_COLUMNS * GOODS_VISIBLE_ROWS;
    private static final int CONTEXT_MENU_WIDTH = 94;
    private static final int GOODS_CONTEXT_MENU_WIDTH = 72;
    private static final int CONTEXT_MENU_ITEM_HEIGHT = 18;
    /**
     * Three 18-pixel rows plus a 1-pixel border top and bottom: 3 × 18 + 2 = 56.
     */
    private static final int CONTEXT_MENU_HEIGHT = CONTEXT_MENU_ITEM_HEIGHT * 3 + 2;
    private static final int CENTER_HEADER_TEXT_Y = 21;
    private static final int TRADE_TAB_Y = 40;
    private static final int TRADE_TAB_WIDTH = 74;
    private static final int TRADE_TAB_HEIGHT = 18;
    private static final int DEAL_BUTTON_X = 199;
    private static final int DEAL_BUTTON_Y = 64;
    private static final int DEAL_BUTTON_WIDTH = 162;
    private static final int DEAL_BUTTON_HEIGHT = 20;
    private static final int BUY_ITEM_PANEL_X = 199;
    private static final int BUY_ITEM_PANEL_Y = 94;
    private static final int BUY_ITEM_PANEL_WIDTH = 162;
    private static final int BUY_ITEM_PANEL_HEIGHT = 46;
    private static final int BUY_QUANTITY_X = 268;
    private static final int BUY_QUANTITY_Y = 117;
    /**
     * The quantity box accepts up to four digits, so typed values up to 9999 are clamped down to
     * this limit by buyQuantity.
     */
    private static final int MAX_BUY_QUANTITY = 999;

    private final ProtocolRepositoryScreen screen;
    private ProtocolMerchantEntry merchant;
    private Button backButton;
    private Button buyTabButton;
    private Button sellTabButton;
    private Button dealButton;
    private EditBox quantityBox;
    /**
     * A trade level number, not a list index; it is looked up with findTradeLevel and can go stale
     * when the merchant's levels change.
     */
    private int selectedLevel = 1;
    /**
     * Index into the selected level's items list, or -1 for no selection; reset whenever the level
     * changes.
     */
    private int selectedItemIndex = -1;
    /**
     * True while the sell panel is shown; it must stay in step with the menu's sell slots and the
     * server's sell-page flag.
     */
    private boolean sellPage;
    private boolean contextMenuOpen;
    private int contextMenuX;
    private int contextMenuY;
    /**
     * The level that was right-clicked; held until a menu row is chosen so the action applies to
     * that tab, not to the selected one.
     */
    private ProtocolTradeLevel contextTradeLevel;
    private boolean goodsContextMenuOpen;
    private int goodsContextMenuX;
    private int goodsContextMenuY;
    /**
     * Item index under the cursor when the goods menu opened, or -1 when the right-click landed on
     * an empty slot.
     */
    private int contextItemIndex = -1;
    /**
     * Measured in grid rows, not pixels; kept in range by clampScroll.
     */
    private int goodsScrollOffset;

    ProtocolMerchantTradePage(ProtocolRepositoryScreen screen) {
        this.screen = screen;
    }

    /**
     * Resets all per-merchant state. selectedTradeLevel() here looks up the old selectedLevel in
     * the new merchant and falls back to its first level (or the default level) when absent.
     * Unlike setSellPage, this sends the buy-page packet even when the page was already on buy.
     */
    void setMerchant(ProtocolMerchantEntry merchant) {
        this.merchant = merchant;
        this.selectedLevel = selectedTradeLevel().level();
        this.selectedItemIndex = -1;
        this.sellPage = false;
        this.screen.menu().setSellSlotsActive(false);
        PacketDistributor.sendToServer(new SetProtocolSellPagePayload(false));
        closeContextMenu();
        closeGoodsContextMenu();
        this.goodsScrollOffset = 0;
    }

    boolean isSellPageActive() {
        return sellPage;
    }

    /**
     * Re-applies the current sellPage value to the menu and the server without changing it, for
     * example after disableSellSlots turned the slots off.
     */
    void syncSellSlots() {
        screen.menu().setSellSlotsActive(sellPage);
        PacketDistributor.sendToServer(new SetProtocolSellPagePayload(sellPage));
    }

    /**
     * Turns the sell slots off locally and on the server but leaves sellPage as it is, so a later
     * syncSellSlots can restore the sell page.
     */
    void disableSellSlots() {
        screen.menu().setSellSlotsActive(false);
        PacketDistributor.sendToServer(new SetProtocolSellPagePayload(false));
        closeContextMenu();
        closeGoodsContextMenu();
    }

    @Override
    public void init() {
        // Positions set here are overwritten by updateWidgets on every call, since screen.left()
        // and top() may change.
        backButton = screen.addPageButton(ProtocolTerminalButton.create(Component.literal("<"), button -> screen.openHomePage(), screen.left() + 8 + 9, screen.top() + HEADER_BUTTON_Y,
                HEADER_BUTTON_SIZE, HEADER_BUTTON_SIZE));
        buyTabButton = screen.addPageButton(ProtocolTerminalButton.create(Component.translatable("screen.torrezo_protocol_core.trade.buy"), button -> setSellPage(false),
                screen.left() + 192 + 7, screen.top() + TRADE_TAB_Y, TRADE_TAB_WIDTH, TRADE_TAB_HEIGHT));
        sellTabButton = screen.addPageButton(ProtocolTerminalButton.create(Component.translatable("screen.torrezo_protocol_core.trade.sell"), button -> setSellPage(true),
                screen.left() + 192 + 7 + TRADE_TAB_WIDTH + 4, screen.top() + TRADE_TAB_Y, TRADE_TAB_WIDTH, TRADE_TAB_HEIGHT));
        // The label is built from the current totals; updateWidgets replaces it each time so the
        // price stays current.
        dealButton = screen.addPageButton(ProtocolTerminalButton.create(dealButtonLabel(), button -> confirmDeal(),
                screen.left() + DEAL_BUTTON_X, screen.top() + DEAL_BUTTON_Y, DEAL_BUTTON_WIDTH, DEAL_BUTTON_HEIGHT));
        quantityBox = screen.addPageEditBox(new EditBox(screen.font(), screen.left() + BUY_QUANTITY_X, screen.top() + BUY_QUANTITY_Y, 42, 18,
                Component.translatable("screen.torrezo_protocol_core.trade.quantity")));
        // Four characters allow values up to 9999; buyQuantity clamps them to 999.
        quantityBox.setMaxLength(4);
        quantityBox.setValue("1");
        // Only digits or an empty string pass, so parsing in buyQuantity can only fail on empty
        // input, which it treats as 1.
        quantityBox.setFilter(value -> value.isEmpty() || value.chars().allMatch(Character::isDigit));
    }

    @Override
    public void updateWidgets() {
        // Widgets are shown only on the trade page and hidden while an editing overlay covers the
        // screen.
        boolean visible = screen.isTradePageActive() && !screen.editingOverlayVisible();
        // The merchant is refreshed first so the level and index checks below run against the
        // latest cached data.
        refreshMerchant();
        backButton.visible = visible;
        backButton.active = visible;
        backButton.setX(screen.left() + 8 + 9);
        backButton.setY(screen.top() + HEADER_BUTTON_Y);
        updateTradeWidgets(visible);
        // Context menus only make sense in shop edit mode on a visible page; leaving either state
        // closes them.
        if (!visible || !screen.menu().isShopEditMode()) {
            closeContextMenu();
            closeGoodsContextMenu();
        }
        // If a refresh removed the selected level, fall back to whatever selectedTradeLevel now
        // returns and clear the item selection.
        if (merchant != null && findTradeLevel(selectedLevel) == null) {
            selectedLevel = selectedTradeLevel().level();
            selectedItemIndex = -1;
        }
        // An index past the end of the refreshed item list would point at nothing, so the
        // selection is cleared.
        if (selectedItemIndex >= selectedTradeLevel().items().size()) {
            selectedItemIndex = -1;
        }
    }

    private void updateTradeWidgets(boolean visible) {
        buyTabButton.visible = visible;
        buyTabButton.active = visible;
        sellTabButton.visible = visible;
        sellTabButton.active = visible;
        dealButton.visible = visible;
        // On the sell page the deal button is enabled even when the total is zero; on the buy page
        // it needs a selected item.
        dealButton.active = visible && (sellPage || selectedBuyItem() != null);
        quantityBox.visible = visible && !sellPage;
        quantityBox.active = visible && !sellPage;
        buyTabButton.setX(screen.left() + 192 + 7);
        buyTabButton.setY(screen.top() + TRADE_TAB_Y);
        sellTabButton.setX(screen.left() + 192 + 7 + TRADE_TAB_WIDTH + 4);
        sellTabButton.setY(screen.top() + TRADE_TAB_Y);
        dealButton.setX(screen.left() + DEAL_BUTTON_X);
        dealButton.setY(screen.top() + DEAL_BUTTON_Y);
        dealButton.setMessage(dealButtonLabel());
        quantityBox.setX(screen.left() + BUY_QUANTITY_X);
        quantityBox.setY(screen.top() + BUY_QUANTITY_Y);
        // The selected highlight is only available on ProtocolTerminalButton, so other button
        // types keep their default look.
        if (buyTabButton instanceof ProtocolTerminalButton terminalButton) {
            terminalButton.setSelected(!sellPage);
        }
        if (sellTabButton instanceof ProtocolTerminalButton terminalButton) {
            terminalButton.setSelected(sellPage);
        }
    }

    @Override
    public void clampScroll() {
        // Ceiling division gives the row count: 60 items → (60 + 8) / 9 = 7 rows, so maxScroll = 7
        // − 6 = 1; an empty list gives 0 rows and an offset of 0.
        int rows = (selectedTradeLevel().items().size() + GOODS_GRID_COLUMNS - 1) / GOODS_GRID_COLUMNS;
        int maxScroll = Math.max(0, rows - GOODS_VISIBLE_ROWS);
        if (goodsScrollOffset < 0) {
            goodsScrollOffset = 0;
        } else if (goodsScrollOffset > maxScroll) {
            goodsScrollOffset = maxScroll;
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollY) {
        if (!screen.isTradePageActive()) {
            return false;
        }
        // A scroll while a menu is open only closes the menu and consumes the event, so the grid
        // does not move under it.
        if (contextMenuOpen || goodsContextMenuOpen) {
            closeContextMenu();
            closeGoodsContextMenu();
            return true;
        }
        if (screen.isInside(GOODS_X, GOODS_Y, GOODS_WIDTH, GOODS_HEIGHT, mouseX, mouseY)) {
            // Moves exactly one row per event whatever the scroll magnitude; positive scrollY
            // (wheel up) lowers the offset.
            goodsScrollOffset -= (int) Math.signum(scrollY);
            clampScroll();
            return true;
        }
        return false;
    }

    /**
     * Looks the merchant up by id in the client cache and swaps in the newer entry; if the id is
     * no longer cached, the old object is kept.
     */
    private void refreshMerchant() {
        if (merchant == null) {
            return;
        }
        ClientProtocolMerchantCache.merchants().stream()
                .filter(entry -> entry.id().equals(merchant.id()))
                .findFirst()
                .ifPresent(entry -> merchant = entry);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!screen.isTradePageActive()) {
            return false;
        }
        if (merchant == null) {
            return false;
        }
        // A click outside the open menu closes it; left and right clicks are consumed so they
        // don't also act on what lies beneath, while other buttons report unhandled.
        if (contextMenuOpen) {
            if (button == 0 && clickContextMenu(mouseX, mouseY)) {
                return true;
            }
            closeContextMenu();
            return button == 0 || button == 1;
        }
        if (goodsContextMenuOpen) {
            if (button == 0 && clickGoodsContextMenu(mouseX, mouseY)) {
                return true;
            }
            closeGoodsContextMenu();
            return button == 0 || button == 1;
        }
        ProtocolTradeLevel clickedLevel = tradeLevelAt(mouseX, mouseY);
        if (button == 1 && screen.menu().isShopEditMode() && clickedLevel != null) {
            closeGoodsContextMenu();
            openContextMenu(clickedLevel, mouseX, mouseY);
            return true;
        }
        if (button == 0 && clickedLevel != null && isTradeLevelUnlocked(clickedLevel)) {
            selectedLevel = clickedLevel.level();
            selectedItemIndex = -1;
            goodsScrollOffset = 0;
            return true;
        }
        // Right-clicking anywhere in the goods panel opens the menu, even on an empty slot, where
        // tradeItemAt gives -1 and only the add row will act.
        if (button == 1 && screen.menu().isShopEditMode() && isInsideGoods(mouseX, mouseY)) {
            closeContextMenu();
            openGoodsContextMenu(tradeItemAt(mouseX, mouseY), mouseX, mouseY);
            return true;
        }
        if (button == 0 && isInsideGoods(mouseX, mouseY)) {
            int itemIndex = tradeItemAt(mouseX, mouseY);
            // Selecting an item always switches back to the buy page, since a selection only
            // applies to buying.
            if (itemIndex >= 0 && isTradeLevelUnlocked(selectedTradeLevel())) {
                selectedItemIndex = itemIndex;
                setSellPage(false);
                return true;
            }
        }
        return false;
    }

    @Override
    public void renderBg(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (merchant == null) {
            return;
        }
        // Background drawing adds the screen origin to every offset, whereas renderLabels works in
        // coordinates relative to that origin.
        int x = screen.left();
        int y = screen.top();

        drawMerchantHeader(guiGraphics, x + HEADER_X, y + HEADER_Y);
        drawLevelTabs(guiGraphics, x + HEADER_X, y + TAB_Y);
        // The goods panel is layered from a translucent fill, an outline, and a second inner fill
        // inset by one pixel.
        guiGraphics.fill(x + GOODS_X, y + GOODS_Y, x + GOODS_X + GOODS_WIDTH, y + GOODS_Y + GOODS_HEIGHT, 0x7711150F);
        guiGraphics.renderOutline(x + GOODS_X, y + GOODS_Y, GOODS_WIDTH, GOODS_HEIGHT, 0x553D4333);
        guiGraphics.fill(x + GOODS_X + 1, y + GOODS_Y + 1, x + GOODS_X + GOODS_WIDTH - 1, y + GOODS_Y + GOODS_HEIGHT - 1, 0x55171B13);
        drawGoodsGrid(guiGraphics, x + GOODS_GRID_X, y + GOODS_GRID_Y);

        if (!sellPage) {
            drawBuyPanel(guiGraphics, x, y);
        } else {
            drawSellPanel(guiGraphics, x, y);
        }
    }

    @Override
    public void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (merchant == null) {
            return;
        }
        // Labels use origin-relative coordinates, so tooltips and menus below convert the absolute
        // mouse position by subtracting left and top.
        int headerTextX = HEADER_X + 44;
        guiGraphics.drawString(screen.font(), screen.fitText(merchant.name(), HEADER_WIDTH - 48), headerTextX, HEADER_Y + 9,
                ProtocolRepositoryScreen.TEXT_COLOR, false);
        String turnover = "₽" + ProtocolRepositoryScreen.formatAmount(merchant.turnover());
        String level = Component.translatable("screen.torrezo_protocol_core.protocol_repository.merchant_level",
                merchant.tradeLevel()).getString();
        int levelWidth = screen.font().width(level);
        // The turnover text gets what remains after the level text and margins; a level label 30
        // pixels wide leaves 128 − 30 − 24 = 74 pixels before fitText shortens it.
        guiGraphics.drawString(screen.font(), screen.fitText(turnover, 128 - levelWidth - 24), headerTextX, HEADER_Y + 28,
                ProtocolRepositoryScreen.MUTED_TEXT_COLOR, false);
        // The level label is right-aligned 7 pixels inside the header's right edge.
        guiGraphics.drawString(screen.font(), level, HEADER_X + HEADER_WIDTH - levelWidth - 7, HEADER_Y + 28, ProtocolRepositoryScreen.ACCENT_COLOR, false);
        // The page title sits above the right column at 15 + 162 + 23 = 200.
        guiGraphics.drawString(screen.font(), sellPage
                        ? Component.translatable("screen.torrezo_protocol_core.trade.sell")
                        : Component.translatable("screen.torrezo_protocol_core.trade.buy"),
                HEADER_X + GOODS_WIDTH + 23, CENTER_HEADER_TEXT_Y, ProtocolRepositoryScreen.TEXT_COLOR, false);
        renderTradeCenterLabels(guiGraphics);
        // Both tooltips skip themselves while a context menu is open, and the menus are drawn
        // last.
        renderTradeLevelTooltip(guiGraphics, mouseX, mouseY);
        renderGoodsTooltip(guiGraphics, mouseX, mouseY);
        renderContextMenu(guiGraphics, mouseX, mouseY);
        renderGoodsContextMenu(guiGraphics, mouseX, mouseY);
    }

    /**
     * The avatar sits 6 pixels in from the header corner; the divider begins 16 pixels right of
     * the avatar's width and splits the name from the turnover line.
     */
    private void drawMerchantHeader(GuiGraphics guiGraphics, int x, int y) {
        guiGraphics.fill(x, y, x + HEADER_WIDTH, y + HEADER_HEIGHT, 0x8011150F);
        guiGraphics.renderOutline(x, y, HEADER_WIDTH, HEADER_HEIGHT, 0x553D4333);
        screen.drawMerchantAvatar(guiGraphics, merchant, x + 6, y + 6, AVATAR_SIZE);
        guiGraphics.hLine(x + AVATAR_SIZE + 16, x + HEADER_WIDTH - 8, y + 24, 0x553D4333);
    }

    private void drawLevelTabs(GuiGraphics guiGraphics, int x, int y) {
        for (int i = 0; i < merchant.tradeLevels().size(); i++) {
            ProtocolTradeLevel tradeLevel = merchant.tradeLevels().get(i);
            // Each tab advances 33 pixels (31 wide plus a 2-pixel gap), so the third tab (i = 2)
            // starts 66 pixels right of the header's left edge.
            int tabX = x + i * (TAB_WIDTH + TAB_GAP);
            boolean selected = tradeLevel.level() == selectedLevel;
            boolean unlocked = isTradeLevelUnlocked(tradeLevel);
            // Selected styling takes precedence, so a selected level still looks selected even
            // when it is locked; locked tabs get a darker fill than unlocked ones.
            int color = selected ? 0x55C0A45F : unlocked ? 0x3311150F : 0x6611150F;
            int edgeColor = selected ? ProtocolRepositoryScreen.ACCENT_COLOR : unlocked ? ProtocolRepositoryScreen.SECTION_EDGE_COLOR : 0xFF2F3429;
            guiGraphics.fill(tabX, y, tabX + TAB_WIDTH, y + TAB_HEIGHT, color);
            guiGraphics.renderOutline(tabX, y, TAB_WIDTH, TAB_HEIGHT, edgeColor);
            Component label = Component.literal(Integer.toString(tradeLevel.level()));
            int textColor = selected ? ProtocolRepositoryScreen.ACCENT_COLOR : unlocked ? ProtocolRepositoryScreen.TEXT_COLOR : ProtocolRepositoryScreen.MUTED_TEXT_COLOR;
            guiGraphics.drawCenteredString(screen.font(), label, tabX + TAB_WIDTH / 2, y + 5, textColor);
        }
    }

    /**
     * All three must hold: the merchant's own level reaches the tab's level, the player's protocol
     * level from the menu meets the requirement, and the merchant's turnover meets the required
     * turnover.
     */
    private boolean isTradeLevelUnlocked(ProtocolTradeLevel tradeLevel) {
        return merchant != null
                && merchant.tradeLevel() >= tradeLevel.level()
                && screen.menu().getProtocolLevel() >= tradeLevel.requiredProtocolLevel()
                && merchant.turnover() >= tradeLevel.requiredTurnover();
    }

    /**
     * Never returns null: with no merchant or no levels it returns the default level, and when
     * selectedLevel is not found it returns the merchant's first level.
     */
    private ProtocolTradeLevel selectedTradeLevel() {
        if (merchant == null || merchant.tradeLevels().isEmpty()) {
            return ProtocolTradeLevel.defaultLevel();
        }
        ProtocolTradeLevel selected = findTradeLevel(selectedLevel);
        if (selected == null) {
            return merchant.tradeLevels().getFirst();
        }
        return selected;
    }

    /**
     * All 54 slot frames are drawn even when fewer items exist. Items start at offset × 9, so an
     * offset of 2 puts item 18 in the top-left slot.
     */
    private void drawGoodsGrid(GuiGraphics guiGraphics, int x, int y) {
        ProtocolTradeLevel tradeLevel = selectedTradeLevel();
        int startIndex = goodsScrollOffset * GOODS_GRID_COLUMNS;
        for (int visibleIndex = 0; visibleIndex < GOODS_VISIBLE_ITEMS; visibleIndex++) {
            int column = visibleIndex % GOODS_GRID_COLUMNS;
            int row = visibleIndex / GOODS_GRID_COLUMNS;
            int slotX = x + column * GOODS_SLOT_STEP;
            int slotY = y + row * GOODS_SLOT_STEP;
            ProtocolRepositoryScreen.drawSlot(guiGraphics, slotX, slotY);
            int index = startIndex + visibleIndex;
            if (index < tradeLevel.items().size()) {
                ProtocolMerchantItem item = tradeLevel.items().get(index);
                ItemStack stack = ProtocolTradeItemCatalog.displayStack(item);
                if (index == selectedItemIndex) {
                    // The selection outline is drawn before the item so the item icon renders over
                    // it.
                    guiGraphics.renderOutline(slotX - 1, slotY - 1, GOODS_SLOT_STEP, GOODS_SLOT_STEP,
                            ProtocolRepositoryScreen.ACCENT_COLOR);
                }
                guiGraphics.renderItem(stack, slotX, slotY);
                // A count is drawn only for bundles larger than one; null leaves single items
                // unlabelled.
                guiGraphics.renderItemDecorations(screen.font(), stack, slotX, slotY,
                        item.count() > 1 ? Integer.toString(item.count()) : null);
            }
        }
    }

    private void drawBuyPanel(GuiGraphics guiGraphics, int x, int y) {
        guiGraphics.fill(x + BUY_ITEM_PANEL_X, y + BUY_ITEM_PANEL_Y, x + BUY_ITEM_PANEL_X + BUY_ITEM_PANEL_WIDTH, y + BUY_ITEM_PANEL_Y + BUY_ITEM_PANEL_HEIGHT, 0xAA10130D);
        guiGraphics.renderOutline(x + BUY_ITEM_PANEL_X, y + BUY_ITEM_PANEL_Y, BUY_ITEM_PANEL_WIDTH, BUY_ITEM_PANEL_HEIGHT, 0xFF383D2F);

        // The item slot sits 10 pixels in and 21 down inside the buy panel, below the name line
        // drawn by renderTradeCenterLabels.
        ProtocolRepositoryScreen.drawSlot(guiGraphics, x + BUY_ITEM_PANEL_X + 10, y + BUY_ITEM_PANEL_Y + 21);
        ProtocolMerchantItem item = selectedBuyItem();
        if (item != null) {
            ItemStack stack = ProtocolTradeItemCatalog.displayStack(item);
            guiGraphics.renderItem(stack, x + BUY_ITEM_PANEL_X + 10, y + BUY_ITEM_PANEL_Y + 21);
            guiGraphics.renderItemDecorations(screen.font(), stack, x + BUY_ITEM_PANEL_X + 10, y + BUY_ITEM_PANEL_Y + 21,
                    item.count() > 1 ? Integer.toString(item.count()) : null);
        }
    }

    private void drawSellPanel(GuiGraphics guiGraphics, int x, int y) {
        // Only the sell panel's backdrop is drawn here: x from 199 to 361 (width 162) and y from
        // 90 to 146 (height 56).
        guiGraphics.fill(x + 192 + 7, y + 90, x + 192 + 176 - 7, y + 146, 0x5511150F);
        guiGraphics.renderOutline(x + 192 + 7, y + 90, HEADER_WIDTH, 56, 0x553D4333);
    }

    /**
     * Only the buy page gets labels here: the selected item's name, or a placeholder in muted
     * colour, plus the "x" in front of the quantity box. The sell page adds nothing.
     */
    private void renderTradeCenterLabels(GuiGraphics guiGraphics) {
        ProtocolMerchantItem item = selectedBuyItem();
        if (!sellPage) {
            String name = item == null
                    ? Component.translatable("screen.torrezo_protocol_core.trade.no_selected_item").getString()
                    : ProtocolTradeItemCatalog.displayName(item);
            guiGraphics.drawString(screen.font(), screen.fitText(name, 152), BUY_ITEM_PANEL_X + 5, BUY_ITEM_PANEL_Y + 7,
                    item == null ? ProtocolRepositoryScreen.MUTED_TEXT_COLOR : ProtocolRepositoryScreen.TEXT_COLOR, false);
            guiGraphics.drawString(screen.font(), Component.literal("x"), BUY_QUANTITY_X - 33, BUY_QUANTITY_Y + 3,
                    ProtocolRepositoryScreen.MUTED_TEXT_COLOR, false);
            return;
        }
    }

    /**
     * Shows the hovered item's display name and unit price in ₽; empty slots produce no tooltip
     * because tradeItemAt returns -1 for them.
     */
    private void renderGoodsTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (contextMenuOpen || goodsContextMenuOpen) {
            return;
        }
        int itemIndex = tradeItemAt(mouseX, mouseY);
        if (itemIndex < 0 || itemIndex >= selectedTradeLevel().items().size()) {
            return;
        }
        ProtocolMerchantItem item = selectedTradeLevel().items().get(itemIndex);
        List<Component> lines = List.of(
                Component.literal(ProtocolTradeItemCatalog.displayName(item)),
                Component.literal("₽" + ProtocolRepositoryScreen.formatAmount(item.price()))
        );
        guiGraphics.renderComponentTooltip(screen.font(), lines, mouseX - screen.left(), mouseY - screen.top());
    }

    /**
     * Only locked tabs show a tooltip, listing the protocol level and turnover needed to unlock
     * them.
     */
    private void renderTradeLevelTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (contextMenuOpen || goodsContextMenuOpen) {
            return;
        }
        ProtocolTradeLevel hovered = tradeLevelAt(mouseX, mouseY);
        if (hovered == null || isTradeLevelUnlocked(hovered)) {
            return;
        }
        List<Component> lines = List.of(
                Component.translatable("screen.torrezo_protocol_core.trade_level.unlock_title"),
                Component.translatable("screen.torrezo_protocol_core.trade_level.unlock_protocol_level", "Lv." + hovered.requiredProtocolLevel()),
                Component.translatable("screen.torrezo_protocol_core.trade_level.unlock_turnover", "₽" + ProtocolRepositoryScreen.formatAmount(hovered.requiredTurnover()))
        );
        guiGraphics.renderComponentTooltip(screen.font(), lines, mouseX - screen.left(), mouseY - screen.top());
    }

    /**
     * Returns null when nothing is selected or when the stored index is beyond the current level's
     * list.
     */
    private ProtocolMerchantItem selectedBuyItem() {
        ProtocolTradeLevel tradeLevel = selectedTradeLevel();
        return selectedItemIndex >= 0 && selectedItemIndex < tradeLevel.items().size()
                ? tradeLevel.items().get(selectedItemIndex)
                : null;
    }

    /**
     * Empty input fails to parse and gives 1; "0" is clamped to 1 and "5000" to 999.
     */
    private int buyQuantity() {
        try {
            return Math.clamp(Integer.parseInt(quantityBox.getValue().trim()), 1, MAX_BUY_QUANTITY);
        } catch (NumberFormatException exception) {
            return 1;
        }
    }

    /**
     * Saturates at Long.MAX_VALUE instead of overflowing. Price 10 × quantity 3 gives 30; quantity
     * is at least 1, so the division in the check is safe.
     */
    private long buyTotal() {
        ProtocolMerchantItem item = selectedBuyItem();
        if (item == null) {
            return 0L;
        }
        long price = item.price();
        int quantity = buyQuantity();
        return price > Long.MAX_VALUE / quantity ? Long.MAX_VALUE : price * quantity;
    }

    /**
     * Adds up client-side price estimates from ClientProtocolSellPriceCache across the sell
     * container's SELL_SIZE slots, skipping empty and unpriced stacks. Both the per-stack product
     * and the running sum saturate at Long.MAX_VALUE. A stack of 16 priced at 4 adds 64.
     */
    private long sellTotal() {
        long total = 0;
        for (int index = 0; index < ProtocolRepositoryMenu.SELL_SIZE; index++) {
            ItemStack stack = screen.menu().sellContainer().getItem(index);
            if (stack.isEmpty()) {
                continue;
            }
            long price = ClientProtocolSellPriceCache.priceFor(stack);
            if (price <= 0L) {
                continue;
            }
            // getCount is positive here because empty stacks were skipped above, so the division
            // cannot be by zero.
            long stackValue = price > Long.MAX_VALUE / stack.getCount() ? Long.MAX_VALUE : price * stack.getCount();
            total = total > Long.MAX_VALUE - stackValue ? Long.MAX_VALUE : total + stackValue;
        }
        return total;
    }

    /**
     * Picks the total for the current page; called from updateWidgets, so it is recomputed on each
     * update.
     */
    private Component dealButtonLabel() {
        long total = sellPage ? sellTotal() : buyTotal();
        return Component.translatable("screen.torrezo_protocol_core.trade.confirm_deal", "₽" + ProtocolRepositoryScreen.formatAmount(total));
    }

    /**
     * Neither branch sends a packet directly; each hands a send method to the confirmation dialog
     * as its callback. The sell total shown is the client estimate at the moment the dialog opens.
     */
    private void confirmDeal() {
        if (sellPage) {
            if (merchant == null) {
                return;
            }
            long total = sellTotal();
            screen.openTradeConfirmation(
                    Component.translatable("screen.torrezo_protocol_core.trade.confirm_title"),
                    Component.translatable("screen.torrezo_protocol_core.trade.confirm_sell"),
                    Component.translatable("screen.torrezo_protocol_core.trade.confirm_total", "₽" + ProtocolRepositoryScreen.formatAmount(total)),
                    this::sendSellDeal
            );
            return;
        }
        ProtocolMerchantItem item = selectedBuyItem();
        if (merchant == null || item == null) {
            return;
        }
        int quantity = buyQuantity();
        // The number of items shown is bundle size × quantity; a bundle of 16 bought 3 times shows
        // 48.
        long itemCount = item.count() > Long.MAX_VALUE / quantity ? Long.MAX_VALUE : (long) item.count() * quantity;
        screen.openTradeConfirmation(
                Component.translatable("screen.torrezo_protocol_core.trade.confirm_title"),
                Component.translatable("screen.torrezo_protocol_core.trade.confirm_buy", ProtocolTradeItemCatalog.displayName(item), itemCount),
                Component.translatable("screen.torrezo_protocol_core.trade.confirm_total", "₽" + ProtocolRepositoryScreen.formatAmount(buyTotal())),
                this::sendBuyDeal
        );
    }

    /**
     * Only the merchant id is sent, so the server works out what is sold and for how much.
     */
    private void sendSellDeal() {
        if (merchant != null) {
            PacketDistributor.sendToServer(new SellProtocolItemsPayload(merchant.id()));
        }
    }

    /**
     * Reads the selection and quantity when the callback runs, not when the dialog opened, and
     * sends the level number plus list index rather than the item itself.
     */
    private void sendBuyDeal() {
        ProtocolMerchantItem item = selectedBuyItem();
        if (merchant != null && item != null) {
            PacketDistributor.sendToServer(new BuyProtocolTradeItemPayload(merchant.id(), selectedTradeLevel().level(), selectedItemIndex, buyQuantity()));
        }
    }

    /**
     * The menu and server are updated only on an actual change, avoiding repeat packets on each
     * tab click. Returning to buy restores a cleared quantity box to "1"; the null check covers
     * calls made before init.
     */
    private void setSellPage(boolean sellPage) {
        if (this.sellPage != sellPage) {
            screen.menu().setSellSlotsActive(sellPage);
            PacketDistributor.sendToServer(new SetProtocolSellPagePayload(sellPage));
        }
        this.sellPage = sellPage;
        if (!sellPage && quantityBox != null && quantityBox.getValue().isBlank()) {
            quantityBox.setValue("1");
        }
    }

    /**
     * Returns the first level whose number matches, or null when there is no merchant or no match.
     */
    private ProtocolTradeLevel findTradeLevel(int level) {
        if (merchant == null) {
            return null;
        }
        return merchant.tradeLevels().stream().filter(tradeLevel -> tradeLevel.level() == level).findFirst().orElse(null);
    }

    /**
     * Mirrors the tab layout in drawLevelTabs: the row must be within the tab strip, and points in
     * the 2-pixel gaps between tabs return null.
     */
    private ProtocolTradeLevel tradeLevelAt(double mouseX, double mouseY) {
        if (merchant == null) {
            return null;
        }
        int relativeX = (int) mouseX - screen.left();
        int relativeY = (int) mouseY - screen.top();
        if (relativeY < TAB_Y || relativeY >= TAB_Y + TAB_HEIGHT) {
            return null;
        }
        for (int i = 0; i < merchant.tradeLevels().size(); i++) {
            int tabX = HEADER_X + i * (TAB_WIDTH + TAB_GAP);
            if (relativeX >= tabX && relativeX < tabX + TAB_WIDTH) {
                return merchant.tradeLevels().get(i);
            }
        }
        return null;
    }

    private void openContextMenu(ProtocolTradeLevel tradeLevel, double mouseX, double mouseY) {
        contextTradeLevel = tradeLevel;
        contextMenuOpen = true;
        // Clamped so the 94-pixel menu stays between x 11 and 181 and its top stays between y 35
        // and 181.
        contextMenuX = Math.max(11, Math.min((int) mouseX - screen.left(), 87));
        contextMenuY = Math.max(35, Math.min((int) mouseY - screen.top(), 181));
    }

    private void closeContextMenu() {
        contextMenuOpen = false;
        contextTradeLevel = null;
    }

    /**
     * Covers the whole goods panel including the margin around the grid, so right-clicks there
     * still open the goods menu.
     */
    private boolean isInsideGoods(double mouseX, double mouseY) {
        int relativeX = (int) mouseX - screen.left();
        int relativeY = (int) mouseY - screen.top();
        return relativeX >= GOODS_X
                && relativeX < GOODS_X + GOODS_WIDTH
                && relativeY >= GOODS_Y
                && relativeY < GOODS_Y + GOODS_HEIGHT;
    }

    /**
     * Converts a mouse position to an item index. For example, relative (40, 130) gives local (24,
     * 13), which is column 1, row 0, so the index is offset × 9 + 1. Returns -1 outside the grid
     * or past the last item.
     */
    private int tradeItemAt(double mouseX, double mouseY) {
        int relativeX = (int) mouseX - screen.left();
        int relativeY = (int) mouseY - screen.top();
        if (relativeX < GOODS_GRID_X || relativeY < GOODS_GRID_Y) {
            return -1;
        }
        int localX = relativeX - GOODS_GRID_X;
        int localY = relativeY - GOODS_GRID_Y;
        int column = localX / GOODS_SLOT_STEP;
        int row = localY / GOODS_SLOT_STEP;
        if (column < 0 || column >= GOODS_GRID_COLUMNS || row < 0 || row >= GOODS_VISIBLE_ROWS) {
            return -1;
        }
        int index = goodsScrollOffset * GOODS_GRID_COLUMNS + row * GOODS_GRID_COLUMNS + column;
        return index < selectedTradeLevel().items().size() ? index : -1;
    }

    private void openGoodsContextMenu(int itemIndex, double mouseX, double mouseY) {
        contextItemIndex = itemIndex;
        goodsContextMenuOpen = true;
        // The narrower 72-pixel goods menu may reach x 109, ending at 181 like the level menu.
        goodsContextMenuX = Math.max(11, Math.min((int) mouseX - screen.left(), 109));
        goodsContextMenuY = Math.max(35, Math.min((int) mouseY - screen.top(), 181));
    }

    private void closeGoodsContextMenu() {
        goodsContextMenuOpen = false;
        contextItemIndex = -1;
    }

    /**
     * Returns false for clicks outside the menu so mouseClicked closes it. Row 0 adds a new level,
     * row 1 edits the clicked level, and any other row deletes it, including the bottom border
     * pixel where the row works out to 3. The level is copied before closeContextMenu clears the
     * field.
     */
    private boolean clickContextMenu(double mouseX, double mouseY) {
        int relativeX = (int) mouseX - screen.left();
        int relativeY = (int) mouseY - screen.top();
        if (relativeX < contextMenuX || relativeX >= contextMenuX + CONTEXT_MENU_WIDTH
                || relativeY < contextMenuY || relativeY >= contextMenuY + CONTEXT_MENU_HEIGHT) {
            return false;
        }
        if (merchant == null || contextTradeLevel == null) {
            closeContextMenu();
            return true;
        }

        int menuItem = (relativeY - contextMenuY) / CONTEXT_MENU_ITEM_HEIGHT;
        ProtocolTradeLevel tradeLevel = contextTradeLevel;
        closeContextMenu();
        if (menuItem == 0) {
            screen.openTradeLevelEditor(merchant, nextTradeLevel());
            return true;
        }
        if (menuItem == 1) {
            screen.openTradeLevelEditor(merchant, tradeLevel);
            return true;
        }
        PacketDistributor.sendToServer(new DeleteProtocolTradeLevelPayload(merchant.id(), tradeLevel.level()));
        return true;
    }

    /**
     * The add row works even when the menu was opened over an empty slot, passing index -1 and a
     * blank item. Edit and delete need a valid index in the selected level and otherwise do
     * nothing. The index is copied before closeGoodsContextMenu resets it to -1.
     */
    private boolean clickGoodsContextMenu(double mouseX, double mouseY) {
        int relativeX = (int) mouseX - screen.left();
        int relativeY = (int) mouseY - screen.top();
        if (relativeX < goodsContextMenuX || relativeX >= goodsContextMenuX + GOODS_CONTEXT_MENU_WIDTH
                || relativeY < goodsContextMenuY || relativeY >= goodsContextMenuY + CONTEXT_MENU_HEIGHT) {
            return false;
        }
        int menuItem = (relativeY - goodsContextMenuY) / CONTEXT_MENU_ITEM_HEIGHT;
        int itemIndex = contextItemIndex;
        closeGoodsContextMenu();
        if (merchant == null) {
            return true;
        }
        ProtocolTradeLevel tradeLevel = selectedTradeLevel();
        if (menuItem == 0) {
            screen.openTradeItemEditor(merchant, tradeLevel.level(), -1, ProtocolMerchantItem.blank());
            return true;
        }
        if (itemIndex < 0 || itemIndex >= tradeLevel.items().size()) {
            return true;
        }
        if (menuItem == 1) {
            screen.openTradeItemEditor(merchant, tradeLevel.level(), itemIndex, tradeLevel.items().get(itemIndex));
            return true;
        }
        PacketDistributor.sendToServer(new DeleteProtocolTradeItemPayload(merchant.id(), tradeLevel.level(), itemIndex));
        return true;
    }

    /**
     * One more than the highest existing level number: levels 1, 2 and 4 give 5, and no levels
     * give 1. The draft uses that number for its first two arguments and 0 for the third.
     */
    private ProtocolTradeLevel nextTradeLevel() {
        int nextLevel = merchant.tradeLevels().stream().mapToInt(ProtocolTradeLevel::level).max().orElse(0) + 1;
        return new ProtocolTradeLevel(nextLevel, nextLevel, 0L);
    }

    /**
     * Drawn only in shop edit mode with a target level. The hovered row is capped at 2 because the
     * border pixels at the bottom compute to row 3.
     */
    private void renderContextMenu(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (!contextMenuOpen || contextTradeLevel == null || !screen.menu().isShopEditMode()) {
            return;
        }
        int relativeX = mouseX - screen.left();
        int relativeY = mouseY - screen.top();
        int hoveredItem = -1;
        if (relativeX >= contextMenuX && relativeX < contextMenuX + CONTEXT_MENU_WIDTH
                && relativeY >= contextMenuY && relativeY < contextMenuY + CONTEXT_MENU_HEIGHT) {
            hoveredItem = Math.min(2, (relativeY - contextMenuY) / CONTEXT_MENU_ITEM_HEIGHT);
        }
        // The shadow is the same rectangle shifted 2 pixels right and down, drawn before the menu
        // body.
        guiGraphics.fill(contextMenuX + 2, contextMenuY + 2, contextMenuX + CONTEXT_MENU_WIDTH + 2,
                contextMenuY + CONTEXT_MENU_HEIGHT + 2, ProtocolRepositoryScreen.SHADOW_COLOR);
        guiGraphics.fill(contextMenuX, contextMenuY, contextMenuX + CONTEXT_MENU_WIDTH, contextMenuY + CONTEXT_MENU_HEIGHT,
                0xF0151911);
        guiGraphics.renderOutline(contextMenuX, contextMenuY, CONTEXT_MENU_WIDTH, CONTEXT_MENU_HEIGHT,
                ProtocolRepositoryScreen.SECTION_EDGE_COLOR);
        drawContextMenuItem(guiGraphics, 0, Component.translatable("screen.torrezo_protocol_core.trade_level.context_add"), hoveredItem == 0,
                ProtocolRepositoryScreen.TEXT_COLOR);
        drawContextMenuItem(guiGraphics, 1, Component.translatable("screen.torrezo_protocol_core.trade_level.context_edit"), hoveredItem == 1,
                ProtocolRepositoryScreen.TEXT_COLOR);
        drawContextMenuItem(guiGraphics, 2, Component.translatable("screen.torrezo_protocol_core.trade_level.context_delete"), hoveredItem == 2,
                0xFFE08B78);
    }

    /**
     * Each row starts 1 pixel below the menu top at 18-pixel steps; rows after the first get a
     * separator line just above them, and a hovered row gets a highlight fill and an accent bar.
     */
    private void drawContextMenuItem(GuiGraphics guiGraphics, int item, Component label, boolean hovered, int textColor) {
        int x = contextMenuX + 1;
        int y = contextMenuY + 1 + item * CONTEXT_MENU_ITEM_HEIGHT;
        int width = CONTEXT_MENU_WIDTH - 2;
        if (item > 0) {
            guiGraphics.hLine(contextMenuX + 1, contextMenuX + CONTEXT_MENU_WIDTH - 2, y - 1, ProtocolRepositoryScreen.ACCENT_DARK_COLOR);
        }
        if (hovered) {
            guiGraphics.fill(x, y, x + width, y + CONTEXT_MENU_ITEM_HEIGHT - 1, 0xEE24291B);
            guiGraphics.vLine(x + 1, y + 3, y + CONTEXT_MENU_ITEM_HEIGHT - 5, ProtocolRepositoryScreen.ACCENT_COLOR);
        }
        guiGraphics.drawString(screen.font(), label, x + 7, y + 5, hovered ? ProtocolRepositoryScreen.ACCENT_COLOR : textColor, false);
    }

    /**
     * Same structure as renderContextMenu, but the edit and delete rows are muted when the menu
     * opened over an empty slot; they still highlight on hover but do nothing when clicked.
     */
    private void renderGoodsContextMenu(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (!goodsContextMenuOpen || !screen.menu().isShopEditMode()) {
            return;
        }
        int relativeX = mouseX - screen.left();
        int relativeY = mouseY - screen.top();
        int hoveredItem = -1;
        if (relativeX >= goodsContextMenuX && relativeX < goodsContextMenuX + GOODS_CONTEXT_MENU_WIDTH
                && relativeY >= goodsContextMenuY && relativeY < goodsContextMenuY + CONTEXT_MENU_HEIGHT) {
            hoveredItem = Math.min(2, (relativeY - goodsContextMenuY) / CONTEXT_MENU_ITEM_HEIGHT);
        }
        guiGraphics.fill(goodsContextMenuX + 2, goodsContextMenuY + 2, goodsContextMenuX + GOODS_CONTEXT_MENU_WIDTH + 2,
                goodsContextMenuY + CONTEXT_MENU_HEIGHT + 2, ProtocolRepositoryScreen.SHADOW_COLOR);
        guiGraphics.fill(goodsContextMenuX, goodsContextMenuY, goodsContextMenuX + GOODS_CONTEXT_MENU_WIDTH,
                goodsContextMenuY + CONTEXT_MENU_HEIGHT, 0xF0151911);
        guiGraphics.renderOutline(goodsContextMenuX, goodsContextMenuY, GOODS_CONTEXT_MENU_WIDTH, CONTEXT_MENU_HEIGHT,
                ProtocolRepositoryScreen.SECTION_EDGE_COLOR);
        drawGoodsContextMenuItem(guiGraphics, 0, Component.translatable("screen.torrezo_protocol_core.trade_item.context_add"), hoveredItem == 0,
                ProtocolRepositoryScreen.TEXT_COLOR);
        drawGoodsContextMenuItem(guiGraphics, 1, Component.translatable("screen.torrezo_protocol_core.trade_item.context_edit"), hoveredItem == 1,
                contextItemIndex >= 0 ? ProtocolRepositoryScreen.TEXT_COLOR : ProtocolRepositoryScreen.MUTED_TEXT_COLOR);
        drawGoodsContextMenuItem(guiGraphics, 2, Component.translatable("screen.torrezo_protocol_core.trade_item.context_delete"), hoveredItem == 2,
                contextItemIndex >= 0 ? 0xFFE08B78 : ProtocolRepositoryScreen.MUTED_TEXT_COLOR);
    }

    /**
     * Uses the same row layout as drawContextMenuItem, placed at the goods menu's origin and sized
     * to its 72-pixel width.
     */
    private void drawGoodsContextMenuItem(GuiGraphics guiGraphics, int item, Component label, boolean hovered, int textColor) {
        int x = goodsContextMenuX + 1;
        int y = goodsContextMenuY + 1 + item * CONTEXT_MENU_ITEM_HEIGHT;
        int width = GOODS_CONTEXT_MENU_WIDTH - 2;
        if (item > 0) {
            guiGraphics.hLine(goodsContextMenuX + 1, goodsContextMenuX + GOODS_CONTEXT_MENU_WIDTH - 2, y - 1, ProtocolRepositoryScreen.ACCENT_DARK_COLOR);
        }
        if (hovered) {
            guiGraphics.fill(x, y, x + width, y + CONTEXT_MENU_ITEM_HEIGHT - 1, 0xEE24291B);
            guiGraphics.vLine(x + 1, y + 3, y + CONTEXT_MENU_ITEM_HEIGHT - 5, ProtocolRepositoryScreen.ACCENT_COLOR);
        }
        guiGraphics.drawString(screen.font(), label, x + 7, y + 5, hovered ? ProtocolRepositoryScreen.ACCENT_COLOR : textColor, false);
    }
}
