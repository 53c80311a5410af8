/*
 * Tests the NPC dokkaebi and also supplies the helpers the other Star Stream tests share: start
 * opens a console server, answer interacts with a dokkaebi and clicks a contract button, and
 * clickRow picks a menu row by its label. The tests cover its appearance once Paid Service is
 * active, contract signing, four refusals starting a bounty with escorts, escort cleanup, altar
 * summoning and its cooldown, membership after dormancy, and member requests.
 */
package com.jz.jeremistensura.starstream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.incarnation.NpcIncarnationEntity;
import com.jz.jeremistensura.registry.ModEntities;
import console.Console;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

public class NpcDokkaebiTest {
    public static Console start() {
        // Every test starts from a server in target/test-run.
        return Console.start(Path.of("target/test-run"), 4);
    }

    static NpcDokkaebiEntity dokkaebi(Console c) {
        // Returns the first live dokkaebi in the overworld, or null if none is alive.
        for (Entity e : c.server.overworld().getAllEntities()) if (e instanceof NpcDokkaebiEntity d && d.isAlive()) return d;
        return null;
    }

    /** The console player right-clicks the dokkaebi and answers its contract offer (3 accept, 4 decline). */
    static String answer(Console c, NpcDokkaebiEntity d, int button) {
        return c.run("interact #" + d.getId()) + c.run("click " + button);
    }

    /** Clicks the row of the shown menu whose label starts with the given text. */
    public static String clickRow(Console c, String menu, String label) {
        // Matches rows printed as "[n] label" and takes the first match, for example "[3] ACCEPT"
        // leads to "click 3".
        Matcher row = Pattern.compile("\\[(\\d+)] " + Pattern.quote(label)).matcher(menu);
        // The menu text is the failure message, so a missing label shows what was on screen.
        assertTrue(row.find(), menu);
        return c.run("click " + row.group(1));
    }

    @Test
    void itAppearsNearAnEligiblePlayerOncePaidServiceIsActive() {
        Console c = start();
        c.run("/gamerule autoPaidService false");
        // With automatic Paid Service off, 1300 ticks pass and no dokkaebi appears.
        c.tick(1300);
        assertNull(dokkaebi(c));
        c.run("/gamerule autoPaidService true");
        c.tick(1300);
        String shown = c.drain();
        assertTrue(shown.contains("The Paid Service has begun.") && shown.contains("appeared nearby."), shown);
        // The dokkaebi that appears is aimed at the console player.
        assertEquals(c.player.getUUID(), dokkaebi(c).targetPlayerId());
    }

    @Test
    void itOffersAContractThatAcceptingSigns() {
        Console c = start();
        NpcDokkaebiEntity d = NpcDokkaebiManager.spawnNear(c.player);
        String offer = c.run("interact #" + d.getId());
        assertTrue(offer.contains("== " + d.dokkaebiName() + "'s Channel Contract ==") && offer.contains("[3] ACCEPT"), offer);
        String signed = c.run("click 3");
        assertTrue(signed.contains("You signed " + d.dokkaebiName() + "'s contract: "), signed);
        assertEquals(d.getUUID(), StarStreamManager.channelOwner(c.player));
        // Once signed, interacting again shows the membership instead of a new offer.
        assertTrue(c.run("interact #" + d.getId()).contains(d.dokkaebiName() + " is your channel's Dokkaebi."));
    }

    @Test
    void declinedFourTimesItStartsABountyWithEscorts() {
        Console c = start();
        c.join("Refuser", 4);
        c.run("as Refuser");
        NpcDokkaebiEntity d = NpcDokkaebiManager.spawnNear(c.player);
        // Refusals one to three never mention a bounty; the fourth refusal starts one.
        for (int i = 0; i < 3; i++) assertFalse(answer(c, d, 4).contains("Bounty"));
        String shown = answer(c, d, 4);
        assertTrue(shown.contains("[Bounty Scenario] A Bounty Scenario has begun! Reward: 5000 Coins"), shown);
        assertTrue(BountyScenarioManager.isActive(c.player));
        // A bounty brings between three and five escorts.
        assertTrue(d.escorts().size() >= 3 && d.escorts().size() <= 5, "escorts " + d.escorts());
        // Slip 1: escorts carry their host's recall generation, so only copies from before a recall are stale.
        Entity escort = c.server.overworld().getEntity(d.escorts().iterator().next());
        assertFalse(NpcDokkaebiManager.rejectStaleLoaded(escort));
        StarStreamWorldData.get(c.server).advanceDokkaebiRecallGeneration(d.getUUID());
        assertTrue(NpcDokkaebiManager.rejectStaleLoaded(escort));
    }

    @Test
    void passiveBountyEscortsStayButIdleOnesAreDismissed() {
        Console c = start();
        NpcDokkaebiEntity d = NpcDokkaebiManager.spawnNear(c.player);
        NpcIncarnationEntity passive = escort(c, d), idle = escort(c, d);
        // Only the passive escort gets the passive tag; the idle one keeps its untagged escort
        // data.
        passive.getPersistentData().putBoolean(BountyScenarioManager.TAG_PASSIVE, true);
        c.tick(40);
        assertTrue(passive.isAlive());
        assertFalse(idle.isAlive());
        // After 40 ticks the idle escort is removed and the dokkaebi's escort set drops to one.
        assertEquals(1, d.escorts().size());
    }

    private static NpcIncarnationEntity escort(Console c, NpcDokkaebiEntity d) {
        // Builds an incarnation NPC, tags it with the dokkaebi's UUID and adds it to the world,
        // then registers it on the dokkaebi so both sides name each other.
        NpcIncarnationEntity npc = ModEntities.NPC_INCARNATION.get().create(c.server.overworld());
        npc.setPos(c.player.position());
        npc.getPersistentData().putUUID(BountyScenarioManager.TAG_ESCORT, d.getUUID());
        c.server.overworld().addFreshEntity(npc);
        d.addEscort(npc.getUUID());
        return npc;
    }

    @Test
    void attackingItWithoutQualifyingDoesNothing() {
        Console c = start();
        NpcDokkaebiEntity d = NpcDokkaebiManager.spawnNear(c.player);
        c.run("/give Player minecraft:diamond_sword");
        String shown = c.run("hit #" + d.getId());
        // A player who does not qualify cannot damage it, and no bounty starts.
        assertEquals(NpcDokkaebiEntity.MAX_PHYSICAL_HEALTH, d.getHealth());
        assertFalse(BountyScenarioManager.isActive(c.player));
        assertFalse(shown.contains("marked you"), shown);
    }

    @Test
    void theAltarSummonsADokkaebiThenRestsFifteenMinutes() {
        Console c = start();
        String first = ritual(c, 10);
        NpcDokkaebiEntity d = dokkaebi(c);
        assertTrue(first.contains("The dokkaebi " + d.dokkaebiName() + " has answered your call"), first);
        // The centre gold block of the altar at (10, 64, 0) becomes a redstone block once the
        // summon succeeds.
        assertTrue(c.server.overworld().getBlockState(new BlockPos(10, 64, 0)).is(Blocks.REDSTONE_BLOCK));
        String second = ritual(c, 20);
        // The second altar at x = 20 is still refused, so the 15 minute cooldown covers every
        // altar, not just the one used.
        assertTrue(second.contains("The Dokkaebi altar is dormant for another 15:00."), second);
    }

    @Test
    void leavingWhileItIsDormantEndsTheMembership() {
        Console c = start();
        answer(c, NpcDokkaebiManager.spawnNear(c.player), 3);
        // Turning dokkaebis off for 40 ticks puts the signed dokkaebi into dormancy before the
        // player leaves.
        c.run("/gamerule npcDokkaebisOn false");
        c.tick(40);
        c.run("/gamerule npcDokkaebisOn true");
        c.run("/dokkaebi leave");
        ritual(c, 10);
        String shown = c.run("interact #" + dokkaebi(c).getId());
        // A newly summoned dokkaebi offers a contract again, so leaving during dormancy really
        // ended the membership.
        assertTrue(shown.contains("'s Channel Contract =="), shown);
    }

    private static String ritual(Console c, int x) {
        // Builds a 3x3 gold base at y = 64 centred on (x, 0), a magisteel block above its centre,
        // wall torches on all four sides and fire on top; lighting the fire is last and its output
        // is returned.
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) c.run("place minecraft:gold_block " + (x + dx) + " 64 " + dz);
        c.run("place tensura:high_magisteel_block " + x + " 65 0");
        for (int[] side : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) c.run("place minecraft:wall_torch " + (x + side[0]) + " 65 " + side[1]);
        return c.run("place minecraft:fire " + x + " 66 0");
    }

    @Test
    void aMemberCallsItsDokkaebiAndRequestsAChannelScenario() {
        Console c = start();
        NpcDokkaebiEntity d = NpcDokkaebiManager.spawnNear(c.player);
        answer(c, d, 3);
        assertTrue(c.run("/dokkaebi call").contains(d.dokkaebiName() + " is on the way."));
        // The scenario arrives a few ticks after the request, so the two outputs are joined.
        String issued = c.run("/dokkaebi scenario") + c.run("tick 5");
        assertTrue(issued.contains(d.dokkaebiName() + " issued you a channel scenario.") && issued.contains("Category - Dokkaebi"), issued);
        // A second request within the cooldown reports the 300 seconds remaining.
        assertTrue(c.run("/dokkaebi scenario").contains("You may request another scenario in 300s."));
        // The request is also written to the dokkaebi's feed in world data.
        assertNotNull(StarStreamWorldData.get(c.server).feed(d.getUUID()).stream().filter(l -> l.contains("channel scenario")).findFirst().orElse(null));
    }
}
