/*
 * Covers the two ways to reach a dokkaebi's channel: members who signed the contract and use
 * channel chat, and outside viewers who watch, talk and donate. Both tests sign the Player to a
 * freshly spawned dokkaebi first, then switch the console's acting player with "as" to act for the
 * others.
 */
package com.jz.jeremistensura.starstream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.nebula.CoinManager;
import console.Console;
import org.junit.jupiter.api.Test;

class ChannelChatTest {
    @Test
    void channelChatIsRelayedToTheMembersOnly() {
        Console c = NpcDokkaebiTest.start();
        NpcDokkaebiEntity d = NpcDokkaebiManager.spawnNear(c.player);
        // Player and Ally both accept (button 3), making them members; Outsider never signs.
        NpcDokkaebiTest.answer(c, d, 3);
        c.join("Ally", 4);
        c.join("Outsider", 4);
        c.run("as Ally");
        NpcDokkaebiTest.answer(c, d, 3);
        c.run("as Player");
        // The command toggles channel chat; the same command later turns it off again.
        assertTrue(c.run("/dokkaebi chat").contains("Channel chat on"));
        String shown = c.run("say hello channel");
        String line = "[" + d.dokkaebiName() + "'s Channel] <Player> hello channel";
        // The relayed line is tagged with the channel name and reaches every member, the speaker
        // included.
        assertTrue(shown.contains("(Ally) " + line) && shown.contains("(Player) " + line), shown);
        assertFalse(shown.contains("Outsider"), shown);
        c.run("/dokkaebi chat");
        // With channel chat off, messages go to ordinary chat, which Outsider receives.
        assertTrue(c.run("say hello all").contains("(Outsider) <Player> hello all"));
        assertTrue(c.run("/dokkaebi leave").contains("You left " + d.dokkaebiName() + "'s channel."));
        assertFalse(d.members().contains(c.player.getUUID()));
        assertNull(StarStreamManager.channelOwner(c.player));
    }

    @Test
    void aViewerWatchesTalksToTheChannelAndDonates() {
        Console c = NpcDokkaebiTest.start();
        NpcDokkaebiEntity d = NpcDokkaebiManager.spawnNear(c.player);
        NpcDokkaebiTest.answer(c, d, 3);
        // The viewer-side share is the remainder after the dokkaebi's percentage; for example, a
        // dokkaebi share of 30 leaves 70.
        int share = 100 - StarStreamManager.terms(c.player).dokkaebiShare();
        c.join("Fan", 4);
        c.run("as Fan");
        CoinManager.set(c.player, 1000L);
        assertTrue(c.run("/dokkaebi watch Nobody").contains("No Dokkaebi channel is named Nobody."));
        assertTrue(c.run("/dokkaebi watch " + d.dokkaebiName()).contains("== " + d.dokkaebiName() + "'s Channel =="));
        // While watching, typed text goes to the channel marked as a viewer and is seen by the
        // streaming Player.
        String typed = c.run("type hi there");
        assertTrue(typed.contains("(Player) [" + d.dokkaebiName() + "'s Channel] <Viewer Fan> hi there"), typed);
        // The hub view shows typed viewer lines in its feed.
        String channel = c.run("key hub");
        assertTrue(channel.contains("Feed - Viewer Fan: hi there"), channel);
        assertTrue(NpcDokkaebiTest.clickRow(c, channel, "Donate Coins").contains("== Donate Coins =="));
        // Donations below 100 are refused, and so are amounts above the balance.
        assertTrue(c.run("type 50").contains("The smallest donation is 100 Coins."));
        assertTrue(c.run("type 5000").contains("You do not have 5000 Coins (balance 1000)."));
        String donated = c.run("type 1000");
        // A 1000 Coin donation gives the streamer 1000 * share / 100 with integer division, so a
        // share of 70 gives 700.
        assertTrue(donated.contains("(Player) [Star Stream] Fan donated 1000 Coins; you receive " + 1000 * share / 100 + "."), donated);
        // The whole balance of 1000 was donated, leaving Fan with 0.
        assertEquals(0L, CoinManager.balance(c.player));
        assertTrue(c.run("/dokkaebi unwatch").contains("You stopped watching"));
        assertNull(StarStreamManager.watchingOwner(c.player));
    }
}
