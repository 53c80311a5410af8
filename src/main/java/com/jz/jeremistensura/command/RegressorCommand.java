/*
 * Player-to-player sponsorship commands and their helpers, all reading and writing the server-wide
 * ConstellationData. A sponsorship takes two calls in order: offer stores a pending offer keyed by
 * the target, then accept by that target turns it into a binding. Release ends a binding from
 * either side. Every handler runs for the executing player (getPlayerOrException), messages both
 * parties, and returns 1 on success or 0 via fail, which sends the reason in red. The public
 * helpers expose status, summoning and nickname checks over the same saved data.
 */
package com.jz.jeremistensura.command;

import com.jz.jeremistensura.constellation.ConstellationData;
import com.jz.jeremistensura.npc.ManifestationManager;
import com.jz.jeremistensura.npc.NpcSponsorManager;
import com.jz.jeremistensura.skill.NewSkillSupport;
import com.jz.jeremistensura.starstream.CosmicAwakeningManager;

import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** Player sponsors: an awakened Constellation offers to sponsor a player, who accepts; either side may release the other. */
public final class RegressorCommand {
    private RegressorCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Builds /jeremistensura sponsor player offer|accept|release <player>. Brigadier merges
        // this root literal with the one StoryCommand registers, so both subtrees stay reachable.
        event.getDispatcher().register(Commands.literal("jeremistensura")
            .then(Commands.literal("sponsor")
                .then(Commands.literal("player")
                    .then(Commands.literal("offer")
                        .then(Commands.argument("player", EntityArgument.player())
                            .executes(ctx -> offer(ctx.getSource().getPlayerOrException(),
                                EntityArgument.getPlayer(ctx, "player")))))
                    .then(Commands.literal("accept")
                        .then(Commands.argument("player", EntityArgument.player())
                            .executes(ctx -> accept(ctx.getSource().getPlayerOrException(),
                                EntityArgument.getPlayer(ctx, "player")))))
                    .then(Commands.literal("release")
                        .then(Commands.argument("player", EntityArgument.player())
                            .executes(ctx -> release(ctx.getSource().getPlayerOrException(),
                                EntityArgument.getPlayer(ctx, "player"))))))));
    }

    /**
     * True only when the stored sponsor of target is this sponsor's UUID; with nothing stored,
     * sponsorOf gives null and equals returns false.
     */
    public static boolean isSponsorOf(ServerPlayer sponsor, ServerPlayer target) {
        return sponsor.getUUID().equals(ConstellationData.get(sponsor.getServer()).sponsorOf(target.getUUID()));
    }

    public static int playerSponsorStatus(ServerPlayer player) {
        ConstellationData data = ConstellationData.get(player.getServer());
        UUID sponsor = data.sponsorOf(player.getUUID());
        UUID offer = data.offerTo(player.getUUID());
        Set<UUID> incarnations = ConstellationData.incarnations(player);
        // Fails only when all three parts are empty; otherwise each non-empty part gets its own
        // line, so a sponsor, an offer and incarnations can all show at once.
        if (sponsor == null && offer == null && incarnations.isEmpty()) return fail(player, "You have no Sponsor.");
        if (sponsor != null) NewSkillSupport.send(player, "Your Sponsor: " + name(player, sponsor) + ".", ChatFormatting.AQUA);
        if (offer != null) NewSkillSupport.send(player, name(player, offer) + " offers to sponsor you.", ChatFormatting.AQUA);
        if (!incarnations.isEmpty()) {
            // Names are sorted alphabetically; every offline incarnation shows as "an offline
            // player", so that text can repeat.
            NewSkillSupport.send(player, "Your Incarnations: " + incarnations.stream().map(id -> name(player, id))
                .sorted().collect(Collectors.joining(", ")) + ".", ChatFormatting.AQUA);
        }
        return 1;
    }

    /** The player's Sponsor, if online, projects itself beside them. */
    public static int requestPlayerSponsorSummon(ServerPlayer player) {
        // Needs both a stored sponsor and that sponsor online, because the projection is built
        // from the live sponsor's modifier.
        UUID id = ConstellationData.get(player.getServer()).sponsorOf(player.getUUID());
        if (id == null) return fail(player, "You have no Sponsor.");
        ServerPlayer sponsor = player.getServer().getPlayerList().getPlayer(id);
        if (sponsor == null) return fail(player, "Your Sponsor is not online.");
        // The sponsor's UUID string identifies the projection; the sponsor is told only when
        // manifest returns a positive result, and that result is passed back unchanged.
        int result = ManifestationManager.manifest(player, id.toString(), CosmicAwakeningManager.modifier(sponsor));
        if (result > 0) {
            sponsor.sendSystemMessage(Component.literal(player.getGameProfile().getName()
                + " called your projection to their side.").withStyle(ChatFormatting.GOLD));
        }
        return result;
    }

    /**
     * Taken only when a different player owns the name; an unowned name or the player's own gives
     * false, and nicknameOwner lowercases so case doesn't matter.
     */
    public static boolean isNicknameTaken(ServerPlayer player, String nickname) {
        UUID owner = ConstellationData.get(player.getServer()).nicknameOwner(nickname);
        return owner != null && !owner.equals(player.getUUID());
    }

    /** Keeps the nickname in saved data; the caller's PlayerPersisted is left alone (it saves its own copy afterwards). */
    public static void registerNickname(ServerPlayer player, String nickname) {
        ConstellationData.get(player.getServer()).registerNickname(player.getUUID(), nickname);
    }

    /**
     * Checks run in order: the caller must be an awakened Constellation, must not target themself,
     * and the target must have no NPC or player sponsor. Because offers are keyed by target, a new
     * offer replaces any earlier pending one.
     */
    private static int offer(ServerPlayer sponsor, ServerPlayer target) {
        if (!CosmicAwakeningManager.isConstellation(sponsor)) return fail(sponsor, "Only an awakened Constellation can sponsor a player.");
        if (sponsor == target) return fail(sponsor, "You cannot sponsor yourself.");
        if (hasSponsor(target)) return fail(sponsor, target.getGameProfile().getName() + " already has a Sponsor.");
        ConstellationData.get(sponsor.getServer()).offer(sponsor.getUUID(), target.getUUID());
        NewSkillSupport.send(sponsor, "You offered to sponsor " + target.getGameProfile().getName() + ".", ChatFormatting.AQUA);
        // The target sees the sponsor by its modifier text but must accept by the sponsor's
        // profile name, which the hint spells out.
        NewSkillSupport.send(target, CosmicAwakeningManager.modifier(sponsor) + " offers to sponsor you. Accept with /jeremistensura sponsor player accept "
            + sponsor.getGameProfile().getName() + ".", ChatFormatting.AQUA);
        return 1;
    }

    /**
     * Accepts only the offer stored for this player from exactly this sponsor; a later offer from
     * someone else overwrites it, and accepting the earlier sponsor then fails.
     */
    private static int accept(ServerPlayer player, ServerPlayer sponsor) {
        ConstellationData data = ConstellationData.get(player.getServer());
        if (!sponsor.getUUID().equals(data.offerTo(player.getUUID()))) {
            return fail(player, sponsor.getGameProfile().getName() + " has not offered to sponsor you.");
        }
        // Checked again here because an NPC or player sponsor may have been gained after the offer
        // was made.
        if (hasSponsor(player)) return fail(player, "You already have a Sponsor.");
        // bind also drops the pending offer.
        data.bind(sponsor.getUUID(), player.getUUID());
        NewSkillSupport.send(player, CosmicAwakeningManager.modifier(sponsor) + " is now your Sponsor.", ChatFormatting.AQUA);
        NewSkillSupport.send(sponsor, player.getGameProfile().getName() + " is now your Incarnation.", ChatFormatting.AQUA);
        return 1;
    }

    private static int release(ServerPlayer player, ServerPlayer other) {
        // Works from either side by finding the incarnation: if A sponsors B, both A running
        // release B and B running release A resolve to B, whose binding is then removed.
        ServerPlayer incarnation = isSponsorOf(player, other) ? other : isSponsorOf(other, player) ? player : null;
        if (incarnation == null) {
            return fail(player, other.getGameProfile().getName() + " is neither your Sponsor nor your Incarnation.");
        }
        ConstellationData.get(player.getServer()).release(incarnation.getUUID());
        NewSkillSupport.send(player, "The sponsorship between you and " + other.getGameProfile().getName() + " has ended.", ChatFormatting.AQUA);
        NewSkillSupport.send(other, "The sponsorship between you and " + player.getGameProfile().getName() + " has ended.", ChatFormatting.AQUA);
        return 1;
    }

    /**
     * An NPC sponsor counts as well, so offer and accept refuse a player who already has an NPC
     * sponsor.
     */
    private static boolean hasSponsor(ServerPlayer player) {
        return NpcSponsorManager.hasSponsor(player)
            || ConstellationData.get(player.getServer()).sponsorOf(player.getUUID()) != null;
    }

    /**
     * Resolves a UUID to a name only for online players; anyone offline is shown generically.
     */
    private static String name(ServerPlayer viewer, UUID id) {
        ServerPlayer online = viewer.getServer().getPlayerList().getPlayer(id);
        return online == null ? "an offline player" : online.getGameProfile().getName();
    }

    /**
     * Sends the reason in red and returns 0, the command's failure result.
     */
    private static int fail(ServerPlayer player, String message) {
        NewSkillSupport.send(player, message, ChatFormatting.RED);
        return 0;
    }
}
