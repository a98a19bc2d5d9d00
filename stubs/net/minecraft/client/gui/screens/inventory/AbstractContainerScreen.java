// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** A screen over a menu: the panel at leftPos/topPos, its active slots, the labels and the carried stack. */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY = imageHeight - 94;
    protected Slot hoveredSlot;

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        // The game takes this label from the player inventory's display name; here the inventory
        // argument is ignored and the label is always the literal text "Inventory".
        this.playerInventoryTitle = Component.literal("Inventory");
    }

    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    protected abstract void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY);

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // This stub's render does not call renderBg, whereas the game draws it as part of the
        // background pass.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(leftPos, topPos, 0.0F);
        hoveredSlot = null;
        for (Slot slot : menu.slots) {
            if (!slot.isActive()) {
                continue;
            }
            renderSlot(guiGraphics, slot);
            if (isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY)) {
                hoveredSlot = slot;
                guiGraphics.fill(slot.x, slot.y, slot.x + 16, slot.y + 16, 0x80FFFFFF);
            }
        }
        renderLabels(guiGraphics, mouseX, mouseY);
        ItemStack carried = menu.getCarried();
        if (!carried.isEmpty()) {
            guiGraphics.renderItem(carried, mouseX - leftPos - 8, mouseY - topPos - 8);
            guiGraphics.renderItemDecorations(font, carried, mouseX - leftPos - 8, mouseY - topPos - 8);
        }
        guiGraphics.pose().popPose();
    }

    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        guiGraphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    protected void renderSlot(GuiGraphics guiGraphics, Slot slot) {
        guiGraphics.renderItem(slot.getItem(), slot.x, slot.y);
        guiGraphics.renderItemDecorations(font, slot.getItem(), slot.x, slot.y);
    }

    protected void renderTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (menu.getCarried().isEmpty() && hoveredSlot != null && hoveredSlot.hasItem()) {
            guiGraphics.renderTooltip(font, hoveredSlot.getItem(), mouseX, mouseY);
        }
    }

    /** x and y relative to the panel; the hit box reaches one pixel past each side. */
    protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
        double relativeX = mouseX - leftPos;
        double relativeY = mouseY - topPos;
        return relativeX >= x - 1 && relativeX < x + width + 1 && relativeY >= y - 1 && relativeY < y + height + 1;
    }

    private Slot findSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            if (slot.isActive() && isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY)) {
                return slot;
            }
        }
        return null;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        Slot slot = findSlot(mouseX, mouseY);
        int slotId = slot != null ? slot.index : -1;
        if (slot == null && hasClickedOutside(mouseX, mouseY, leftPos, topPos, button)) {
            slotId = AbstractContainerMenu.SLOT_CLICKED_OUTSIDE;
        }
        if (slotId != -1) {
            // Only pickup and Shift quick-move clicks are made; the game also has drag-splitting,
            // double-click collecting and middle-click clone.
            ClickType type = slotId != AbstractContainerMenu.SLOT_CLICKED_OUTSIDE && hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP;
            slotClicked(slot, slotId, button, type);
        }
        return true;
    }

    protected boolean hasClickedOutside(double mouseX, double mouseY, int left, int top, int button) {
        return mouseX < left || mouseY < top || mouseX >= left + imageWidth || mouseY >= top + imageHeight;
    }

    /** Sends the click to the server's menu. */
    protected void slotClicked(Slot slot, int slotId, int mouseButton, ClickType type) {
        if (slot != null) {
            slotId = slot.index;
        }
        minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slotId, mouseButton, type, minecraft.player);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Only Escape is handled here; the game also closes on the inventory key and swaps slots
        // with the hotbar number keys.
        if (keyCode == InputConstants.KEY_ESCAPE) {
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void onClose() {
        if (minecraft.player != null) {
            minecraft.player.closeContainer();
        }
        super.onClose();
    }

    @Override
    public void removed() {
        if (minecraft.player != null) {
            menu.removed(minecraft.player);
        }
    }
}
