/*
 * Client container screen for a repository terminal. It draws a framed panel with three sections,
 * hands the home, merchant-trade and merchant-task content to page objects, and stacks modal
 * editors on top for merchants, trade levels, trade items, sell prices and a confirmation dialog.
 * Each open modal is a set of boolean flags. updateEditWidgets runs at the start of every render,
 * moving every overlay widget and setting its visible and active flags from that state, so opening
 * or closing an overlay is mostly a flag change. While any overlay flag is set, the input handlers
 * consume every mouse and key event, so nothing reaches the pages, slots or base screen. Edits are
 * checked locally and sent to the server as payloads; merchant and sell-price data are only read
 * from client caches for display.
 */
package net.torrezo.protocolcore.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.torrezo.protocolcore.menu.ProtocolRepositoryMenu;
import net.torrezo.protocolcore.network.DeleteProtocolSellPricePayload;
import net.torrezo.protocolcore.network.RequestProtocolMerchantsPayload;
import net.torrezo.protocolcore.network.SaveProtocolMerchantPayload;
import net.torrezo.protocolcore.network.SaveProtocolSellPricePayload;
import net.torrezo.protocolcore.network.SaveProtocolTradeItemPayload;
import net.torrezo.protocolcore.network.SaveProtocolTradeLevelPayload;
import net.torrezo.protocolcore.network.SetProtocolSellPagePayload;
import net.torrezo.protocolcore.network.SetRepositoryScrollPayload;
import net.torrezo.protocolcore.shop.ProtocolMerchantEntry;
import net.torrezo.protocolcore.shop.ProtocolMerchantItem;
import net.torrezo.protocolcore.shop.ProtocolSellPriceEntry;
import net.torrezo.protocolcore.shop.ProtocolTradeLevel;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * Holds the shared palette and static drawing helpers (panel, section, slot, locked slot, status
 * panel), along with package-private accessors and open methods that the page objects built in
 * init call back into.
 */
public final class ProtocolRepositoryScreen extends AbstractContainerScreen<ProtocolRepositoryMenu> {
    /**
     * ARGB colors shared by the frame, sections, slots and text. They are package-private, so
     * other classes in this package can draw with the same palette.
     */
    static final int OVERLAY_COLOR = 0xBF000000;
    static final int PANEL_COLOR = 0xE6121510;
    static final int PANEL_EDGE_COLOR = 0xFF3E4135;
    static final int PANEL_INNER_EDGE_COLOR = 0xFF24281E;
    static final int SECTION_COLOR = 0xD01A1F17;
    static final int SECTION_HEADER_COLOR = 0xE0272C21;
    static final int SECTION_EDGE_COLOR = 0xFF4B4F3E;
    static final int ACCENT_COLOR = 0xFFC0A45F;
    static final int ACCENT_DARK_COLOR = 0xFF6E6040;
    static final int SLOT_COLOR = 0xFF171A13;
    static final int SLOT_INNER_COLOR = 0xFF24291F;
    static final int SLOT_BORDER_COLOR = 0xFF3E4435;
    static final int SLOT_TOP_EDGE_COLOR = 0xFF5A604C;
    static final int TEXT_COLOR = 0xFFD8D1B8;
    static final int MUTED_TEXT_COLOR = 0xFF8E907C;
    static final int ERROR_COLOR = 0xFFE08B78;
    static final int SHADOW_COLOR = 0xAA050604;
    /**
     * Opaque backdrop and panel fill for modal panels. The sell-price panels fill the whole screen
     * with the backdrop color, while the other modals use a translucent black instead.
     */
    private static final int MODAL_BACKDROP_COLOR = 0xFF050604;
    private static final int MODAL_PANEL_COLOR = 0xFF121510;
    /**
     * HEADER_HEIGHT is the height of the header strip in drawSection. CORNER_LENGTH is the arm
     * length of the corner brackets drawn around the main panel.
     */
    static final int HEADER_HEIGHT = 17;
    static final int CORNER_LENGTH = 12;
    static final int STATUS_PANEL_Y = 40;
    /**
     * Modal panel sizes. Every modal is centred on the image by offsetting leftPos with
     * (imageWidth - panelWidth) / 2. For example, an image 400 wide and a 320-wide panel put the
     * panel 40 px right of leftPos.
     */
    private static final int EDIT_PANEL_WIDTH = 320;
    private static final int EDIT_PANEL_HEIGHT = 176;
    private static final int TRADE_LEVEL_EDIT_PANEL_WIDTH = 300;
    private static final int TRADE_LEVEL_EDIT_PANEL_HEIGHT = 168;
    private static final int TRADE_ITEM_EDIT_PANEL_WIDTH = 340;
    private static final int TRADE_ITEM_EDIT_PANEL_HEIGHT = 188;
    private static final int TRADE_ITEM_CHOOSER_PANEL_WIDTH = 420;
    private static final int TRADE_ITEM_CHOOSER_PANEL_HEIGHT = 250;
    /**
     * Result rows in both item choosers are 24 px tall but laid out every 27 px. Rendering and hit
     * testing use the same stride, so a 3 px gap sits between rows and a click in the gap selects
     * nothing.
     */
    private static final int TRADE_ITEM_RESULT_ROW_HEIGHT = 24;
    private static final int TRADE_ITEM_VISIBLE_RESULTS = 6;
    /**
     * Sell-price list layout: rows are 22 px tall, placed every 25 px, with five visible at once.
     * The list content starts SELL_PRICE_CONTENT_Y_OFFSET below the panel top, both when drawing
     * and when hit testing rows.
     */
    private static final int SELL_PRICE_PANEL_WIDTH = 430;
    private static final int SELL_PRICE_PANEL_HEIGHT = 236;
    private static final int SELL_PRICE_ROW_HEIGHT = 22;
    private static final int SELL_PRICE_VISIBLE_ROWS = 5;
    private static final int SELL_PRICE_CONTENT_Y_OFFSET = 16;
    private static final int SELL_PRICE_EDITOR_PANEL_WIDTH = 340;
    private static final int SELL_PRICE_EDITOR_PANEL_HEIGHT = 188;
    /**
     * Confirmation dialog size; the two buttons share one size and sit 30 px above its bottom
     * edge.
     */
    private static final int TRADE_CONFIRM_PANEL_WIDTH = 300;
    private static final int TRADE_CONFIRM_PANEL_HEIGHT = 118;
    private static final int TRADE_CONFIRM_BUTTON_WIDTH = 70;
    private static final int TRADE_CONFIRM_BUTTON_HEIGHT = 20;
    /**
     * Size and spacing of the Trade and Task tabs. The Task tab sits one tab width plus this gap
     * to the right of the Trade tab.
     */
    private static final int MERCHANT_PAGE_TAB_WIDTH = 64;
    private static final int MERCHANT_PAGE_TAB_HEIGHT = 14;
    private static final int MERCHANT_PAGE_TAB_GAP = 4;
    /**
     * Vertical extent of the scrolling repository view, relative to the panel top. Both the wheel
     * hit box in scrollRepository and the scroll-bar track use it.
     */
    private static final int REPOSITORY_VIEW_Y = 41;
    private static final int REPOSITORY_VIEW_HEIGHT = 180;
    /**
     * Upper bound for an uploaded avatar file: 1024 * 1024 = 1,048,576 bytes. saveMerchant rejects
     * a larger file before anything is sent.
     */
    private static final int MAX_AVATAR_BYTES = 1024 * 1024;

    /**
     * Buttons and edit boxes are created in init and registered as renderable widgets. Their
     * position and visibility are recomputed every frame by updateEditWidgets.
     */
    private Button merchantTradeButton;
    private Button merchantTaskButton;
    private Button addSellPriceButton;
    private Button editSellPriceButton;
    private Button chooseAvatarButton;

    private Button cancelEditButton;
    private Button saveMerchantButton;

    private Button cancelTradeLevelEditButton;
    private Button saveTradeLevelButton;

    private Button chooseTradeItemButton;

    private Button cancelTradeItemEditButton;
    private Button saveTradeItemButton;

    private Button chooseSellPriceItemButton;
    private Button deleteSellPriceButton;
    private Button closeSellPriceButton;
    private Button cancelSellPriceEditButton;
    private Button saveSellPriceButton;

    private Button cancelTradeConfirmButton;
    private Button acceptTradeConfirmButton;
    private EditBox merchantIdBox;

    private EditBox merchantNameBox;
    private EditBox tradeLevelBox;

    private EditBox requiredProtocolLevelBox;
    private EditBox requiredTurnoverBox;
    private EditBox tradeItemSearchBox;

    private EditBox tradeItemCountBox;
    private EditBox tradeItemPriceBox;

    private EditBox sellPriceChooserSearchBox;
    private EditBox sellPriceValueBox;

    /**
     * Page objects are rebuilt in each init. After init, activePage always refers to one of the
     * three, so render and the input handlers can call it without a null check.
     */
    private ProtocolRepositoryHomePage homePage;
    private ProtocolMerchantTradePage tradePage;
    private ProtocolMerchantTaskPage taskPage;
    private ProtocolTerminalPage activePage;
    /**
     * Overlay flags. editingOverlayOpen ORs five of them, and that result gates input, slot
     * rendering, tooltips and the merchant tabs. editingExistingMerchant makes the id box
     * read-only.
     */
    private boolean editingMerchant;
    private boolean editingExistingMerchant;
    private boolean editingTradeLevel;
    private boolean editingTradeItem;
    private boolean editingSellPrices;
    /**
     * Avatar string of the merchant being edited, or empty for a new merchant. It is sent back
     * unchanged in SaveProtocolMerchantPayload and shown when no new file was picked.
     */
    private String editingExistingAvatar = "";
    /**
     * Error text shown in red inside each editor; an empty string hides the line.
     */
    private String editStatus = "";
    private String tradeLevelEditStatus = "";
    private String tradeItemEditStatus = "";
    /**
     * Image file chosen through the native dialog. The file is not read until saveMerchant, and a
     * null value means no new avatar.
     */
    private Path selectedAvatarPath;
    /**
     * Merchants that the trade-level and trade-item editors write to. A null merchant makes the
     * matching save method just close its editor.
     */
    private ProtocolMerchantEntry editingTradeLevelMerchant;
    private ProtocolMerchantEntry editingTradeItemMerchant;
    /**
     * Level and slot index of the trade item being edited. A negative index gives the editor the
     * add title, and closeTradeItemEditor resets it to -1.
     */
    private int editingTradeItemLevel;
    private int editingTradeItemIndex;
    /**
     * Row selected in the sell-price list. While the entry editor is open it is also the entry
     * being replaced, and it is null in add mode.
     */
    private ProtocolSellPriceEntry selectedSellPriceListEntry;
    /**
     * Catalog entries currently chosen in the trade-item and sell-price editors. Saving requires a
     * non-null value, and the sell-price save button stays inactive until one is chosen.
     */
    private ProtocolTradeItemCatalog.Entry selectedTradeItemEntry;
    private ProtocolTradeItemCatalog.Entry selectedSellPriceEntry;
    /**
     * Item data string sent with a sell price. It comes from the edited entry or from the chosen
     * catalog stack, and together with the item id it identifies an entry.
     */
    private String selectedSellPriceNbt = "";
    /**
     * Search results for the two choosers; each refresh replaces the list with at most 80 catalog
     * entries.
     */
    private List<ProtocolTradeItemCatalog.Entry> tradeItemSearchResults = List.of();
    private List<ProtocolTradeItemCatalog.Entry> sellPriceSearchResults = List.of();
    /**
     * Scroll offsets count whole rows, not pixels. Each is clamped to the range 0 through size
     * minus visible rows.
     */
    private int tradeItemSearchScrollOffset;
    private int sellPriceSearchScrollOffset;
    private int sellPriceListScrollOffset;
    /**
     * Sub-states inside an open editor. The sell-price chooser takes priority over the entry
     * editor, which takes priority over the list view.
     */
    private boolean tradeItemChooserOpen;
    private boolean sellPriceChooserOpen;
    private boolean sellPriceEditorOpen;
    private String sellPriceEditStatus = "";
    /**
     * State for the confirmation dialog. The action runs only when the user accepts.
     */
    private boolean confirmingTrade;
    private Component tradeConfirmTitle = Component.empty();
    private Component tradeConfirmDetail = Component.empty();
    private Component tradeConfirmTotal = Component.empty();
    private Runnable tradeConfirmAction;

    /**
     * Takes the image size from the menu's layout constants, so slot positions defined by the menu
     * and the panel drawn here share one coordinate frame.
     */
    public ProtocolRepositoryScreen(ProtocolRepositoryMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = ProtocolRepositoryMenu.UI_WIDTH;
        this.imageHeight = ProtocolRepositoryMenu.UI_HEIGHT;
        this.inventoryLabelY = 126;
    }

    /**
     * Accessors for the page objects, which receive this screen in init and need the protected
     * base-screen position, font and menu.
     */
    int left() {
        return this.leftPos;
    }

    int top() {
        return this.topPos;
    }

    Font font() {
        return this.font;
    }

    ProtocolRepositoryMenu menu() {
        return this.menu;
    }

    <T extends Button> T addPageButton(T button) {
        return this.addRenderableWidget(button);
    }

    <T extends EditBox> T addPageEditBox(T editBox) {
        return this.addRenderableWidget(editBox);
    }

    /**
     * Opens the merchant editor in create mode, with empty id and name boxes and the id box
     * editable.
     */
    void openMerchantEditor() {
        openMerchantEditor(null);
    }

    /**
     * Opens the sell-price list view. It clears the merchant, trade-level and trade-item flags so
     * only this overlay draws, and starts with no row selected.
     */
    void openSellPriceEditor() {
        this.editingSellPrices = true;
        this.editingMerchant = false;
        this.editingTradeLevel = false;
        this.editingTradeItem = false;
        this.sellPriceEditorOpen = false;
        this.sellPriceChooserOpen = false;
        this.selectedSellPriceListEntry = null;
        this.sellPriceEditStatus = "";
        this.clearFocus();
    }

    /**
     * Opens the single-entry sell-price editor. A null entry means add mode: nothing is selected,
     * the price starts at 0 and focus goes to the choose button. An existing entry keeps its item
     * data and price, and focus goes to the price box. The chooser search is cleared and refreshed
     * first, so opening the chooser later starts from the results of an empty query.
     */
    void openSellPriceEntryEditor(ProtocolSellPriceEntry entry) {
        this.editingSellPrices = true;
        this.editingMerchant = false;
        this.editingTradeLevel = false;
        this.editingTradeItem = false;
        this.sellPriceEditorOpen = true;
        this.sellPriceChooserOpen = false;
        this.sellPriceEditStatus = "";
        this.sellPriceChooserSearchBox.setValue("");
        this.refreshSellPriceSearchResults();
        if (entry == null) {
            this.selectedSellPriceListEntry = null;
            this.selectedSellPriceEntry = null;
            this.selectedSellPriceNbt = "";
            this.sellPriceValueBox.setValue("0");
        } else {
            this.selectedSellPriceListEntry = entry;
            this.selectedSellPriceEntry = entryForSellPrice(entry);
            this.selectedSellPriceNbt = entry.nbt();
            this.sellPriceValueBox.setValue(Long.toString(entry.price()));
        }
        // Focus decides which box takes typed characters, so add mode starts on the button that
        // picks an item.
        this.setFocused(entry == null ? this.chooseSellPriceItemButton : this.sellPriceValueBox);
    }

    /**
     * A non-null merchant switches to edit mode. updateEditWidgets then makes the id box
     * read-only, and focus starts in the name box because the id cannot change.
     */
    void openMerchantEditor(ProtocolMerchantEntry merchant) {
        this.editingMerchant = true;
        this.editingTradeLevel = false;
        this.editingExistingMerchant = merchant != null;
        this.editingExistingAvatar = merchant == null ? "" : merchant.avatar();
        this.selectedAvatarPath = null;
        this.editStatus = "";
        this.merchantIdBox.setValue(merchant == null ? "" : merchant.id());
        this.merchantNameBox.setValue(merchant == null ? "" : merchant.name());
        this.setFocused(merchant == null ? this.merchantIdBox : this.merchantNameBox);
    }

    /**
     * Fills the three boxes from the given level, which must not be null because its fields are
     * read directly. The merchant is kept for saveTradeLevel, which sends its id.
     */
    void openTradeLevelEditor(ProtocolMerchantEntry merchant, ProtocolTradeLevel tradeLevel) {
        this.editingTradeLevel = true;
        this.editingMerchant = false;
        this.editingTradeItem = false;
        this.editingTradeLevelMerchant = merchant;
        this.tradeLevelEditStatus = "";
        this.tradeLevelBox.setValue(Integer.toString(tradeLevel.level()));
        this.requiredProtocolLevelBox.setValue(Integer.toString(tradeLevel.requiredProtocolLevel()));
        this.requiredTurnoverBox.setValue(Long.toString(tradeLevel.requiredTurnover()));
        this.setFocused(this.tradeLevelBox);
    }

    /**
     * The item must not be null. A blank item id means nothing is chosen yet, so the chooser opens
     * at once with an empty search; otherwise the search box is prefilled with the current id and
     * focus goes to the count box.
     */
    void openTradeItemEditor(
            ProtocolMerchantEntry merchant,
            int level,
            int itemIndex,
            ProtocolMerchantItem item
    ) {
        this.editingTradeItem = true;
        this.editingMerchant = false;
        this.editingTradeLevel = false;
        this.editingTradeItemMerchant = merchant;
        this.editingTradeItemLevel = level;
        this.editingTradeItemIndex = itemIndex;
        this.tradeItemEditStatus = "";
        // A blank id gives a null selection here, and saveTradeItem refuses a null selection.
        this.selectedTradeItemEntry = entryForItem(item);
        this.tradeItemChooserOpen = item.itemId().isBlank();
        this.tradeItemSearchBox.setValue(item.itemId().isBlank() ? "" : item.itemId());
        this.refreshTradeItemSearchResults();
        this.tradeItemCountBox.setValue(Integer.toString(item.count()));
        this.tradeItemPriceBox.setValue(Long.toString(item.price()));
        this.setFocused(this.tradeItemChooserOpen ? this.tradeItemSearchBox : this.tradeItemCountBox);
    }

    /**
     * Both merchant pages get the same merchant, so switching tabs later needs no extra lookup.
     * The trade page becomes active and its sell slots are synced. updateEditWidgets runs
     * immediately so the tabs are right before the next frame.
     */
    void openMerchantTrade(ProtocolMerchantEntry merchant) {
        this.tradePage.setMerchant(merchant);
        this.taskPage.setMerchant(merchant);
        this.activePage = this.tradePage;
        this.tradePage.syncSellSlots();
        updateEditWidgets();
    }

    void openMerchantTradePage() {
        this.activePage = this.tradePage;
        this.tradePage.syncSellSlots();
        updateEditWidgets();
    }

    /**
     * Leaving the trade page hides its sell slots through the page, so they cannot be clicked on
     * the task tab.
     */
    void openMerchantTaskPage() {
        this.activePage = this.taskPage;
        this.tradePage.disableSellSlots();
        updateEditWidgets();
    }

    /**
     * Turns off the sell slots both in the local menu and on the server through
     * SetProtocolSellPagePayload, so the two sides agree that the sell page is closed.
     */
    void openHomePage() {
        this.activePage = this.homePage;
        this.menu.setSellSlotsActive(false);
        PacketDistributor.sendToServer(new SetProtocolSellPagePayload(false));
        updateEditWidgets();
    }

    boolean isHomePageActive() {
        return this.activePage == this.homePage;
    }

    boolean isTradePageActive() {
        return this.activePage == this.tradePage;
    }

    boolean isTaskPageActive() {
        return this.activePage == this.taskPage;
    }

    /**
     * True on either merchant tab. The Trade and Task tabs are shown only then, and Escape returns
     * to the home page from there.
     */
    boolean isMerchantPageActive() {
        return this.activePage == this.tradePage || this.activePage == this.taskPage;
    }

    boolean editingMerchant() {
        return this.editingMerchant;
    }

    /**
     * Package-level view of the overlay state, letting pages skip their own drawing or input while
     * a modal is up.
     */
    boolean editingOverlayVisible() {
        return editingOverlayOpen();
    }

    /**
     * Master gate for every modal. Any one flag blocks slots, tooltips, page input and the
     * merchant tabs.
     */
    private boolean editingOverlayOpen() {
        return this.editingMerchant
                || this.editingTradeLevel
                || this.editingTradeItem
                || this.editingSellPrices
                || this.confirmingTrade;
    }

    /**
     * Stores the texts and the action to run on accept, then clears focus so no widget underneath
     * keeps receiving keys. Calling it again while open replaces the previous action.
     */
    void openTradeConfirmation(Component title, Component detail, Component total, Runnable action) {
        this.confirmingTrade = true;
        this.tradeConfirmTitle = title;
        this.tradeConfirmDetail = detail;
        this.tradeConfirmTotal = total;
        this.tradeConfirmAction = action;
        this.clearFocus();
    }

    void openCustomConfirmation(Component title, Component detail, Component total, Runnable action) {
        this.openTradeConfirmation(title, detail, total, action);
    }

    /**
     * Coordinates are relative to the panel's top-left corner, because isHovering offsets them by
     * leftPos and topPos.
     */
    boolean isInside(int x, int y, int width, int height, double mouseX, double mouseY) {
        return this.isHovering(x, y, width, height, mouseX, mouseY);
    }

    /**
     * Runs on open and again on every resize, so the pages and all widgets are rebuilt and the
     * active page returns to home. The widgets are placed here, but updateEditWidgets places them
     * again every frame, so that method's positions are the ones that show. Finally the screen
     * hides the overlays and asks the server for the merchant list.
     */
    @Override
    protected void init() {
        super.init();
        this.leftPos = (this.width - this.imageWidth) / 2;
        this.topPos = (this.height - this.imageHeight) / 2;
        this.homePage = new ProtocolRepositoryHomePage(this);
        this.tradePage = new ProtocolMerchantTradePage(this);
        this.taskPage = new ProtocolMerchantTaskPage(this);
        this.activePage = this.homePage;
        this.homePage.init();
        this.tradePage.init();
        this.taskPage.init();
        // The Trade and Task tabs sit in the header row of the left section.
        int merchantTabX = this.leftPos + ProtocolRepositoryMenu.LEFT_SECTION_X + 30;
        int merchantTabY = this.topPos + ProtocolRepositoryMenu.SECTION_Y + 2;
        this.merchantTradeButton = this.addRenderableWidget(ProtocolTerminalButton.create(
                Component.translatable("screen.torrezo_protocol_core.protocol_repository.trade"),
                button -> this.openMerchantTradePage(),
                merchantTabX,
                merchantTabY,
                MERCHANT_PAGE_TAB_WIDTH,
                MERCHANT_PAGE_TAB_HEIGHT
        ));
        this.merchantTaskButton = this.addRenderableWidget(ProtocolTerminalButton.create(
                Component.translatable("screen.torrezo_protocol_core.protocol_repository.task"),
                button -> this.openMerchantTaskPage(),
                merchantTabX + MERCHANT_PAGE_TAB_WIDTH + MERCHANT_PAGE_TAB_GAP,
                merchantTabY,
                MERCHANT_PAGE_TAB_WIDTH,
                MERCHANT_PAGE_TAB_HEIGHT
        ));

        // Merchant editor: id and name boxes of up to 64 characters, an avatar picker, and Cancel
        // and Done.
        int editX = this.leftPos + (this.imageWidth - EDIT_PANEL_WIDTH) / 2;
        int editY = this.topPos + (this.imageHeight - EDIT_PANEL_HEIGHT) / 2;
        this.merchantIdBox = this.addRenderableWidget(new EditBox(
                this.font,
                editX + 22,
                editY + 42,
                EDIT_PANEL_WIDTH - 44,
                18,
                Component.translatable("screen.torrezo_protocol_core.protocol_merchant_edit.id")
        ));
        this.merchantIdBox.setMaxLength(64);
        this.merchantIdBox.setHint(Component.translatable("screen.torrezo_protocol_core.protocol_merchant_edit.id"));
        this.merchantNameBox = this.addRenderableWidget(new EditBox(
                this.font,
                editX + 22,
                editY + 78,
                EDIT_PANEL_WIDTH - 44,
                18,
                Component.translatable("screen.torrezo_protocol_core.protocol_merchant_edit.name")
        ));
        this.merchantNameBox.setMaxLength(64);
        this.merchantNameBox.setHint(Component.translatable("screen.torrezo_protocol_core.protocol_merchant_edit.name"));
        this.chooseAvatarButton = this.addRenderableWidget(ProtocolTerminalButton.create(
                Component.translatable("screen.torrezo_protocol_core.protocol_merchant_edit.avatar"),
                button -> this.chooseAvatar(),
                editX + 22,
                editY + 106,
                88,
                20
        ));
        this.cancelEditButton = this.addRenderableWidget(ProtocolTerminalButton.create(
                Component.translatable("gui.cancel"),
                button -> this.closeMerchantEditor(),
                editX + EDIT_PANEL_WIDTH - 142,
                editY + EDIT_PANEL_HEIGHT - 30,
                56,
                20
        ));
        this.saveMerchantButton = this.addRenderableWidget(ProtocolTerminalButton.create(
                Component.translatable("gui.done"),
                button -> this.saveMerchant(),
                editX + EDIT_PANEL_WIDTH - 80,
                editY + EDIT_PANEL_HEIGHT - 30,
                58,
                20
        ));

        // Trade-level boxes. The limits keep typed numbers within range: 8 digits tops out at
        // 99,999,999, below the int maximum of 2,147,483,647, and 18 digits stays below the long
        // maximum. Letters are not filtered here, so saveTradeLevel catches NumberFormatException.
        int tradeLevelEditX = this.leftPos + (this.imageWidth - TRADE_LEVEL_EDIT_PANEL_WIDTH) / 2;
        int tradeLevelEditY = this.topPos + (this.imageHeight - TRADE_LEVEL_EDIT_PANEL_HEIGHT) / 2;
        this.tradeLevelBox = this.addRenderableWidget(new EditBox(
                this.font,
                tradeLevelEditX + 22,
                tradeLevelEditY + 42,
                TRADE_LEVEL_EDIT_PANEL_WIDTH - 44,
                18,
                Component.translatable("screen.torrezo_protocol_core.trade_level.level")
        ));
        this.tradeLevelBox.setMaxLength(8);
        this.requiredProtocolLevelBox = this.addRenderableWidget(new EditBox(
                this.font,
                tradeLevelEditX + 22,
                tradeLevelEditY + 76,
                TRADE_LEVEL_EDIT_PANEL_WIDTH - 44,
                18,
                Component.translatable("screen.torrezo_protocol_core.trade_level.required_protocol_level")
        ));
        this.requiredProtocolLevelBox.setMaxLength(8);
        this.requiredTurnoverBox = this.addRenderableWidget(new EditBox(
                this.font,
                tradeLevelEditX + 22,
                tradeLevelEditY + 110,
                TRADE_LEVEL_EDIT_PANEL_WIDTH - 44,
                18,
                Component.translatable("screen.torrezo_protocol_core.trade_level.required_turnover")
        ));
        this.requiredTurnoverBox.setMaxLength(18);
        this.cancelTradeLevelEditButton = this.addRenderableWidget(ProtocolTerminalButton.create(
                Component.translatable("gui.cancel"),
                button -> this.closeTradeLevelEditor(),
                tradeLevelEditX + TRADE_LEVEL_EDIT_PANEL_WIDTH - 142,
                tradeLevelEditY + TRADE_LEVEL_EDIT_PANEL_HEIGHT - 30,
                56,
                20
        ));
        this.saveTradeLevelButton = this.addRenderableWidget(ProtocolTerminalButton.create(
                Component.translatable("gui.done"),
                button -> this.saveTradeLevel(),
                tradeLevelEditX + TRADE_LEVEL_EDIT_PANEL_WIDTH - 80,
                tradeLevelEditY + TRADE_LEVEL_EDIT_PANEL_HEIGHT - 30,
                58,
                20
        ));

        // Trade-item editor. The search box responder refreshes the results on every edit,
        // including the edits made by setValue in the open methods.
        int tradeItemEditX = this.leftPos + (this.imageWidth - TRADE_ITEM_EDIT_PANEL_WIDTH) / 2;
        int tradeItemEditY = this.topPos + (this.imageHeight - TRADE_ITEM_EDIT_PANEL_HEIGHT) / 2;
        this.chooseTradeItemButton = this.addRenderableWidget(ProtocolTerminalButton.create(
                Component.translatable("screen.torrezo_protocol_core.trade_item.choose"),
                button -> this.openTradeItemChooser(),
                tradeItemEditX + TRADE_ITEM_EDIT_PANEL_WIDTH - 104,
                tradeItemEditY + 34,
                82,
                20
        ));
        this.tradeItemSearchBox = this.addRenderableWidget(new EditBox(
                this.font,
                tradeItemEditX + 22,
                tradeItemEditY + 64,
                TRADE_ITEM_EDIT_PANEL_WIDTH - 44,
                18,
                Component.translatable("screen.torrezo_protocol_core.trade_item.search")
        ));
        this.tradeItemSearchBox.setMaxLength(128);
        this.tradeItemSearchBox.setResponder(value -> this.refreshTradeItemSearchResults());
        this.tradeItemCountBox = this.addRenderableWidget(new EditBox(
                this.font,
                tradeItemEditX + 22,
                tradeItemEditY + 152,
                144,
                18,
                Component.translatable("screen.torrezo_protocol_core.trade_item.count")
        ));
        this.tradeItemCountBox.setMaxLength(8);
        this.tradeItemPriceBox = this.addRenderableWidget(new EditBox(
                this.font,
                tradeItemEditX + 30 + 144,
                tradeItemEditY + 152,
                144,
                18,
                Component.translatable("screen.torrezo_protocol_core.trade_item.price")
        ));
        this.tradeItemPriceBox.setMaxLength(18);
        this.cancelTradeItemEditButton = this.addRenderableWidget(ProtocolTerminalButton.create(
                Component.translatable("gui.cancel"),
                button -> this.closeTradeItemEditor(),
                tradeItemEditX + TRADE_ITEM_EDIT_PANEL_WIDTH - 142,
                tradeItemEditY + TRADE_ITEM_EDIT_PANEL_HEIGHT - 30,
                56,
                20
        ));
        this.saveTradeItemButton = this.addRenderableWidget(ProtocolTerminalButton.create(
                Component.translatable("gui.done"),
                button -> this.saveTradeItem(),
                tradeItemEditX + TRADE_ITEM_EDIT_PANEL_WIDTH - 80,
                tradeItemEditY + TRADE_ITEM_EDIT_PANEL_HEIGHT - 30,
                58,
                20
        ));
        // Sell-price list buttons. Edit reopens the entry editor with whatever row is selected
        // when clicked.
        int sellPriceX = this.leftPos + (this.imageWidth - SELL_PRICE_PANEL_WIDTH) / 2;
        int sellPriceY = this.topPos + (this.imageHeight - SELL_PRICE_PANEL_HEIGHT) / 2;
        this.addSellPriceButton = this.addRenderableWidget(ProtocolTerminalButton.create(
                Component.translatable("screen.torrezo_protocol_core.sell_price.add"),
                button -> this.openSellPriceEntryEditor(null),
                sellPriceX + SELL_PRICE_PANEL_WIDTH - 214,
                sellPriceY + SELL_PRICE_PANEL_HEIGHT - 30,
                64,
                20
        ));
        this.editSellPriceButton = this.addRenderableWidget(ProtocolTerminalButton.create(
                Component.translatable("screen.torrezo_protocol_core.sell_price.edit"),
                button -> this.openSellPriceEntryEditor(this.selectedSellPriceListEntry),
                sellPriceX + SELL_PRICE_PANEL_WIDTH - 146,
                sellPriceY + SELL_PRICE_PANEL_HEIGHT - 30,
                64,
                20
        ));
        this.deleteSellPriceButton = this.addRenderableWidget(ProtocolTerminalButton.create(
                Component.translatable("screen.torrezo_protocol_core.sell_price.delete"),
                button -> this.deleteSellPrice(),
                sellPriceX + 22,
                sellPriceY + SELL_PRICE_PANEL_HEIGHT - 30,
                64,
                20
        ));
        this.closeSellPriceButton = this.addRenderableWidget(ProtocolTerminalButton.create(
                Component.translatable("gui.cancel"),
                button -> this.closeSellPriceEditor(),
                sellPriceX + SELL_PRICE_PANEL_WIDTH - 80,
                sellPriceY + SELL_PRICE_PANEL_HEIGHT - 30,
                58,
                20
        ));

        // Single-entry editor. Its chooser reuses the larger list panel's position for the search
        // box.
        int sellPriceEditX = this.leftPos + (this.imageWidth - SELL_PRICE_EDITOR_PANEL_WIDTH) / 2;
        int sellPriceEditY = this.topPos + (this.imageHeight - SELL_PRICE_EDITOR_PANEL_HEIGHT) / 2;
        this.chooseSellPriceItemButton = this.addRenderableWidget(ProtocolTerminalButton.create(
                Component.translatable("screen.torrezo_protocol_core.sell_price.choose"),
                button -> this.openSellPriceChooser(),
                sellPriceEditX + SELL_PRICE_EDITOR_PANEL_WIDTH - 104,
                sellPriceEditY + 34,
                82,
                20
        ));
        this.sellPriceChooserSearchBox = this.addRenderableWidget(new EditBox(
                this.font,
                sellPriceX + 22,
                sellPriceY + 42,
                SELL_PRICE_PANEL_WIDTH - 44,
                18,
                Component.translatable("screen.torrezo_protocol_core.trade_item.search")
        ));
        this.sellPriceChooserSearchBox.setMaxLength(128);
        this.sellPriceChooserSearchBox.setResponder(value -> this.refreshSellPriceSearchResults());
        this.sellPriceValueBox = this.addRenderableWidget(new EditBox(
                this.font,
                sellPriceEditX + 22,
                sellPriceEditY + 108,
                SELL_PRICE_EDITOR_PANEL_WIDTH - 44,
                18,
                Component.translatable("screen.torrezo_protocol_core.sell_price.price")
        ));
        this.sellPriceValueBox.setMaxLength(18);
        // Only digits get in, so the price can never carry a sign. An empty value is allowed so
        // the box can be cleared; saving it then fails to parse and shows the invalid message.
        this.sellPriceValueBox.setFilter(value -> value.isEmpty() || value.chars().allMatch(Character::isDigit));
        this.cancelSellPriceEditButton = this.addRenderableWidget(ProtocolTerminalButton.create(
                Component.translatable("gui.cancel"),
                button -> this.cancelSellPriceEditing(),
                sellPriceEditX + SELL_PRICE_EDITOR_PANEL_WIDTH - 142,
                sellPriceEditY + SELL_PRICE_EDITOR_PANEL_HEIGHT - 30,
                56,
                20
        ));
        this.saveSellPriceButton = this.addRenderableWidget(ProtocolTerminalButton.create(
                Component.translatable("gui.done"),
                button -> this.saveSellPrice(),
                sellPriceEditX + SELL_PRICE_EDITOR_PANEL_WIDTH - 80,
                sellPriceEditY + SELL_PRICE_EDITOR_PANEL_HEIGHT - 30,
                58,
                20
        ));

        // Cancel and Confirm, 158 and 82 px from the dialog's right edge, each 70 wide.
        int tradeConfirmX = this.leftPos + (this.imageWidth - TRADE_CONFIRM_PANEL_WIDTH) / 2;
        int tradeConfirmY = this.topPos + (this.imageHeight - TRADE_CONFIRM_PANEL_HEIGHT) / 2;
        this.cancelTradeConfirmButton = this.addRenderableWidget(ProtocolTerminalButton.create(
                Component.translatable("gui.cancel"),
                button -> this.closeTradeConfirmation(),
                tradeConfirmX + TRADE_CONFIRM_PANEL_WIDTH - 158,
                tradeConfirmY + TRADE_CONFIRM_PANEL_HEIGHT - 30,
                TRADE_CONFIRM_BUTTON_WIDTH,
                TRADE_CONFIRM_BUTTON_HEIGHT
        ));
        this.acceptTradeConfirmButton = this.addRenderableWidget(ProtocolTerminalButton.create(
                Component.translatable("screen.torrezo_protocol_core.trade.confirm"),
                button -> this.acceptTradeConfirmation(),
                tradeConfirmX + TRADE_CONFIRM_PANEL_WIDTH - 82,
                tradeConfirmY + TRADE_CONFIRM_PANEL_HEIGHT - 30,
                TRADE_CONFIRM_BUTTON_WIDTH,
                TRADE_CONFIRM_BUTTON_HEIGHT
        ));
        // Hides every overlay widget before the first frame, then requests merchants from the
        // server so the home page can fill in once the reply arrives.
        updateEditWidgets();
        PacketDistributor.sendToServer(new RequestProtocolMerchantsPayload());
    }

    /**
     * Dims the whole screen, then draws the terminal panel through renderBg.
     */
    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(0, 0, this.width, this.height, OVERLAY_COLOR);
        this.renderBg(guiGraphics, partialTick, mouseX, mouseY);
    }

    /**
     * Widgets are positioned and shown or hidden first, so the frame matches the current flags.
     * super.render then draws the panel, slots, labels and registered widgets. Each open overlay
     * is drawn afterwards with its own full-screen fill and renders its widgets again on top,
     * because the fill covers the copies the base pass drew.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        updateEditWidgets();
        this.activePage.clampScroll();
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        if (this.editingMerchant) {
            renderMerchantEditor(guiGraphics);
            renderMerchantEditorWidgets(guiGraphics, mouseX, mouseY, partialTick);
        }
        if (this.editingTradeLevel) {
            renderTradeLevelEditor(guiGraphics);
            renderTradeLevelEditorWidgets(guiGraphics, mouseX, mouseY, partialTick);
        }
        if (this.editingTradeItem) {
            renderTradeItemEditor(guiGraphics);
            renderTradeItemEditorWidgets(guiGraphics, mouseX, mouseY, partialTick);
        }
        // Only one sell-price layer draws: chooser first, then the entry editor, then the list.
        if (this.editingSellPrices) {
            if (this.sellPriceChooserOpen) {
                renderSellPriceChooser(guiGraphics);
                renderSellPriceChooserWidgets(guiGraphics, mouseX, mouseY, partialTick);
            } else if (this.sellPriceEditorOpen) {
                renderSellPriceEntryEditor(guiGraphics);
                renderSellPriceEntryEditorWidgets(guiGraphics, mouseX, mouseY, partialTick);
            } else {
                renderSellPriceEditor(guiGraphics);
                renderSellPriceEditorWidgets(guiGraphics, mouseX, mouseY, partialTick);
            }
        }
        if (this.confirmingTrade) {
            renderTradeConfirmation(guiGraphics);
            renderTradeConfirmationWidgets(guiGraphics, mouseX, mouseY, partialTick);
        }
        // Item tooltips are skipped under an overlay, so hovering a covered slot shows nothing.
        if (!editingOverlayOpen()) {
            this.renderTooltip(guiGraphics, mouseX, mouseY);
        }
    }

    /**
     * The sign of the wheel delta moves one row per event whatever its size. Subtracting means
     * wheel-up (positive) scrolls toward the top. An open overlay consumes the scroll even when it
     * has nothing to scroll. Otherwise the repository view gets it first, then the active page,
     * then the base screen.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (editingOverlayOpen()) {
            if (this.editingSellPrices) {
                if (this.sellPriceChooserOpen) {
                    this.sellPriceSearchScrollOffset -= (int) Math.signum(scrollY);
                    clampSellPriceSearchScroll();
                } else if (!this.sellPriceEditorOpen) {
                    this.sellPriceListScrollOffset -= (int) Math.signum(scrollY);
                    clampSellPriceListScroll();
                }
            }
            if (this.editingTradeItem && this.tradeItemChooserOpen) {
                this.tradeItemSearchScrollOffset -= (int) Math.signum(scrollY);
                clampTradeItemSearchScroll();
            }
            return true;
        }
        if (scrollRepository(mouseX, mouseY, scrollY)) {
            return true;
        }
        return this.activePage.mouseScrolled(mouseX, mouseY, scrollY)
                || super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Overlays are checked from the topmost down: confirmation, merchant, trade level, trade item,
     * sell prices. Each handler returns true, so a click never reaches a page or slot while an
     * overlay is open.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (this.confirmingTrade) {
            return clickTradeConfirmation(mouseX, mouseY, button);
        }
        if (this.editingMerchant) {
            return clickMerchantEditor(mouseX, mouseY, button);
        }
        if (this.editingTradeLevel) {
            return clickTradeLevelEditor(mouseX, mouseY, button);
        }
        if (this.editingTradeItem) {
            return clickTradeItemEditor(mouseX, mouseY, button);
        }
        if (this.editingSellPrices) {
            return clickSellPriceEditor(mouseX, mouseY, button);
        }
        if (this.activePage.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Release and drag are swallowed under an overlay, so a drag that began on a slot cannot
     * finish underneath a modal.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (editingOverlayOpen()) {
            return true;
        }
        if (this.activePage.mouseReleased(mouseX, mouseY, button)) {
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (editingOverlayOpen()) {
            return true;
        }
        if (this.activePage.mouseDragged(mouseX, mouseY, button, dragX, dragY)) {
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Escape closes only the topmost layer. For example, in the trade-item chooser the first
     * Escape returns to the editor with focus on the count box, and a second Escape closes the
     * editor. Enter or keypad Enter accepts a confirmation. Every overlay branch returns true, so
     * the base handling, which can close the whole screen, is never reached while a modal is up.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (this.confirmingTrade && keyCode == InputConstants.KEY_ESCAPE) {
            closeTradeConfirmation();
            return true;
        }
        if (this.confirmingTrade) {
            if (keyCode == InputConstants.KEY_RETURN || keyCode == InputConstants.KEY_NUMPADENTER) {
                acceptTradeConfirmation();
                return true;
            }
            if (this.cancelTradeConfirmButton.keyPressed(keyCode, scanCode, modifiers)
                    || this.acceptTradeConfirmButton.keyPressed(keyCode, scanCode, modifiers)) {
                return true;
            }
            return true;
        }
        if (this.editingMerchant && keyCode == InputConstants.KEY_ESCAPE) {
            closeMerchantEditor();
            return true;
        }
        if (this.editingTradeLevel && keyCode == InputConstants.KEY_ESCAPE) {
            closeTradeLevelEditor();
            return true;
        }
        if (this.editingTradeItem && keyCode == InputConstants.KEY_ESCAPE) {
            if (this.tradeItemChooserOpen) {
                this.tradeItemChooserOpen = false;
                this.setFocused(this.tradeItemCountBox);
                return true;
            }
            closeTradeItemEditor();
            return true;
        }
        if (this.editingSellPrices && keyCode == InputConstants.KEY_ESCAPE) {
            if (this.sellPriceChooserOpen) {
                this.sellPriceChooserOpen = false;
                this.setFocused(this.sellPriceValueBox);
                return true;
            }
            if (this.sellPriceEditorOpen) {
                cancelSellPriceEditing();
                return true;
            }
            closeSellPriceEditor();
            return true;
        }
        // Keys are offered to the overlay's widgets in order, and the first that handles a key
        // stops the chain. Unhandled keys are still consumed.
        if (this.editingMerchant) {
            if (this.merchantIdBox.keyPressed(keyCode, scanCode, modifiers)
                    || this.merchantNameBox.keyPressed(keyCode, scanCode, modifiers)
                    || this.chooseAvatarButton.keyPressed(keyCode, scanCode, modifiers)
                    || this.cancelEditButton.keyPressed(keyCode, scanCode, modifiers)
                    || this.saveMerchantButton.keyPressed(keyCode, scanCode, modifiers)) {
                return true;
            }
            return true;
        }
        if (this.editingTradeLevel) {
            if (this.tradeLevelBox.keyPressed(keyCode, scanCode, modifiers)
                    || this.requiredProtocolLevelBox.keyPressed(keyCode, scanCode, modifiers)
                    || this.requiredTurnoverBox.keyPressed(keyCode, scanCode, modifiers)
                    || this.cancelTradeLevelEditButton.keyPressed(keyCode, scanCode, modifiers)
                    || this.saveTradeLevelButton.keyPressed(keyCode, scanCode, modifiers)) {
                return true;
            }
            return true;
        }
        if (this.editingTradeItem) {
            if (this.tradeItemChooserOpen) {
                if (this.tradeItemSearchBox.keyPressed(keyCode, scanCode, modifiers)) {
                    return true;
                }
                return true;
            }
            if (this.tradeItemCountBox.keyPressed(keyCode, scanCode, modifiers)
                    || this.tradeItemPriceBox.keyPressed(keyCode, scanCode, modifiers)
                    || this.chooseTradeItemButton.keyPressed(keyCode, scanCode, modifiers)
                    || this.cancelTradeItemEditButton.keyPressed(keyCode, scanCode, modifiers)
                    || this.saveTradeItemButton.keyPressed(keyCode, scanCode, modifiers)) {
                return true;
            }
            return true;
        }
        if (this.editingSellPrices) {
            if (this.sellPriceChooserOpen) {
                if (this.sellPriceChooserSearchBox.keyPressed(keyCode, scanCode, modifiers)) {
                    return true;
                }
                return true;
            }
            if (this.sellPriceEditorOpen) {
                if (this.sellPriceValueBox.keyPressed(keyCode, scanCode, modifiers)
                        || this.chooseSellPriceItemButton.keyPressed(keyCode, scanCode, modifiers)
                        || this.cancelSellPriceEditButton.keyPressed(keyCode, scanCode, modifiers)
                        || this.saveSellPriceButton.keyPressed(keyCode, scanCode, modifiers)) {
                    return true;
                }
                return true;
            }
            if (this.addSellPriceButton.keyPressed(keyCode, scanCode, modifiers)
                    || this.editSellPriceButton.keyPressed(keyCode, scanCode, modifiers)
                    || this.deleteSellPriceButton.keyPressed(keyCode, scanCode, modifiers)
                    || this.closeSellPriceButton.keyPressed(keyCode, scanCode, modifiers)) {
                return true;
            }
            return true;
        }
        // On a merchant tab Escape goes back to the home page instead of closing the screen.
        if (isMerchantPageActive() && keyCode == InputConstants.KEY_ESCAPE) {
            openHomePage();
            return true;
        }
        if (this.activePage.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Characters go only to boxes in the open overlay. An EditBox takes a character only when it
     * is focused and editable, so offering one character to several boxes edits just the focused
     * one.
     */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (this.confirmingTrade) {
            return true;
        }
        if (this.editingMerchant) {
            if (this.merchantIdBox.charTyped(codePoint, modifiers)
                    || this.merchantNameBox.charTyped(codePoint, modifiers)) {
                return true;
            }
            return true;
        }
        if (this.editingTradeLevel) {
            if (this.tradeLevelBox.charTyped(codePoint, modifiers)
                    || this.requiredProtocolLevelBox.charTyped(codePoint, modifiers)
                    || this.requiredTurnoverBox.charTyped(codePoint, modifiers)) {
                return true;
            }
            return true;
        }
        if (this.editingTradeItem) {
            if (this.tradeItemChooserOpen) {
                if (this.tradeItemSearchBox.charTyped(codePoint, modifiers)) {
                    return true;
                }
                return true;
            }
            if (this.tradeItemCountBox.charTyped(codePoint, modifiers)
                    || this.tradeItemPriceBox.charTyped(codePoint, modifiers)) {
                return true;
            }
            return true;
        }
        if (this.editingSellPrices) {
            if (this.sellPriceChooserOpen) {
                if (this.sellPriceChooserSearchBox.charTyped(codePoint, modifiers)) {
                    return true;
                }
                return true;
            }
            // The list view has no text box, so its characters are dropped.
            if (this.sellPriceEditorOpen && this.sellPriceValueBox.charTyped(codePoint, modifiers)) {
                return true;
            }
            return true;
        }
        if (this.activePage.charTyped(codePoint, modifiers)) {
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    /**
     * Draws the frame, the three fixed sections and the active page's background, plus the status
     * panel on the home page. Slots get backgrounds at leftPos plus slot position, with locked
     * repository slots marked. Slots and the scroll bar are skipped under an overlay, leaving the
     * modal to cover a bare frame.
     */
    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;
        drawPanel(guiGraphics, x, y, this.imageWidth, this.imageHeight);
        drawSection(guiGraphics, x + ProtocolRepositoryMenu.LEFT_SECTION_X, y + ProtocolRepositoryMenu.SECTION_Y, ProtocolRepositoryMenu.SECTION_WIDTH, ProtocolRepositoryMenu.SECTION_HEIGHT);
        drawSection(guiGraphics, x + ProtocolRepositoryMenu.CENTER_SECTION_X, y + ProtocolRepositoryMenu.SECTION_Y, ProtocolRepositoryMenu.SECTION_WIDTH, ProtocolRepositoryMenu.SECTION_HEIGHT);
        drawSection(guiGraphics, x + ProtocolRepositoryMenu.RIGHT_SECTION_X, y + ProtocolRepositoryMenu.SECTION_Y, ProtocolRepositoryMenu.SECTION_WIDTH, ProtocolRepositoryMenu.SECTION_HEIGHT);
        this.activePage.renderBg(guiGraphics, mouseX, mouseY);
        if (isHomePageActive()) {
            drawStatusPanel(guiGraphics, x + ProtocolRepositoryMenu.CENTER_SECTION_X + 7, y + STATUS_PANEL_Y, 162, 40);
        }
        if (!editingOverlayOpen()) {
            for (Slot slot : this.menu.slots) {
                if (shouldRenderSlot(slot)) {
                    if (isLockedRepositorySlot(slot)) {
                        drawLockedSlot(guiGraphics, x + slot.x, y + slot.y);
                    } else {
                        drawSlot(guiGraphics, x + slot.x, y + slot.y);
                    }
                }
            }
            renderRepositoryScrollBar(guiGraphics, x, y);
        }
    }

    /**
     * Called with slot coordinates already relative to the panel. A locked or hidden slot returns
     * before the base call, so its item is never drawn.
     */
    @Override
    protected void renderSlot(GuiGraphics guiGraphics, Slot slot) {
        if (editingOverlayOpen()) {
            return;
        }
        if (!shouldRenderSlot(slot)) {
            return;
        }
        if (isLockedRepositorySlot(slot)) {
            drawLockedSlot(guiGraphics, slot.x, slot.y);
            return;
        }
        drawSlot(guiGraphics, slot.x, slot.y);
        super.renderSlot(guiGraphics, slot);
    }

    /**
     * Ignores clicks under an overlay, on hidden sell slots and on locked repository slots. A null
     * slot, meaning a click on no slot, still goes to the base handler.
     */
    @Override
    protected void slotClicked(Slot slot, int slotId, int mouseButton, ClickType type) {
        if (editingOverlayOpen()) {
            return;
        }
        if (slot != null && !shouldRenderSlot(slot)) {
            return;
        }
        if (slot != null && isLockedRepositorySlot(slot)) {
            return;
        }
        super.slotClicked(slot, slotId, mouseButton, type);
    }

    /**
     * While an overlay is open, a click beyond the panel is not treated as a click outside the
     * window.
     */
    @Override
    protected boolean hasClickedOutside(double mouseX, double mouseY, int left, int top, int button) {
        return !editingOverlayOpen() && super.hasClickedOutside(mouseX, mouseY, left, top, button);
    }

    /**
     * Label coordinates are relative to the panel. The title always draws; the other labels are
     * hidden under an overlay so they do not show through the modal.
     */
    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(this.font, this.title, 12, 6, ACCENT_COLOR, false);
        if (editingOverlayOpen()) {
            return;
        }
        this.activePage.renderLabels(guiGraphics, mouseX, mouseY);
        if (isHomePageActive()) {
            // The balance is shown with a currency prefix in front of the raw number from the
            // menu.
            guiGraphics.drawString(this.font, Component.translatable(
                    "screen.torrezo_protocol_core.protocol_repository.balance",
                    "\u20BD" + this.menu.getBalance()
            ), 205, 47, TEXT_COLOR, false);
            guiGraphics.drawString(this.font, Component.translatable(
                    "screen.torrezo_protocol_core.protocol_repository.level",
                    this.menu.getProtocolLevel()
            ), 205, 65, TEXT_COLOR, false);
        }
        // The inventory heading moves down 6 px on the trade page.
        int inventoryTitleY = isTradePageActive() ? 142 : 136;
        guiGraphics.drawString(this.font, Component.translatable(
                "screen.torrezo_protocol_core.protocol_repository.inventory"
        ), 202, inventoryTitleY, TEXT_COLOR, false);
        guiGraphics.drawString(this.font, Component.translatable(
                "screen.torrezo_protocol_core.protocol_repository.storage"
        ), 386, 21, TEXT_COLOR, false);
    }

    /**
     * indexOf scans the menu's slot list. A slot not found (index -1) is drawn. Sell slots show
     * only on the trade page with its sell view active; the null check covers calls before init
     * has built the page.
     */
    private boolean shouldRenderSlot(Slot slot) {
        int menuIndex = this.menu.slots.indexOf(slot);
        if (menuIndex < 0) {
            return true;
        }
        if (ProtocolRepositoryMenu.isSellSlot(menuIndex)) {
            return isTradePageActive() && this.tradePage != null && this.tradePage.isSellPageActive();
        }
        return true;
    }

    /**
     * A repository slot counts as locked when the menu reports its visible position as not
     * unlocked.
     */
    private boolean isLockedRepositorySlot(Slot slot) {
        int menuIndex = this.menu.slots.indexOf(slot);
        return ProtocolRepositoryMenu.isRepositorySlot(menuIndex)
                && !this.menu.isVisibleRepositorySlotUnlocked(menuIndex);
    }

    /**
     * A zero delta is ignored. The hit box is 166 px wide from x 381 and spans y 39 to 223
     * relative to the panel, 2 px beyond the view on each side. For example, wheel-up at row 3
     * asks for row 2. A packet goes to the server only when the menu's setter actually changed the
     * row, so a scroll the menu refuses sends nothing.
     */
    private boolean scrollRepository(double mouseX, double mouseY, double scrollY) {
        if (scrollY == 0.0) {
            return false;
        }
        int viewX = 381;
        int viewWidth = 166;
        if (!isInside(viewX, REPOSITORY_VIEW_Y - 2, viewWidth, REPOSITORY_VIEW_HEIGHT + 4, mouseX, mouseY)) {
            return false;
        }
        int current = this.menu.getRepositoryScrollRow();
        int next = current - (int) Math.signum(scrollY);
        this.menu.setRepositoryScrollRow(next);
        if (this.menu.getRepositoryScrollRow() != current) {
            PacketDistributor.sendToServer(new SetRepositoryScrollPayload(this.menu.getRepositoryScrollRow()));
        }
        return true;
    }

    /**
     * The track is 3 px wide, 7 px in from the right section's right edge. With nothing to scroll
     * it is filled solid in the dark accent. Otherwise the handle height is the visible share of
     * the track, at least 14 px. For example, 6 of 18 rows on a 180 px track gives 60 px; with a
     * maximum of 12 rows and row 6, the handle starts (180 - 60) * 6 / 12 = 60 px down.
     */
    private void renderRepositoryScrollBar(GuiGraphics guiGraphics, int x, int y) {
        int maxScroll = this.menu.maxRepositoryScrollRow();
        int trackX = x + ProtocolRepositoryMenu.RIGHT_SECTION_X + ProtocolRepositoryMenu.SECTION_WIDTH - 7;
        int trackY = y + REPOSITORY_VIEW_Y;
        int trackHeight = REPOSITORY_VIEW_HEIGHT;
        guiGraphics.fill(trackX, trackY, trackX + 3, trackY + trackHeight, 0x9910140F);
        if (maxScroll <= 0) {
            guiGraphics.fill(trackX, trackY, trackX + 3, trackY + trackHeight, ACCENT_DARK_COLOR);
            return;
        }
        int handleHeight = Math.max(14, trackHeight * ProtocolRepositoryMenu.REPOSITORY_VISIBLE_ROWS / ProtocolRepositoryMenu.REPOSITORY_TOTAL_ROWS);
        int handleY = trackY + (trackHeight - handleHeight) * this.menu.getRepositoryScrollRow() / maxScroll;
        guiGraphics.fill(trackX, handleY, trackX + 3, handleY + handleHeight, ACCENT_COLOR);
    }

    /**
     * Draws, in order: a shadow offset 3 right and 4 down, the fill, the outer and inner outlines,
     * a thin highlight across the top, two accent rules under the title, and the corner brackets.
     * Later draws paint over earlier ones.
     */
    static void drawPanel(GuiGraphics guiGraphics, int x, int y, int width, int height) {
        guiGraphics.fill(x + 3, y + 4, x + width + 3, y + height + 4, SHADOW_COLOR);
        guiGraphics.fill(x, y, x + width, y + height, PANEL_COLOR);
        guiGraphics.renderOutline(x, y, width, height, PANEL_EDGE_COLOR);
        guiGraphics.renderOutline(x + 2, y + 2, width - 4, height - 4, PANEL_INNER_EDGE_COLOR);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 4, 0x66394027);
        guiGraphics.hLine(x + 8, x + 122, y + 13, ACCENT_DARK_COLOR);
        guiGraphics.hLine(x + 8, x + 64, y + 14, ACCENT_COLOR);
        drawCornerBrackets(guiGraphics, x, y, width, height);
    }

    /**
     * Runs at the start of every frame and after each page change, so the widgets always follow
     * leftPos, topPos and the overlay flags. The pages update their own widgets first. Then the
     * tabs are placed and shown only on a merchant tab with no overlay. Then each overlay widget
     * is moved to its panel and made visible and active only while that layer is current.
     */
    private void updateEditWidgets() {
        if (this.homePage != null) {
            this.homePage.updateWidgets();
        }
        if (this.tradePage != null) {
            this.tradePage.updateWidgets();
        }
        if (this.taskPage != null) {
            this.taskPage.updateWidgets();
        }
        int merchantTabX = this.leftPos + ProtocolRepositoryMenu.LEFT_SECTION_X + 30;
        int merchantTabY = this.topPos + ProtocolRepositoryMenu.SECTION_Y + 2;
        this.merchantTradeButton.setX(merchantTabX);
        this.merchantTradeButton.setY(merchantTabY);
        this.merchantTaskButton.setX(merchantTabX + MERCHANT_PAGE_TAB_WIDTH + MERCHANT_PAGE_TAB_GAP);
        this.merchantTaskButton.setY(merchantTabY);
        boolean merchantTabsVisible = isMerchantPageActive() && !editingOverlayOpen();
        this.merchantTradeButton.visible = merchantTabsVisible;
        this.merchantTradeButton.active = merchantTabsVisible;
        this.merchantTaskButton.visible = merchantTabsVisible;
        this.merchantTaskButton.active = merchantTabsVisible;
        // Only a ProtocolTerminalButton has a selected state; it highlights the tab of the active
        // page.
        if (this.merchantTradeButton instanceof ProtocolTerminalButton terminalButton) {
            terminalButton.setSelected(isTradePageActive());
        }
        if (this.merchantTaskButton instanceof ProtocolTerminalButton terminalButton) {
            terminalButton.setSelected(isTaskPageActive());
        }

        int editX = this.leftPos + (this.imageWidth - EDIT_PANEL_WIDTH) / 2;
        int editY = this.topPos + (this.imageHeight - EDIT_PANEL_HEIGHT) / 2;
        this.merchantIdBox.setX(editX + 22);
        this.merchantIdBox.setY(editY + 42);
        this.merchantNameBox.setX(editX + 22);
        this.merchantNameBox.setY(editY + 78);
        this.chooseAvatarButton.setX(editX + 22);
        this.chooseAvatarButton.setY(editY + 106);
        this.cancelEditButton.setX(editX + EDIT_PANEL_WIDTH - 142);
        this.cancelEditButton.setY(editY + EDIT_PANEL_HEIGHT - 30);
        this.saveMerchantButton.setX(editX + EDIT_PANEL_WIDTH - 80);
        this.saveMerchantButton.setY(editY + EDIT_PANEL_HEIGHT - 30);
        int tradeLevelEditX = this.leftPos + (this.imageWidth - TRADE_LEVEL_EDIT_PANEL_WIDTH) / 2;
        int tradeLevelEditY = this.topPos + (this.imageHeight - TRADE_LEVEL_EDIT_PANEL_HEIGHT) / 2;
        this.tradeLevelBox.setX(tradeLevelEditX + 22);
        this.tradeLevelBox.setY(tradeLevelEditY + 42);
        this.requiredProtocolLevelBox.setX(tradeLevelEditX + 22);
        this.requiredProtocolLevelBox.setY(tradeLevelEditY + 76);
        this.requiredTurnoverBox.setX(tradeLevelEditX + 22);
        this.requiredTurnoverBox.setY(tradeLevelEditY + 110);
        this.cancelTradeLevelEditButton.setX(tradeLevelEditX + TRADE_LEVEL_EDIT_PANEL_WIDTH - 142);
        this.cancelTradeLevelEditButton.setY(tradeLevelEditY + TRADE_LEVEL_EDIT_PANEL_HEIGHT - 30);
        this.saveTradeLevelButton.setX(tradeLevelEditX + TRADE_LEVEL_EDIT_PANEL_WIDTH - 80);
        this.saveTradeLevelButton.setY(tradeLevelEditY + TRADE_LEVEL_EDIT_PANEL_HEIGHT - 30);
        int tradeItemEditX = this.leftPos + (this.imageWidth - TRADE_ITEM_EDIT_PANEL_WIDTH) / 2;
        int tradeItemEditY = this.topPos + (this.imageHeight - TRADE_ITEM_EDIT_PANEL_HEIGHT) / 2;
        this.chooseTradeItemButton.setX(tradeItemEditX + TRADE_ITEM_EDIT_PANEL_WIDTH - 104);
        this.chooseTradeItemButton.setY(tradeItemEditY + 34);
        // The trade-item search box sits on the wider chooser panel, not on the editor panel,
        // because it only shows while the chooser is open.
        int chooserX = this.leftPos + (this.imageWidth - TRADE_ITEM_CHOOSER_PANEL_WIDTH) / 2;
        int chooserY = this.topPos + (this.imageHeight - TRADE_ITEM_CHOOSER_PANEL_HEIGHT) / 2;
        this.tradeItemSearchBox.setX(chooserX + 22);
        this.tradeItemSearchBox.setY(chooserY + 42);
        // The count and price boxes each take 144 px, side by side with an 8 px gap.
        int halfInputWidth = 144;
        this.tradeItemCountBox.setX(tradeItemEditX + 22);
        this.tradeItemCountBox.setY(tradeItemEditY + 108);
        this.tradeItemPriceBox.setX(tradeItemEditX + 30 + halfInputWidth);
        this.tradeItemPriceBox.setY(tradeItemEditY + 108);
        this.cancelTradeItemEditButton.setX(tradeItemEditX + TRADE_ITEM_EDIT_PANEL_WIDTH - 142);
        this.cancelTradeItemEditButton.setY(tradeItemEditY + TRADE_ITEM_EDIT_PANEL_HEIGHT - 30);
        this.saveTradeItemButton.setX(tradeItemEditX + TRADE_ITEM_EDIT_PANEL_WIDTH - 80);
        this.saveTradeItemButton.setY(tradeItemEditY + TRADE_ITEM_EDIT_PANEL_HEIGHT - 30);
        int sellPriceX = this.leftPos + (this.imageWidth - SELL_PRICE_PANEL_WIDTH) / 2;
        int sellPriceY = this.topPos + (this.imageHeight - SELL_PRICE_PANEL_HEIGHT) / 2;
        this.addSellPriceButton.setX(sellPriceX + SELL_PRICE_PANEL_WIDTH - 214);
        this.addSellPriceButton.setY(sellPriceY + SELL_PRICE_PANEL_HEIGHT - 30);
        this.editSellPriceButton.setX(sellPriceX + SELL_PRICE_PANEL_WIDTH - 146);
        this.editSellPriceButton.setY(sellPriceY + SELL_PRICE_PANEL_HEIGHT - 30);
        this.deleteSellPriceButton.setX(sellPriceX + 22);
        this.deleteSellPriceButton.setY(sellPriceY + SELL_PRICE_PANEL_HEIGHT - 30);
        int sellPriceEditX = this.leftPos + (this.imageWidth - SELL_PRICE_EDITOR_PANEL_WIDTH) / 2;
        int sellPriceEditY = this.topPos + (this.imageHeight - SELL_PRICE_EDITOR_PANEL_HEIGHT) / 2;
        this.closeSellPriceButton.setX(sellPriceX + SELL_PRICE_PANEL_WIDTH - 80);
        this.closeSellPriceButton.setY(sellPriceY + SELL_PRICE_PANEL_HEIGHT - 30);
        this.cancelSellPriceEditButton.setX(sellPriceEditX + SELL_PRICE_EDITOR_PANEL_WIDTH - 142);
        this.cancelSellPriceEditButton.setY(sellPriceEditY + SELL_PRICE_EDITOR_PANEL_HEIGHT - 30);
        this.chooseSellPriceItemButton.setX(sellPriceEditX + SELL_PRICE_EDITOR_PANEL_WIDTH - 104);
        this.chooseSellPriceItemButton.setY(sellPriceEditY + 34);
        int sellPriceChooserX = this.leftPos + (this.imageWidth - SELL_PRICE_PANEL_WIDTH) / 2;
        int sellPriceChooserY = this.topPos + (this.imageHeight - SELL_PRICE_PANEL_HEIGHT) / 2;
        this.sellPriceChooserSearchBox.setX(sellPriceChooserX + 22);
        this.sellPriceChooserSearchBox.setY(sellPriceChooserY + 42);
        this.sellPriceValueBox.setX(sellPriceEditX + 22);
        this.sellPriceValueBox.setY(sellPriceEditY + 120);
        this.saveSellPriceButton.setX(sellPriceEditX + SELL_PRICE_EDITOR_PANEL_WIDTH - 80);
        this.saveSellPriceButton.setY(sellPriceEditY + SELL_PRICE_EDITOR_PANEL_HEIGHT - 30);
        int tradeConfirmX = this.leftPos + (this.imageWidth - TRADE_CONFIRM_PANEL_WIDTH) / 2;
        int tradeConfirmY = this.topPos + (this.imageHeight - TRADE_CONFIRM_PANEL_HEIGHT) / 2;
        this.cancelTradeConfirmButton.setX(tradeConfirmX + TRADE_CONFIRM_PANEL_WIDTH - 158);
        this.cancelTradeConfirmButton.setY(tradeConfirmY + TRADE_CONFIRM_PANEL_HEIGHT - 30);
        this.acceptTradeConfirmButton.setX(tradeConfirmX + TRADE_CONFIRM_PANEL_WIDTH - 82);
        this.acceptTradeConfirmButton.setY(tradeConfirmY + TRADE_CONFIRM_PANEL_HEIGHT - 30);
        // Setting both visible and active hides each widget and takes it out of input. The id box
        // can be edited only when creating a merchant.
        this.merchantIdBox.visible = this.editingMerchant;
        this.merchantIdBox.active = this.editingMerchant && !this.editingExistingMerchant;
        this.merchantIdBox.setEditable(this.editingMerchant && !this.editingExistingMerchant);
        this.merchantNameBox.visible = this.editingMerchant;
        this.merchantNameBox.active = this.editingMerchant;
        this.chooseAvatarButton.visible = this.editingMerchant;
        this.chooseAvatarButton.active = this.editingMerchant;
        this.cancelEditButton.visible = this.editingMerchant;
        this.cancelEditButton.active = this.editingMerchant;
        this.saveMerchantButton.visible = this.editingMerchant;
        this.saveMerchantButton.active = this.editingMerchant;
        this.tradeLevelBox.visible = this.editingTradeLevel;
        this.tradeLevelBox.active = this.editingTradeLevel;
        this.requiredProtocolLevelBox.visible = this.editingTradeLevel;
        this.requiredProtocolLevelBox.active = this.editingTradeLevel;
        this.requiredTurnoverBox.visible = this.editingTradeLevel;
        this.requiredTurnoverBox.active = this.editingTradeLevel;
        this.cancelTradeLevelEditButton.visible = this.editingTradeLevel;
        this.cancelTradeLevelEditButton.active = this.editingTradeLevel;
        this.saveTradeLevelButton.visible = this.editingTradeLevel;
        this.saveTradeLevelButton.active = this.editingTradeLevel;
        // In the trade-item editor the chooser swaps the widgets: with it open, only the search
        // box is live; with it closed, everything except the search box is.
        this.chooseTradeItemButton.visible = this.editingTradeItem && !this.tradeItemChooserOpen;
        this.chooseTradeItemButton.active = this.editingTradeItem && !this.tradeItemChooserOpen;
        this.tradeItemSearchBox.visible = this.editingTradeItem && this.tradeItemChooserOpen;
        this.tradeItemSearchBox.active = this.editingTradeItem && this.tradeItemChooserOpen;
        this.tradeItemCountBox.visible = this.editingTradeItem && !this.tradeItemChooserOpen;
        this.tradeItemCountBox.active = this.editingTradeItem && !this.tradeItemChooserOpen;
        this.tradeItemPriceBox.visible = this.editingTradeItem && !this.tradeItemChooserOpen;
        this.tradeItemPriceBox.active = this.editingTradeItem && !this.tradeItemChooserOpen;
        this.cancelTradeItemEditButton.visible = this.editingTradeItem && !this.tradeItemChooserOpen;
        this.cancelTradeItemEditButton.active = this.editingTradeItem && !this.tradeItemChooserOpen;
        this.saveTradeItemButton.visible = this.editingTradeItem && !this.tradeItemChooserOpen;
        this.saveTradeItemButton.active = this.editingTradeItem && !this.tradeItemChooserOpen;
        // List view: Edit shows always but works only with a row selected, Delete appears only
        // with a row selected, and Save in the entry editor stays inactive until an item is
        // chosen.
        boolean sellPriceMainVisible = this.editingSellPrices && !this.sellPriceEditorOpen && !this.sellPriceChooserOpen;
        this.addSellPriceButton.visible = sellPriceMainVisible;
        this.addSellPriceButton.active = sellPriceMainVisible;
        this.editSellPriceButton.visible = sellPriceMainVisible;
        this.editSellPriceButton.active = sellPriceMainVisible && this.selectedSellPriceListEntry != null;
        this.deleteSellPriceButton.visible = sellPriceMainVisible && this.selectedSellPriceListEntry != null;
        this.deleteSellPriceButton.active = sellPriceMainVisible && this.selectedSellPriceListEntry != null;
        this.closeSellPriceButton.visible = sellPriceMainVisible;
        this.closeSellPriceButton.active = sellPriceMainVisible;
        this.cancelSellPriceEditButton.visible = this.editingSellPrices && this.sellPriceEditorOpen && !this.sellPriceChooserOpen;
        this.cancelSellPriceEditButton.active = this.editingSellPrices && this.sellPriceEditorOpen && !this.sellPriceChooserOpen;
        this.chooseSellPriceItemButton.visible = this.editingSellPrices && this.sellPriceEditorOpen && !this.sellPriceChooserOpen;
        this.chooseSellPriceItemButton.active = this.editingSellPrices && this.sellPriceEditorOpen && !this.sellPriceChooserOpen;
        this.sellPriceChooserSearchBox.visible = this.editingSellPrices && this.sellPriceChooserOpen;
        this.sellPriceChooserSearchBox.active = this.editingSellPrices && this.sellPriceChooserOpen;
        this.sellPriceValueBox.visible = this.editingSellPrices && this.sellPriceEditorOpen && !this.sellPriceChooserOpen;
        this.sellPriceValueBox.active = this.editingSellPrices && this.sellPriceEditorOpen && !this.sellPriceChooserOpen;
        this.saveSellPriceButton.visible = this.editingSellPrices && this.sellPriceEditorOpen && !this.sellPriceChooserOpen;
        this.saveSellPriceButton.active = this.editingSellPrices && this.sellPriceEditorOpen && !this.sellPriceChooserOpen && this.selectedSellPriceEntry != null;
        this.cancelTradeConfirmButton.visible = this.confirmingTrade;
        this.cancelTradeConfirmButton.active = this.confirmingTrade;
        this.acceptTradeConfirmButton.visible = this.confirmingTrade;
        this.acceptTradeConfirmButton.active = this.confirmingTrade;
    }

    /**
     * A section is a fill, a darker header strip HEADER_HEIGHT tall, an outline, an accent rule
     * under the header, and a faint line one pixel inside the right edge.
     */
    static void drawSection(GuiGraphics guiGraphics, int x, int y, int width, int height) {
        guiGraphics.fill(x, y, x + width, y + height, SECTION_COLOR);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + HEADER_HEIGHT, SECTION_HEADER_COLOR);
        guiGraphics.renderOutline(x, y, width, height, SECTION_EDGE_COLOR);
        guiGraphics.hLine(x + 1, x + width - 2, y + HEADER_HEIGHT, ACCENT_DARK_COLOR);
        guiGraphics.vLine(x + width - 2, y + 2, y + height - 3, 0x663A3F31);
    }

    /**
     * The 16x16 cell gets a one-pixel border on every side (an 18x18 block), a lighter top edge
     * and left line, and a dark bottom and right line for a sunken look.
     */
    static void drawSlot(GuiGraphics guiGraphics, int x, int y) {
        guiGraphics.fill(x - 1, y - 1, x + 17, y + 17, SLOT_BORDER_COLOR);
        guiGraphics.fill(x, y, x + 16, y + 16, SLOT_COLOR);
        guiGraphics.fill(x + 1, y + 1, x + 15, y + 15, SLOT_INNER_COLOR);
        guiGraphics.hLine(x + 1, x + 14, y + 1, SLOT_TOP_EDGE_COLOR);
        guiGraphics.vLine(x + 1, y + 2, y + 14, 0xFF303729);
        guiGraphics.hLine(x + 2, x + 14, y + 14, 0xFF10120D);
        guiGraphics.vLine(x + 14, y + 2, y + 14, 0xFF10120D);
    }

    /**
     * Draws a normal slot, tints it, then draws an X from 2x2 squares for offsets 3 through 12.
     * The first square runs diagonally from (3,3) down to (12,12); the mirrored one starts at x 11
     * and ends at x 2, forming the other stroke.
     */
    static void drawLockedSlot(GuiGraphics guiGraphics, int x, int y) {
        drawSlot(guiGraphics, x, y);
        guiGraphics.fill(x, y, x + 16, y + 16, 0xAA240A08);
        for (int offset = 3; offset < 13; offset++) {
            guiGraphics.fill(x + offset, y + offset, x + offset + 2, y + offset + 2, ERROR_COLOR);
            guiGraphics.fill(x + 14 - offset, y + offset, x + 16 - offset, y + offset + 2, ERROR_COLOR);
        }
    }

    /**
     * Status box with a divider 19 px below its top and an accent bar down its left side.
     */
    static void drawStatusPanel(GuiGraphics guiGraphics, int x, int y, int width, int height) {
        guiGraphics.fill(x, y, x + width, y + height, 0xAA10130D);
        guiGraphics.renderOutline(x, y, width, height, 0xFF383D2F);
        guiGraphics.hLine(x + 1, x + width - 2, y + 19, 0xFF303527);
        guiGraphics.vLine(x + 5, y + 4, y + height - 5, ACCENT_DARK_COLOR);
    }

    /**
     * Draws a framed square, then uses the first source that works: a cached uploaded avatar for
     * the merchant id, scaled from its own size; a resource texture named by the avatar string,
     * read as 32x32; otherwise a placeholder. For the placeholder the inset is a fifth of the size
     * with a minimum of 4, so size 40 gives 8 and size 16 gives 4.
     */
    void drawMerchantAvatar(GuiGraphics guiGraphics, ProtocolMerchantEntry merchant, int x, int y, int size) {
        guiGraphics.fill(x - 1, y - 1, x + size + 1, y + size + 1, 0xFF3B4132);
        guiGraphics.fill(x, y, x + size, y + size, 0xFF20261C);
        ClientProtocolMerchantCache.CachedAvatar cachedAvatar =
                ClientProtocolMerchantCache.avatar(merchant.id());
        if (cachedAvatar != null) {
            guiGraphics.blit(cachedAvatar.location(), x, y, size, size, 0.0F, 0.0F,
                    cachedAvatar.width(), cachedAvatar.height(), cachedAvatar.width(), cachedAvatar.height());
            return;
        }
        ResourceLocation texture = avatarTexture(merchant.avatar());
        if (texture != null) {
            guiGraphics.blit(texture, x, y, size, size, 0.0F, 0.0F, 32, 32, 32, 32);
            return;
        }
        int inset = Math.max(4, size / 5);
        guiGraphics.fill(x + inset, y + inset, x + size - inset, y + size / 2 - 1, 0xFF48503D);
        guiGraphics.fill(x + inset + 2, y + size / 2 + 2, x + size - inset - 2, y + size - inset, 0xFF31382A);
        guiGraphics.hLine(x + inset, x + size - inset - 1, y + size / 2, ACCENT_DARK_COLOR);
    }

    /**
     * Blank or unparsable strings give null. A path without a "textures/" prefix gets one. With a
     * known image extension, only that exact file is checked. Otherwise .png, .jpg and .jpeg are
     * tried in that order. For example, "example:merchants/trader" tries
     * example:textures/merchants/trader.png first.
     */
    private ResourceLocation avatarTexture(String avatar) {
        if (avatar == null || avatar.isBlank()) {
            return null;
        }
        ResourceLocation location = ResourceLocation.tryParse(avatar);
        if (location == null) {
            return null;
        }
        String path = location.getPath();
        if (!path.startsWith("textures/")) {
            path = "textures/" + path;
        }
        if (hasTextureExtension(path)) {
            return existingTexture(location.getNamespace(), path);
        }
        ResourceLocation png = existingTexture(location.getNamespace(), path + ".png");
        if (png != null) {
            return png;
        }
        ResourceLocation jpg = existingTexture(location.getNamespace(), path + ".jpg");
        if (jpg != null) {
            return jpg;
        }
        return existingTexture(location.getNamespace(), path + ".jpeg");
    }

    /**
     * Returns the location only when the resource manager finds the resource, so a missing file
     * falls through to the next candidate or the placeholder.
     */
    private ResourceLocation existingTexture(String namespace, String path) {
        ResourceLocation texture = ResourceLocation.fromNamespaceAndPath(namespace, path);
        return this.minecraft.getResourceManager().getResource(texture).isPresent() ? texture : null;
    }

    private static boolean hasTextureExtension(String path) {
        return path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg");
    }

    /**
     * Text that fits comes back unchanged. Otherwise room is kept for "..." and the text is cut to
     * the rest. For example, with a 50 px width and a "..." measuring 9 px, the text is cut to 41
     * px and "..." is appended. The max keeps the width from going negative when the space is
     * tiny.
     */
    String fitText(String text, int width) {
        if (this.font.width(text) <= width) {
            return text;
        }
        return this.font.plainSubstrByWidth(text, Math.max(0, width - this.font.width("..."))) + "...";
    }

    /**
     * Locale.ROOT makes grouping the same on every system; 1234567 becomes "1,234,567".
     */
    static String formatAmount(long value) {
        return String.format(Locale.ROOT, "%,d", value);
    }

    /**
     * Resets all merchant editor state so the next open starts clean.
     */
    private void closeMerchantEditor() {
        this.editingMerchant = false;
        this.editingExistingMerchant = false;
        this.editingExistingAvatar = "";
        this.selectedAvatarPath = null;
        this.editStatus = "";
        this.clearFocus();
    }

    private void closeTradeLevelEditor() {
        this.editingTradeLevel = false;
        this.editingTradeLevelMerchant = null;
        this.tradeLevelEditStatus = "";
        this.clearFocus();
    }

    /**
     * Besides the flag, resets merchant, level, index (to -1), selection, results and scroll, so
     * nothing from this edit leaks into the next one.
     */
    private void closeTradeItemEditor() {
        this.editingTradeItem = false;
        this.editingTradeItemMerchant = null;
        this.tradeItemEditStatus = "";
        this.editingTradeItemLevel = 0;
        this.editingTradeItemIndex = -1;
        this.selectedTradeItemEntry = null;
        this.tradeItemSearchResults = List.of();
        this.tradeItemSearchScrollOffset = 0;
        this.tradeItemChooserOpen = false;
        this.clearFocus();
    }

    /**
     * Closes every sell-price layer and drops the list selection, search results and both scroll
     * positions.
     */
    private void closeSellPriceEditor() {
        this.editingSellPrices = false;
        this.sellPriceEditorOpen = false;
        this.sellPriceChooserOpen = false;
        this.selectedSellPriceListEntry = null;
        this.selectedSellPriceEntry = null;
        this.selectedSellPriceNbt = "";
        this.sellPriceEditStatus = "";
        this.sellPriceSearchResults = List.of();
        this.sellPriceSearchScrollOffset = 0;
        this.sellPriceListScrollOffset = 0;
        this.clearFocus();
    }

    /**
     * Steps back one level. From the entry editor it returns to the list, keeping
     * selectedSellPriceListEntry so the same row stays highlighted. From the list it closes
     * everything.
     */
    private void cancelSellPriceEditing() {
        if (!this.sellPriceEditorOpen) {
            closeSellPriceEditor();
            return;
        }
        this.sellPriceEditorOpen = false;
        this.sellPriceChooserOpen = false;
        this.selectedSellPriceEntry = null;
        this.selectedSellPriceNbt = "";
        this.sellPriceEditStatus = "";
        this.sellPriceSearchResults = List.of();
        this.sellPriceSearchScrollOffset = 0;
        this.sellPriceValueBox.setValue("0");
        this.clearFocus();
    }

    /**
     * Clears the texts and the action, so a later accept with no dialog open runs nothing.
     */
    private void closeTradeConfirmation() {
        this.confirmingTrade = false;
        this.tradeConfirmTitle = Component.empty();
        this.tradeConfirmDetail = Component.empty();
        this.tradeConfirmTotal = Component.empty();
        this.tradeConfirmAction = null;
        this.clearFocus();
    }

    /**
     * The action is captured before closing because closing nulls the field. It runs after
     * closing, so an action that opens another confirmation is not wiped out by the close.
     */
    private void acceptTradeConfirmation() {
        Runnable action = this.tradeConfirmAction;
        closeTradeConfirmation();
        if (action != null) {
            action.run();
        }
    }

    /**
     * Prefills the search with the current choice, so the chooser opens on results around that
     * item.
     */
    private void openTradeItemChooser() {
        this.tradeItemChooserOpen = true;
        this.tradeItemSearchBox.setValue(this.selectedTradeItemEntry == null ? "" : this.selectedTradeItemEntry.itemId());
        this.refreshTradeItemSearchResults();
        this.setFocused(this.tradeItemSearchBox);
    }

    private void openSellPriceChooser() {
        this.sellPriceChooserOpen = true;
        this.sellPriceChooserSearchBox.setValue(this.selectedSellPriceEntry == null ? "" : this.selectedSellPriceEntry.itemId());
        this.refreshSellPriceSearchResults();
        this.setFocused(this.sellPriceChooserSearchBox);
    }

    /**
     * Returns null for a blank id. Otherwise builds a one-item display stack from the catalog. If
     * the stack is empty, the name falls back to the raw id.
     */
    private ProtocolTradeItemCatalog.Entry entryForItem(ProtocolMerchantItem item) {
        if (item.itemId().isBlank()) {
            return null;
        }
        ItemStack stack = ProtocolTradeItemCatalog.displayStack(item).copyWithCount(1);
        String name = stack.isEmpty() ? item.itemId() : stack.getHoverName().getString();
        return new ProtocolTradeItemCatalog.Entry(item.itemId(), name, "", stack);
    }

    /**
     * Caps results at 80 and jumps back to the top. The null check covers calls made before the
     * search box exists.
     */
    private void refreshTradeItemSearchResults() {
        this.tradeItemSearchResults = ProtocolTradeItemCatalog.search(
                this.tradeItemSearchBox == null ? "" : this.tradeItemSearchBox.getValue(),
                80
        );
        this.tradeItemSearchScrollOffset = 0;
        clampTradeItemSearchScroll();
    }

    private void refreshSellPriceSearchResults() {
        this.sellPriceSearchResults = ProtocolTradeItemCatalog.search(
                this.sellPriceChooserSearchBox == null ? "" : this.sellPriceChooserSearchBox.getValue(),
                80
        );
        this.sellPriceSearchScrollOffset = 0;
        clampSellPriceSearchScroll();
    }

    /**
     * For example, 80 results with 6 visible give a maximum offset of 74, and 4 results give 0, so
     * the view never scrolls past the last full page.
     */
    private void clampTradeItemSearchScroll() {
        int maxScroll = Math.max(0, this.tradeItemSearchResults.size() - TRADE_ITEM_VISIBLE_RESULTS);
        if (this.tradeItemSearchScrollOffset < 0) {
            this.tradeItemSearchScrollOffset = 0;
        } else if (this.tradeItemSearchScrollOffset > maxScroll) {
            this.tradeItemSearchScrollOffset = maxScroll;
        }
    }

    /**
     * The sell-price chooser uses the same six-row layout as the trade-item chooser, hence the
     * shared constant.
     */
    private void clampSellPriceSearchScroll() {
        int maxScroll = Math.max(0, this.sellPriceSearchResults.size() - TRADE_ITEM_VISIBLE_RESULTS);
        if (this.sellPriceSearchScrollOffset < 0) {
            this.sellPriceSearchScrollOffset = 0;
        } else if (this.sellPriceSearchScrollOffset > maxScroll) {
            this.sellPriceSearchScrollOffset = maxScroll;
        }
    }

    /**
     * Bound by the size of the client cache, which can change between frames, so it is clamped
     * again each time the list renders.
     */
    private void clampSellPriceListScroll() {
        int maxScroll = Math.max(0, ClientProtocolSellPriceCache.entries().size() - SELL_PRICE_VISIBLE_ROWS);
        if (this.sellPriceListScrollOffset < 0) {
            this.sellPriceListScrollOffset = 0;
        } else if (this.sellPriceListScrollOffset > maxScroll) {
            this.sellPriceListScrollOffset = maxScroll;
        }
    }

    /**
     * Rows start 68 px below the chooser panel top. For example, a click 30 px into the results
     * lands in row 1 (27 to 51), so the entry at offset + 1 is picked. A click 25 px in falls in
     * the gap after row 0 and returns false. A click on a row with no result is consumed but
     * selects nothing. Picking closes the chooser and moves focus to the count box.
     */
    private boolean clickTradeItemSearchResult(double mouseX, double mouseY) {
        int panelX = this.leftPos + (this.imageWidth - TRADE_ITEM_CHOOSER_PANEL_WIDTH) / 2;
        int panelY = this.topPos + (this.imageHeight - TRADE_ITEM_CHOOSER_PANEL_HEIGHT) / 2;
        int x = panelX + 22;
        int y = panelY + 68;
        int width = TRADE_ITEM_CHOOSER_PANEL_WIDTH - 44;
        if (mouseX < x || mouseX >= x + width || mouseY < y) {
            return false;
        }
        for (int row = 0; row < TRADE_ITEM_VISIBLE_RESULTS; row++) {
            int rowY = y + row * 27;
            if (mouseY >= rowY && mouseY < rowY + TRADE_ITEM_RESULT_ROW_HEIGHT) {
                int index = this.tradeItemSearchScrollOffset + row;
                if (index >= 0 && index < this.tradeItemSearchResults.size()) {
                    this.selectedTradeItemEntry = this.tradeItemSearchResults.get(index);
                    this.tradeItemSearchBox.setValue(this.selectedTradeItemEntry.itemId());
                    this.tradeItemChooserOpen = false;
                    this.tradeItemEditStatus = "";
                    this.setFocused(this.tradeItemCountBox);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Same geometry as the trade-item chooser, on the sell-price panel. Picking also stores the
     * entry stack's item data, which saveSellPrice sends and compares against the old entry.
     */
    private boolean clickSellPriceSearchResult(double mouseX, double mouseY) {
        int panelX = this.leftPos + (this.imageWidth - SELL_PRICE_PANEL_WIDTH) / 2;
        int panelY = this.topPos + (this.imageHeight - SELL_PRICE_PANEL_HEIGHT) / 2;
        int x = panelX + 22;
        int y = panelY + 68;
        int width = SELL_PRICE_PANEL_WIDTH - 44;
        if (mouseX < x || mouseX >= x + width || mouseY < y) {
            return false;
        }
        for (int row = 0; row < TRADE_ITEM_VISIBLE_RESULTS; row++) {
            int rowY = y + row * 27;
            if (mouseY >= rowY && mouseY < rowY + TRADE_ITEM_RESULT_ROW_HEIGHT) {
                int index = this.sellPriceSearchScrollOffset + row;
                if (index >= 0 && index < this.sellPriceSearchResults.size()) {
                    this.selectedSellPriceEntry = this.sellPriceSearchResults.get(index);
                    this.selectedSellPriceNbt = ProtocolTradeItemCatalog.stackData(this.selectedSellPriceEntry.stack());
                    this.sellPriceChooserOpen = false;
                    this.sellPriceEditStatus = "";
                    this.setFocused(this.sellPriceValueBox);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Opens a native file dialog through LWJGL. The three filter strings live on a MemoryStack
     * frame that is freed when the try block ends, after the dialog call has returned. flip sets
     * the buffer's limit to the three pointers written. A cancelled dialog returns null and keeps
     * any earlier choice.
     */
    private void chooseAvatar() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer filters = stack.mallocPointer(3);
            filters.put(stack.UTF8("*.png"));
            filters.put(stack.UTF8("*.jpg"));
            filters.put(stack.UTF8("*.jpeg"));
            filters.flip();
            String selected = TinyFileDialogs.tinyfd_openFileDialog(
                    "Select merchant avatar",
                    "",
                    filters,
                    "Image files",
                    false
            );
            if (selected != null && !selected.isBlank()) {
                this.selectedAvatarPath = Path.of(selected);
                this.editStatus = "";
            }
        }
    }

    /**
     * Both fields are trimmed and must be non-blank. Without a new file, empty bytes and an empty
     * file name are sent along with the existing avatar string. The file is read in full only now,
     * and a file over the limit stops the save. The editor closes only after the payload is sent;
     * a read failure leaves it open with the exception message shown.
     */
    private void saveMerchant() {
        String id = this.merchantIdBox.getValue().trim();
        String name = this.merchantNameBox.getValue().trim();
        if (id.isBlank() || name.isBlank()) {
            this.editStatus = Component.translatable("screen.torrezo_protocol_core.protocol_merchant_edit.required").getString();
            return;
        }
        try {
            byte[] avatarBytes = new byte[0];
            String avatarFileName = "";
            if (this.selectedAvatarPath != null) {
                avatarBytes = Files.readAllBytes(this.selectedAvatarPath);
                if (avatarBytes.length > MAX_AVATAR_BYTES) {
                    this.editStatus = Component.translatable(
                            "screen.torrezo_protocol_core.protocol_merchant_edit.avatar_too_large"
                    ).getString();
                    return;
                }
                avatarFileName = this.selectedAvatarPath.getFileName().toString();
            }
            PacketDistributor.sendToServer(new SaveProtocolMerchantPayload(
                    id,
                    name,
                    this.editingExistingAvatar,
                    avatarFileName,
                    avatarBytes
            ));
            closeMerchantEditor();
        } catch (IOException exception) {
            this.editStatus = exception.getMessage();
        }
    }

    /**
     * A missing merchant just closes the editor. Level and required protocol level must be at
     * least 1 and turnover at least 0. A parse failure and an out-of-range value show the same
     * message and leave the editor open.
     */
    private void saveTradeLevel() {
        if (this.editingTradeLevelMerchant == null) {
            closeTradeLevelEditor();
            return;
        }
        try {
            int level = Integer.parseInt(this.tradeLevelBox.getValue().trim());
            int requiredProtocolLevel = Integer.parseInt(this.requiredProtocolLevelBox.getValue().trim());
            long requiredTurnover = Long.parseLong(this.requiredTurnoverBox.getValue().trim());
            if (level < 1 || requiredProtocolLevel < 1 || requiredTurnover < 0) {
                this.tradeLevelEditStatus = Component.translatable(
                        "screen.torrezo_protocol_core.trade_level.invalid"
                ).getString();
                return;
            }
            PacketDistributor.sendToServer(new SaveProtocolTradeLevelPayload(
                    this.editingTradeLevelMerchant.id(),
                    level,
                    requiredProtocolLevel,
                    requiredTurnover
            ));
            closeTradeLevelEditor();
        } catch (NumberFormatException exception) {
            this.tradeLevelEditStatus = Component.translatable(
                    "screen.torrezo_protocol_core.trade_level.invalid"
            ).getString();
        }
    }

    /**
     * Needs a chosen item, a count of at least 1 and a price of at least 0; otherwise it shows the
     * invalid message and stays open. The item data is taken from the chosen stack copied at the
     * entered count. The stored level and index go to the server unchanged, including -1 when
     * adding.
     */
    private void saveTradeItem() {
        if (this.editingTradeItemMerchant == null) {
            closeTradeItemEditor();
            return;
        }
        try {
            if (this.selectedTradeItemEntry == null) {
                this.tradeItemEditStatus = Component.translatable("screen.torrezo_protocol_core.trade_item.invalid").getString();
                return;
            }
            String itemId = this.selectedTradeItemEntry.itemId();
            int count = Integer.parseInt(this.tradeItemCountBox.getValue().trim());
            long price = Long.parseLong(this.tradeItemPriceBox.getValue().trim());
            String nbt = ProtocolTradeItemCatalog.stackData(this.selectedTradeItemEntry.stack().copyWithCount(count));
            if (itemId.isBlank() || count < 1 || price < 0) {
                this.tradeItemEditStatus = Component.translatable(
                        "screen.torrezo_protocol_core.trade_item.invalid"
                ).getString();
                return;
            }
            PacketDistributor.sendToServer(new SaveProtocolTradeItemPayload(
                    this.editingTradeItemMerchant.id(),
                    this.editingTradeItemLevel,
                    this.editingTradeItemIndex,
                    itemId,
                    count,
                    price,
                    nbt
            ));
            closeTradeItemEditor();
        } catch (NumberFormatException exception) {
            this.tradeItemEditStatus = Component.translatable(
                    "screen.torrezo_protocol_core.trade_item.invalid"
            ).getString();
        }
    }

    /**
     * Needs a chosen item and a price that parses. When editing an entry whose item id or item
     * data changed, the old entry is deleted before the new one is saved, so the edit replaces it
     * instead of adding a second entry. For example, moving a price from one item to another sends
     * a delete for the first and a save for the second.
     */
    private void saveSellPrice() {
        if (this.selectedSellPriceEntry == null) {
            this.sellPriceEditStatus = Component.translatable("screen.torrezo_protocol_core.sell_price.invalid").getString();
            return;
        }
        try {
            long price = Long.parseLong(this.sellPriceValueBox.getValue().trim());
            if (price < 0) {
                this.sellPriceEditStatus = Component.translatable("screen.torrezo_protocol_core.sell_price.invalid").getString();
                return;
            }
            if (this.selectedSellPriceListEntry != null
                    && (!this.selectedSellPriceListEntry.itemId().equals(this.selectedSellPriceEntry.itemId())
                    || !this.selectedSellPriceListEntry.nbt().equals(this.selectedSellPriceNbt))) {
                PacketDistributor.sendToServer(new DeleteProtocolSellPricePayload(
                        this.selectedSellPriceListEntry.itemId(),
                        this.selectedSellPriceListEntry.nbt()
                ));
            }
            PacketDistributor.sendToServer(new SaveProtocolSellPricePayload(
                    this.selectedSellPriceEntry.itemId(),
                    price,
                    this.selectedSellPriceNbt
            ));
            this.sellPriceEditStatus = "";
            // The new values become the list selection, so the row stays highlighted when
            // cancelSellPriceEditing returns to the list.
            this.selectedSellPriceListEntry = new ProtocolSellPriceEntry(
                    this.selectedSellPriceEntry.itemId(),
                    price,
                    this.selectedSellPriceNbt
            );
            cancelSellPriceEditing();
        } catch (NumberFormatException exception) {
            this.sellPriceEditStatus = Component.translatable("screen.torrezo_protocol_core.sell_price.invalid").getString();
        }
    }

    /**
     * Sends a delete for the selected row and clears the selection and editor fields. The list
     * reads ClientProtocolSellPriceCache, so the row is not removed locally here.
     */
    private void deleteSellPrice() {
        if (this.selectedSellPriceListEntry == null) {
            return;
        }
        PacketDistributor.sendToServer(new DeleteProtocolSellPricePayload(
                this.selectedSellPriceListEntry.itemId(),
                this.selectedSellPriceListEntry.nbt()
        ));
        this.selectedSellPriceListEntry = null;
        this.selectedSellPriceEntry = null;
        this.selectedSellPriceNbt = "";
        this.sellPriceValueBox.setValue("0");
    }

    /**
     * Uses a darker translucent backdrop than the other modals, plus a shadow. Detail and total
     * are cut to the content width minus 14: 300 - 44 - 14 = 242 px.
     */
    private void renderTradeConfirmation(GuiGraphics guiGraphics) {
        int x = this.leftPos + (this.imageWidth - TRADE_CONFIRM_PANEL_WIDTH) / 2;
        int y = this.topPos + (this.imageHeight - TRADE_CONFIRM_PANEL_HEIGHT) / 2;
        guiGraphics.fill(0, 0, this.width, this.height, 0xE6000000);
        guiGraphics.fill(x + 3, y + 4, x + TRADE_CONFIRM_PANEL_WIDTH + 3, y + TRADE_CONFIRM_PANEL_HEIGHT + 4, SHADOW_COLOR);
        guiGraphics.fill(x, y, x + TRADE_CONFIRM_PANEL_WIDTH, y + TRADE_CONFIRM_PANEL_HEIGHT, MODAL_PANEL_COLOR);
        guiGraphics.renderOutline(x, y, TRADE_CONFIRM_PANEL_WIDTH, TRADE_CONFIRM_PANEL_HEIGHT, SECTION_EDGE_COLOR);
        guiGraphics.renderOutline(x + 2, y + 2, TRADE_CONFIRM_PANEL_WIDTH - 4, TRADE_CONFIRM_PANEL_HEIGHT - 4, PANEL_INNER_EDGE_COLOR);
        guiGraphics.hLine(x + 12, x + 112, y + 18, ACCENT_COLOR);
        guiGraphics.drawString(this.font, this.tradeConfirmTitle, x + 14, y + 8, ACCENT_COLOR, false);
        int contentX = x + 22;
        int contentWidth = TRADE_CONFIRM_PANEL_WIDTH - 44;
        guiGraphics.fill(contentX, y + 35, contentX + contentWidth, y + 69, 0xAA10130D);
        guiGraphics.renderOutline(contentX, y + 35, contentWidth, 34, 0xFF383D2F);
        guiGraphics.drawString(this.font, fitText(this.tradeConfirmDetail.getString(), contentWidth - 14), contentX + 7, y + 43, TEXT_COLOR, false);
        guiGraphics.drawString(this.font, fitText(this.tradeConfirmTotal.getString(), contentWidth - 14), contentX + 7, y + 56, ACCENT_COLOR, false);
    }

    /**
     * Drawn after the backdrop; the same buttons drawn in the base pass sit underneath it.
     */
    private void renderTradeConfirmationWidgets(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.cancelTradeConfirmButton.render(guiGraphics, mouseX, mouseY, partialTick);
        this.acceptTradeConfirmButton.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * The title switches between create and edit by editingExistingMerchant. Labels sit 11 px
     * above their boxes, and the avatar name sits to the right of the picker button.
     */
    private void renderMerchantEditor(GuiGraphics guiGraphics) {
        int x = this.leftPos + (this.imageWidth - EDIT_PANEL_WIDTH) / 2;
        int y = this.topPos + (this.imageHeight - EDIT_PANEL_HEIGHT) / 2;
        guiGraphics.fill(0, 0, this.width, this.height, 0xE6000000);
        guiGraphics.fill(x, y, x + EDIT_PANEL_WIDTH, y + EDIT_PANEL_HEIGHT, MODAL_PANEL_COLOR);
        guiGraphics.renderOutline(x, y, EDIT_PANEL_WIDTH, EDIT_PANEL_HEIGHT, SECTION_EDGE_COLOR);
        guiGraphics.hLine(x + 12, x + 112, y + 18, ACCENT_COLOR);
        guiGraphics.drawString(this.font, Component.translatable(
                this.editingExistingMerchant
                        ? "screen.torrezo_protocol_core.protocol_merchant_edit.edit"
                        : "screen.torrezo_protocol_core.protocol_merchant_edit"
        ), x + 14, y + 8, ACCENT_COLOR, false);
        guiGraphics.drawString(this.font, Component.translatable(
                "screen.torrezo_protocol_core.protocol_merchant_edit.id_label"
        ), x + 22, y + 31, TEXT_COLOR, false);
        guiGraphics.drawString(this.font, Component.translatable(
                "screen.torrezo_protocol_core.protocol_merchant_edit.name_label"
        ), x + 22, y + 67, TEXT_COLOR, false);
        guiGraphics.drawString(this.font, selectedAvatarText(), x + 116, y + 112, MUTED_TEXT_COLOR, false);
        if (!this.editStatus.isBlank()) {
            guiGraphics.drawString(this.font, this.editStatus, x + 22, y + 136, ERROR_COLOR, false);
        }
    }

    /**
     * Re-renders the editor widgets above the backdrop that covers the base-pass copies.
     */
    private void renderMerchantEditorWidgets(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.merchantIdBox.render(guiGraphics, mouseX, mouseY, partialTick);
        this.merchantNameBox.render(guiGraphics, mouseX, mouseY, partialTick);
        this.chooseAvatarButton.render(guiGraphics, mouseX, mouseY, partialTick);
        this.cancelEditButton.render(guiGraphics, mouseX, mouseY, partialTick);
        this.saveMerchantButton.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * The three labels sit above boxes that updateEditWidgets places 34 px apart.
     */
    private void renderTradeLevelEditor(GuiGraphics guiGraphics) {
        int x = this.leftPos + (this.imageWidth - TRADE_LEVEL_EDIT_PANEL_WIDTH) / 2;
        int y = this.topPos + (this.imageHeight - TRADE_LEVEL_EDIT_PANEL_HEIGHT) / 2;
        guiGraphics.fill(0, 0, this.width, this.height, 0xE6000000);
        guiGraphics.fill(x, y, x + TRADE_LEVEL_EDIT_PANEL_WIDTH, y + TRADE_LEVEL_EDIT_PANEL_HEIGHT, MODAL_PANEL_COLOR);
        guiGraphics.renderOutline(x, y, TRADE_LEVEL_EDIT_PANEL_WIDTH, TRADE_LEVEL_EDIT_PANEL_HEIGHT, SECTION_EDGE_COLOR);
        guiGraphics.hLine(x + 12, x + 112, y + 18, ACCENT_COLOR);
        guiGraphics.drawString(this.font, Component.translatable(
                "screen.torrezo_protocol_core.trade_level.edit"
        ), x + 14, y + 8, ACCENT_COLOR, false);
        guiGraphics.drawString(this.font, Component.translatable(
                "screen.torrezo_protocol_core.trade_level.level"
        ), x + 22, y + 31, TEXT_COLOR, false);
        guiGraphics.drawString(this.font, Component.translatable(
                "screen.torrezo_protocol_core.trade_level.required_protocol_level"
        ), x + 22, y + 65, TEXT_COLOR, false);
        guiGraphics.drawString(this.font, Component.translatable(
                "screen.torrezo_protocol_core.trade_level.required_turnover"
        ), x + 22, y + 99, TEXT_COLOR, false);
        if (!this.tradeLevelEditStatus.isBlank()) {
            guiGraphics.drawString(this.font, this.tradeLevelEditStatus, x + 22, y + 134, ERROR_COLOR, false);
        }
    }

    /**
     * Same re-render above the backdrop for the trade-level widgets.
     */
    private void renderTradeLevelEditorWidgets(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.tradeLevelBox.render(guiGraphics, mouseX, mouseY, partialTick);
        this.requiredProtocolLevelBox.render(guiGraphics, mouseX, mouseY, partialTick);
        this.requiredTurnoverBox.render(guiGraphics, mouseX, mouseY, partialTick);
        this.cancelTradeLevelEditButton.render(guiGraphics, mouseX, mouseY, partialTick);
        this.saveTradeLevelButton.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * The title shows add for a negative index and edit otherwise. When the chooser is open it is
     * drawn over this panel, and its search box appears because it is the only one of these
     * widgets left visible.
     */
    private void renderTradeItemEditor(GuiGraphics guiGraphics) {
        int x = this.leftPos + (this.imageWidth - TRADE_ITEM_EDIT_PANEL_WIDTH) / 2;
        int y = this.topPos + (this.imageHeight - TRADE_ITEM_EDIT_PANEL_HEIGHT) / 2;
        guiGraphics.fill(0, 0, this.width, this.height, 0xE6000000);
        guiGraphics.fill(x, y, x + TRADE_ITEM_EDIT_PANEL_WIDTH, y + TRADE_ITEM_EDIT_PANEL_HEIGHT, MODAL_PANEL_COLOR);
        guiGraphics.renderOutline(x, y, TRADE_ITEM_EDIT_PANEL_WIDTH, TRADE_ITEM_EDIT_PANEL_HEIGHT, SECTION_EDGE_COLOR);
        guiGraphics.hLine(x + 12, x + 112, y + 18, ACCENT_COLOR);
        guiGraphics.drawString(this.font, Component.translatable(
                this.editingTradeItemIndex < 0
                        ? "screen.torrezo_protocol_core.trade_item.add"
                        : "screen.torrezo_protocol_core.trade_item.edit"
        ), x + 14, y + 8, ACCENT_COLOR, false);
        guiGraphics.drawString(this.font, Component.translatable(
                "screen.torrezo_protocol_core.trade_item.selected"
        ), x + 22, y + 31, TEXT_COLOR, false);
        renderSelectedTradeItem(guiGraphics, x + 22, y + 45, TRADE_ITEM_EDIT_PANEL_WIDTH - 44);
        guiGraphics.drawString(this.font, Component.translatable(
                "screen.torrezo_protocol_core.trade_item.count"
        ), x + 22, y + 97, TEXT_COLOR, false);
        guiGraphics.drawString(this.font, Component.translatable(
                "screen.torrezo_protocol_core.trade_item.price"
        ), x + 30 + 144, y + 97, TEXT_COLOR, false);
        if (!this.tradeItemEditStatus.isBlank()) {
            guiGraphics.drawString(this.font, this.tradeItemEditStatus, x + 22, y + 133, ERROR_COLOR, false);
        }
        if (this.tradeItemChooserOpen) {
            renderTradeItemChooser(guiGraphics);
        }
    }

    /**
     * All six widgets are offered for drawing; the ones updateEditWidgets hid are skipped because
     * they are not visible.
     */
    private void renderTradeItemEditorWidgets(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.chooseTradeItemButton.render(guiGraphics, mouseX, mouseY, partialTick);
        this.tradeItemSearchBox.render(guiGraphics, mouseX, mouseY, partialTick);
        this.tradeItemCountBox.render(guiGraphics, mouseX, mouseY, partialTick);
        this.tradeItemPriceBox.render(guiGraphics, mouseX, mouseY, partialTick);
        this.cancelTradeItemEditButton.render(guiGraphics, mouseX, mouseY, partialTick);
        this.saveTradeItemButton.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * The opaque backdrop fully hides the terminal. The selected row's name is repeated near the
     * bottom, cut to the content width.
     */
    private void renderSellPriceEditor(GuiGraphics guiGraphics) {
        int x = this.leftPos + (this.imageWidth - SELL_PRICE_PANEL_WIDTH) / 2;
        int y = this.topPos + (this.imageHeight - SELL_PRICE_PANEL_HEIGHT) / 2;
        guiGraphics.fill(0, 0, this.width, this.height, MODAL_BACKDROP_COLOR);
        guiGraphics.fill(x, y, x + SELL_PRICE_PANEL_WIDTH, y + SELL_PRICE_PANEL_HEIGHT, MODAL_PANEL_COLOR);
        guiGraphics.renderOutline(x, y, SELL_PRICE_PANEL_WIDTH, SELL_PRICE_PANEL_HEIGHT, SECTION_EDGE_COLOR);
        guiGraphics.hLine(x + 12, x + 112, y + 18, ACCENT_COLOR);
        guiGraphics.drawString(this.font, Component.translatable(
                "screen.torrezo_protocol_core.sell_price.editor"
        ), x + 14, y + 8, ACCENT_COLOR, false);
        int contentY = y + SELL_PRICE_CONTENT_Y_OFFSET;
        guiGraphics.drawString(this.font, Component.translatable(
                "screen.torrezo_protocol_core.sell_price.list"
        ), x + 22, contentY + 34, TEXT_COLOR, false);
        renderSellPriceEntries(guiGraphics, x + 22, contentY + 50, SELL_PRICE_PANEL_WIDTH - 44);
        if (this.selectedSellPriceListEntry != null) {
            ProtocolTradeItemCatalog.Entry selected = entryForSellPrice(this.selectedSellPriceListEntry);
            String selectedText = Component.translatable(
                    "screen.torrezo_protocol_core.sell_price.selected_entry",
                    selected.displayName()
            ).getString();
            guiGraphics.drawString(this.font, fitText(selectedText, SELL_PRICE_PANEL_WIDTH - 44), x + 22, y + SELL_PRICE_PANEL_HEIGHT - 44, MUTED_TEXT_COLOR, false);
        }
    }

    /**
     * The title shows add when no list entry is being replaced, edit otherwise.
     */
    private void renderSellPriceEntryEditor(GuiGraphics guiGraphics) {
        int x = this.leftPos + (this.imageWidth - SELL_PRICE_EDITOR_PANEL_WIDTH) / 2;
        int y = this.topPos + (this.imageHeight - SELL_PRICE_EDITOR_PANEL_HEIGHT) / 2;
        guiGraphics.fill(0, 0, this.width, this.height, MODAL_BACKDROP_COLOR);
        guiGraphics.fill(x, y, x + SELL_PRICE_EDITOR_PANEL_WIDTH, y + SELL_PRICE_EDITOR_PANEL_HEIGHT, MODAL_PANEL_COLOR);
        guiGraphics.renderOutline(x, y, SELL_PRICE_EDITOR_PANEL_WIDTH, SELL_PRICE_EDITOR_PANEL_HEIGHT, SECTION_EDGE_COLOR);
        guiGraphics.hLine(x + 12, x + 112, y + 18, ACCENT_COLOR);
        guiGraphics.drawString(this.font, Component.translatable(
                this.selectedSellPriceListEntry == null
                        ? "screen.torrezo_protocol_core.sell_price.add"
                        : "screen.torrezo_protocol_core.sell_price.edit"
        ), x + 14, y + 8, ACCENT_COLOR, false);
        guiGraphics.drawString(this.font, Component.translatable(
                "screen.torrezo_protocol_core.sell_price.selected"
        ), x + 22, y + 48, TEXT_COLOR, false);
        renderSelectedSellPriceItem(guiGraphics, x + 22, y + 62, SELL_PRICE_EDITOR_PANEL_WIDTH - 44);
        guiGraphics.drawString(this.font, Component.translatable(
                "screen.torrezo_protocol_core.sell_price.price"
        ), x + 22, y + 109, TEXT_COLOR, false);
        if (!this.sellPriceEditStatus.isBlank()) {
            guiGraphics.drawString(this.font, this.sellPriceEditStatus, x + 22, y + 143, ERROR_COLOR, false);
        }
    }

    /**
     * Delete and Edit draw according to the visible flag set from the current selection.
     */
    private void renderSellPriceEditorWidgets(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.addSellPriceButton.render(guiGraphics, mouseX, mouseY, partialTick);
        this.editSellPriceButton.render(guiGraphics, mouseX, mouseY, partialTick);
        this.deleteSellPriceButton.render(guiGraphics, mouseX, mouseY, partialTick);
        this.closeSellPriceButton.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    private void renderSellPriceEntryEditorWidgets(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.chooseSellPriceItemButton.render(guiGraphics, mouseX, mouseY, partialTick);
        this.sellPriceValueBox.render(guiGraphics, mouseX, mouseY, partialTick);
        this.cancelSellPriceEditButton.render(guiGraphics, mouseX, mouseY, partialTick);
        this.saveSellPriceButton.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * The chooser has no buttons; picking a result or pressing Escape closes it.
     */
    private void renderSellPriceChooserWidgets(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.sellPriceChooserSearchBox.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Clamps scrolling first, because the cache may have shrunk since the last frame. A row is
     * highlighted when its item id and item data equal the selection's, not by object identity, so
     * the highlight survives a cache refresh with equal contents. Entries with item data get an
     * "NBT" tag, and the price is right-aligned 5 px from the row edge.
     */
    private void renderSellPriceEntries(GuiGraphics guiGraphics, int x, int y, int rowWidth) {
        clampSellPriceListScroll();
        List<ProtocolSellPriceEntry> entries = ClientProtocolSellPriceCache.entries();
        if (entries.isEmpty()) {
            guiGraphics.drawString(this.font, Component.translatable(
                    "screen.torrezo_protocol_core.sell_price.empty"
            ), x + 4, y + 8, MUTED_TEXT_COLOR, false);
            return;
        }
        for (int row = 0; row < SELL_PRICE_VISIBLE_ROWS; row++) {
            int index = this.sellPriceListScrollOffset + row;
            if (index >= entries.size()) {
                break;
            }
            ProtocolSellPriceEntry entry = entries.get(index);
            ProtocolTradeItemCatalog.Entry displayEntry = entryForSellPrice(entry);
            int rowY = y + row * 25;
            boolean selected = this.selectedSellPriceListEntry != null
                    && this.selectedSellPriceListEntry.itemId().equals(entry.itemId())
                    && this.selectedSellPriceListEntry.nbt().equals(entry.nbt());
            guiGraphics.fill(x, rowY, x + rowWidth, rowY + 22,
                    selected ? 0x663A321D : (row % 2 == 0 ? 0x8011150F : 0x80171B13));
            guiGraphics.renderOutline(x, rowY, rowWidth, 22, selected ? ACCENT_COLOR : 0x553D4333);
            drawSlot(guiGraphics, x + 3, rowY + 3);
            guiGraphics.renderItem(displayEntry.stack(), x + 3, rowY + 3);
            guiGraphics.drawString(this.font, fitText(displayEntry.displayName(), rowWidth - 96), x + 25, rowY + 3, TEXT_COLOR, false);
            if (!entry.nbt().isBlank()) {
                guiGraphics.drawString(this.font, "NBT", x + 25, rowY + 13, MUTED_TEXT_COLOR, false);
            }
            String price = "\u20BD" + formatAmount(entry.price());
            guiGraphics.drawString(this.font, price, x + rowWidth - this.font.width(price) - 5, rowY + 7, ACCENT_COLOR, false);
        }
    }

    /**
     * Same box as renderSelectedTradeItem, but for the sell-price choice; an empty slot and a
     * "none" label mean nothing is chosen.
     */
    private void renderSelectedSellPriceItem(GuiGraphics guiGraphics, int x, int y, int rowWidth) {
        guiGraphics.fill(x, y, x + rowWidth, y + 28, 0xAA10130D);
        guiGraphics.renderOutline(x, y, rowWidth, 28, 0xFF383D2F);
        drawSlot(guiGraphics, x + 5, y + 6);
        if (this.selectedSellPriceEntry == null) {
            guiGraphics.drawString(this.font, Component.translatable(
                    "screen.torrezo_protocol_core.trade_item.none"
            ), x + 30, y + 10, MUTED_TEXT_COLOR, false);
            return;
        }
        guiGraphics.renderItem(this.selectedSellPriceEntry.stack(), x + 5, y + 6);
        guiGraphics.drawString(this.font, fitText(this.selectedSellPriceEntry.displayName(), rowWidth - 36), x + 30, y + 5, TEXT_COLOR, false);
        guiGraphics.drawString(this.font, fitText(this.selectedSellPriceEntry.itemId(), rowWidth - 36), x + 30, y + 16, MUTED_TEXT_COLOR, false);
    }

    /**
     * Same size and position as the list panel, with results 68 px below its top to match
     * clickSellPriceSearchResult.
     */
    private void renderSellPriceChooser(GuiGraphics guiGraphics) {
        int x = this.leftPos + (this.imageWidth - SELL_PRICE_PANEL_WIDTH) / 2;
        int y = this.topPos + (this.imageHeight - SELL_PRICE_PANEL_HEIGHT) / 2;
        guiGraphics.fill(0, 0, this.width, this.height, MODAL_BACKDROP_COLOR);
        guiGraphics.fill(x, y, x + SELL_PRICE_PANEL_WIDTH, y + SELL_PRICE_PANEL_HEIGHT, MODAL_PANEL_COLOR);
        guiGraphics.renderOutline(x, y, SELL_PRICE_PANEL_WIDTH, SELL_PRICE_PANEL_HEIGHT, SECTION_EDGE_COLOR);
        guiGraphics.hLine(x + 12, x + 112, y + 18, ACCENT_COLOR);
        guiGraphics.drawString(this.font, Component.translatable(
                "screen.torrezo_protocol_core.sell_price.choose"
        ), x + 14, y + 8, ACCENT_COLOR, false);
        guiGraphics.drawString(this.font, Component.translatable(
                "screen.torrezo_protocol_core.trade_item.search"
        ), x + 22, y + 31, TEXT_COLOR, false);
        renderSellPriceSearchResults(guiGraphics, x + 22, y + 68, SELL_PRICE_PANEL_WIDTH - 44);
    }

    /**
     * The dark backing covers all six row positions even when fewer results exist. Unlike the
     * trade-item chooser, it also draws item decorations on each icon.
     */
    private void renderSellPriceSearchResults(GuiGraphics guiGraphics, int x, int y, int rowWidth) {
        guiGraphics.fill(x - 1, y - 1, x + rowWidth + 1, y + TRADE_ITEM_VISIBLE_RESULTS * 27 + 1, 0xEE0F120D);
        if (this.sellPriceSearchResults.isEmpty()) {
            guiGraphics.drawString(this.font, Component.translatable(
                    "screen.torrezo_protocol_core.trade_item.no_results"
            ), x + 4, y + 8, MUTED_TEXT_COLOR, false);
            return;
        }
        for (int row = 0; row < TRADE_ITEM_VISIBLE_RESULTS; row++) {
            int index = this.sellPriceSearchScrollOffset + row;
            if (index >= this.sellPriceSearchResults.size()) {
                break;
            }
            ProtocolTradeItemCatalog.Entry entry = this.sellPriceSearchResults.get(index);
            int rowY = y + row * 27;
            guiGraphics.fill(x, rowY, x + rowWidth, rowY + TRADE_ITEM_RESULT_ROW_HEIGHT, row % 2 == 0 ? 0x8011150F : 0x80171B13);
            guiGraphics.renderOutline(x, rowY, rowWidth, TRADE_ITEM_RESULT_ROW_HEIGHT, 0x553D4333);
            drawSlot(guiGraphics, x + 4, rowY + 4);
            guiGraphics.renderItem(entry.stack(), x + 4, rowY + 4);
            guiGraphics.renderItemDecorations(this.font, entry.stack(), x + 4, rowY + 4);
            guiGraphics.drawString(this.font, fitText(entry.displayName(), rowWidth - 31), x + 27, rowY + 3, TEXT_COLOR, false);
            guiGraphics.drawString(this.font, fitText(entry.itemId(), rowWidth - 31), x + 27, rowY + 14, MUTED_TEXT_COLOR, false);
        }
    }

    /**
     * A lighter translucent backdrop over the trade-item editor panel, so the editor shows faintly
     * behind the chooser.
     */
    private void renderTradeItemChooser(GuiGraphics guiGraphics) {
        int x = this.leftPos + (this.imageWidth - TRADE_ITEM_CHOOSER_PANEL_WIDTH) / 2;
        int y = this.topPos + (this.imageHeight - TRADE_ITEM_CHOOSER_PANEL_HEIGHT) / 2;
        guiGraphics.fill(0, 0, this.width, this.height, 0xB8000000);
        guiGraphics.fill(x, y, x + TRADE_ITEM_CHOOSER_PANEL_WIDTH, y + TRADE_ITEM_CHOOSER_PANEL_HEIGHT, MODAL_PANEL_COLOR);
        guiGraphics.renderOutline(x, y, TRADE_ITEM_CHOOSER_PANEL_WIDTH, TRADE_ITEM_CHOOSER_PANEL_HEIGHT, SECTION_EDGE_COLOR);
        guiGraphics.hLine(x + 12, x + 112, y + 18, ACCENT_COLOR);
        guiGraphics.drawString(this.font, Component.translatable(
                "screen.torrezo_protocol_core.trade_item.choose"
        ), x + 14, y + 8, ACCENT_COLOR, false);
        guiGraphics.drawString(this.font, Component.translatable(
                "screen.torrezo_protocol_core.trade_item.search"
        ), x + 22, y + 31, TEXT_COLOR, false);
        renderTradeItemSearchResults(guiGraphics, x + 22, y + 68, TRADE_ITEM_CHOOSER_PANEL_WIDTH - 44);
    }

    /**
     * Icon, name and id of the chosen trade item, each cut to the width minus 36.
     */
    private void renderSelectedTradeItem(GuiGraphics guiGraphics, int x, int y, int width) {
        guiGraphics.fill(x, y, x + width, y + 28, 0xAA10130D);
        guiGraphics.renderOutline(x, y, width, 28, 0xFF383D2F);
        drawSlot(guiGraphics, x + 5, y + 6);
        if (this.selectedTradeItemEntry == null) {
            guiGraphics.drawString(this.font, Component.translatable(
                    "screen.torrezo_protocol_core.trade_item.none"
            ), x + 30, y + 10, MUTED_TEXT_COLOR, false);
            return;
        }
        guiGraphics.renderItem(this.selectedTradeItemEntry.stack(), x + 5, y + 6);
        guiGraphics.drawString(this.font, fitText(this.selectedTradeItemEntry.displayName(), width - 36), x + 30, y + 5, TEXT_COLOR, false);
        guiGraphics.drawString(this.font, fitText(this.selectedTradeItemEntry.itemId(), width - 36), x + 30, y + 16, MUTED_TEXT_COLOR, false);
    }

    /**
     * Result rows use the 27 px stride that clickTradeItemSearchResult assumes.
     */
    private void renderTradeItemSearchResults(GuiGraphics guiGraphics, int x, int y, int width) {
        if (this.tradeItemSearchResults.isEmpty()) {
            guiGraphics.drawString(this.font, Component.translatable(
                    "screen.torrezo_protocol_core.trade_item.no_results"
            ), x + 4, y + 8, MUTED_TEXT_COLOR, false);
            return;
        }
        for (int row = 0; row < TRADE_ITEM_VISIBLE_RESULTS; row++) {
            int index = this.tradeItemSearchScrollOffset + row;
            if (index >= this.tradeItemSearchResults.size()) {
                break;
            }
            ProtocolTradeItemCatalog.Entry entry = this.tradeItemSearchResults.get(index);
            int rowY = y + row * 27;
            guiGraphics.fill(x, rowY, x + width, rowY + TRADE_ITEM_RESULT_ROW_HEIGHT, row % 2 == 0 ? 0x8011150F : 0x80171B13);
            guiGraphics.renderOutline(x, rowY, width, TRADE_ITEM_RESULT_ROW_HEIGHT, 0x553D4333);
            drawSlot(guiGraphics, x + 4, rowY + 4);
            guiGraphics.renderItem(entry.stack(), x + 4, rowY + 4);
            guiGraphics.drawString(this.font, fitText(entry.displayName(), width - 31), x + 27, rowY + 3, TEXT_COLOR, false);
            guiGraphics.drawString(this.font, fitText(entry.itemId(), width - 31), x + 27, rowY + 14, MUTED_TEXT_COLOR, false);
        }
    }

    /**
     * A newly picked file name wins over the merchant's existing avatar string, which wins over
     * the "none" text.
     */
    private Component selectedAvatarText() {
        if (this.selectedAvatarPath != null) {
            return Component.literal(this.selectedAvatarPath.getFileName().toString());
        }
        if (!this.editingExistingAvatar.isBlank()) {
            return Component.literal(this.editingExistingAvatar);
        }
        return Component.translatable("screen.torrezo_protocol_core.protocol_merchant_edit.avatar_none");
    }

    /**
     * The first widget that accepts the click gets focus, so later typing goes to it. The method
     * always returns true, so clicks beside the widgets are swallowed too.
     */
    private boolean clickMerchantEditor(double mouseX, double mouseY, int button) {
        if (this.merchantIdBox.mouseClicked(mouseX, mouseY, button)) {
            this.setFocused(this.merchantIdBox);
            return true;
        }
        if (this.merchantNameBox.mouseClicked(mouseX, mouseY, button)) {
            this.setFocused(this.merchantNameBox);
            return true;
        }
        if (this.chooseAvatarButton.mouseClicked(mouseX, mouseY, button)) {
            this.setFocused(this.chooseAvatarButton);
            return true;
        }
        if (this.cancelEditButton.mouseClicked(mouseX, mouseY, button)) {
            this.setFocused(this.cancelEditButton);
            return true;
        }
        if (this.saveMerchantButton.mouseClicked(mouseX, mouseY, button)) {
            this.setFocused(this.saveMerchantButton);
            return true;
        }
        return true;
    }

    private boolean clickTradeLevelEditor(double mouseX, double mouseY, int button) {
        if (this.tradeLevelBox.mouseClicked(mouseX, mouseY, button)) {
            this.setFocused(this.tradeLevelBox);
            return true;
        }
        if (this.requiredProtocolLevelBox.mouseClicked(mouseX, mouseY, button)) {
            this.setFocused(this.requiredProtocolLevelBox);
            return true;
        }
        if (this.requiredTurnoverBox.mouseClicked(mouseX, mouseY, button)) {
            this.setFocused(this.requiredTurnoverBox);
            return true;
        }
        if (this.cancelTradeLevelEditButton.mouseClicked(mouseX, mouseY, button)) {
            this.setFocused(this.cancelTradeLevelEditButton);
            return true;
        }
        if (this.saveTradeLevelButton.mouseClicked(mouseX, mouseY, button)) {
            this.setFocused(this.saveTradeLevelButton);
            return true;
        }
        return true;
    }

    /**
     * With the chooser open, only result rows and the search box react; the editor beneath is
     * inert.
     */
    private boolean clickTradeItemEditor(double mouseX, double mouseY, int button) {
        if (this.tradeItemChooserOpen) {
            if (clickTradeItemSearchResult(mouseX, mouseY)) {
                return true;
            }
            if (this.tradeItemSearchBox.mouseClicked(mouseX, mouseY, button)) {
                this.setFocused(this.tradeItemSearchBox);
                return true;
            }
            return true;
        }
        if (this.chooseTradeItemButton.mouseClicked(mouseX, mouseY, button)) {
            this.setFocused(this.chooseTradeItemButton);
            return true;
        }
        if (this.tradeItemCountBox.mouseClicked(mouseX, mouseY, button)) {
            this.setFocused(this.tradeItemCountBox);
            return true;
        }
        if (this.tradeItemPriceBox.mouseClicked(mouseX, mouseY, button)) {
            this.setFocused(this.tradeItemPriceBox);
            return true;
        }
        if (this.cancelTradeItemEditButton.mouseClicked(mouseX, mouseY, button)) {
            this.setFocused(this.cancelTradeItemEditButton);
            return true;
        }
        if (this.saveTradeItemButton.mouseClicked(mouseX, mouseY, button)) {
            this.setFocused(this.saveTradeItemButton);
            return true;
        }
        return true;
    }

    /**
     * Handles the three sell-price states in priority order: chooser, entry editor, then list rows
     * and buttons. List rows are tested before the buttons.
     */
    private boolean clickSellPriceEditor(double mouseX, double mouseY, int button) {
        if (this.sellPriceChooserOpen) {
            if (clickSellPriceSearchResult(mouseX, mouseY)) {
                return true;
            }
            if (this.sellPriceChooserSearchBox.mouseClicked(mouseX, mouseY, button)) {
                this.setFocused(this.sellPriceChooserSearchBox);
                return true;
            }
            return true;
        }
        if (this.sellPriceEditorOpen) {
            if (this.chooseSellPriceItemButton.mouseClicked(mouseX, mouseY, button)) {
                this.setFocused(this.chooseSellPriceItemButton);
                return true;
            }
            if (this.sellPriceValueBox.mouseClicked(mouseX, mouseY, button)) {
                this.setFocused(this.sellPriceValueBox);
                return true;
            }
            if (this.cancelSellPriceEditButton.mouseClicked(mouseX, mouseY, button)) {
                this.setFocused(this.cancelSellPriceEditButton);
                return true;
            }
            if (this.saveSellPriceButton.mouseClicked(mouseX, mouseY, button)) {
                this.setFocused(this.saveSellPriceButton);
                return true;
            }
            return true;
        }
        if (clickSellPriceEntry(mouseX, mouseY)) {
            return true;
        }
        if (this.addSellPriceButton.mouseClicked(mouseX, mouseY, button)) {
            this.setFocused(this.addSellPriceButton);
            return true;
        }
        if (this.editSellPriceButton.mouseClicked(mouseX, mouseY, button)) {
            this.setFocused(this.editSellPriceButton);
            return true;
        }
        if (this.deleteSellPriceButton.mouseClicked(mouseX, mouseY, button)) {
            this.setFocused(this.deleteSellPriceButton);
            return true;
        }
        if (this.closeSellPriceButton.mouseClicked(mouseX, mouseY, button)) {
            this.setFocused(this.closeSellPriceButton);
            return true;
        }
        return true;
    }

    /**
     * Only the two buttons respond; any other click is consumed so the terminal underneath gets
     * nothing.
     */
    private boolean clickTradeConfirmation(double mouseX, double mouseY, int button) {
        if (this.cancelTradeConfirmButton.mouseClicked(mouseX, mouseY, button)) {
            this.setFocused(this.cancelTradeConfirmButton);
            return true;
        }
        if (this.acceptTradeConfirmButton.mouseClicked(mouseX, mouseY, button)) {
            this.setFocused(this.acceptTradeConfirmButton);
            return true;
        }
        return true;
    }

    /**
     * Rows start at panel top plus 16 plus 50, the same origin renderSellPriceEntries uses. They
     * are 22 px tall every 25 px, so a click 24 px down falls in the gap after row 0 and returns
     * false. A row past the end of the list is consumed but selects nothing.
     */
    private boolean clickSellPriceEntry(double mouseX, double mouseY) {
        int panelX = this.leftPos + (this.imageWidth - SELL_PRICE_PANEL_WIDTH) / 2;
        int panelY = this.topPos + (this.imageHeight - SELL_PRICE_PANEL_HEIGHT) / 2;
        int x = panelX + 22;
        int y = panelY + SELL_PRICE_CONTENT_Y_OFFSET + 50;
        int width = SELL_PRICE_PANEL_WIDTH - 44;
        if (mouseX < x || mouseX >= x + width || mouseY < y) {
            return false;
        }
        List<ProtocolSellPriceEntry> entries = ClientProtocolSellPriceCache.entries();
        for (int row = 0; row < SELL_PRICE_VISIBLE_ROWS; row++) {
            int rowY = y + row * 25;
            if (mouseY >= rowY && mouseY < rowY + SELL_PRICE_ROW_HEIGHT) {
                int index = this.sellPriceListScrollOffset + row;
                if (index >= 0 && index < entries.size()) {
                    this.selectedSellPriceListEntry = entries.get(index);
                    this.sellPriceEditStatus = "";
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps the entry in a one-count merchant item so the catalog's display stack applies its item
     * data to the icon. The name falls back to the id when the stack is empty.
     */
    private ProtocolTradeItemCatalog.Entry entryForSellPrice(ProtocolSellPriceEntry entry) {
        ProtocolMerchantItem item = new ProtocolMerchantItem(entry.itemId(), 1, entry.price(), entry.nbt());
        ItemStack stack = ProtocolTradeItemCatalog.displayStack(item).copyWithCount(1);
        String name = stack.isEmpty() ? entry.itemId() : stack.getHoverName().getString();
        return new ProtocolTradeItemCatalog.Entry(entry.itemId(), name, "", stack);
    }

    /**
     * Draws an L with CORNER_LENGTH arms at each corner. The right and bottom arms use width - 1
     * and height - 1 because a fill's right and bottom edges are exclusive, so the last pixel
     * column and row sit one inside.
     */
    private static void drawCornerBrackets(GuiGraphics guiGraphics, int x, int y, int width, int height) {
        guiGraphics.hLine(x, x + CORNER_LENGTH, y, ACCENT_COLOR);
        guiGraphics.vLine(x, y, y + CORNER_LENGTH, ACCENT_COLOR);
        guiGraphics.hLine(x + width - CORNER_LENGTH, x + width, y, ACCENT_COLOR);
        guiGraphics.vLine(x + width - 1, y, y + CORNER_LENGTH, ACCENT_COLOR);
        guiGraphics.hLine(x, x + CORNER_LENGTH, y + height - 1, ACCENT_COLOR);
        guiGraphics.vLine(x, y + height - CORNER_LENGTH, y + height - 1, ACCENT_COLOR);
        guiGraphics.hLine(x + width - CORNER_LENGTH, x + width, y + height - 1, ACCENT_COLOR);
        guiGraphics.vLine(x + width - 1, y + height - CORNER_LENGTH, y + height - 1, ACCENT_COLOR);
    }
}
