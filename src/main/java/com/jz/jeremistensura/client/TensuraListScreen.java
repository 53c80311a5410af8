/*
 * Renders a server-built list menu with ten entries per page and turns clicks into container
 * button ids for the server to decode. With 25 entries, a left click on entry 3 sends 3 and a
 * right click sends 28. The Send button and the Enter key both go through submit, which chooses by
 * the menu's context string: Nebula founding fields, scenario editor numbers, or a plain command
 * argument. The page lives only in this screen; the menu supplies the entries, title, subtitle and
 * context.
 */
package com.jz.jeremistensura.client;

import com.jz.jeremistensura.gui.TensuraListMenu;
import com.jz.jeremistensura.network.HubNetwork;

import java.util.Arrays;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.lwjgl.glfw.GLFW;

/**
 * The list menu's screen: title, subtitle and a page of entries. A left click picks an entry, a right click picks
 * it in reverse (id + entry count). The text box sends an argument, or in the scenario editor the exact numbers
 * "amount seconds reward penalty lives", or on the Nebula founding page the fields "name;tag;...;dimension".
 */
public final class TensuraListScreen extends AbstractContainerScreen<TensuraListMenu> {
    /**
     * Context prefix for the scenario editor. submit reads the target UUID from part 1 of the
     * context, and init fills the box from parts 2 through 6, joined with spaces.
     */
    private static final String EDITOR = "scenario_editor|";
    private static final int ROWS = 10;
    private static final int ROW_HEIGHT = 20;
    private static final int LIST_TOP = 32;
    private EditBox input;
    private int page;

    public TensuraListScreen(TensuraListMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 320;
        // 32 + 10 × 20 + 30 = 262 pixels high, leaving room below the list for the box and the
        // buttons.
        imageHeight = LIST_TOP + ROWS * ROW_HEIGHT + 30;
    }

    @Override
    protected void init() {
        super.init();
        int bottom = topPos + imageHeight - 24;
        input = addRenderableWidget(new EditBox(font, leftPos + 8, bottom + 2, imageWidth - 112, 16, Component.literal("Argument")));
        // Raised from the text box's default of 32 characters so that long Nebula field strings
        // fit.
        input.setMaxLength(2048);
        if (menu.context().startsWith(EDITOR)) {
            input.setValue(String.join(" ", Arrays.copyOfRange(menu.context().split("\\|"), 2, 7)));
        }
        addRenderableWidget(Button.builder(Component.literal("Send"), button -> submit()).bounds(leftPos + imageWidth - 100, bottom, 44, 20).build());
        addRenderableWidget(Button.builder(Component.literal("<"), button -> page = Math.max(0, page - 1)).bounds(leftPos + imageWidth - 52, bottom, 20, 20).build());
        // pages() is at least 1, so the upper bound never drops below page 0.
        addRenderableWidget(Button.builder(Component.literal(">"), button -> page = Math.min(pages() - 1, page + 1)).bounds(leftPos + imageWidth - 28, bottom, 20, 20).build());
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xE0101018);
        int hovered = entryAt(mouseX, mouseY);
        // Only entries that exist are drawn, so the last page may show fewer than ten rows.
        for (int row = 0; row < ROWS && page * ROWS + row < menu.entries().size(); row++) {
            int index = page * ROWS + row;
            int y = topPos + LIST_TOP + row * ROW_HEIGHT;
            TensuraListMenu.Entry entry = menu.entries().get(index);
            // The highlight uses entryAt, the same lookup as mouseClicked, so the highlighted row
            // is the one a click would pick.
            if (index == hovered) graphics.fill(leftPos + 4, y - 1, leftPos + imageWidth - 4, y + ROW_HEIGHT - 1, 0x30FFFFFF);
            graphics.drawString(font, fit(entry.label()), leftPos + 8, y, 0xFFFFFF);
            graphics.drawString(font, fit(entry.detail()), leftPos + 8, y + 9, 0x9A9A9A);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, fit(menu.titleText()), 8, 6, 0xFFD24A);
        graphics.drawString(font, fit(menu.subtitleText()), 8, 18, 0xC8C8C8);
        // A page indicator such as "2/3" appears only when there is more than one page.
        if (pages() > 1) graphics.drawString(font, (page + 1) + "/" + pages(), imageWidth - 36, 6, 0x9A9A9A);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int index = entryAt(mouseX, mouseY);
        if (index >= 0 && (button == 0 || button == 1)) {
            // The right-click offset by the entry count lets the server tell the two buttons apart
            // using one integer per click.
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, button == 1 ? index + menu.entries().size() : index);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape still reaches the screen, so it can close while the box has focus.
        if (input.isFocused() && keyCode != GLFW.GLFW_KEY_ESCAPE) {
            // Enter sends; every other key stays in the box (so the inventory key does not close the screen).
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) submit();
            else input.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /** Nine fields, each within HubNetwork.CreateNebula's length limit (a longer one would break the send). */
    public static boolean nebulaFieldsFit(String[] f) {
        // Limits apply by position: the first field may have 64 characters, the second 8, and so
        // on. Any count other than nine fields fails before the lengths are checked.
        int[] max = {64, 8, 160, 96, 7, 7, 16, 24, 16};
        boolean ok = f.length == 9;
        for (int i = 0; ok && i < 9; i++) ok = f[i].length() <= max[i];
        return ok;
    }

    private void submit() {
        String value = input.getValue().trim();
        if (value.isEmpty()) return;
        if (menu.context().equals("nebula_found")) {
            // Limit -1 keeps trailing empty fields, so "a;b;;;;;;;" counts as nine fields instead
            // of two.
            String[] f = value.split(";", -1);
            boolean ok = nebulaFieldsFit(f);
            // A bad count or length turns the text red and keeps it in the box for correcting.
            input.setTextColor(ok ? 0xE0E0E0 : 0xFF5555);
            if (ok) HubNetwork.createNebula(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8]);
            return;
        }
        if (!menu.context().startsWith(EDITOR)) {
            HubNetwork.submitCommandArgument(value);
            // Only a plain argument clears the box; the other two forms keep their text.
            input.setValue("");
            return;
        }
        // Expects five whitespace-separated numbers, with any extra ignored; "1000 600 50 10 3"
        // sends amount 1000, seconds 600, reward 50, penalty 10 and lives 3. A missing or
        // unparsable value turns the box red and sends nothing.
        String[] numbers = value.split("\\s+");
        try {
            // The color is reset first, so a previous error mark clears on a good send.
            input.setTextColor(0xE0E0E0);
            HubNetwork.setScenarioNumbers(UUID.fromString(menu.context().split("\\|")[1]), Double.parseDouble(numbers[0]),
                    Long.parseLong(numbers[1]), Double.parseDouble(numbers[2]), Double.parseDouble(numbers[3]), Integer.parseInt(numbers[4]));
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            input.setTextColor(0xFF5555);
        }
    }

    private int entryAt(double mouseX, double mouseY) {
        // floor makes points above the list give negative rows instead of rounding to row 0; 5
        // pixels above LIST_TOP gives -0.25, which floors to -1.
        int row = (int) Math.floor((mouseY - topPos - LIST_TOP) / ROW_HEIGHT);
        int index = page * ROWS + row;
        boolean inside = mouseX >= leftPos + 4 && mouseX < leftPos + imageWidth - 4 && row >= 0 && row < ROWS;
        return inside && index < menu.entries().size() ? index : -1;
    }

    private int pages() {
        // Ceiling division: 25 entries give 3 pages, and 0 entries still give 1.
        return Math.max(1, (menu.entries().size() + ROWS - 1) / ROWS);
    }

    private String fit(String text) {
        // Cuts text to the panel width minus an 8-pixel margin on each side.
        return font.plainSubstrByWidth(text, imageWidth - 16);
    }
}
