package com.jz.jeremistensura.command;

import com.jz.jeremistensura.gui.ScenarioTensuraMenus;

import net.minecraft.commands.Commands;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** /reader: the reader knows the story ahead, so this opens the planned scenario catalog. */
public final class ReaderCommand {
    private ReaderCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("reader")
            .executes(ctx -> ScenarioTensuraMenus.openCatalog(ctx.getSource().getPlayerOrException())));
    }
}
