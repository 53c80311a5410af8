package com.jz.jeremistensura.command;

import com.jz.jeremistensura.starstream.NpcDokkaebiManager;

import net.minecraft.commands.Commands;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** /dokkaebi ...: a channel member's actions towards the channel's Dokkaebi. */
public final class DokkaebiCommand {
    private DokkaebiCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("dokkaebi")
            .then(Commands.literal("call")
                .executes(ctx -> NpcDokkaebiManager.callDokkaebi(ctx.getSource().getPlayerOrException())))
            .then(Commands.literal("scenario")
                .executes(ctx -> NpcDokkaebiManager.requestScenario(ctx.getSource().getPlayerOrException()))));
    }
}
