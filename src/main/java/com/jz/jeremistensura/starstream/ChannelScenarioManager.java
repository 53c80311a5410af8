/*
 * Builds one kill scenario for each member of a Dokkaebi's channel and offers it through
 * ScenarioManager. An NPC Dokkaebi starts it with a random grade and no sponsor; a player owner
 * picks the grade and is passed in as the sponsor. Only accepted offers are messaged and counted,
 * and a single entry goes to the channel record when at least one succeeded.
 */
package com.jz.jeremistensura.starstream;

import com.jz.jeremistensura.nebula.CoinManager;
import com.jz.jeremistensura.scenario.Scenario;
import com.jz.jeremistensura.scenario.ScenarioManager;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** A channel scenario is a personal scenario hosted by the Dokkaebi, issued to each online member of its channel. */
public final class ChannelScenarioManager {
    /**
     * The position in this list drives the kill count, from 5 at F up to 35 at S.
     */
    public static final List<Scenario.Difficulty> GRADES = List.of(Scenario.Difficulty.F, Scenario.Difficulty.E, Scenario.Difficulty.D,
            Scenario.Difficulty.C, Scenario.Difficulty.B, Scenario.Difficulty.A, Scenario.Difficulty.S);

    private ChannelScenarioManager() {
    }

    /** The NPC Dokkaebi picks the grade itself; nothing is escrowed. */
    public static int startNpc(NpcDokkaebiEntity dokkaebi) {
        // The grade is drawn uniformly from all seven, and the null sponsor marks the NPC case.
        return issue(dokkaebi.getServer(), null, dokkaebi.getUUID(), GRADES.get(dokkaebi.getRandom().nextInt(GRADES.size())));
    }

    /** A player Dokkaebi funds the scenario it chose for its channel. */
    public static int startPlayer(ServerPlayer owner, Scenario.Difficulty grade) {
        return issue(owner.getServer(), owner, owner.getUUID(), grade);
    }

    private static int issue(MinecraftServer server, ServerPlayer sponsor, UUID owner, Scenario.Difficulty grade) {
        String name = StarStreamManager.channelName(server, owner);
        int issued = 0;
        for (ServerPlayer member : StarStreamManager.members(server, owner)) {
            // Each member gets a separate Scenario object, so no state is shared between members'
            // offers.
            Scenario scenario = new Scenario();
            scenario.hostingDokkaebi = true;
            scenario.customTitle = name + "'s Channel Scenario";
            scenario.difficulty = grade;
            scenario.type = Scenario.Type.KILL;
            scenario.objective = "kill_any_monster";
            // Five more kills per grade: F needs 5, C needs 20, S needs 35; a grade missing from
            // GRADES gives indexOf −1 and so 0.
            scenario.amount = 5 + 5 * GRADES.indexOf(grade);
            scenario.rewardType = Scenario.RewardType.COINS;
            scenario.rewardAmount = CoinManager.scenarioReward(grade.name());
            // 10 minutes at 20 ticks per second, or 12,000 ticks.
            scenario.timeLimitTicks = 10L * 60L * 20L;
            // An offer result of zero or less counts as not issued, and that member gets no
            // message.
            if (ScenarioManager.offer(sponsor, member, scenario) <= 0) continue;
            member.sendSystemMessage(Component.literal(name + " issued you a channel scenario.").withStyle(ChatFormatting.AQUA));
            issued++;
        }
        // The record is made only after at least one successful offer, and the count returned is
        // the number of members issued.
        if (issued > 0) StarStreamManager.record(server, owner, name + " issued a " + grade.display() + "-grade channel scenario.", 5.0);
        return issued;
    }
}
