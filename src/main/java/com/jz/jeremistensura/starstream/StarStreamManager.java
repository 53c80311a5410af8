package com.jz.jeremistensura.starstream;

import com.jz.jeremistensura.config.StarStreamConfig;
import com.jz.jeremistensura.gui.StarStreamMenus;
import com.jz.jeremistensura.nebula.CoinManager;
import com.jz.jeremistensura.scenario.ProofOfValueManager;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Star Stream channels. A member's contract lives in their PlayerPersisted data; the channel's activity, viewers,
 * donations and feed live in StarStreamWorldData under the owning Dokkaebi's UUID. Viewers are keyed by name.
 */
public final class StarStreamManager {
    /**
     * KEY names the player's persisted compound. The other three are keys inside it.
     */
    private static final String KEY = "JeremisStarStream", CHANNEL = "Channel", TERMS = "Terms", CHAT = "ChannelChat";

    private StarStreamManager() {
    }

    /**
     * dokkaebiShare is a percentage. It is clamped to 0..100 when a contract is signed.
     */
    public record ContractTerms(boolean broadcast, int dokkaebiShare, boolean sponsorships, boolean chat,
            boolean permanentBag) {
    }

    /** The Dokkaebi that owns the player's channel; a channel ends once its Dokkaebi is neither loaded nor dormant. */
    public static UUID channelOwner(ServerPlayer player) {
        // This has side effects: if the owner is neither loaded nor dormant, the membership is
        // wiped and the player is told. members() and relay() call it for every online player, so
        // stale memberships are cleared there too.
        CompoundTag data = ProofOfValueManager.data(player, KEY);
        if (!data.hasUUID(CHANNEL)) return null;
        UUID owner = data.getUUID(CHANNEL);
        if (exists(player.getServer(), owner)) return owner;
        clearMembership(player);
        player.sendSystemMessage(Component.literal("Your channel has closed: its Dokkaebi is gone.").withStyle(ChatFormatting.GRAY));
        return null;
    }

    public static UUID watchingOwner(ServerPlayer player) {
        StarStreamWorldData data = StarStreamWorldData.get(player.getServer());
        // Viewers are keyed by profile name, not UUID. An assignment to a vanished Dokkaebi is
        // dropped and reads as null.
        UUID owner = data.assignment(player.getGameProfile().getName());
        if (owner == null || exists(player.getServer(), owner)) return owner;
        data.assign(player.getGameProfile().getName(), null);
        return null;
    }

    private static boolean exists(MinecraftServer server, UUID dokkaebi) {
        // A Dokkaebi still counts as existing while it is stored dormant.
        return NpcDokkaebiManager.find(server, dokkaebi) != null || StarStreamWorldData.get(server).dormantDokkaebi(dokkaebi) != null;
    }

    public static ContractTerms terms(ServerPlayer member) {
        // A missing Terms compound reads as all false with a share of 0.
        CompoundTag t = ProofOfValueManager.data(member, KEY).getCompound(TERMS);
        return new ContractTerms(t.getBoolean("Broadcast"), t.getInt("DokkaebiShare"), t.getBoolean("Sponsorships"), t.getBoolean("Chat"), t.getBoolean("PermanentBag"));
    }

    public static int joinNpcDokkaebiChannel(ServerPlayer player, NpcDokkaebiEntity dokkaebi, ContractTerms terms) {
        // A player can belong to only one live channel at a time.
        if (channelOwner(player) != null) return fail(player, "You already belong to a channel.");
        CompoundTag data = ProofOfValueManager.data(player, KEY), t = new CompoundTag();
        t.putBoolean("Broadcast", terms.broadcast());
        // Clamping keeps donation cuts between 0 and the full share. For example, 150 becomes 100
        // and -5 becomes 0.
        t.putInt("DokkaebiShare", Math.max(0, Math.min(100, terms.dokkaebiShare())));
        t.putBoolean("Sponsorships", terms.sponsorships());
        t.putBoolean("Chat", terms.chat());
        t.putBoolean("PermanentBag", terms.permanentBag());
        data.putUUID(CHANNEL, dokkaebi.getUUID());
        data.put(TERMS, t);
        // The contract only takes effect once it is saved back to the player's persisted data.
        ProofOfValueManager.save(player, KEY, data);
        record(player.getServer(), dokkaebi.getUUID(), player.getGameProfile().getName() + " signed a contract.", 10.0);
        return 1;
    }

    public static int leaveChannel(ServerPlayer player) {
        UUID owner = channelOwner(player);
        if (owner == null) return fail(player, "You do not belong to a channel.");
        clearMembership(player);
        // A loaded Dokkaebi and a dormant record are both updated, because either may hold the
        // member list.
        NpcDokkaebiEntity dokkaebi = NpcDokkaebiManager.find(player.getServer(), owner);
        if (dokkaebi != null) dokkaebi.removeMember(player.getUUID());
        StarStreamWorldData data = StarStreamWorldData.get(player.getServer());
        CompoundTag dormant = data.dormantDokkaebi(owner);
        if (dormant != null) {
            // Removes this player's UUID text from the dormant record's member string.
            dormant.putString("Members", dormant.getString("Members").replace(player.getUUID().toString(), ""));
            data.storeDormantDokkaebi(owner, dormant);
        }
        record(player.getServer(), owner, player.getGameProfile().getName() + " left the channel.", 0.0);
        player.sendSystemMessage(Component.literal("You left " + channelName(player.getServer(), owner) + "'s channel.").withStyle(ChatFormatting.YELLOW));
        return 1;
    }

    public static int toggleChannelChat(ServerPlayer player) {
        UUID owner = channelOwner(player);
        if (owner == null) return fail(player, "You do not belong to a channel.");
        // Chat needs both the contract term and, in routeChannelChat, the player's toggle.
        if (!terms(player).chat()) return fail(player, "Your channel contract does not allow channel chat.");
        CompoundTag data = ProofOfValueManager.data(player, KEY);
        boolean on = !data.getBoolean(CHAT);
        data.putBoolean(CHAT, on);
        ProofOfValueManager.save(player, KEY, data);
        player.sendSystemMessage(Component.literal(on ? "Channel chat on: what you say goes to " + channelName(player.getServer(), owner) + "'s channel." : "Channel chat off.").withStyle(ChatFormatting.AQUA));
        return 1;
    }

    /** Sends a member's chat line to their channel instead of the server while their channel chat is on. */
    public static boolean routeChannelChat(ServerPlayer speaker, Component message) {
        UUID owner = channelOwner(speaker);
        // Returning false leaves the message to normal server chat.
        if (owner == null || !ProofOfValueManager.data(speaker, KEY).getBoolean(CHAT) || !terms(speaker).chat()) return false;
        relay(speaker.getServer(), owner, speaker.getGameProfile().getName(), message.getString());
        return true;
    }

    /** A viewer's message, typed in the watching menu, reaches the members and the other viewers. */
    public static int viewerMessage(ServerPlayer viewer, String text) {
        UUID owner = watchingOwner(viewer);
        // Blank text is ignored silently and returns 0 without a message.
        if (owner == null || text.isBlank()) return 0;
        relay(viewer.getServer(), owner, "Viewer " + viewer.getGameProfile().getName(), text.strip());
        return 1;
    }

    public static int watch(ServerPlayer viewer, String dokkaebiName) {
        MinecraftServer server = viewer.getServer();
        UUID owner = channelNamed(server, dokkaebiName.strip());
        if (owner == null) return fail(viewer, "No Dokkaebi channel is named " + dokkaebiName + ".");
        if (owner.equals(channelOwner(viewer))) return fail(viewer, "You cannot watch your own channel.");
        // Only online members count, because members() lists online players. At least one of them
        // must have the broadcast term.
        if (members(server, owner).stream().noneMatch(m -> terms(m).broadcast())) return fail(viewer, channelName(server, owner) + "'s channel is not broadcasting.");
        String key = viewer.getGameProfile().getName();
        StarStreamWorldData data = StarStreamWorldData.get(server);
        // A new assignment replaces the old one, so a viewer watches one channel at a time.
        data.assign(key, owner);
        data.recordViewerPresence(owner, key);
        record(server, owner, key + " started watching.", 2.0);
        StarStreamMenus.openWatching(viewer);
        return 1;
    }

    public static int stopWatching(ServerPlayer viewer) {
        UUID owner = watchingOwner(viewer);
        if (owner == null) return fail(viewer, "You are not watching a channel.");
        StarStreamWorldData.get(viewer.getServer()).assign(viewer.getGameProfile().getName(), null);
        viewer.sendSystemMessage(Component.literal("You stopped watching " + channelName(viewer.getServer(), owner) + "'s channel.").withStyle(ChatFormatting.GRAY));
        return 1;
    }

    /** Takes the Coins from the viewer and shares them among the online members who accept sponsorships; each member keeps their contract share. */
    public static int donate(ServerPlayer viewer, long amount) {
        UUID owner = watchingOwner(viewer);
        if (owner == null) return fail(viewer, "You are not watching a channel.");
        MinecraftServer server = viewer.getServer();
        // Both the minimum and the receiver checks run before CoinManager.take, so a refused
        // donation costs nothing.
        if (amount < StarStreamConfig.minimumDonation()) return fail(viewer, "The smallest donation is " + StarStreamConfig.minimumDonation() + " Coins.");
        List<ServerPlayer> receivers = members(server, owner).stream().filter(m -> terms(m).sponsorships()).toList();
        if (receivers.isEmpty()) return fail(viewer, "No member of this channel can receive donations right now.");
        // If take fails, the balance is left as it was and nobody is paid.
        if (!CoinManager.take(viewer, amount)) return fail(viewer, "You do not have " + amount + " Coins (balance " + CoinManager.balance(viewer) + ").");
        for (ServerPlayer member : receivers) {
            // Each receiver gets an equal part of the amount minus their own Dokkaebi share, with
            // integer division. For example, 100 Coins over 3 receivers with a share of 10 gives
            // 100/3 = 33, then 33*90/100 = 29. The shares and remainders are taken from the viewer
            // but are not credited to any member here.
            long cut = amount / receivers.size() * (100 - terms(member).dokkaebiShare()) / 100;
            CoinManager.add(member, cut);
            member.sendSystemMessage(Component.literal("[Star Stream] " + viewer.getGameProfile().getName() + " donated " + amount + " Coins; you receive " + cut + ".").withStyle(ChatFormatting.GOLD));
        }
        StarStreamWorldData data = StarStreamWorldData.get(server);
        data.setLastDonationTick(owner, server.overworld().getGameTime());
        // Activity grows by 1 per 100 Coins, capped at 20. So 500 Coins adds 5, and 2000 or more
        // adds 20.
        record(server, owner, viewer.getGameProfile().getName() + " donated " + amount + " Coins.", Math.min(20.0, amount / 100.0));
        viewer.sendSystemMessage(Component.literal("You donated " + amount + " Coins.").withStyle(ChatFormatting.GOLD));
        return 1;
    }

    public static List<ServerPlayer> members(MinecraftServer server, UUID owner) {
        // Lists online members only. Each call to channelOwner may clear a stale membership.
        return server.getPlayerList().getPlayers().stream().filter(p -> owner.equals(channelOwner(p))).toList();
    }

    public static String channelName(MinecraftServer server, UUID owner) {
        NpcDokkaebiEntity dokkaebi = NpcDokkaebiManager.find(server, owner);
        CompoundTag dormant = StarStreamWorldData.get(server).dormantDokkaebi(owner);
        // A loaded entity's name wins over the dormant record. "Dokkaebi" is the fallback when
        // neither exists.
        return dokkaebi != null ? dokkaebi.dokkaebiName() : dormant != null ? dormant.getString("DokkaebiName") : "Dokkaebi";
    }

    private static UUID channelNamed(MinecraftServer server, String name) {
        for (ServerLevel level : server.getAllLevels()) {
            // Loaded, living entities are searched first, case-insensitively, and the first match
            // wins. Dormant records are only searched after that.
            for (Entity entity : level.getAllEntities()) if (entity instanceof NpcDokkaebiEntity dokkaebi && dokkaebi.isAlive() && dokkaebi.dokkaebiName().equalsIgnoreCase(name)) return dokkaebi.getUUID();
        }
        StarStreamWorldData data = StarStreamWorldData.get(server);
        return data.dormantDokkaebiIds().stream().filter(id -> data.dormantDokkaebi(id).getString("DokkaebiName").equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    static void record(MinecraftServer server, UUID owner, String line, double activity) {
        StarStreamWorldData data = StarStreamWorldData.get(server);
        data.addFeed(owner, line);
        data.addActivity(owner, activity, server.overworld().getGameTime());
    }

    private static void relay(MinecraftServer server, UUID owner, String speaker, String text) {
        Component line = Component.literal("[" + channelName(server, owner) + "'s Channel] ").withStyle(ChatFormatting.AQUA).append(Component.literal("<" + speaker + "> " + text).withStyle(ChatFormatting.WHITE));
        // Members and viewers both receive the line, the speaker included.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) if (owner.equals(channelOwner(player)) || owner.equals(watchingOwner(player))) player.sendSystemMessage(line);
        StarStreamWorldData.get(server).setLastMessageTick(owner, server.overworld().getGameTime());
        record(server, owner, speaker + ": " + text, 1.0);
    }

    private static void clearMembership(ServerPlayer player) {
        // Replaces the whole compound, so the channel, the terms and the chat toggle are all
        // dropped together.
        ProofOfValueManager.save(player, KEY, new CompoundTag());
    }

    private static int fail(ServerPlayer player, String text) {
        player.sendSystemMessage(Component.literal(text).withStyle(ChatFormatting.RED));
        return 0;
    }
}
