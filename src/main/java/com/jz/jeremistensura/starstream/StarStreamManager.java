package com.jz.jeremistensura.starstream;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class StarStreamManager {
    private StarStreamManager() {
    }

    public record ContractTerms(boolean broadcast, int dokkaebiShare, boolean sponsorships, boolean chat,
            boolean permanentBag) {
    }

    public static UUID channelOwner(ServerPlayer player) { return null; } // pending

    public static UUID watchingOwner(ServerPlayer player) { return null; } // pending

    public static int joinNpcDokkaebiChannel(ServerPlayer player, NpcDokkaebiEntity dokkaebi, ContractTerms terms) { return 0; } // pending

    public static boolean routeChannelChat(ServerPlayer speaker, Component message) { return false; } // pending
}
