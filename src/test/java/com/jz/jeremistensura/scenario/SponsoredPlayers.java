package com.jz.jeremistensura.scenario;

import com.jz.jeremistensura.gui.ScenarioTensuraMenus;
import com.jz.jeremistensura.nebula.CoinManager;
import console.Console;
import java.nio.file.Path;
import net.minecraft.server.level.ServerPlayer;

/** Player, an awakened Constellation with 1000 coins, sponsors Bob through the real commands; Proof of Value is out of the way. */
final class SponsoredPlayers {
    final Console console = Console.start(Path.of("target/test-run"), 4);
    final ServerPlayer sponsor = console.player;
    final ServerPlayer bob = console.join("Bob", 0);

    SponsoredPlayers() {
        // Popups still queued and drafts left by an earlier test in this JVM belong to the same two UUIDs.
        ScenarioTensuraMenus.clearRuntimeTracking(bob.getUUID());
        ScenarioDrafts.clear(sponsor);
        console.run("/constellation admin awakened Player constellation true");
        console.run("/jeremistensura sponsor player offer Bob");
        console.run("as Bob");
        console.run("/jeremistensura sponsor player accept Player");
        console.run("as Player");
        for (ServerPlayer p : new ServerPlayer[] {sponsor, bob}) {
            ProofOfValueManager.offer(p);
            ProofOfValueManager.cancelForPlayer(p);
        }
        console.tick(3);
        CoinManager.set(sponsor, 1000);
        sponsor.closeContainer();
        bob.closeContainer();
        console.drain();
    }

    String lastId() {
        return ScenarioManager.scenarios(bob).get(ScenarioManager.scenarios(bob).size() - 1).shortId();
    }
}
