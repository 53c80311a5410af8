/*
 * A generic server-driven list screen with no item slots. The server builds it from a kind, a
 * title, a subtitle, a context string and a list of entries. `open` then sends these same values
 * in a buffer, and the client-side constructor reads them back in the same order. When a button is
 * clicked on the server, `clickMenuButton` maps the button id to an entry and hands that entry's
 * action string to the handler chosen by the kind; for HUB menus the context prefix also takes
 * part in that choice.
 */
package com.jz.jeremistensura.gui;

import com.jz.jeremistensura.avatar.AvatarMenus;
import com.jz.jeremistensura.nebula.NebulaMenus;
import com.jz.jeremistensura.registry.ModMenus;
import com.jz.jeremistensura.returner.ReturnerManager;
import com.jz.jeremistensura.scenario.ScenarioShop;
import com.jz.jeremistensura.skill.AdaptorSkill;
import com.jz.jeremistensura.skill.AwakeningManager;
import com.jz.jeremistensura.skill.DawnOfCreationManager;
import com.jz.jeremistensura.skill.DeadlySentencingManager;
import com.jz.jeremistensura.skill.DivineBlessingMenus;
import com.jz.jeremistensura.skill.LimiterManager;
import com.jz.jeremistensura.skill.OneForAllManager;
import com.jz.jeremistensura.skill.RegressorSkill;
import com.jz.jeremistensura.skill.SalesmanManager;

import dev.architectury.registry.menu.MenuRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class TensuraListMenu extends AbstractContainerMenu {
    /**
     * One row of the list. The action string is what a click sends to the handler. The
     * three-argument form leaves the icon empty.
     */
    public record Entry(String label, String detail, String action, String icon) {
        public Entry(String label, String detail, String action) {
            this(label, detail, action, "");
        }
    }

    /**
     * Each kind is sent as its ordinal, so the order of these constants is the wire format. An
     * index outside the range reads back as SHOP.
     */
    public enum Kind { SHOP, ADAPTOR, REGRESSOR, RULE, SCENARIO, ADMIN, STORY, RETURNER, BLESSING, NEBULA, HUB, ADMIN_HUB, SCENARIO_POPUP, AVATAR, ONE_FOR_ALL, COURT, SALESMAN }

    /**
     * Caps the entry count when writing, and clamps the size read from the buffer before a list is
     * allocated.
     */
    private static final int MAX_ENTRIES = 8192;

    private final Kind kind;
    private final String title;
    private final String subtitle;
    private final String context;
    private final List<Entry> entries;

    /**
     * Client side. Java evaluates these arguments left to right, so the fields are read as kind,
     * title (256), subtitle (2048), context (2048), then entries, which is exactly the order
     * `write` uses.
     */
    public TensuraListMenu(int containerId, Inventory inventory, FriendlyByteBuf buf) {
        this(containerId, readKind(buf), buf.readUtf(256), buf.readUtf(2048), buf.readUtf(2048), readEntries(buf));
    }

    public TensuraListMenu(int containerId, Kind kind, String title, String subtitle, List<Entry> entries) {
        this(containerId, kind, title, subtitle, "", entries);
    }

    /**
     * Turns null inputs into defaults: kind becomes SHOP and the strings become "". The entries
     * are copied into a new list, so later changes to the caller's list do not reach the menu.
     */
    public TensuraListMenu(int containerId, Kind kind, String title, String subtitle, String context, List<Entry> entries) {
        super(ModMenus.TENSURA_LIST_MENU.get(), containerId);
        this.kind = kind == null ? Kind.SHOP : kind;
        this.title = title == null ? "" : title;
        this.subtitle = subtitle == null ? "" : subtitle;
        this.context = context == null ? "" : context;
        this.entries = new ArrayList<>(entries == null ? List.of() : entries);
    }

    private static Kind readKind(FriendlyByteBuf buf) {
        int id = buf.readInt();
        Kind[] values = Kind.values();
        // For example, 3 gives REGRESSOR, while -1 or 17 give SHOP.
        return id >= 0 && id < values.length ? values[id] : Kind.SHOP;
    }

    private static List<Entry> readEntries(FriendlyByteBuf buf) {
        // A negative size becomes 0 and 10000 becomes 8192. Each entry reads four strings in
        // record order, with limits of 1024, 4096, 1024 and 256.
        int size = Math.max(0, Math.min(MAX_ENTRIES, buf.readInt()));
        List<Entry> out = new ArrayList<>(size);
        for (int i = 0; i < size; i++) out.add(new Entry(buf.readUtf(1024), buf.readUtf(4096), buf.readUtf(1024), buf.readUtf(256)));
        return out;
    }

    /**
     * Must mirror the reading side in both field order and limits. Entries past the 8192th are not
     * sent, and a null list is written as size 0.
     */
    static void write(FriendlyByteBuf buf, Kind kind, String title, String subtitle, String context, List<Entry> entries) {
        buf.writeInt((kind == null ? Kind.SHOP : kind).ordinal());
        buf.writeUtf(fit(title, 256), 256);
        buf.writeUtf(fit(subtitle, 2048), 2048);
        buf.writeUtf(fit(context, 2048), 2048);
        int size = Math.min(MAX_ENTRIES, entries == null ? 0 : entries.size());
        buf.writeInt(size);
        for (int i = 0; i < size; i++) {
            Entry e = entries.get(i);
            buf.writeUtf(fit(e.label(), 1024), 1024);
            buf.writeUtf(fit(e.detail(), 4096), 4096);
            buf.writeUtf(fit(e.action(), 1024), 1024);
            buf.writeUtf(fit(e.icon(), 256), 256);
        }
    }

    /**
     * Cuts the string to at most `maximum` chars so it stays within the limit passed to
     * `writeUtf`, and turns null into "". For example, fit("abcdef", 4) gives "abcd".
     */
    private static String fit(String value, int maximum) {
        if (value == null) return "";
        return value.length() <= maximum ? value : value.substring(0, maximum);
    }

    /**
     * Same as the full form, with an empty context.
     */
    public static void open(ServerPlayer player, Kind kind, String title, String subtitle, List<Entry> entries) {
        open(player, kind, title, subtitle, "", entries);
    }

    /**
     * The provider builds the server-side menu from the same arguments that the buffer callback
     * writes for the client, so both sides hold matching entries. A null title shows as "Example
     * Tensura" in the display name, but it is stored as "" in the menu.
     */
    public static void open(ServerPlayer player, Kind kind, String title, String subtitle, String context, List<Entry> entries) {
        MenuProvider provider = new MenuProvider() {
            @Override public Component getDisplayName() { return Component.literal(title == null ? "Example Tensura" : title); }
            @Override public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player p) { return new TensuraListMenu(containerId, kind, title, subtitle, context, entries); }
        };
        MenuRegistry.openExtendedMenu(player, provider, buf -> write(buf, kind, title, subtitle, context, entries));
    }

    public Kind kind() { return kind; }
    public String titleText() { return title; }
    public String subtitleText() { return subtitle; }
    public String context() { return context; }
    public List<Entry> entries() { return entries; }
    /**
     * The menu has no slots, so a shift-click moves nothing.
     */
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
    /**
     * Never closed by validity checks; it stays open until it is closed by other means.
     */
    @Override public boolean stillValid(Player player) { return true; }

    /**
     * Ids 0 to n-1 click entry id, and ids n to 2n-1 click entry id-n as a reverse click. With 5
     * entries, id 7 picks entry 2 reversed and id 10 returns false.
     */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only the server runs the actions; on the client this returns false.
        if (!(player instanceof ServerPlayer serverPlayer)) return false;
        boolean reverse = id >= entries.size();
        int entryId = reverse ? id - entries.size() : id;
        if (entryId < 0 || entryId >= entries.size()) return false;
        String action = entries.get(entryId).action();
        // An entry with a blank action cannot be clicked.
        if (action == null || action.isBlank()) return false;
        // A reverse click changes the action only for RULE. For every other kind it acts like a
        // normal click.
        if (reverse && kind == Kind.RULE) action = action + "|__reverse";
        if (kind == Kind.SHOP) return ScenarioShop.handleGuiAction(serverPlayer, action);
        if (kind == Kind.ADAPTOR) return handleAdaptor(serverPlayer, action);
        if (kind == Kind.REGRESSOR) return handleRegressor(serverPlayer, action);
        if (kind == Kind.RULE) return RuleTensuraMenus.handle(serverPlayer, action);
        if (kind == Kind.SCENARIO) return ScenarioTensuraMenus.handle(serverPlayer, action);
        if (kind == Kind.ADMIN) return DawnOfCreationManager.handleGuiAction(serverPlayer, action);
        if (kind == Kind.STORY) return StoryArchiveMenus.handle(serverPlayer, action);
        if (kind == Kind.RETURNER) return ReturnerManager.handleGuiAction(serverPlayer, action);
        if (kind == Kind.BLESSING) return DivineBlessingMenus.handle(serverPlayer, action);
        if (kind == Kind.NEBULA) return NebulaMenus.handle(serverPlayer, action);
        // These two prefix checks must come before the general HUB line, or that line would catch
        // "awakening..." and "limiter..." contexts first.
        if (kind == Kind.HUB && context.startsWith("awakening")) return AwakeningManager.handle(serverPlayer, action);
        if (kind == Kind.HUB && context.startsWith("limiter")) return LimiterManager.handle(serverPlayer, action);
        if (kind == Kind.HUB) return HubMenus.handlePlayer(serverPlayer, action);
        if (kind == Kind.ADMIN_HUB) return HubMenus.handleAdmin(serverPlayer, action);
        if (kind == Kind.SCENARIO_POPUP) return ScenarioTensuraMenus.handlePopup(serverPlayer, action);
        if (kind == Kind.AVATAR) return AvatarMenus.handle(serverPlayer, action);
        if (kind == Kind.ONE_FOR_ALL) return OneForAllManager.handleGuiAction(serverPlayer, action);
        if (kind == Kind.SALESMAN) return SalesmanManager.handle(serverPlayer, action);
        if (kind == Kind.COURT) return DeadlySentencingManager.handleGui(serverPlayer, action);
        return false;
    }

    /**
     * The action has the form verb|name[|slot]. Splitting with -1 keeps trailing empty fields, so
     * "delete|" gives two parts and still calls commandDelete with "". For example, "slot|x|2"
     * calls commandArchiveToSlot(player, "x", 2), while a non-numeric slot returns false.
     */
    private static boolean handleAdaptor(ServerPlayer player, String action) {
        String[] p = action.split("\\|", -1);
        if (p.length < 2) return false;
        switch (p[0]) {
            // If "slot" has fewer than three parts, nothing is called, yet the method still
            // returns true.
            case "slot" -> { if (p.length >= 3) try { AdaptorSkill.commandArchiveToSlot(player, p[1], Integer.parseInt(p[2])); } catch (NumberFormatException ignored) { return false; } }
            case "archive" -> AdaptorSkill.openArchiveSlotMenu(player, p[1]);
            case "defend" -> AdaptorSkill.commandDefend(player, p[1]);
            case "delete" -> AdaptorSkill.commandDelete(player, p[1]);
            default -> { return false; }
        }
        return true;
    }

    /**
     * Unknown verbs return false. Known verbs that are missing their arguments do nothing but
     * still return true. "cycle_race" always passes the category "race".
     */
    private static boolean handleRegressor(ServerPlayer player, String action) {
        String[] p = action.split("\\|", -1);
        if (p.length == 0) return false;
        switch (p[0]) {
            case "open_initial" -> RegressorSkill.openInitialArchive(player);
            case "open_worldlines" -> RegressorSkill.openWorldlineArchive(player);
            case "open_transmission" -> RegressorSkill.openTransmissionMenu(player);
            case "cycle_race" -> RegressorSkill.cycleArchiveCategory(player, "race");
            case "open_category" -> { if (p.length >= 2) RegressorTensuraMenus.openInitialCategory(player, p[1]); }
            case "toggle" -> { if (p.length >= 3) RegressorSkill.toggleArchiveSelection(player, p[1], p[2]); }
            case "confirm" -> RegressorSkill.confirmArchive(player);
            case "priority" -> { if (p.length >= 2) RegressorSkill.prioritizeTransmission(player, p[1]); }
            default -> { return false; }
        }
        return true;
    }
}
