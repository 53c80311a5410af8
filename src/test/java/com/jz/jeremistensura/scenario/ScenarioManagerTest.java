package com.jz.jeremistensura.scenario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.nebula.CoinManager;
import console.Console;
import io.github.manasmods.tensura.util.EnergyHelper;
import java.nio.file.Path;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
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
        console = Console.start(Path.of("target/test-run"), 4);
        sponsor = console.player;
        bob = console.join("Bob", 0);
        bob.getPersistentData().putBoolean("JeremisScenarioChatNotifications", true);
        CoinManager.set(sponsor, 1000);
    }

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
        String id = console.run("spawn minecraft:zombie").replaceAll("(?s).*#(\\d+).*", "$1");
        StringBuilder seen = new StringBuilder();
        while (bob.level().getEntity(Integer.parseInt(id)) != null) seen.append(console.run("hit #" + id));
        return seen.toString();
    }

    @Test
    void killsAreCountedAndTheClearedScenarioPaysTheHeldCoins() {
        Scenario scenario = offer("minecraft:zombie", 0, 300);
        assertEquals(700, CoinManager.balance(sponsor));
        assertEquals(1, ScenarioManager.accept(bob, scenario.shortId()));
        assertTrue(console.drain().contains("(Bob) [SCENARIO] STARTED: Kill 2 x Zombie"));
        assertTrue(killZombie().contains("(Bob) [action bar] [Scenario] Kill 2 x Zombie: 1/2"));
        assertEquals("""
                (Player) Bob cleared scenario [%s].
                (Bob) [SCENARIO CLEARED] Kill 2 x Zombie
                (Bob) Grade: F
                (Bob) Requirement: Kill 2 x Zombie
                (Bob) Progress: 2/2
                (Bob) Reward: 300 coins
                """.formatted(scenario.shortId()), killZombie());
        assertEquals(300, CoinManager.balance(bob));
        assertEquals(700, CoinManager.balance(sponsor));
    }

    @Test
    void onFailureThePenaltyAppliesAndTheFundingGoesBack() {
        ScenarioDrafts.Draft draft = ScenarioDrafts.get(sponsor, bob.getUUID());
        draft.penaltyType = Scenario.PenaltyType.EP_LOSS;
        Scenario scenario = offer("minecraft:zombie", 1, 300);
        ScenarioManager.accept(bob, scenario.shortId());
        console.tick(40);
        String seen = console.drain();
        assertTrue(seen.contains("(Bob) Time is up.") && seen.contains("(Bob) Failure: -100 max EP"), seen);
        assertTrue(seen.contains("(Player) The funding of scenario [" + scenario.shortId() + "] was returned to you."), seen);
        assertEquals(900.0D, EnergyHelper.getMaxEP(bob));
        assertEquals(1000, CoinManager.balance(sponsor));
        assertEquals(Scenario.Status.FAILED, scenario.status);
    }

    @Test
    void cancellingIsRefusedUntilTwoMinutesWithoutAnAttack() {
        Scenario scenario = offer("minecraft:zombie", 0, 300);
        ScenarioManager.accept(bob, scenario.shortId());
        Zombie zombie = EntityType.ZOMBIE.create(bob.level());
        ScenarioCancellationManager.recordAttack(bob, zombie, 2.0F);
        assertEquals(0, ScenarioManager.cancelByPlayer(bob, scenario.shortId()));
        console.tick(20 * 120);
        console.drain();
        assertEquals(1, ScenarioManager.cancelByPlayer(bob, scenario.shortId()));
        assertEquals(Scenario.Status.CANCELLED, scenario.status);
        assertEquals(1000, CoinManager.balance(sponsor));
    }

    @Test
    void offersNeedFundingAndDecliningReturnsIt() {
        ScenarioDrafts.get(sponsor, bob.getUUID()).target = "minecraft:zombie";
        ScenarioDrafts.setExactNumbers(sponsor, bob, 2, 0, 5000, 0, 1);
        assertEquals(0, ScenarioManager.offer(sponsor, bob, ScenarioDrafts.build(sponsor, bob)));
        assertEquals("(Player) Not enough coins to fund this reward: 5000 needed, you have 1000.\n", console.drain());
        Scenario scenario = offer("minecraft:zombie", 0, 400);
        assertEquals(1, ScenarioManager.decline(bob, scenario.shortId()));
        assertEquals(Scenario.Status.DECLINED, scenario.status);
        assertEquals(1000, CoinManager.balance(sponsor));
        assertEquals(0, ScenarioManager.accept(bob, scenario.shortId()));
    }

    @Test
    void collectionCountsHeldItemsConsumesThemAndLivesAbsorbDeaths() {
        ScenarioDrafts.Draft draft = ScenarioDrafts.get(sponsor, bob.getUUID());
        draft.type = Scenario.Type.COLLECT;
        draft.collectionDisposition = Scenario.CollectionDisposition.GIVE_TO_SPONSOR;
        draft.surviveAfterDeath = true;
        draft.lives = 2;
        Scenario scenario = offer("minecraft:diamond", 0, 100);
        ScenarioManager.accept(bob, scenario.shortId());
        bob.kill();
        console.tick(1);
        assertEquals(Scenario.Status.ACTIVE, scenario.status);
        assertEquals(1, scenario.lives);
        bob = console.server.getPlayerList().getPlayerByName("Bob");
        bob.getInventory().add(new ItemStack(Items.DIAMOND, 3));
        console.server.overworld().getDataStorage().saveAndReload();
        console.tick(20);
        Scenario reloaded = ScenarioManager.scenarios(bob).get(0);
        assertEquals(Scenario.Status.COMPLETED, reloaded.status);
        assertEquals(1, bob.getInventory().items.stream().filter(s -> s.is(Items.DIAMOND)).mapToInt(ItemStack::getCount).sum());
        assertEquals(2, sponsor.getInventory().items.stream().filter(s -> s.is(Items.DIAMOND)).mapToInt(ItemStack::getCount).sum());
        assertEquals(100, CoinManager.balance(bob));
    }
}
