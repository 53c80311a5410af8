package com.jz.jeremistensura.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.mixin.SalesmanCommandMixin;
import com.jz.jeremistensura.registry.ModSkills;
import console.Console;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.util.EnergyHelper;
import java.lang.reflect.Method;
import java.nio.file.Path;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class SalesmanJobsTest {
    private static final String S = "skill jeremis_tensura:salesman ";
    private Console c;

    private String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(c.run(line));
        return out.toString();
    }

    private static void has(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), out);
    }

    private ServerPlayer bob() {
        ServerPlayer bob = c.server.getPlayerList().getPlayerByName("Bob");
        bob.setPos(0.5, 64, 5.5);
        c.run("look #" + bob.getId());
        return bob;
    }

    @Test
    void salesmanContractsPunishesRewardsArchivesConnectsAndStakes() {
        c = Console.start(Path.of("target/test-salesman"), 4);
        run("/gamerule autoPaidService false", "tick 5", "join Bob");
        has(run("learn jeremis_tensura:salesman"), "could not learn");
        run("/jeremistensura admin Salesman Player", "ep 1000000");
        has(run("/jeremistensura admin salesman force Player Bob"), "Contracted Bob to Player. Player soul count increased by 1 (+2.5% EP gain).");
        has(run("/jeremistensura admin salesman force Player Bob"), "[error] Bob is already contracted to Player.");
        has(run("/jeremistensura admin salesman remove Player Bob"), "Released Bob from Player.");
        has(run("/jeremistensura admin salesman remove Player Bob"), "[error] Bob is not contracted to Player.");

        run(S + "press 0");
        ItemStack book = c.player.getMainHandItem();
        assertTrue(SoulContractBook.isContract(book));
        assertEquals("I Player agree to the terms of the contract with Wanderer2718", book.get(DataComponents.WRITABLE_BOOK_CONTENT).pages().get(0).raw());
        assertEquals(950_000, EnergyHelper.getMaxEP(c.player));
        has(run(S + "press 0"), "the skill did not activate");
        ServerPlayer bob = bob();
        bob.getInventory().setItem(0, book);
        assertTrue(SalesmanManager.handleSignedContractPacket(bob, 0));
        has(run(""), "The contract disappears. Your soul belongs to your Master.");

        run("as Bob", "learn jeremis_tensura:divine_blessing", "as Player", "tick 20");
        run("ep 1000000", "tick 20", "ep 2000000", "tick 20");
        assertEquals(2_025_000, EnergyHelper.getMaxEP(c.player));
        run(S + "hold 1 25");
        assertTrue(bob.hasEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN));
        has(run("as Bob", "skill jeremis_tensura:divine_blessing press 0", "as Player"), "the skill did not activate");
        bob.setHealth(10);
        run(S + "hold 3 25");
        assertTrue(bob.getHealth() > 10);

        has(run(S + "press 2"), "== Soul Archive ==", "Bob — copied until death");
        run("click 0", "tick 20");
        assertTrue(SkillAPI.getSkillsFrom(bob).getSkill(ModSkills.DIVINE_BLESSING.get()).orElseThrow().getCoolDown(0) >= 290);
        run("use");
        assertTrue(SkillAPI.getSkillsFrom(c.player).getSkill(ModSkills.DIVINE_BLESSING.get()).orElseThrow().isTemporarySkill());

        has(run(S + "press 4", "click 1", "say I sold my soul"), "<Bob> I sold my soul");
        has(run(S + "press 5"), "== To stake one's soul ==");
        run("click 0", "tick 4020");
        has(run(""), "Bob had their soul ripped to shreads for their Master");
    }

    @Test
    void onlyTheGrantCommandTeachesSalesman() throws Exception {
        c = Console.start(Path.of("target/test-salesman"), 4);
        Method handler = SalesmanCommandMixin.class.getDeclaredMethod("salesman$commandReason", MutableComponent.class);
        handler.setAccessible(true);
        MutableComponent reason = (MutableComponent) handler.invoke(new SalesmanCommandMixin() { }, (Object) null);
        assertEquals("Ability grant command", reason.getString());
        assertTrue(!SkillAPI.getSkillsFrom(c.player).learnSkill(ModSkills.SALESMAN.get().createDefaultInstance(), Component.literal("Skill creation")));
        assertTrue(SkillAPI.getSkillsFrom(c.player).learnSkill(ModSkills.SALESMAN.get().createDefaultInstance(), reason));
        c.run("join Bob");
        assertTrue(!SkillAPI.getSkillsFrom(c.server.getPlayerList().getPlayerByName("Bob")).learnSkill(ModSkills.SALESMAN.get().createDefaultInstance(), reason));
    }
}
