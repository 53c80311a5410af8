/*
 * Runs personal scenarios end to end on a console-driven server: the sponsor funds a scenario for
 * Bob, Bob accepts it, and each test checks the chat text, scenario status and coin balances after
 * kills, deaths, timeouts, cancelling, refused offers and collection. start gives every test fresh
 * players from SponsoredPlayers. Most tests then call offer, which builds the sponsor's draft for
 * Bob and offers it, before ScenarioManager.accept. The sponsor's draft carries state between
 * steps: fields set on it before offer, such as the penalty type or the collect settings, end up
 * in the built scenario. The coin checks assume the sponsor starts at 1000.
 */
package com.jz.jeremistensura.scenario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.nebula.CoinManager;
import console.Console;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ScenarioManagerTest {
    private Console console;
    private ServerPlayer sponsor;
    private ServerPlayer bob;

    @BeforeEach
    void start() {
        SponsoredPlayers players = new SponsoredPlayers();
        console = players.console;
        sponsor = players.sponsor;
        bob = players.bob;
        // The flag is set on Bob before any scenario exists, so every test here runs with it on,
        // and the chat lines they assert are produced under that setting.
        bob.getPersistentData().putBoolean("JeremisScenarioChatNotifications", true);
    }

    /**
     * Builds Bob's scenario from the sponsor's current draft with the given target, time limit and
     * reward, offers it and asserts the offer returned 1. It then drains the console so later
     * drains start clean. The 2 passed to setExactNumbers is the count behind "Kill 2 x Zombie".
     * draft.lives is passed through unchanged, so lives a test set before calling offer are kept.
     */
    private Scenario offer(String target, long seconds, double reward) {
        ScenarioDrafts.Draft draft = ScenarioDrafts.get(sponsor, bob.getUUID());
        draft.target = target;
        ScenarioDrafts.setExactNumbers(sponsor, bob, 2, seconds, reward, 0, draft.lives);
        Scenario scenario = ScenarioDrafts.build(sponsor, bob);
        assertEquals(1, ScenarioManager.offer(sponsor, bob, scenario));
        console.drain();
        return scenario;
    }

    /** Bob spawns a zombie and hits it until it dies; returns what the players saw. */
    private String killZombie() {
        console.run("as Bob");
        // The regex keeps the digits after the last '#' followed by digits in the spawn output,
        // e.g. "... #57" gives "57".
        String id = console.run("spawn minecraft:zombie").replaceAll("(?s).*#(\\d+).*", "$1");
        // Hits repeat until the entity is gone from Bob's level, so the number of hits needed does
        // not matter. The output of every hit is kept, including whatever the kill triggers.
        StringBuilder seen = new StringBuilder();
        while (bob.level().getEntity(Integer.parseInt(id)) != null) seen.append(console.run("hit #" + id));
        return seen.toString();
    }

    @Test
    void killsAreCountedAndTheClearedScenarioPaysTheHeldCoins() {
        // With a reward of 300, the offer alone takes 300 of the sponsor's 1000 and holds it until
        // the outcome.
        Scenario scenario = offer("minecraft:zombie", 0, 300);
        assertEquals(700, CoinManager.balance(sponsor));
        assertEquals(1, ScenarioManager.accept(bob, scenario.shortId()));
        assertTrue(console.drain().contains("(Bob) [SCENARIO] STARTED: Kill 2 x Zombie"));
        // After the first of two kills, progress shows on Bob's action bar as 1/2.
        assertTrue(killZombie().contains("(Bob) [action bar] [Scenario] Kill 2 x Zombie: 1/2"));
        // The second kill must print exactly these lines: the sponsor's notice, then Bob's cleared
        // summary, and nothing else.
        assertEquals("""
                (Player) Bob cleared scenario [%s].
                (Bob) [SCENARIO CLEARED] Kill 2 x Zombie
                (Bob) Grade: F
                (Bob) Requirement: Kill 2 x Zombie
                (Bob) Progress: 2/2
                (Bob) Reward: 300 coins
                """.formatted(scenario.shortId()), killZombie());
        // Bob receives the held 300 and the sponsor stays at 700, so the payout is not a second
        // charge.
        assertEquals(300, CoinManager.balance(bob));
        assertEquals(700, CoinManager.balance(sponsor));
    }

    @Test
    void aDeathThatReturnByDeathCancelsDoesNotFailTheScenario() {
        Scenario scenario = offer("minecraft:zombie", 0, 300);
        ScenarioManager.accept(bob, scenario.shortId());
        console.run("as Bob");
        console.run("learn jeremis_tensura:return_by_death");
        // Bob has learned return_by_death, so this death ends with him waking at his checkpoint.
        // The scenario must stay ACTIVE, unlike the plain death in SoulInventoryTest that fails
        // it.
        bob.kill();
        assertTrue(console.drain().contains("(Bob) You died... and woke at your checkpoint."));
        assertEquals(Scenario.Status.ACTIVE, scenario.status);
    }

    @Test
    void onFailureThePenaltyAppliesAndTheFundingGoesBack() {
        ScenarioDrafts.Draft draft = ScenarioDrafts.get(sponsor, bob.getUUID());
        draft.penaltyType = Scenario.PenaltyType.EP_LOSS;
        // The penalty type set on the draft above goes into this scenario. The one-second limit
        // runs out within the 40 ticks below.
        Scenario scenario = offer("minecraft:zombie", 1, 300);
        ScenarioManager.accept(bob, scenario.shortId());
        console.tick(40);
        String seen = console.drain();
        assertTrue(seen.contains("(Bob) Time is up.") && seen.contains("(Bob) Failure: -100 max EP"), seen);
        assertTrue(seen.contains("(Player) The funding of scenario [" + scenario.shortId() + "] was returned to you."), seen);
        // The asserted 900 is consistent with the 100 max EP named in the failure line.
        assertEquals(900.0D, EnergyHelper.getMaxEP(bob));
        // The 300 held at offer time comes back, so the sponsor is at 1000 again.
        assertEquals(1000, CoinManager.balance(sponsor));
    }

    @Test
    void aTimeoutWhoseDeathPenaltyFailsAnotherTimedOutScenarioAppliesThatOnesPenaltyOnce() {
        // Bob starts at 500 coins. Both one-second scenarios time out within the same 40 ticks.
        // The first has a DEATH penalty and the second a COINS penalty, and the death from the
        // first also fails the second. The final 400 shows that only one deduction of 100
        // happened.
        CoinManager.set(bob, 500);
        ScenarioDrafts.get(sponsor, bob.getUUID()).penaltyType = Scenario.PenaltyType.DEATH;
        ScenarioManager.accept(bob, offer("minecraft:zombie", 1, 10).shortId());
        ScenarioDrafts.get(sponsor, bob.getUUID()).penaltyType = Scenario.PenaltyType.COINS;
        ScenarioManager.accept(bob, offer("minecraft:zombie", 1, 10).shortId());
        console.tick(40);
        // Bob is looked up by name again because respawning replaces the ServerPlayer object.
        assertEquals(400, CoinManager.balance(console.server.getPlayerList().getPlayerByName("Bob")));
    }

    @Test
    void cancellingIsRefusedUntilTwoMinutesWithoutAnAttack() {
        Scenario scenario = offer("minecraft:zombie", 0, 300);
        ScenarioManager.accept(bob, scenario.shortId());
        console.run("as Bob");
        String zombie = console.run("spawn minecraft:zombie").replaceAll("(?s).*#(\\d+).*", "$1");
        // After this strike, cancelling is refused.
        console.run("struck #" + zombie + " 2");
        console.run("/jeremistensura scenario view " + scenario.shortId());
        // Click 6 is the cancel entry of the scenario view. The refusal quotes the full 120
        // seconds.
        assertEquals("[console] nothing happened\n(Bob) You cannot cancel a scenario while under threat. Wait 120 more seconds without being attacked.\n", console.run("click 6"));
        // At 20 ticks per second, 120 seconds is 2400 ticks, after which the same click cancels
        // the scenario.
        console.tick(20 * 120);
        console.drain();
        String cancelled = console.run("click 6");
        assertTrue(cancelled.startsWith("(Player) The funding of scenario [" + scenario.shortId() + "] was returned to you.\n")
                && cancelled.contains("(Bob) Scenario cancelled without reward.\n== Scenario Center =="), cancelled);
        // The sponsor's 300 is refunded, so the balance returns to 1000.
        assertEquals(1000, CoinManager.balance(sponsor));
    }

    @Test
    void offersAreRefusedWithoutATargetFundingOrRoom() {
        // Reward 5000 with no target. The first offer fails on the missing target. With a target
        // set, the second fails on funding, because the sponsor has only 1000. Both return 0, and
        // the two messages come in that order.
        ScenarioDrafts.setExactNumbers(sponsor, bob, 1, 0, 5000, 0, 1);
        assertEquals(0, ScenarioManager.offer(sponsor, bob, ScenarioDrafts.build(sponsor, bob)));
        ScenarioDrafts.get(sponsor, bob.getUUID()).target = "minecraft:zombie";
        assertEquals(0, ScenarioManager.offer(sponsor, bob, ScenarioDrafts.build(sponsor, bob)));
        assertEquals("(Player) Choose a target first.\n(Player) Not enough coins to fund this reward: 5000 needed, you have 1000.\n", console.drain());
        // Three 10-coin offers reach Bob's limit of 3, and the fourth offer is refused.
        for (int i = 0; i < 3; i++) offer("minecraft:zombie", 0, 10);
        assertEquals(0, ScenarioManager.offer(sponsor, bob, ScenarioDrafts.build(sponsor, bob)));
        assertEquals("(Player) Bob already has 3 scenarios.\n", console.drain());
        // 1000 - 3 * 10 = 970, so neither the refused offer nor the earlier refusals took any
        // coins.
        assertEquals(970, CoinManager.balance(sponsor));
    }

    @Test
    void collectionCountsHeldItemsConsumesThemAndLivesAbsorbDeaths() {
        // The draft becomes a diamond COLLECT scenario with 2 lives that survives death, with the
        // collected items going to the sponsor.
        ScenarioDrafts.Draft draft = ScenarioDrafts.get(sponsor, bob.getUUID());
        draft.type = Scenario.Type.COLLECT;
        draft.collectionDisposition = Scenario.CollectionDisposition.GIVE_TO_SPONSOR;
        draft.surviveAfterDeath = true;
        draft.lives = 2;
        Scenario scenario = offer("minecraft:diamond", 0, 100);
        ScenarioManager.accept(bob, scenario.shortId());
        // A death costs a life: one tick later the scenario is still ACTIVE and lives has dropped
        // from 2 to 1.
        bob.kill();
        console.tick(1);
        assertEquals(Scenario.Status.ACTIVE, scenario.status);
        assertEquals(1, scenario.lives);
        // The respawned Bob is a new object and is fetched by name before he gets the diamonds.
        bob = console.server.getPlayerList().getPlayerByName("Bob");
        bob.getInventory().add(new ItemStack(Items.DIAMOND, 3));
        // Saving and reloading the overworld data storage comes between getting the items and the
        // ticks that complete the scenario. After the reload, the scenario is read back through
        // ScenarioManager.scenarios instead of the old reference.
        console.server.overworld().getDataStorage().saveAndReload();
        console.tick(20);
        assertEquals(Scenario.Status.COMPLETED, ScenarioManager.scenarios(bob).get(0).status);
        // Bob held 3 diamonds against a requirement of 2. Two go to the sponsor, one stays with
        // Bob, and the reward of 100 is paid.
        assertEquals(1, ScenarioManager.countItems(bob, new ItemStack(Items.DIAMOND)));
        assertEquals(2, ScenarioManager.countItems(sponsor, new ItemStack(Items.DIAMOND)));
        assertEquals(100, CoinManager.balance(bob));
    }
}
