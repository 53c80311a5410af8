/*
 * Lets a sponsor pick one of their own inventory stacks as the item reward of a scenario draft for
 * a given online target. open lists every non-empty slot as an entry whose action names the slot,
 * builds the server menu through a MenuProvider and sends the same entries to the client.
 * clickMenuButton resolves the chosen entry, re-reads that slot, stores a copy of the stack in the
 * draft and returns to the scenario draft menu.
 */
package com.jz.jeremistensura.gui;

import com.jz.jeremistensura.scenario.ScenarioDrafts;

import dev.architectury.registry.menu.MenuRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * The sponsor's reward container for an ITEM reward: it lists the sponsor's own stacks and takes the chosen one, exactly
 * (count and data), into the draft. Nothing leaves the inventory here; the stack is escrowed when the scenario is offered.
 * The client shows it as an ordinary list menu.
 */
public final class ScenarioRewardMenu extends TensuraListMenu {
    private static final String TITLE = "Reward Container";
    private static final String SUBTITLE = "Choose one of your stacks as the reward.";
    /**
     * UUID of the player the draft is for, looked up again on each click because they may no
     * longer be online.
     */
    private final UUID target;

    private ScenarioRewardMenu(int containerId, UUID target, List<Entry> entries) {
        super(containerId, Kind.SCENARIO, TITLE, SUBTITLE, "reward_container", entries);
        this.target = target;
    }

    public static void open(ServerPlayer sponsor, ServerPlayer target) {
        List<Entry> entries = new ArrayList<>();
        for (int slot = 0; slot < sponsor.getInventory().getContainerSize(); slot++) {
            ItemStack stack = sponsor.getInventory().getItem(slot);
            if (stack.isEmpty()) continue;
            entries.add(new Entry(stack.getCount() + " x " + stack.getHoverName().getString(), "Inventory slot " + slot,
                    "slot|" + slot, stack.getItem().toString()));
        }
        // The placeholder keeps the list from being empty; its "noop" action is rejected by
        // clickMenuButton.
        if (entries.isEmpty()) entries.add(new Entry("Your inventory is empty", "", "noop"));
        entries.add(new Entry("RETURN", "Back to the current scenario draft.", "return"));
        MenuProvider provider = new MenuProvider() {
            @Override public Component getDisplayName() { return Component.literal(TITLE); }
            @Override public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) { return new ScenarioRewardMenu(id, target.getUUID(), entries); }
        };
        // The client builds its list from this buffer, so it must carry the same entries in the
        // same order as the server menu, since a click arrives only as an index.
        MenuRegistry.openExtendedMenu(sponsor, provider, buf -> write(buf, Kind.SCENARIO, TITLE, SUBTITLE, "reward_container", entries));
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (!(player instanceof ServerPlayer sponsor) || id < 0 || id >= entries().size()) return false;
        ServerPlayer incarnation = sponsor.getServer().getPlayerList().getPlayer(target);
        if (incarnation == null) {
            sponsor.closeContainer();
            return false;
        }
        String action = entries().get(id).action();
        if (action.startsWith("slot|")) {
            // Five is the length of "slot|". The stack is read at click time, so it reflects the
            // slot now rather than what the list showed, and an emptied slot rejects the click.
            ItemStack stack = sponsor.getInventory().getItem(Integer.parseInt(action.substring(5)));
            if (stack.isEmpty()) return false;
            ScenarioDrafts.setRewardItem(sponsor, incarnation, stack.copy());
            sponsor.sendSystemMessage(Component.literal("Reward set to " + stack.getCount() + " x " + stack.getHoverName().getString() + ".").withStyle(ChatFormatting.AQUA));
        } else if (!action.equals("return")) {
            return false;
        }
        ScenarioTensuraMenus.open(sponsor, incarnation);
        return true;
    }
}
