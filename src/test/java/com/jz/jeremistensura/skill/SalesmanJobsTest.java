/*
 * Tests the salesman skill in four areas: the admin commands that force and remove contracts, the
 * soul contract book that a second player signs, the skill's modes used on the contracted player,
 * and the rule that only the ability grant command can teach the skill, and only to one owner.
 * Both tests use the target/test-salesman directory. storiesOff writes its stories config before
 * any console starts there.
 */
package com.jz.jeremistensura.skill;

import static com.jz.jeremistensura.skill.Jobs.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.mixin.SalesmanCommandMixin;
import com.jz.jeremistensura.registry.ModSkills;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.util.EnergyHelper;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SalesmanJobsTest {
    private static final String S = "skill jeremis_tensura:salesman ";
    private static final String ADMIN = "/jeremistensura admin salesman ";

    @BeforeAll
    static void storiesOff() throws Exception {
        Path config = Files.createDirectories(Path.of("target/test-salesman/config/jeremistensura"));
        Files.writeString(config.resolve("stories.toml"), "[stories]\nenabled = false\n");
    }

    @Test
    void salesmanContractsPunishesRewardsArchivesConnectsAndStakes() {
        Jobs j = new Jobs("test-salesman");
        j.run("join Bob");
        // A plain learn is refused. The admin command on the next line grants the skill instead.
        has(j.run("learn jeremis_tensura:salesman"), "could not learn");
        j.run("/jeremistensura admin Salesman Player", "ep 1000000");
        // The first force reports a 2.5% EP gain, and the second is refused because Bob is already
        // contracted. Removing twice then behaves the same way.
        has(j.run(ADMIN + "force Player Bob", ADMIN + "force Player Bob"), "(+2.5% EP gain)", "[error] Bob is already contracted");
        has(j.run(ADMIN + "remove Player Bob", ADMIN + "remove Player Bob"), "Released Bob from Player.", "[error] Bob is not contracted");

        // The first mode 0 press puts the contract book in the main hand, and the second does not
        // activate.
        has(j.run(S + "press 0", S + "press 0"), "did not activate");
        ItemStack book = j.c.player.getMainHandItem();
        assertTrue(SoulContractBook.isContract(book));
        assertEquals("I Player agree to the terms of the contract with Wanderer2718", book.get(DataComponents.WRITABLE_BOOK_CONTENT).pages().get(0).raw());
        // Making the book costs 50,000 max EP, taking it from 1,000,000 to 950,000.
        assertEquals(950_000, EnergyHelper.getMaxEP(j.c.player));
        ServerPlayer bob = j.c.server.getPlayerList().getPlayerByName("Bob");
        bob.setPos(0.5, 64, 5.5);
        bob.getInventory().setItem(0, book);
        // Bob holds the book in slot 0 and signs it, and the packet handler returns true.
        assertTrue(SalesmanManager.handleSignedContractPacket(bob, 0));
        has(j.run("look #" + bob.getId()), "Your soul belongs to your Master.");

        j.run("as Bob", "learn jeremis_tensura:divine_blessing", "as Player", "ep 2000000", "tick 20");
        // 1,050,000 * 0.025 = 26,250, so Player's max EP must be 2,026,250.
        assertEquals(2_000_000 + 1_050_000 * 0.025, EnergyHelper.getMaxEP(j.c.player));
        // Holding mode 1 slows Bob and stops his divine_blessing from activating.
        j.run(S + "hold 1 25");
        assertTrue(bob.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        has(j.run("as Bob", "skill jeremis_tensura:divine_blessing press 0", "as Player"), "did not activate");
        bob.setHealth(10);
        // Holding mode 3 raises Bob's health above 10.
        j.run(S + "hold 3 25");
        assertTrue(bob.getHealth() > 10);

        // The soul archive gives Player a temporary copy of divine_blessing, and Bob's own copy
        // goes on a cooldown of at least 290.
        has(j.run(S + "press 2", "click 0", "use"), "== Soul Archive ==", "Bob — copied until death");
        assertTrue(SkillAPI.getSkillsFrom(bob).getSkill(ModSkills.DIVINE_BLESSING.get()).orElseThrow().getCoolDown(0) >= 290);
        assertTrue(SkillAPI.getSkillsFrom(j.c.player).getSkill(ModSkills.DIVINE_BLESSING.get()).orElseThrow().isTemporarySkill());

        // Mode 4, option 1 makes Bob say the line.
        has(j.run(S + "press 4", "click 1", "say I sold my soul"), "<Bob> I sold my soul");
        // Mode 5 stakes Bob's soul. After 4020 ticks he has respawned, so the old Bob object is no
        // longer alive.
        has(j.run(S + "press 5", "click 0", "tick 4020"), "== To stake one's soul ==", "[console] Bob respawned");
        assertFalse(bob.isAlive());
    }

    @Test
    void onlyTheGrantCommandTeachesSalesmanAndOnlyToOneOwner() throws Exception {
        Jobs j = new Jobs("test-salesman");
        // The mixin's private reason method is reached by reflection through an anonymous
        // subclass. Called with null, it yields "Ability grant command".
        Method handler = SalesmanCommandMixin.class.getDeclaredMethod("salesman$commandReason", MutableComponent.class);
        handler.setAccessible(true);
        MutableComponent reason = (MutableComponent) handler.invoke(new SalesmanCommandMixin() { }, (Object) null);
        assertEquals("Ability grant command", reason.getString());
        // Learning with any other reason fails, and learning with the grant reason succeeds.
        assertFalse(SkillAPI.getSkillsFrom(j.c.player).learnSkill(ModSkills.SALESMAN.get().createDefaultInstance(), Component.literal("Skill creation")));
        assertTrue(SkillAPI.getSkillsFrom(j.c.player).learnSkill(ModSkills.SALESMAN.get().createDefaultInstance(), reason));
        j.run("join Bob");
        // Bob is refused even with the grant reason, because Player already holds the skill.
        assertFalse(SkillAPI.getSkillsFrom(j.c.server.getPlayerList().getPlayerByName("Bob")).learnSkill(ModSkills.SALESMAN.get().createDefaultInstance(), reason));
    }
}
