package com.jz.jeremistensura.scenario;

import com.jz.jeremistensura.gui.ScenarioTensuraMenus;
import com.jz.jeremistensura.gui.UnannouncedGuiGate;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Temporary: the hooks h4's JeremisTensuraEvents will call, until it lands. */
final class StandInWiring {
    private static boolean done;

    static void install() {
        if (done) return;
        done = true;
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, e -> {
            ProofOfValueManager.offerAll(e.getServer());
            ProofOfValueManager.tick(e.getServer());
            RegionalScenarioManager.tick(e.getServer());
        });
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, e -> ScenarioTensuraMenus.clearRuntimeTracking(e.getEntity().getUUID()));
        NeoForge.EVENT_BUS.addListener(PlayerTickEvent.Post.class, e -> {
            if (e.getEntity() instanceof ServerPlayer p) { UnannouncedGuiGate.setClientGuiFree(p, true); ScenarioTensuraMenus.tick(p); }
        });
        NeoForge.EVENT_BUS.addListener(LivingDeathEvent.class, e -> {
            if (e.getSource().getEntity() instanceof ServerPlayer killer) ProofOfValueManager.onKill(killer, e.getEntity());
            if (e.getEntity() instanceof ServerPlayer p) { SoulInventoryManager.onConfirmedDeath(p); ProofOfValueManager.onActualDeath(p); }
        });
        NeoForge.EVENT_BUS.addListener(LivingDropsEvent.class, e -> {
            if (e.getEntity() instanceof ServerPlayer p && SoulInventoryManager.suppressDrops(p)) e.setCanceled(true);
        });
        NeoForge.EVENT_BUS.addListener(PlayerEvent.Clone.class, e -> SoulInventoryManager.restoreAfterClone((ServerPlayer) e.getOriginal(), (ServerPlayer) e.getEntity()));
    }
}
