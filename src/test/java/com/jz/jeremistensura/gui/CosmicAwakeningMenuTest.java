package com.jz.jeremistensura.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.race.TranscendentRace;
import com.jz.jeremistensura.registry.ModRaces;
import com.jz.jeremistensura.starstream.CosmicAwakeningManager;
import com.jz.jeremistensura.starstream.CosmicAwakeningManager.Alignment;
import com.jz.jeremistensura.story.PlayerStoryData;
import console.Console;
import io.github.manasmods.manascore.race.api.RaceAPI;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class CosmicAwakeningMenuTest {
    private final Console console = Console.start(Path.of("target/test-run"), 4);

    private String open() {
        CosmicAwakeningMenus.open(console.player);
        return console.run("");
    }

    private String click(String action) {
        CosmicAwakeningMenus.handle(console.player, action);
        return console.run("");
    }

    private void progress(Alignment alignment, int fragments) {
        CosmicAwakeningManager.editProgress(console.player, alignment, "completedStories", false, 10);
        CosmicAwakeningManager.editProgress(console.player, alignment, "mythicalStories", false, 1);
        CosmicAwakeningManager.editProgress(console.player, alignment, "foreignFragments", false, fragments);
    }

    private void race(TranscendentRace.Stage stage) {
        RaceAPI.getRaceFrom(console.player).setRace(new TranscendentRace(stage), false, null);
    }

    @Test
    void requirementsAreShownAndAwakeningIsRefusedUntilTheyAreMet() {
        assertTrue(open().contains("Completed Stories - 0 / 10"));
        assertTrue(click("cosmic|awaken_constellation").contains("Constellation awakening requires 10 Stories"));
        progress(Alignment.CONSTELLATION, 10);
        assertTrue(open().contains("Awaken as Constellation - READY — consumes 10 foreign fragments"));
        assertTrue(click("cosmic|awaken_constellation").contains("as a Historical-grade Constellation."));
        assertTrue(open().contains("Alignment - Constellation"));
    }

    @Test
    void aDemonKingAlsoNeedsEpAndKills() {
        progress(Alignment.DEMON_KING, 25);
        assertTrue(open().contains("Awaken as Demon King - Requirements incomplete"));
        console.run("ep 7500000");
        CosmicAwakeningManager.editProgress(console.player, Alignment.DEMON_KING, "fiveMillionKills", false, 5);
        assertTrue(open().contains("Awaken as Demon King - READY"));
        assertTrue(click("cosmic|awaken_demon_king").contains("as a Historical-grade Demon King, rank #1."));
    }

    @Test
    void theModifierFormTakesATypedModifier() {
        console.run("/gamerule historicalCosmicModifierChoice true");
        progress(Alignment.CONSTELLATION, 10);
        assertTrue(click("cosmic|awaken_constellation").contains("== Choose Modifier =="));
        assertTrue(console.run("type Reader of Dawn").contains("recognizes your chosen modifier: Reader of Dawn."));
    }

    @Test
    void aConstellationFallsOnlyWhenEvilStoriesOutnumberGoodOnes() {
        CosmicAwakeningManager.forceAwaken(console.player, Alignment.CONSTELLATION);
        assertTrue(click("cosmic|fall").contains("Evil Stories must outnumber good Stories"));
        PlayerStoryData stories = PlayerStoryData.get(console.player);
        for (String id : new String[] {"broken_oath", "ruined_city", "last_stand"}) stories.complete(ResourceLocation.fromNamespaceAndPath("jeremis_tensura", id));
        stories.save();
        assertTrue(click("cosmic|fall").contains("Your evil Stories rewrote your modifier"));
        assertEquals(Alignment.DEMON_KING, CosmicAwakeningManager.alignment(console.player));
    }

    @Test
    void theFruitFlipsTheAlignmentAndThePlayerRaceBranch() {
        race(TranscendentRace.Stage.THIRD);
        CosmicAwakeningManager.forceAwaken(console.player, Alignment.CONSTELLATION);
        assertEquals(ModRaces.CONSTELLATION.get(), RaceAPI.getRaceFrom(console.player).getRace().orElseThrow().getRace());
        console.run("/give Player jeremis_tensura:fruit_of_good_and_evil 2");
        assertTrue(console.run("use").contains("The Fruit of Good and Evil rewrote your modifier"));
        assertEquals(ModRaces.DEMON_KING.get(), RaceAPI.getRaceFrom(console.player).getRace().orElseThrow().getRace());
        assertEquals(1, console.player.getMainHandItem().getCount());
    }

    @Test
    void adminsEditProgressSetAndForceAwakenings() {
        assertEquals(1_000_000, CosmicAwakeningManager.editProgress(console.player, Alignment.CONSTELLATION, "foreignFragments", true, 2_000_000));
        assertEquals(0, CosmicAwakeningManager.editProgress(console.player, Alignment.CONSTELLATION, "fiveMillionKills", false, 3));
        assertEquals(1, CosmicAwakeningManager.setAwakened(console.player, Alignment.DEMON_KING, true));
        assertEquals(1, CosmicAwakeningManager.forceAwaken(console.player, Alignment.CONSTELLATION));
        assertEquals(0, CosmicAwakeningManager.setAwakened(console.player, Alignment.DEMON_KING, false));
        assertEquals(1, CosmicAwakeningManager.setAwakened(console.player, Alignment.CONSTELLATION, false));
        assertEquals(Alignment.NONE, CosmicAwakeningManager.alignment(console.player));
    }

    @Test
    void aSeventhStageTranscendentCannotAwaken() {
        race(TranscendentRace.Stage.SEVENTH);
        progress(Alignment.CONSTELLATION, 10);
        assertTrue(open().contains("Awaken as Constellation - Blocked by 7th-stage Transcendence"));
        assertTrue(click("cosmic|awaken_constellation").contains("A 7th-stage Transcendent has passed beyond"));
    }

    @Test
    void foreignFragmentsArePaidBeforeCreditAndStayPaid() {
        PlayerStoryData stories = PlayerStoryData.get(console.player);
        stories.addStoryFragments(ResourceLocation.parse("jeremis_tensura:demon_of_the_end"), UUID.randomUUID(), 3);
        stories.addStoryFragments(ResourceLocation.parse("jeremis_tensura:last_stand"), UUID.randomUUID(), 4);
        stories.addStoryFragments(ResourceLocation.parse("jeremis_tensura:last_stand"), console.player.getUUID(), 5);
        stories.save();
        progress(Alignment.CONSTELLATION, 12);
        assertEquals(1, CosmicAwakeningManager.awakenConstellation(console.player)); // 7 held + 3 credited
        assertEquals(console.player.getUUID(), PlayerStoryData.get(console.player).fragmentRecords().get(0).originalOwner());
        assertEquals(1, PlayerStoryData.get(console.player).fragmentRecords().size());
    }
}
