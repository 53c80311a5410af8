/*
 * Receives game events and passes each one to the managers and skills involved. Server ticks run
 * the regional, dokkaebi, bounty and proof-of-value managers in a fixed order. Player ticks drive
 * menus, cosmic awakening and temporary inspiration. Deaths are handled at lowest priority: the
 * killer's side is credited first, then the victim's state is updated. Respawn copies coins, the
 * soul inventory and a fixed list of top-level persisted keys. Chat goes through several routers,
 * and the first one that takes a message stops the rest.
 */
package com.jz.jeremistensura.event;

import com.jz.jeremistensura.gui.ScenarioTensuraMenus;
import com.jz.jeremistensura.nebula.CoinManager;
import com.jz.jeremistensura.nebula.NebulaScenarioManager;
import com.jz.jeremistensura.registry.ModItems;
import com.jz.jeremistensura.returner.ReturnerManager;
import com.jz.jeremistensura.scenario.ProofOfValueManager;
import com.jz.jeremistensura.scenario.RegionalScenarioManager;
import com.jz.jeremistensura.scenario.ScenarioCancellationManager;
import com.jz.jeremistensura.scenario.SoulInventoryManager;
import com.jz.jeremistensura.skill.AwakenerSkill;
import com.jz.jeremistensura.skill.AwakeningManager;
import com.jz.jeremistensura.skill.CombatRecordSkill;
import com.jz.jeremistensura.skill.DisasterOfQuestionsSkill;
import com.jz.jeremistensura.skill.DivineBlessingSkill;
import com.jz.jeremistensura.skill.InsideBarrierManager;
import com.jz.jeremistensura.skill.SalesmanManager;
import com.jz.jeremistensura.skill.SkillCopyRuleManager;
import com.jz.jeremistensura.starstream.BountyScenarioManager;
import com.jz.jeremistensura.starstream.CosmicAwakeningManager;
import com.jz.jeremistensura.starstream.NpcDokkaebiEntity;
import com.jz.jeremistensura.starstream.NpcDokkaebiManager;
import com.jz.jeremistensura.starstream.PaidServiceManager;
import com.jz.jeremistensura.starstream.StarStreamManager;

import dev.architectury.event.EventResult;

import io.github.manasmods.tensura.event.TensuraEntityEvents;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Hands the game's events on to the managers and skills that wait for them. */
public final class JeremisTensuraEvents {
    /** Top-level player data that must outlive a respawn; NeoForge copies only PlayerPersisted. */
    private static final List<String> KEPT_ON_CLONE = List.of("JeremisCombatRecords", "JeremisScenarioChatNotifications",
            "JeremisMainScenario3Complete", "JeremisBountyScenarioActive", "JeremisBountyScenarioOwner",
            "JeremisBountyScenarioOwnerName", "JeremisBountyScenarioDeadline", "JeremisBountyScenarioReward", "JeremisBeastStorage");

    private JeremisTensuraEvents() {
    }

    /**
     * Spiritual damage to an NPC dokkaebi goes through only when allowSpiritualDamage agrees;
     * interruptFalse stops it. Every other victim passes unchanged.
     */
    public static void registerArchitecturyHooks() {
        TensuraEntityEvents.SPIRITUAL_HURT_EVENT.register((victim, attacker, original, resistance, amount, source) ->
                !(victim instanceof NpcDokkaebiEntity dokkaebi) || NpcDokkaebiManager.allowSpiritualDamage(dokkaebi, attacker, amount)
                        ? EventResult.pass() : EventResult.interruptFalse());
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        RegionalScenarioManager.tick(server);
        NpcDokkaebiManager.tick(server);
        BountyScenarioManager.tick(server);
        // Offers are made only while the paid service is active, and always before
        // ProofOfValueManager.tick in the same server tick.
        if (PaidServiceManager.isActive(server)) ProofOfValueManager.offerAll(server);
        ProofOfValueManager.tick(server);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Client-side player ticks are ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ScenarioTensuraMenus.tick(player);
        CosmicAwakeningManager.tick(player);
        DivineBlessingSkill.tickTemporaryInspiration(player);
    }

    /** Lowest priority: only deaths that nothing cancelled count. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        Entity cause = event.getSource().getEntity();
        // getEntity credits the responsible entity, so a player's projectile kill counts as that
        // player's kill.
        if (cause instanceof ServerPlayer killer) {
            AwakenerSkill.onHigherEpKill(killer, victim);
            CosmicAwakeningManager.recordEligibleKill(killer, victim);
            ProofOfValueManager.onKill(killer, victim);
            NebulaScenarioManager.onKill(killer, victim);
            ReturnerManager.onKill(killer, victim);
        }
        // The rest applies only when a player dies.
        if (!(victim instanceof ServerPlayer player)) return;
        // When the cause is not a living entity, the last attacker tracked for kill credit is
        // recorded instead.
        CombatRecordSkill.recordDeath(player, cause instanceof LivingEntity killer ? killer : player.getKillCredit());
        CosmicAwakeningManager.onActualDeath(player);
        DisasterOfQuestionsSkill.resetOnDeath(player);
        SoulInventoryManager.onConfirmedDeath(player);
        ProofOfValueManager.onActualDeath(player);
        // Receives the direct entity, such as the projectile, not the shooter.
        BountyScenarioManager.onActualDeath(player, event.getSource().getDirectEntity());
    }

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        LivingEntity victim = event.getEntity();
        // Cancelling removes every drop. The else-if means the fruit is added only when drops are
        // not suppressed.
        if (victim instanceof ServerPlayer player && SoulInventoryManager.suppressDrops(player)) {
            event.setCanceled(true);
        } else if (CosmicAwakeningManager.dropsFruit(victim)) {
            // Adds one fruit at the victim's position.
            event.getDrops().add(new ItemEntity(victim.level(), victim.getX(), victim.getY(), victim.getZ(),
                    new ItemStack(ModItems.FRUIT_OF_GOOD_AND_EVIL.get())));
        }
    }

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Post event) {
        // The Post event reports the damage after reductions, so the recorded amount is what the
        // victim actually took.
        ScenarioCancellationManager.recordAttack(event.getEntity(), event.getSource().getEntity(), event.getNewDamage());
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // Both the new and the old entity must be server players.
        if (!(event.getEntity() instanceof ServerPlayer clone) || !(event.getOriginal() instanceof ServerPlayer original)) return;
        CoinManager.copyAll(original, clone);
        SoulInventoryManager.restoreAfterClone(original, clone);
        CompoundTag from = original.getPersistentData();
        for (String key : KEPT_ON_CLONE) {
            // Keys missing on the original are skipped. copy() gives the new player its own tag
            // instead of one shared with the discarded entity.
            if (from.contains(key)) clone.getPersistentData().put(key, from.get(key).copy());
        }
    }

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        ServerPlayer speaker = event.getPlayer();
        // Every message is offered as an answer first; this step cancels nothing.
        DisasterOfQuestionsSkill.handlePlayerAnswer(speaker, event.getMessage());
        // When SalesmanManager takes the message, no barrier or channel routing runs.
        if (SalesmanManager.routeConnect(event)) return;
        // While any chat barrier exists, normal broadcast is cancelled. Each message is rebuilt as
        // "<name> text" and sent only to recipients that canShareChat allows, the speaker included
        // if allowed.
        if (InsideBarrierManager.hasChatBarriers()) {
            event.setCanceled(true);
            Component line = Component.literal("<" + speaker.getGameProfile().getName() + "> ").append(event.getMessage());
            for (ServerPlayer recipient : speaker.server.getPlayerList().getPlayers()) {
                if (InsideBarrierManager.canShareChat(speaker, recipient)) recipient.sendSystemMessage(line);
            }
        } else if (StarStreamManager.routeChannelChat(speaker, event.getMessage())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Client-side joins are ignored.
        if (event.getLevel().isClientSide()) return;
        // Cancelling the join keeps a stale dokkaebi out of the level; any other entity is tracked
        // instead.
        if (NpcDokkaebiManager.rejectStaleLoaded(event.getEntity())) event.setCanceled(true);
        else NpcDokkaebiManager.trackLoaded(event.getEntity());
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (!event.getLevel().isClientSide()) NpcDokkaebiManager.onEntityLeaving(event.getEntity());
    }

    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        // Only blocks placed by a player can start the ritual.
        if (event.getEntity() instanceof ServerPlayer player) NpcDokkaebiManager.trySummoningRitual(player, event.getPos(), event.getPlacedBlock());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        NpcDokkaebiManager.onServerStopping(event.getServer());
        RegionalScenarioManager.shutdown(event.getServer());
    }

    /** A menu that a skill opens while Awaken presses it is an interactive mode: Awaken skips it. */
    @SubscribeEvent
    public static void onMenuOpen(PlayerContainerEvent.Open event) {
        // The menu is closed right after it opens.
        if (event.getEntity() instanceof ServerPlayer player && AwakeningManager.blockInteractiveMenu(player)) player.closeContainer();
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Runtime tracking is keyed by UUID, so it is dropped when the player leaves.
        ScenarioTensuraMenus.clearRuntimeTracking(event.getEntity().getUUID());
        SkillCopyRuleManager.clearRuntimeTracking(event.getEntity().getUUID());
    }
}
