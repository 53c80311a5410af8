package com.jz.jeremistensura.scenario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.nebula.CoinManager;
import console.Console;
import java.nio.file.Path;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class ScenarioShopTest {
    @Test
    void opensSearchesSellsForCoinsAndRefusesWhenCoinsAreShort() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        CoinManager.set(console.player, 250);
        console.run("key hub");
        assertTrue(console.run("click 1").startsWith("""
                == Scenario Shop ==
                   Balance: 250 coins • Page 1/1 • Type to search
                  [0] Bread — 5 coins - minecraft:bread • Click to buy one.
                  [1] Diamond — 200 coins - minecraft:diamond • Click to buy one.
                """));
        assertEquals("""
                == Scenario Shop ==
                   Balance: 250 coins • Page 1/1 • Search: dia
                  [0] Diamond — 200 coins - minecraft:diamond • Click to buy one.
                  [1] Diamond sword — 400 coins - minecraft:diamond_sword • Click to buy one.
                  [2] RETURN - Back to Jeremi's Tensura.
                """, console.run("type dia"));
        assertTrue(console.run("click 0").startsWith("Bought Diamond for 200 coins.\n== Scenario Shop ==\n   Balance: 50 coins"));
        assertTrue(console.player.getInventory().getItem(0).is(Items.DIAMOND));
        assertEquals("[console] nothing happened\nNot enough coins: Diamond costs 200, you have 50.\n", console.run("click 0"));
        assertEquals(50, CoinManager.balance(console.player));
    }
}
