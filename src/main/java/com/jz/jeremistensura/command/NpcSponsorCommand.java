/*
 * Registers the mod's Brigadier commands when the command-registration event fires, and routes
 * each one to the sponsor, manifestation or subway scenario managers. Two trees are registered
 * under the same root literal "jeremistensura". The first is an operator-only "admin" branch. The
 * second holds player-facing "sponsor" commands and a sibling "favors" branch, both with their own
 * permission-gated nodes. Most executors resolve the caller with getPlayerOrException, so those
 * commands fail for non-player sources such as the server console. The private helpers below send
 * chat feedback to the calling player and return an int that Brigadier treats as the command
 * result; summon and status fall back to RegressorCommand when the player has no NPC sponsor.
 */
package com.jz.jeremistensura.command;

import com.jz.jeremistensura.npc.ManifestationManager;
import com.jz.jeremistensura.npc.NpcConstellation;
import com.jz.jeremistensura.npc.NpcSponsorManager;
import com.jz.jeremistensura.scenario.SubwayScenarioManager;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Arrays;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Static-only holder for the command tree and its helpers; the private constructor keeps it from
 * being instantiated.
 */
public final class NpcSponsorCommand {
    private NpcSponsorCommand() {
    }

    /**
     * Builds both trees and registers them on the event's dispatcher. Because the method is
     * static, the annotation lets it be picked up when the class itself is registered on the bus
     * that posts RegisterCommandsEvent.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The permission check sits on the "admin" node, so every child added below is hidden from
        // and rejected for sources below permission level 2, without repeating requires on each
        // child.
        LiteralArgumentBuilder<CommandSourceStack> admin = Commands.literal("admin")
            .requires(source -> source.hasPermission(2));

        // Builds two subcommands with an identical shape, a player then a constellation name, that
        // differ only in which manager method they call. Each loop iteration gets its own
        // effectively final command variable, so each executor lambda captures its own name.
        for (String command : new String[] {"ConstellationKit", "SetConstellation"}) {
            // Computed once per iteration, outside the lambda, so the executor only branches on a
            // captured boolean.
            boolean kit = command.equals("ConstellationKit");
            // greedyString consumes the rest of the input, so a constellation name may contain
            // spaces and must remain the last argument. Suggestions offer every NpcConstellation
            // id, but any text is accepted and passed on to the manager.
            admin.then(Commands.literal(command)
                .then(Commands.argument("playername", EntityArgument.player())
                    .then(Commands.argument("npcconstellationname", StringArgumentType.greedyString())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(Arrays.stream(NpcConstellation.values()).map(NpcConstellation::id), builder))
                        .executes(ctx -> {
                            ServerPlayer target = EntityArgument.getPlayer(ctx, "playername");
                            String npc = StringArgumentType.getString(ctx, "npcconstellationname");
                            // The manager's int is the only success signal here: a value above
                            // zero counts as applied, and zero or below counts as failed.
                            int result = kit
                                ? NpcSponsorManager.adminKit(target, npc)
                                : NpcSponsorManager.adminAssign(target, npc);
                            if (result > 0) {
                                // Passing true makes the source also broadcast the message to
                                // other operators. The Supplier builds the text only when it is
                                // actually sent.
                                ctx.getSource().sendSuccess(
                                    () -> Component.literal(command + " applied to "
                                        + target.getGameProfile().getName() + "."),
                                    true);
                            } else {
                                // Failure feedback goes only to the caller. The exact cause is not
                                // reported, because the manager returns a bare int.
                                ctx.getSource().sendFailure(
                                    Component.literal(command + " failed. Check the target's "
                                        + "requirements and NPC name."));
                            }
                            // Returning the manager's value lets callers of the command, such as
                            // command blocks, see the same result used for the message above.
                            return result;
                        }))));
        }

        // Ends the subway scenario for the whole server. No feedback is sent here, so any message
        // comes from SubwayScenarioManager.stop, whose return value is the command result.
        admin.then(Commands.literal("StopSubway")
            .executes(ctx -> SubwayScenarioManager.stop(ctx.getSource().getServer())));
        admin.then(Commands.literal("RemoveConstellation")
            .then(Commands.argument("playername", EntityArgument.player())
                .executes(ctx -> {
                    ServerPlayer target = EntityArgument.getPlayer(ctx, "playername");
                    // The reset's return value is passed back as the command result, while the
                    // broadcast message below is sent in every case.
                    int result = NpcSponsorManager.reset(target);
                    ctx.getSource().sendSuccess(
                        () -> Component.literal("Removed "
                            + target.getGameProfile().getName()
                            + "'s NPC Sponsor contract."),
                        true);
                    return result;
                })));

        // Both register calls use the literal "jeremistensura". The dispatcher merges children of
        // same-named literal nodes, so the second call adds "sponsor" and "favors" beside "admin"
        // instead of replacing the first tree.
        event.getDispatcher().register(Commands.literal("jeremistensura").then(admin));
        // By parenthesis nesting, "favors" is a sibling of "sponsor" under the root, not a child
        // of it. "summon" and "dismiss" exist both directly and under "manifest" and reach the
        // same methods. A bare "request scenario" passes difficulty "auto" and reward "".
        // Brigadier tries a matching literal before arguments, so the word "reward" is taken as
        // the literal, not as a difficulty. Under "admin", "cooldown reset" and "requestcooldown
        // reset" pass 600 and 180, but with reset set to true the helpers ignore that number.
        event.getDispatcher().register(Commands.literal("jeremistensura")
            .then(Commands.literal("sponsor")
                .then(Commands.literal("offers")
                    .executes(ctx -> NpcSponsorManager.listOffers(ctx.getSource().getPlayerOrException())))
                .then(Commands.literal("status")
                    .executes(ctx -> status(ctx.getSource().getPlayerOrException())))
                .then(Commands.literal("manifest")
                    .then(Commands.literal("summon")
                        .executes(ctx -> summon(ctx.getSource().getPlayerOrException())))
                    .then(Commands.literal("dismiss")
                        .executes(ctx -> ManifestationManager.dismiss(ctx.getSource().getPlayerOrException())))
                    .then(Commands.literal("status")
                        .executes(ctx -> ManifestationManager.status(ctx.getSource().getPlayerOrException()))))
                .then(Commands.literal("summon")
                    .executes(ctx -> summon(ctx.getSource().getPlayerOrException())))
                .then(Commands.literal("dismiss")
                    .executes(ctx -> ManifestationManager.dismiss(ctx.getSource().getPlayerOrException())))
                .then(Commands.literal("view")
                    .then(Commands.argument("constellation", StringArgumentType.string())
                        .suggests((ctx, builder) -> NpcSponsorManager.suggestPending(
                            ctx.getSource().getPlayerOrException(), builder))
                        .executes(ctx -> NpcSponsorManager.viewOffer(
                            ctx.getSource().getPlayerOrException(),
                            StringArgumentType.getString(ctx, "constellation")))))
                .then(Commands.literal("accept")
                    .then(Commands.argument("constellation", StringArgumentType.string())
                        .suggests((ctx, builder) -> NpcSponsorManager.suggestPending(
                            ctx.getSource().getPlayerOrException(), builder))
                        .executes(ctx -> NpcSponsorManager.acceptOffer(
                            ctx.getSource().getPlayerOrException(),
                            StringArgumentType.getString(ctx, "constellation")))))
                .then(Commands.literal("decline")
                    .then(Commands.argument("constellation", StringArgumentType.string())
                        .suggests((ctx, builder) -> NpcSponsorManager.suggestPending(
                            ctx.getSource().getPlayerOrException(), builder))
                        .executes(ctx -> NpcSponsorManager.declineOffer(
                            ctx.getSource().getPlayerOrException(),
                            StringArgumentType.getString(ctx, "constellation")))))
                .then(Commands.literal("scenario")
                    .then(Commands.literal("view")
                        .executes(ctx -> NpcSponsorManager.viewScenario(
                            ctx.getSource().getPlayerOrException())))
                    .then(Commands.literal("accept")
                        .executes(ctx -> NpcSponsorManager.acceptScenario(
                            ctx.getSource().getPlayerOrException())))
                    .then(Commands.literal("decline")
                        .executes(ctx -> NpcSponsorManager.declineScenario(
                            ctx.getSource().getPlayerOrException()))))
                .then(Commands.literal("request")
                    .then(Commands.literal("scenario")
                        .executes(ctx -> NpcSponsorManager.requestScenario(
                            ctx.getSource().getPlayerOrException(), "auto", ""))
                        .then(Commands.literal("reward")
                            .then(Commands.argument("reward", StringArgumentType.greedyString())
                                .suggests((ctx, builder) -> NpcSponsorManager.suggestRewards(
                                    ctx.getSource().getPlayerOrException(), builder))
                                .executes(ctx -> NpcSponsorManager.requestScenario(
                                    ctx.getSource().getPlayerOrException(), "auto",
                                    StringArgumentType.getString(ctx, "reward")))))
                        .then(Commands.argument("difficulty", StringArgumentType.word())
                            .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                new String[] {"historical", "narrative", "mythical"}, builder))
                            .executes(ctx -> NpcSponsorManager.requestScenario(
                                ctx.getSource().getPlayerOrException(),
                                StringArgumentType.getString(ctx, "difficulty"), ""))
                            .then(Commands.literal("reward")
                                .then(Commands.argument("reward", StringArgumentType.greedyString())
                                    .suggests((ctx, builder) -> NpcSponsorManager.suggestRewards(
                                        ctx.getSource().getPlayerOrException(), builder))
                                    .executes(ctx -> NpcSponsorManager.requestScenario(
                                        ctx.getSource().getPlayerOrException(),
                                        StringArgumentType.getString(ctx, "difficulty"),
                                        StringArgumentType.getString(ctx, "reward")))))))
                    .then(Commands.literal("favor")
                        .then(Commands.argument("favor", StringArgumentType.word())
                            .suggests((ctx, builder) ->
                                SharedSuggestionProvider.suggest(new String[] {
                                    "status", "message", "gift", "secondary",
                                    "intervention", "stigma"}, builder))
                            .executes(ctx -> NpcSponsorManager.requestFavor(
                                ctx.getSource().getPlayerOrException(),
                                StringArgumentType.getString(ctx, "favor"))))))
                .then(Commands.literal("admin")
                    .requires(source -> source.hasPermission(2))
                    .then(Commands.literal("reset")
                        .then(Commands.argument("player", EntityArgument.player())
                            .executes(ctx -> NpcSponsorManager.reset(
                                EntityArgument.getPlayer(ctx, "player")))))
                    .then(Commands.literal("cooldown")
                        .then(Commands.literal("get")
                            .executes(ctx -> showCooldown(ctx.getSource().getPlayerOrException())))
                        .then(Commands.literal("set")
                            .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 86_400))
                                .executes(ctx -> editCooldown(ctx.getSource().getPlayerOrException(),
                                    IntegerArgumentType.getInteger(ctx, "seconds"), false))))
                        .then(Commands.literal("reset")
                            .executes(ctx -> editCooldown(ctx.getSource().getPlayerOrException(),
                                600, true))))
                    .then(Commands.literal("requestcooldown")
                        .then(Commands.literal("get")
                            .executes(ctx -> showRequestCooldown(ctx.getSource().getPlayerOrException())))
                        .then(Commands.literal("set")
                            .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 86_400))
                                .executes(ctx -> editRequestCooldown(ctx.getSource().getPlayerOrException(),
                                    IntegerArgumentType.getInteger(ctx, "seconds"), false))))
                        .then(Commands.literal("reset")
                            .executes(ctx -> editRequestCooldown(ctx.getSource().getPlayerOrException(),
                                180, true))))
                    .then(Commands.literal("scenarios")
                        .then(Commands.literal("give")
                            .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> giveScenario(
                                    ctx.getSource().getPlayerOrException(),
                                    EntityArgument.getPlayer(ctx, "player"),
                                    "normal"))
                                .then(Commands.argument("difficulty", StringArgumentType.word())
                                    .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                        new String[] {"normal", "historical", "narrative", "mythical"}, builder))
                                    .executes(ctx -> giveScenario(
                                        ctx.getSource().getPlayerOrException(),
                                        EntityArgument.getPlayer(ctx, "player"),
                                        StringArgumentType.getString(ctx, "difficulty"))))))
                        .then(Commands.literal("get")
                            .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> showScenarioCounts(ctx.getSource().getPlayerOrException(),
                                    EntityArgument.getPlayer(ctx, "player")))))
                        .then(Commands.literal("set")
                            .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("type", StringArgumentType.word())
                                    .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                        new String[] {"total", "narrative", "mythical"}, builder))
                                    .then(Commands.argument("amount", IntegerArgumentType.integer(0, 1_000_000))
                                        .executes(ctx -> editScenarioCount(ctx.getSource().getPlayerOrException(),
                                            EntityArgument.getPlayer(ctx, "player"),
                                            StringArgumentType.getString(ctx, "type"),
                                            IntegerArgumentType.getInteger(ctx, "amount"), false))))))
                        .then(Commands.literal("add")
                            .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("type", StringArgumentType.word())
                                    .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                        new String[] {"total", "narrative", "mythical"}, builder))
                                    .then(Commands.argument("amount", IntegerArgumentType.integer(-1_000_000, 1_000_000))
                                        .executes(ctx -> editScenarioCount(ctx.getSource().getPlayerOrException(),
                                            EntityArgument.getPlayer(ctx, "player"),
                                            StringArgumentType.getString(ctx, "type"),
                                            IntegerArgumentType.getInteger(ctx, "amount"), true)))))))))
            .then(Commands.literal("favors")
                .then(Commands.literal("get")
                    .requires(source -> source.hasPermission(2))
                    .then(Commands.argument("player", EntityArgument.player())
                        .executes(ctx -> showFavor(ctx.getSource().getPlayerOrException(),
                            EntityArgument.getPlayer(ctx, "player")))))
                .then(Commands.literal("edit")
                    .requires(source -> source.hasPermission(2))
                    .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.literal("add")
                            .then(Commands.argument("amount", IntegerArgumentType.integer(-2_000, 2_000))
                                .executes(ctx -> editFavor(ctx.getSource().getPlayerOrException(),
                                    EntityArgument.getPlayer(ctx, "player"),
                                    IntegerArgumentType.getInteger(ctx, "amount"), false))))
                        .then(Commands.literal("set")
                            .then(Commands.argument("amount", IntegerArgumentType.integer(-1_000, 1_000))
                                .executes(ctx -> editFavor(ctx.getSource().getPlayerOrException(),
                                    EntityArgument.getPlayer(ctx, "player"),
                                    IntegerArgumentType.getInteger(ctx, "amount"), true))))))));
    }

    /**
     * Read-only lookup for an operator. Sponsorship is checked first, so favor is read only for
     * players who have a sponsor. It returns 0 with a red message otherwise, and 1 after
     * reporting.
     */
    private static int showFavor(ServerPlayer source, ServerPlayer target) {
        if (!NpcSponsorManager.hasSponsor(target)) {
            source.sendSystemMessage(Component.literal(
                target.getGameProfile().getName() + " has no NPC Sponsor.")
                .withStyle(ChatFormatting.RED));
            return 0;
        }
        source.sendSystemMessage(Component.literal(target.getGameProfile().getName()
            + " has " + NpcSponsorManager.favor(target) + " Sponsor Favor."));
        return 1;
    }

    /**
     * Shared by "favors edit add" (set false) and "favors edit set" (set true). The argument
     * ranges differ: add accepts -2000..2000 and set accepts -1000..1000.
     */
    private static int editFavor(
        ServerPlayer source, ServerPlayer target, int amount, boolean set
    ) {
        // Without a sponsor nothing is changed and 0 is returned, matching showFavor.
        if (!NpcSponsorManager.hasSponsor(target)) {
            source.sendSystemMessage(Component.literal(
                target.getGameProfile().getName() + " has no NPC Sponsor.")
                .withStyle(ChatFormatting.RED));
            return 0;
        }
        if (set) {
            // Both branches pass true as the third argument. Its meaning is defined by
            // NpcSponsorManager and is not interpreted here.
            NpcSponsorManager.setFavor(target, amount, true);
        } else {
            NpcSponsorManager.addFavor(target, amount, true);
        }
        // The reported value is read back from the manager, not echoed from amount. After an add
        // it therefore shows the resulting total: if adding 15 to a stored 40 yields 55, the
        // message says 55.
        source.sendSystemMessage(Component.literal("Updated "
            + target.getGameProfile().getName() + "'s Sponsor Favor to "
            + NpcSponsorManager.favor(target) + ".").withStyle(ChatFormatting.GREEN));
        return 1;
    }

    /**
     * Reports the server-wide interval for automatic scenarios. The value is keyed by the caller's
     * server, not by the player, so every player sees the same number.
     */
    private static int showCooldown(ServerPlayer source) {
        int seconds = NpcSponsorManager.scenarioCooldownSeconds(source.getServer());
        source.sendSystemMessage(Component.literal("The automatic Sponsor scenario interval is "
            + seconds + " seconds.").withStyle(ChatFormatting.AQUA));
        return 1;
    }

    /**
     * When reset is true, seconds is never used and the manager's reset value is applied instead.
     * In both paths the message shows the manager's returned value, not the argument. The "set"
     * path only receives values from 1 to 86400, the range the argument enforces.
     */
    private static int editCooldown(ServerPlayer source, int seconds, boolean reset) {
        int updated = reset
            ? NpcSponsorManager.resetScenarioCooldown(source.getServer())
            : NpcSponsorManager.setScenarioCooldown(source.getServer(), seconds);
        source.sendSystemMessage(Component.literal("Updated the automatic Sponsor scenario "
            + "interval to " + updated + " seconds.").withStyle(ChatFormatting.GREEN));
        return 1;
    }

    /**
     * Same pattern as showCooldown, for the separate manual request cooldown. The wording about
     * the next Minecraft day is fixed message text; this method does not check the day.
     */
    private static int showRequestCooldown(ServerPlayer source) {
        int seconds = NpcSponsorManager.requestCooldownSeconds(source.getServer());
        source.sendSystemMessage(Component.literal("The manual Sponsor scenario request "
            + "cooldown is " + seconds + " seconds, or until the next Minecraft day.")
            .withStyle(ChatFormatting.AQUA));
        return 1;
    }

    /**
     * Mirrors editCooldown. seconds is ignored on reset, and the confirmation uses the value
     * returned by the manager.
     */
    private static int editRequestCooldown(ServerPlayer source, int seconds, boolean reset) {
        int updated = reset
            ? NpcSponsorManager.resetRequestCooldown(source.getServer())
            : NpcSponsorManager.setRequestCooldown(source.getServer(), seconds);
        source.sendSystemMessage(Component.literal("Updated the manual Sponsor scenario request "
            + "cooldown to " + updated + " seconds. Sleeping into the next Minecraft day can still "
            + "skip it.").withStyle(ChatFormatting.GREEN));
        return 1;
    }

    /**
     * The difficulty defaults to "normal" when omitted. Any single word is accepted and passed
     * through, since the suggestions only hint at values.
     */
    private static int giveScenario(ServerPlayer source, ServerPlayer target, String difficulty) {
        // A result above zero counts as issued; the same int is returned as the command result.
        int result = NpcSponsorManager.giveScenario(target, difficulty);
        if (result > 0) {
            source.sendSystemMessage(Component.literal("Issued a " + difficulty
                + " Sponsor scenario to " + target.getGameProfile().getName() + ".")
                .withStyle(ChatFormatting.GREEN));
        } else if (source != target) {
            source.sendSystemMessage(Component.literal("Could not issue a Sponsor scenario to "
                + target.getGameProfile().getName() + ". Check that they have an NPC Sponsor "
                + "and no offered or active scenario.").withStyle(ChatFormatting.RED));
        }
        return result;
    }

    /**
     * Read-only summary of three counters kept by NpcSponsorManager for the target. It always
     * returns 1, even when the target has no sponsor.
     */
    private static int showScenarioCounts(ServerPlayer source, ServerPlayer target) {
        source.sendSystemMessage(Component.literal(target.getGameProfile().getName()
            + " — completed Sponsor scenarios: "
            + NpcSponsorManager.completedScenarios(target)
            + ", Narrative: " + NpcSponsorManager.completedNarrativeScenarios(target)
            + ", Mythical: " + NpcSponsorManager.completedMythicalScenarios(target)
            + ".").withStyle(ChatFormatting.AQUA));
        return 1;
    }

    /**
     * The add flag chooses between adding to and overwriting the counter. "set" accepts 0..1000000
     * and "add" accepts -1000000..1000000.
     */
    private static int editScenarioCount(
        ServerPlayer source, ServerPlayer target, String type, int amount, boolean add
    ) {
        // The type word goes to the manager unchecked. The suggestions total, narrative and
        // mythical are hints only, so handling of other words is up to setScenarioCount.
        int updated = NpcSponsorManager.setScenarioCount(target, type, amount, add);
        // Reports the count the manager returns. Like showScenarioCounts, it returns 1 whatever
        // the manager did with the type.
        source.sendSystemMessage(Component.literal("Updated "
            + target.getGameProfile().getName() + "'s " + type
            + " Sponsor scenario count to " + updated + ".")
            .withStyle(ChatFormatting.GREEN));
        return 1;
    }

    /**
     * Routes on whether an NPC sponsor exists. Players with one get a manifestation from
     * ManifestationManager, and everyone else is handed to RegressorCommand's player-sponsor
     * summon. Both the "summon" and "manifest summon" commands land here.
     */
    private static int summon(ServerPlayer player) {
        if (NpcSponsorManager.sponsor(player).isPresent()) {
            return ManifestationManager.summon(player);
        }
        return RegressorCommand.requestPlayerSponsorSummon(player);
    }

    /**
     * Same routing as summon. An NPC sponsor's status comes from NpcSponsorManager, otherwise
     * RegressorCommand reports the player-sponsor status, and either result is returned unchanged.
     */
    private static int status(ServerPlayer player) {
        if (NpcSponsorManager.sponsor(player).isPresent()) {
            return NpcSponsorManager.status(player);
        }
        return RegressorCommand.playerSponsorStatus(player);
    }
}
