/*
 * Checks Stigma skills and the Four Tiger Evil Cutting Sword. Each test starts a console where
 * Alex is given a Constellation kit for demon_like_judge_of_fire and Player gets the sword, so
 * hits by Player land with that sword. A hit with it cuts off constellation support for 100 ticks.
 * Other tests check the sword's Shatter Cut enchantment, the berserker incarnation's drop rate and
 * how many engravings the sword holds.
 */
package com.jz.jeremistensura.constellation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.incarnation.NpcIncarnationEntity;
import com.jz.jeremistensura.npc.ConstellationManifestationEntity;
import com.jz.jeremistensura.registry.ModEntities;
import com.jz.jeremistensura.registry.ModItems;
import com.jz.jeremistensura.skill.Jobs;
import com.jz.jeremistensura.skill.ShatterCutManager;
import com.jz.jeremistensura.starstream.CosmicAwakeningManager;
import console.Console;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.enchantment.EngravingHelper;
import io.github.manasmods.tensura.enchantment.TensuraEnchantmentHelper;
import java.nio.file.Path;
import java.util.stream.StreamSupport;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConstellationStigmaTest {
    /**
     * Command that presses the Flames of Judgment Stigma.
     */
    private static final String FLAMES = "skill jeremis_tensura:stigma_flames_of_judgment press 0";
    private Console console;

    @BeforeEach
    void start() {
        console = Console.start(Path.of("target/test-run"), 4);
        console.join("Alex", 0);
        // Makes Alex the Incarnation of the Fire Judge, the only player this Stigma answers.
        console.run("/jeremistensura admin ConstellationKit Alex demon_like_judge_of_fire");
        console.run("/give Player jeremis_tensura:four_tiger_evil_cutting_sword");
    }

    /** Alex (or whoever the console acts as) gets magicules and looks at a new zombie. */
    private void aim(String who) {
        console.run("as " + who);
        console.run("ep 3000000");
        Jobs.spawn(console, "zombie");
    }

    @Test
    void aStigmaAnswersItsSponsorsIncarnationUnlessTheFourTigerBladeCutIt() {
        aim("Player");
        console.run("learn jeremis_tensura:stigma_flames_of_judgment");
        // Player is not that Incarnation, so the press is refused.
        assertEquals("(Player) This Stigma only answers the Incarnation of Demon-like Judge of Fire.\n", console.run(FLAMES));
        // Player hits Alex with the sword, which cuts Alex's constellation support.
        console.run("hit #" + console.server.getPlayerList().getPlayerByName("Alex").getId());
        aim("Alex");
        assertEquals("[console] the skill did not activate\n(Alex) [action bar] The Four Tiger blade has severed your constellation support.\n", console.run(FLAMES));
        // After 100 ticks the cut has expired; drain discards output gathered meanwhile so the
        // final reply holds only the sentence.
        console.tick(100);
        console.drain();
        assertEquals("(Alex) The guilty target was sentenced to flame.\n", console.run(FLAMES));
    }

    @Test
    void aHitSeversAManifestationFor100Ticks() {
        // Gives Player a constellation whose projection summon then places in the world.
        console.run("/jeremistensura admin SetConstellation Player scribe_of_heaven");
        console.run("/jeremistensura sponsor summon");
        // The first manifestation entity found in the overworld is the one just summoned.
        LivingEntity manifestation = StreamSupport.stream(console.server.overworld().getAllEntities().spliterator(), false)
            .filter(e -> e instanceof ConstellationManifestationEntity).map(LivingEntity.class::cast).findFirst().orElseThrow();
        console.run("hit #" + manifestation.getId());
        assertTrue(FourTigerSuppressionManager.blocked(manifestation));
        console.tick(100);
        assertFalse(FourTigerSuppressionManager.blocked(manifestation));
    }

    @Test
    void aCosmicAwakeningGrantsAStigmaThatAnswersWithoutTheSponsor() {
        console.run("/gamerule CosmicAwakeningStigmaObtain true");
        CosmicAwakeningManager.forceAwaken(console.player, CosmicAwakeningManager.Alignment.CONSTELLATION);
        // The granted Stigma is found as the first learned skill whose path starts with stigma_.
        ManasSkillInstance stigma = SkillAPI.getSkillsFrom(console.player).getLearnedSkills().stream()
            .filter(s -> s.getSkillId().getPath().startsWith("stigma_")).findFirst().orElseThrow();
        assertTrue(console.drain().contains("The Star Stream grants you the authority of a Stigma: skill.jeremis_tensura." + stigma.getSkillId().getPath()));
        aim("Player");
        // Pressed without any sponsor setup, the Stigma gives no refusal of the only-answers kind.
        assertFalse(console.run("skill " + stigma.getSkillId() + " press 0").contains("only answers"));
    }

    @Test
    void theSwordGainsShatterCutIInTheInventory() {
        // One tick is needed before the sword in slot 0 carries Shatter Cut at level 1.
        console.tick(1);
        ItemStack sword = console.player.getInventory().getItem(0);
        assertEquals(1, TensuraEnchantmentHelper.getEnchantmentLevel(console.player.level(), ShatterCutManager.SHATTER_CUT, sword));
    }

    /** Slays 200 incarnations (berserkers or others) and counts the swords they dropped. */
    private long swordsDropped(boolean berserker) {
        for (int i = 0; i < 200; i++) {
            NpcIncarnationEntity npc;
            // Incarnations are created until one's preset matches the requested kind, so all 200
            // slain are berserkers or all are not.
            do npc = ModEntities.NPC_INCARNATION.get().create(console.player.level());
            while (berserker != npc.customPresetId().equals("wanderer1024_berserker"));
            console.player.level().addFreshEntity(npc);
            npc.kill();
        }
        return StreamSupport.stream(console.server.overworld().getAllEntities().spliterator(), false)
            .filter(e -> e instanceof ItemEntity item && item.getItem().is(ModItems.FOUR_TIGER_EVIL_CUTTING_SWORD.get())).peek(Entity::discard).count();
    }

    @Test
    void theBerserkerIncarnationDropsTheSwordFortyPercentOfTheTime() {
        long swords = swordsDropped(true);
        // Forty percent of 200 is 80; counts from 51 to 109 are accepted to allow for chance.
        assertTrue(swords > 50 && swords < 110, swords + " of 200");
        assertEquals(0, swordsDropped(false));
    }

    private boolean engrave(ItemStack stack, String id) {
        // Builds an engraving holder for the given id with an enchantment of level 1.
        Holder<Enchantment> engraving = new Holder.Reference<>(ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.parse(id)), new Enchantment(id, 1));
        // Returns whether the engraving was granted.
        return EngravingHelper.grantRandomEngraving(console.player, stack, engraving, 1);
    }

    @Test
    void theSwordHoldsThreeEngravingsOneOfThemShatterCut() {
        ItemStack sword = new ItemStack(ModItems.FOUR_TIGER_EVIL_CUTTING_SWORD.get());
        assertTrue(engrave(sword, "tensura:sharpness_engraving") && engrave(sword, "tensura:swiftness_engraving"));
        // After two ordinary engravings the sword refuses a third, but still takes Shatter Cut.
        assertFalse(engrave(sword, "tensura:guard_engraving"));
        assertTrue(engrave(sword, "jeremis_tensura:shatter_cut"));
        assertFalse(engrave(sword, "tensura:vampire_engraving"));
        // An engraving the sword already holds is accepted again.
        assertTrue(engrave(sword, "tensura:sharpness_engraving"));
        ItemStack other = new ItemStack(Items.DIAMOND_SWORD);
        // A diamond sword takes all four ordinary engravings with no such limit.
        for (String id : new String[] {"sharpness", "swiftness", "guard", "vampire"}) assertTrue(engrave(other, "tensura:" + id + "_engraving"));
    }
}
