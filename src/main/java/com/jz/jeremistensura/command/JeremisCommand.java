/*
 * Registers /jeremistensura with a scenario branch open to every player and an admin branch for
 * permission level 2. The scenario subcommands pass the calling player, plus a single-word
 * scenario id where one is given, to ScenarioTensuraMenus or ScenarioManager and return their
 * results. create first checks through RegressorCommand that the caller is the named player's
 * sponsor.
 */
package com.jz.jeremistensura.command;

import com.jz.jeremistensura.gui.ScenarioTensuraMenus;
import com.jz.jeremistensura.scenario.RegionalScenarioManager;
import com.jz.jeremistensura.scenario.ScenarioManager;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** /jeremistensura scenario ... (the Scenario Center, the sponsor's editor) and /jeremistensura admin regional. */
public final class JeremisCommand {
    /**
     * Only suggestions; adminStart receives whatever word was typed.
     */
    private static final String[] GRADES = {"f", "d", "c", "b", "a", "s", "historical", "narrative", "mythical"};

    private JeremisCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Plain /jeremistensura scenario opens the inbox. admin regional takes an optional
        // selection that reads the rest of the line, spaces included; without one, adminStart
        // receives the empty string.
        event.getDispatcher().register(Commands.literal("jeremistensura")
            .then(Commands.literal("scenario")
                .executes(ctx -> ScenarioTensuraMenus.openInbox(ctx.getSource().getPlayerOrException()))
                .then(Commands.literal("view")
                    .then(Commands.argument("id", StringArgumentType.word())
                        .executes(ctx -> ScenarioTensuraMenus.openScenario(ctx.getSource().getPlayerOrException(),
                            StringArgumentType.getString(ctx, "id")))))
                .then(Commands.literal("accept")
                    .then(Commands.argument("id", StringArgumentType.word())
                        .executes(ctx -> ScenarioManager.accept(ctx.getSource().getPlayerOrException(),
                            StringArgumentType.getString(ctx, "id")))))
                .then(Commands.literal("decline")
                    .then(Commands.argument("id", StringArgumentType.word())
                        .executes(ctx -> ScenarioManager.decline(ctx.getSource().getPlayerOrException(),
                            StringArgumentType.getString(ctx, "id")))))
                .then(Commands.literal("pending")
                    .executes(ctx -> ScenarioTensuraMenus.openPendingOffer(ctx.getSource().getPlayerOrException())))
                .then(Commands.literal("catalog")
                    .executes(ctx -> ScenarioTensuraMenus.openCatalog(ctx.getSource().getPlayerOrException())))
                .then(Commands.literal("create")
                    .then(Commands.argument("player", EntityArgument.player())
                        .executes(ctx -> create(ctx.getSource().getPlayerOrException(), EntityArgument.getPlayer(ctx, "player"))))))
            .then(Commands.literal("admin")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("regional")
                    .then(Commands.argument("grade", StringArgumentType.word())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(GRADES, builder))
                        .executes(ctx -> RegionalScenarioManager.adminStart(ctx.getSource().getPlayerOrException(),
                            StringArgumentType.getString(ctx, "grade"), ""))
                        .then(Commands.argument("selection", StringArgumentType.greedyString())
                            .executes(ctx -> RegionalScenarioManager.adminStart(ctx.getSource().getPlayerOrException(),
                                StringArgumentType.getString(ctx, "grade"), StringArgumentType.getString(ctx, "selection"))))))));
    }

    /** The sponsor opens the scenario editor for their incarnation. */
    private static int create(ServerPlayer sponsor, ServerPlayer target) {
        // A caller who is not the sponsor gets a red message, and the command returns 0 without
        // opening anything.
        if (!RegressorCommand.isSponsorOf(sponsor, target)) {
            sponsor.sendSystemMessage(Component.literal("You are not " + target.getGameProfile().getName() + "'s sponsor.")
                .withStyle(ChatFormatting.RED));
            return 0;
        }
        // Opens the editor for the sponsor with the target as the incarnation being edited.
        ScenarioTensuraMenus.open(sponsor, target);
        return 1;
    }
}
