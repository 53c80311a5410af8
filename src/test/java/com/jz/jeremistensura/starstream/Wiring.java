package com.jz.jeremistensura.starstream;

import com.jz.jeremistensura.nebula.NebulaScenarioManager;
import com.mojang.brigadier.arguments.StringArgumentType;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/** Interim stand-in for the /dokkaebi channel actions and the nebula kill hook requested from h4 (to be removed). */
public final class Wiring {
    private static boolean done;

    public static void install() {
        if (done) return;
        done = true;
        NeoForge.EVENT_BUS.addListener(LivingDeathEvent.class, e -> { if (e.getSource().getEntity() instanceof ServerPlayer killer) NebulaScenarioManager.onKill(killer, e.getEntity()); });
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, e -> e.getDispatcher().register(Commands.literal("dokkaebi")
                .then(Commands.literal("leave").executes(c -> StarStreamManager.leaveChannel(c.getSource().getPlayerOrException())))
                .then(Commands.literal("chat").executes(c -> StarStreamManager.toggleChannelChat(c.getSource().getPlayerOrException())))
                .then(Commands.literal("unwatch").executes(c -> StarStreamManager.stopWatching(c.getSource().getPlayerOrException())))
                .then(Commands.literal("watch").then(Commands.argument("name", StringArgumentType.greedyString())
                        .executes(c -> StarStreamManager.watch(c.getSource().getPlayerOrException(), StringArgumentType.getString(c, "name")))))));
    }
}
