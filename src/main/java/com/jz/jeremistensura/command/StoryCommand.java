package com.jz.jeremistensura.command;

import com.jz.jeremistensura.gui.StoryArchiveMenus;

import net.minecraft.commands.Commands;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** /story opens the story archive. */
public final class StoryCommand {
    private StoryCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("story")
            .executes(ctx -> {
                StoryArchiveMenus.open(ctx.getSource().getPlayerOrException());
                return 1;
            }));
    }
}
