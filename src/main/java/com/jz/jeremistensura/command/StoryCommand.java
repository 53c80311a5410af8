/*
 * Registers two command trees over story data. /story opens the archive menu for the executing
 * player. /jeremistensura story, gated at permission level 2, records a completed story or story
 * fragments for a named player. Both admin branches share the story argument built by story() and
 * pass their boolean result through report, which saves the player's data only when something
 * changed.
 */
package com.jz.jeremistensura.command;

import com.jz.jeremistensura.gui.StoryArchiveMenus;
import com.jz.jeremistensura.story.PlayerStoryData;
import com.jz.jeremistensura.story.StoryDefinition;
import com.jz.jeremistensura.story.StoryRegistry;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** /story opens the story archive; /jeremistensura story complete|fragments record Stories for a player (permission 2). */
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
        // This root literal also appears in RegressorCommand, and Brigadier merges the two. The
        // permission check sits on the story node, so it doesn't gate the sponsor commands.
        event.getDispatcher().register(Commands.literal("jeremistensura")
            .then(Commands.literal("story")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("complete")
                    .then(Commands.argument("player", EntityArgument.player())
                        .then(story()
                            .executes(ctx -> {
                                // The named target's data is changed, not the sender's; report
                                // decides whether it gets saved.
                                PlayerStoryData data = PlayerStoryData.get(EntityArgument.getPlayer(ctx, "player"));
                                return report(ctx, "Completed", data, data.complete(ResourceLocationArgument.getId(ctx, "story")));
                            }))))
                .then(Commands.literal("fragments")
                    .then(Commands.argument("player", EntityArgument.player())
                        .then(story()
                            .then(Commands.argument("owner", EntityArgument.player())
                                .then(Commands.argument("count", IntegerArgumentType.integer(1))
                                    .executes(ctx -> {
                                        PlayerStoryData data = PlayerStoryData.get(EntityArgument.getPlayer(ctx, "player"));
                                        return report(ctx, "Added fragments of", data, data.addStoryFragments(ResourceLocationArgument.getId(ctx, "story"),
                                            EntityArgument.getPlayer(ctx, "owner").getUUID(), IntegerArgumentType.getInteger(ctx, "count")));
                                    }))))))));
    }

    /**
     * Suggestions list every registered story id, but any syntactically valid id is accepted; what
     * happens to an unknown one is left to PlayerStoryData.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, ResourceLocation> story() {
        return Commands.argument("story", ResourceLocationArgument.id())
            .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(StoryRegistry.all().stream().map(s -> s.id().toString()), builder));
    }

    /**
     * A false result sends a failure and returns 0 without saving. A true one saves first, then
     * reports success with broadcast on, so operators are told as well.
     */
    private static int report(CommandContext<CommandSourceStack> ctx, String what, PlayerStoryData data, boolean changed) {
        String story = ResourceLocationArgument.getId(ctx, "story").toString();
        if (!changed) {
            ctx.getSource().sendFailure(Component.literal("Nothing changed: " + story + " is unknown or already recorded."));
            return 0;
        }
        data.save();
        ctx.getSource().sendSuccess(() -> Component.literal(what + " " + story + "."), true);
        return 1;
    }
}
