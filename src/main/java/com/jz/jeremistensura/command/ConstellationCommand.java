/*
 * Registers /constellation. Run alone, it opens the Cosmic Awakening menu for the calling player;
 * its admin branch needs permission level 2 and edits another player's awakening through
 * CosmicAwakeningManager. Three of the four admin paths take a target player and an alignment
 * word. That word is checked only when the command runs: the suggestions are hints, and
 * alignment(ctx) rejects anything but constellation or demon_king, in any letter case. progress
 * and report turn the manager's integer results into chat feedback and into the command's return
 * value.
 */
package com.jz.jeremistensura.command;

import com.jz.jeremistensura.gui.CosmicAwakeningMenus;
import com.jz.jeremistensura.starstream.CosmicAwakeningManager;
import com.jz.jeremistensura.starstream.CosmicAwakeningManager.Alignment;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** /constellation opens Cosmic Awakening; /constellation admin ... edits a player's awakening (permission 2). */
public final class ConstellationCommand {
    private static final SimpleCommandExceptionType BAD_ALIGNMENT =
        new SimpleCommandExceptionType(new LiteralMessage("Alignment must be constellation or demon_king."));
    private static final SimpleCommandExceptionType BAD_METRIC =
        new SimpleCommandExceptionType(new LiteralMessage("Metric must be completedStories, legendaryStories, mythicalStories, foreignFragments or fiveMillionKills."));
    /**
     * The accepted metric names, matched exactly and case-sensitively in progress.
     */
    private static final String[] METRICS = {"completedStories", "legendaryStories", "mythicalStories", "foreignFragments", "fiveMillionKills"};

    private ConstellationCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // requires also hides the admin branch from players without permission. Under progress,
        // add accepts any integer, including negatives, while set accepts only zero or more; both
        // call progress, differing in the add flag.
        event.getDispatcher().register(Commands.literal("constellation")
            .executes(ctx -> {
                // getPlayerOrException fails the command for non-player sources such as the
                // console.
                CosmicAwakeningMenus.open(ctx.getSource().getPlayerOrException());
                return 1;
            })
            .then(Commands.literal("admin")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("progress")
                    .then(Commands.argument("player", EntityArgument.player())
                        .then(alignment()
                            .then(Commands.argument("metric", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(METRICS, builder))
                                .then(Commands.literal("add")
                                    .then(Commands.argument("amount", IntegerArgumentType.integer())
                                        .executes(ctx -> progress(ctx, true))))
                                .then(Commands.literal("set")
                                    .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                                        .executes(ctx -> progress(ctx, false))))))))
                .then(Commands.literal("awakened")
                    .then(Commands.argument("player", EntityArgument.player())
                        .then(alignment()
                            .then(Commands.argument("awakened", BoolArgumentType.bool())
                                .executes(ctx -> report(ctx, "Awakened " + BoolArgumentType.getBool(ctx, "awakened"),
                                    CosmicAwakeningManager.setAwakened(EntityArgument.getPlayer(ctx, "player"), alignment(ctx),
                                        BoolArgumentType.getBool(ctx, "awakened"))))))))
                .then(Commands.literal("force")
                    .then(Commands.argument("player", EntityArgument.player())
                        .then(alignment()
                            .executes(ctx -> report(ctx, "Forced awakening",
                                CosmicAwakeningManager.forceAwaken(EntityArgument.getPlayer(ctx, "player"), alignment(ctx)))))))
                .then(Commands.literal("reroll")
                    .then(Commands.argument("player", EntityArgument.player())
                        .executes(ctx -> report(ctx, "Modifier reroll",
                            CosmicAwakeningManager.rerollMythicalModifier(EntityArgument.getPlayer(ctx, "player"))))))));
    }

    /**
     * A fresh argument node on each call, shared in shape by the progress, awakened and force
     * branches.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> alignment() {
        return Commands.argument("alignment", StringArgumentType.word())
            .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(new String[] {"constellation", "demon_king"}, builder));
    }

    private static Alignment alignment(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Locale.ROOT upper-casing lets "Demon_King" match without locale-specific case rules. The
        // explicit check means any other word raises BAD_ALIGNMENT instead of an exception from
        // valueOf.
        String raw = StringArgumentType.getString(ctx, "alignment").toUpperCase(Locale.ROOT);
        if (raw.equals("CONSTELLATION") || raw.equals("DEMON_KING")) return Alignment.valueOf(raw);
        throw BAD_ALIGNMENT.create();
    }

    private static int progress(CommandContext<CommandSourceStack> ctx, boolean add) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        String metric = StringArgumentType.getString(ctx, "metric");
        // The metric is checked before the alignment is parsed, so input with both wrong reports
        // only the metric.
        if (!List.of(METRICS).contains(metric)) throw BAD_METRIC.create();
        // editProgress receives the add flag and the raw amount; its result is shown as the
        // metric's value, announced to other operators, and returned as the command's result.
        int value = CosmicAwakeningManager.editProgress(target, alignment(ctx), metric, add, IntegerArgumentType.getInteger(ctx, "amount"));
        ctx.getSource().sendSuccess(() -> Component.literal(target.getGameProfile().getName() + " " + metric + " = " + value), true);
        return value;
    }

    private static int report(CommandContext<CommandSourceStack> ctx, String what, int result) throws CommandSyntaxException {
        String name = EntityArgument.getPlayer(ctx, "player").getGameProfile().getName();
        // A positive result counts as success and is also announced to other operators; zero or
        // less is reported only to the sender. The number is returned either way.
        if (result > 0) ctx.getSource().sendSuccess(() -> Component.literal(what + " applied to " + name + "."), true);
        else ctx.getSource().sendFailure(Component.literal(what + " failed for " + name + "."));
        return result;
    }
}
