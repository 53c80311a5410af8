/*
 * Tracks whether the Paid Service phase has begun as one persisted flag in the overworld's saved
 * data. isActive both reads and advances it. The first call that finds the flag unset while the
 * autoPaidService gamerule is on sets the flag, marks it dirty and broadcasts the start to all
 * players, so the phase begins on whichever check comes first. Once set, the flag stays set even
 * if the gamerule is later turned off, since nothing here clears it.
 */
package com.jz.jeremistensura.starstream;

import com.jz.jeremistensura.registry.ModGameRules;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

/** The Star Stream's "Paid Service" phase: world state, begun at once while gamerule autoPaidService is true. */
public final class PaidServiceManager {
    private static final String FILE = "jeremis_tensura_paid_service";
    private static final SavedData.Factory<State> FACTORY = new SavedData.Factory<>(State::new, State::load);

    private PaidServiceManager() {}

    public static void init() {
    }

    public static boolean isActive(MinecraftServer server) {
        // With no server the phase is not active, and no saved data is created.
        if (server == null) return false;
        State state = server.overworld().getDataStorage().computeIfAbsent(FACTORY, FILE);
        if (!state.begun && server.getGameRules().getBoolean(ModGameRules.AUTO_PAID_SERVICE)) {
            state.begun = true;
            state.setDirty();
            server.getPlayerList().broadcastSystemMessage(Component.literal("[Star Stream] The Paid Service has begun.").withStyle(ChatFormatting.GOLD), false);
        }
        return state.begun;
    }

    public static boolean isActive(ServerPlayer player) {
        return player != null && isActive(player.getServer());
    }

    public static boolean requireActive(ServerPlayer player, String feature) {
        if (isActive(player)) return true;
        // feature is read as a plural noun: requireActive(player, "Shops") sends "Shops are
        // unavailable until Paid Service begins."
        if (player != null) player.sendSystemMessage(Component.literal(feature + " are unavailable until Paid Service begins.").withStyle(ChatFormatting.RED));
        return false;
    }

    private static final class State extends SavedData {
        private boolean begun;

        private static State load(CompoundTag tag, HolderLookup.Provider registries) {
            State state = new State();
            state.begun = tag.getBoolean("Begun");
            return state;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            tag.putBoolean("Begun", begun);
            return tag;
        }
    }
}
