/*
 * Keeps a copy of a player's inventory when they die during any scenario while carrying a soul
 * inventory item, and puts it back on the player that replaces them. The calls are meant to run in
 * order: onConfirmedDeath saves the copy and sets a persistent flag, suppressDrops uses both to
 * cancel the death drops, and restoreAfterClone consumes the copy. State is shared through the
 * static SAVED map and the PENDING flag in player persistent data, and both must be present for
 * drops to be skipped or items restored.
 */
package com.jz.jeremistensura.scenario;

import com.jz.jeremistensura.nebula.NebulaScenario;
import com.jz.jeremistensura.nebula.NebulaScenarioManager;
import com.jz.jeremistensura.npc.NpcSponsorManager;
import com.jz.jeremistensura.registry.ModItems;
import com.jz.jeremistensura.starstream.BountyScenarioManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class SoulInventoryManager {
    private static final String PENDING = "JeremisSoulInventoryPending";
    /**
     * One entry per player UUID, and only restoreAfterClone removes an entry; a later save
     * overwrites an earlier one.
     */
    private static final Map<UUID, List<ItemStack>> SAVED = new ConcurrentHashMap<>();

    private SoulInventoryManager() {}

    public static boolean hasSoulInventory(ServerPlayer player) {
        if (player == null) return false;
        // Checks every slot the inventory reports, so the item counts wherever it sits.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (player.getInventory().getItem(slot).is(ModItems.SOUL_INVENTORY.get())) return true;
        }
        return false;
    }

    public static boolean isInScenario(ServerPlayer player) {
        if (player == null) return false;
        if (ScenarioManager.hasActiveScenario(player)
                || WorldScenarioManager.isActiveParticipant(player)
                || RegionalScenarioManager.isActiveParticipant(player)
                || GreenZoneScenarioManager.isActiveParticipant(player)
                || ProofOfValueManager.isActive(player)
                || TheatreDungeonManager.isActiveParticipant(player)
                || SubwayScenarioManager.isActiveParticipant(player)
                || BountyScenarioManager.isParticipant(player)
                || NpcSponsorManager.isActiveScenario(player)) return true;
        // A nebula scenario counts only while it is ACTIVE and lists this player as a participant.
        NebulaScenario nebula = NebulaScenarioManager.current(player);
        return nebula != null && nebula.state() == NebulaScenario.State.ACTIVE && nebula.participants().contains(player.getUUID());
    }

    /** Saves a copy of every inventory slot when a player holding a soul inventory dies in a scenario. */
    public static void onConfirmedDeath(ServerPlayer player) {
        // If any condition fails, nothing is saved and the death drops happen as usual.
        if (player == null || !isInScenario(player) || !hasSoulInventory(player)) return;
        List<ItemStack> copy = new ArrayList<>(player.getInventory().getContainerSize());
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            // Each stack is copied so that later changes to the live inventory, such as dropping
            // items, leave the saved list unchanged.
            copy.add(player.getInventory().getItem(slot).copy());
        }
        SAVED.put(player.getUUID(), copy);
        player.getPersistentData().putBoolean(PENDING, true);
    }

    /** True while a saved inventory is waiting to be restored, so the death drops should be skipped. */
    public static boolean suppressDrops(ServerPlayer player) {
        // The map lives only in memory, so a flag with no matching map entry does not suppress
        // drops.
        return player != null && player.getPersistentData().getBoolean(PENDING) && SAVED.containsKey(player.getUUID());
    }

    /** Puts the saved inventory back on the cloned player and clears the pending flag. */
    public static void restoreAfterClone(ServerPlayer original, ServerPlayer clone) {
        if (clone == null) return;
        // Removing the entry first discards it even when the flag check below stops the restore.
        List<ItemStack> copy = SAVED.remove(clone.getUUID());
        // The flag may be on either the original or the clone, so both are checked.
        boolean pending = (original != null && original.getPersistentData().getBoolean(PENDING)) || clone.getPersistentData().getBoolean(PENDING);
        if (!pending || copy == null) return;
        clone.getInventory().clearContent();
        // If the clone's inventory is smaller, the extra saved stacks are lost; slots past the
        // saved list stay empty after the clear.
        int size = Math.min(copy.size(), clone.getInventory().getContainerSize());
        for (int slot = 0; slot < size; slot++) clone.getInventory().setItem(slot, copy.get(slot).copy());
        clone.getInventory().setChanged();
        // Clearing the flag on both players stops a later death from skipping drops when nothing
        // has been saved.
        clone.getPersistentData().remove(PENDING);
        if (original != null) original.getPersistentData().remove(PENDING);
    }
}
