package com.jz.jeremistensura.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.nebula.CoinManager;
import com.jz.jeremistensura.scenario.Scenario;
import com.jz.jeremistensura.scenario.ScenarioManager;
import console.Console;
import java.nio.file.Path;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SponsorScenarioTest {
    private Console console;

    @BeforeEach
    void start() {
        console = Console.start(Path.of("target/test-run"), 4);
        // Every test starts with Scribe of Heaven as the player's Sponsor.
        run("admin SetConstellation Player scribe_of_heaven");
    }

    private String run(String line) {
        return console.run("/jeremistensura " + line);
    }

    private Scenario scenario() {
        // The newest scenario is the last one in the player's list.
        return ScenarioManager.scenarios(console.player).get(ScenarioManager.scenarios(console.player).size() - 1);
    }

    @Test
    void theSponsorsScenarioIsViewedAcceptedAndDeclined() {
        assertEquals("Your Sponsor has no open scenario for you.\n", run("sponsor scenario view"));
        assertTrue(run("sponsor request scenario").startsWith("Scribe of Heaven issues you a scenario: Scribe of Heaven's Normal Scenario."));
        String card = run("sponsor scenario view");
        // An offered card shows ACCEPT in row 6. Clicking it accepts and turns the row into
        // CANCEL, so the accept command finds nothing waiting.
        assertTrue(card.startsWith("== Scribe of Heaven's Normal Scenario ==\n   Offered\n") && card.contains("[6] ACCEPT"), card);
        assertTrue(console.run("click 6").contains("[6] CANCEL"));
        assertEquals("Your Sponsor has no scenario waiting for you.\n", run("sponsor scenario accept"));
        console.run("/give Player minecraft:diamond_sword");
        // Five zombie kills complete the Sponsor's normal scenario.
        for (int i = 0; i < 5; i++) {
            // (?s) lets the pattern span lines, and the greedy match keeps the digits after the
            // last #.
            String id = console.run("spawn minecraft:zombie").replaceAll("(?s).*#(\\d+).*", "$1");
            while (console.player.level().getEntity(Integer.parseInt(id)) != null) console.run("hit #" + id);
        }
        console.tick(20);
        assertEquals(Scenario.Status.COMPLETED, scenario().status);
        // Completion pays 100 coins and raises favor from 0 to 5.
        assertTrue(CoinManager.balance(console.player) == 100 && console.drain().contains("Scribe of Heaven's favor is now 5.\n"));
        assertEquals("Player — completed Sponsor scenarios: 1, Narrative: 0, Mythical: 0.\n", run("sponsor admin scenarios get Player"));
        run("sponsor admin scenarios give Player narrative");
        // Declining costs 10 favor, so 5 becomes -5; favor may go below zero.
        assertEquals("Scenario declined.\nScribe of Heaven's favor is now -5.\n", run("sponsor scenario decline"));
        assertEquals("Your Sponsor has no scenario waiting for you.\n", run("sponsor scenario decline"));
    }

    @Test
    void requestsFollowTheCooldownTheSponsorsGradeAndTheRewardRules() {
        run("admin SetConstellation Player queen_of_the_darkest_spring");
        // Only historical, narrative and mythical name a difficulty.
        assertEquals("Unknown difficulty 'easy'. Use historical, narrative or mythical.\n", run("sponsor request scenario easy"));
        // This Sponsor is not Myth-grade, so Mythical is refused.
        assertEquals("Only a Myth-grade Constellation issues Mythical scenarios.\n", run("sponsor request scenario mythical"));
        // A unique skill cannot be a reward until sponsorUniqueSkillRequests is turned on below.
        assertEquals("'tensura:merciless' cannot be requested as a reward.\n", run("sponsor request scenario reward tensura:merciless"));
        assertTrue(run("sponsor request scenario historical reward minecraft:diamond").contains("Queen of the Darkest Spring's Historical Scenario"));
        assertTrue(scenario().rewardItem.is(Items.DIAMOND) && scenario().difficulty == Scenario.Difficulty.HISTORICAL);
        // Only one Sponsor scenario may be open at a time.
        assertEquals("Your Sponsor's scenario is still open: /jeremistensura sponsor scenario view\n", run("sponsor request scenario"));
        run("sponsor scenario decline");
        // A decline starts a 180 s wait, which is 3600 ticks at 20 ticks a second.
        assertEquals("Your Sponsor will hear another request in 180 s, or on the next Minecraft day.\n", run("sponsor request scenario"));
        console.run("/gamerule sponsorUniqueSkillRequests true");
        console.tick(20 * 180);
        console.drain();
        assertTrue(run("sponsor request scenario reward tensura:merciless").contains("issues you a scenario"));
        assertEquals(Scenario.RewardType.SKILL, scenario().rewardType);
    }

    @Test
    void adminsGiveScenariosAndEditTheCounts() {
        run("sponsor admin scenarios give Player mythical");
        // The word mythical maps to the MYTH difficulty.
        assertEquals(Scenario.Difficulty.MYTH, scenario().difficulty);
        // The admin give also refuses while a scenario is open.
        assertEquals("Your Sponsor's scenario is still open: /jeremistensura sponsor scenario view\n", run("sponsor admin scenarios give Player"));
        run("sponsor admin scenarios set Player narrative 4");
        // Set to 4, then add -3, gives 1.
        assertEquals("Updated Player's narrative Sponsor scenario count to 1.\n", run("sponsor admin scenarios add Player narrative -3"));
        // The total starts at 0, and adding -3 stops at 0 rather than going negative.
        assertEquals("Updated Player's total Sponsor scenario count to 0.\n", run("sponsor admin scenarios add Player total -3"));
        assertEquals("Player — completed Sponsor scenarios: 0, Narrative: 1, Mythical: 0.\n", run("sponsor admin scenarios get Player"));
        run("admin RemoveConstellation Player");
        assertEquals("You have no NPC Sponsor.\n", run("sponsor admin scenarios give Player"));
    }

    @Test
    void resettingOrSwitchingTheSponsorshipEndsItsScenario() {
        run("sponsor admin scenarios give Player");
        run("admin RemoveConstellation Player");
        // Removing the Sponsor declines the scenario that was only offered.
        assertEquals(Scenario.Status.DECLINED, scenario().status);
        run("admin SetConstellation Player scribe_of_heaven");
        run("sponsor admin scenarios give Player");
        run("sponsor scenario accept");
        run("sponsor admin reset Player");
        // Resetting the sponsorship cancels a scenario that was already accepted.
        assertEquals(Scenario.Status.CANCELLED, scenario().status);
        run("admin SetConstellation Player lightning_throne");
        run("sponsor admin scenarios give Player");
        run("admin SetConstellation Player scribe_of_heaven");
        // Switching Sponsor declines the old Sponsor's offered scenario.
        assertEquals(Scenario.Status.DECLINED, scenario().status);
        assertTrue(run("sponsor status").contains("Scenario: none."));
    }

    @Test
    void theSponsorIssuesAScenarioEachInterval() {
        // With a 30 s interval, 600 ticks later the Sponsor issues a scenario without a request.
        run("sponsor admin cooldown set 30");
        run("admin SetConstellation Player lightning_throne");
        console.tick(20 * 30);
        assertTrue(console.drain().contains("Lightning Throne issues you a scenario") && NpcSponsorManager.hasScenario(console.player));
    }
}
