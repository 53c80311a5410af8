package com.jz.jeremistensura.starstream;

import com.jz.jeremistensura.gui.ScenarioTensuraMenus;
import com.jz.jeremistensura.gui.UnannouncedGuiGate;
import com.jz.jeremistensura.nebula.NebulaMenus;
import com.jz.jeremistensura.nebula.NebulaScenarioManager;
import com.mojang.brigadier.arguments.StringArgumentType;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Interim stand-in for h4's JeremisTensuraEvents / DokkaebiCommand / NebulaCommand wiring (to be removed). */
public final class Wiring {
    private static boolean done;

    public static void install() {
        if (done) return;
        done = true;
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, e -> { NpcDokkaebiManager.tick(e.getServer()); BountyScenarioManager.tick(e.getServer()); });
        NeoForge.EVENT_BUS.addListener(PlayerTickEvent.Post.class, e -> { if (e.getEntity() instanceof ServerPlayer p) { UnannouncedGuiGate.setClientGuiFree(p, true); ScenarioTensuraMenus.tick(p); } });
        NeoForge.EVENT_BUS.addListener(ServerChatEvent.class, e -> { if (StarStreamManager.routeChannelChat(e.getPlayer(), e.getMessage())) e.setCanceled(true); });
        NeoForge.EVENT_BUS.addListener(BlockEvent.EntityPlaceEvent.class, e -> { if (e.getEntity() instanceof ServerPlayer p) NpcDokkaebiManager.trySummoningRitual(p, e.getPos(), e.getPlacedBlock()); });
        NeoForge.EVENT_BUS.addListener(LivingDeathEvent.class, e -> {
            if (e.getEntity() instanceof ServerPlayer p) BountyScenarioManager.onActualDeath(p, e.getSource().getEntity());
            if (e.getSource().getEntity() instanceof ServerPlayer killer) NebulaScenarioManager.onKill(killer, e.getEntity());
        });
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, e -> {
            e.getDispatcher().register(Commands.literal("dokkaebi")
                    .then(Commands.literal("call").executes(c -> NpcDokkaebiManager.callDokkaebi(c.getSource().getPlayerOrException())))
                    .then(Commands.literal("scenario").executes(c -> NpcDokkaebiManager.requestScenario(c.getSource().getPlayerOrException())))
                    .then(Commands.literal("leave").executes(c -> StarStreamManager.leaveChannel(c.getSource().getPlayerOrException())))
                    .then(Commands.literal("chat").executes(c -> StarStreamManager.toggleChannelChat(c.getSource().getPlayerOrException())))
                    .then(Commands.literal("unwatch").executes(c -> StarStreamManager.stopWatching(c.getSource().getPlayerOrException())))
                    .then(Commands.literal("watch").then(Commands.argument("name", StringArgumentType.greedyString())
                            .executes(c -> StarStreamManager.watch(c.getSource().getPlayerOrException(), StringArgumentType.getString(c, "name"))))));
            e.getDispatcher().register(Commands.literal("nebula").executes(c -> { NebulaMenus.open(c.getSource().getPlayerOrException()); return 1; }));
        });
    }
}
