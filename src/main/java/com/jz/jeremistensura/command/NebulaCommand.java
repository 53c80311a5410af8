/*
 * Registers the no-argument /nebula command, which opens NebulaMenus for the player who ran it;
 * getPlayerOrException rejects a non-player source, and a successful run always returns 1.
 */
package com.jz.jeremistensura.command;

import com.jz.jeremistensura.nebula.NebulaMenus;

import net.minecraft.commands.Commands;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** /nebula opens the Nebula menu. */
public final class NebulaCommand {
    private NebulaCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("nebula")
            .executes(ctx -> {
                NebulaMenus.open(ctx.getSource().getPlayerOrException());
                return 1;
            }));
    }
}
