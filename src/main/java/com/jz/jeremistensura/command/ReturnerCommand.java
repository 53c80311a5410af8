/*
 * Registers /returner, which hands the executing player to ReturnerManager.commandStatus and uses
 * its return value as the command result; a non-player source makes getPlayerOrException throw.
 */
package com.jz.jeremistensura.command;

import com.jz.jeremistensura.returner.ReturnerManager;

import net.minecraft.commands.Commands;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** /returner shows the Returner's status. */
public final class ReturnerCommand {
    private ReturnerCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("returner")
            .executes(ctx -> ReturnerManager.commandStatus(ctx.getSource().getPlayerOrException())));
    }
}
