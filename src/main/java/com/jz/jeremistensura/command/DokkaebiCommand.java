/*
 * Registers /dokkaebi with six subcommands for the calling player, none of them behind a
 * permission check. call and scenario go to NpcDokkaebiManager, while leave, chat, watch and
 * unwatch go to StarStreamManager. Each handler's integer becomes the command's result, and a
 * non-player source fails at getPlayerOrException.
 */
package com.jz.jeremistensura.command;

import com.jz.jeremistensura.starstream.NpcDokkaebiManager;
import com.jz.jeremistensura.starstream.StarStreamManager;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.Commands;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** /dokkaebi ...: a channel member's actions towards the channel and its Dokkaebi, and watching a channel. */
public final class DokkaebiCommand {
    private DokkaebiCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Plain /dokkaebi has no executes, so it is rejected as incomplete. watch reads the rest
        // of the line as the name, so names containing spaces stay whole.
        event.getDispatcher().register(Commands.literal("dokkaebi")
            .then(Commands.literal("call")
                .executes(ctx -> NpcDokkaebiManager.callDokkaebi(ctx.getSource().getPlayerOrException())))
            .then(Commands.literal("scenario")
                .executes(ctx -> NpcDokkaebiManager.requestScenario(ctx.getSource().getPlayerOrException())))
            .then(Commands.literal("leave")
                .executes(ctx -> StarStreamManager.leaveChannel(ctx.getSource().getPlayerOrException())))
            .then(Commands.literal("chat")
                .executes(ctx -> StarStreamManager.toggleChannelChat(ctx.getSource().getPlayerOrException())))
            .then(Commands.literal("watch")
                .then(Commands.argument("name", StringArgumentType.greedyString())
                    .executes(ctx -> StarStreamManager.watch(ctx.getSource().getPlayerOrException(), StringArgumentType.getString(ctx, "name")))))
            .then(Commands.literal("unwatch")
                .executes(ctx -> StarStreamManager.stopWatching(ctx.getSource().getPlayerOrException()))));
    }
}
