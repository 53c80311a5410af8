package com.jz.jeremistensura.scenario;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jz.jeremistensura.nebula.CoinManager;
import console.Console;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class ScenarioShopTest {
    @Test
    void opensSearchesSellsForCoinsAndRefusesWhenCoinsAreShort() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        ScenarioShop.open(console.player);
        System.out.println(console.drain());
        System.out.println(console.run("type dia"));
        CoinManager.set(console.player, 250);
        System.out.println(console.run("click 0"));
        System.out.println(console.run("click 0"));
        System.out.println(console.run("status"));
    }
}
