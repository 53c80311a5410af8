/*
 * Exercises the Mariana Trench advanced domain through console commands. While held it damages and
 * darkens a nearby zombie, mutes Diver's chat and sends the muted state, and keeps players inside
 * from sharing chat with one far away. After Diver moves out, a press of action 1 strikes the
 * zombie, and release reverses the chat state. A second test shows the domain closes when
 * magicules run out.
 */
package com.jz.jeremistensura.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.network.HubNetwork;
import com.jz.jeremistensura.skill.InsideBarrierManager;
import console.Console;
import java.nio.file.Path;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

class AdvancedDomainTest {
    /**
     * Prefix for domain commands, followed by an action and its arguments.
     */
    private static final String D = "skill jeremis_tensura:advanced_domains ";

    @Test
    void theMarianaTrenchCrushesMutesAndSeparatesChatWhileHeld() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        console.run("ep 10000000");
        assertTrue(console.run("learn jeremis_tensura:advanced_domains").contains("Your Advanced Domain is the Mariana Trench."));
        // Action 1 is refused until the domain is open.
        assertTrue(console.run(D + "press 1").contains("Open your domain first."));
        ServerPlayer diver = console.join("Diver", 0);
        ServerPlayer far = console.join("Far", 0);
        // Far stands well away from the domain, Diver at the player's spot.
        far.teleportTo(100, 64, 100);
        String out = console.run("spawn minecraft:zombie");
        // The new entity's id follows the last # in the spawn reply.
        LivingEntity zombie = (LivingEntity) console.player.level().getEntity(Integer.parseInt(out.substring(out.lastIndexOf('#') + 1).trim()));
        // A health of 1000 keeps the zombie alive through every hit so exact damage can be
        // checked.
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        zombie.setHealth(1000);

        assertTrue(console.run(D + "hold 0 40").contains("Domain Expansion: Mariana Trench."));
        // The last payload Diver received turns the Mariana chat mute on.
        assertEquals(new HubNetwork.MarianaChatState(true), diver.payloads.get(diver.payloads.size() - 1));
        // Holding the domain deals 8 damage, from 1000 to 992.
        assertEquals(992, zombie.getHealth(), 0.01);
        assertTrue(zombie.hasEffect(MobEffects.DARKNESS));
        console.run("as Diver");
        assertTrue(console.run("say hello").contains("swallows your voice"));
        console.run("as Player");
        assertTrue(InsideBarrierManager.hasChatBarriers());
        assertFalse(InsideBarrierManager.canShareChat(diver, far));
        // Diver inside may share chat with the player but not with Far outside.
        assertTrue(InsideBarrierManager.canShareChat(diver, console.player));

        // Moving Diver away leaves the zombie as the only enemy in reach of the strike.
        diver.teleportTo(100, 64, 100);
        assertTrue(console.run(D + "press 1").contains("strikes 1 enemy."));
        // The strike takes 120 more, leaving 872.
        assertEquals(992 - 120, zombie.getHealth(), 0.01);
        assertTrue(console.run(D + "release 0").contains("The Mariana Trench closes."));
        // Closing sends Diver the state with muting off, and the chat barriers are cleared.
        assertEquals(new HubNetwork.MarianaChatState(false), diver.payloads.get(diver.payloads.size() - 1));
        assertFalse(InsideBarrierManager.hasChatBarriers());
        assertTrue(console.run(D + "press 0").contains("the skill did not activate"));
    }

    @Test
    void theDomainClosesWhenMagiculesRunOut() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        console.run("learn jeremis_tensura:advanced_domains");
        // With no magicules given, the hold both reports the shortage and closes the domain in the
        // same run.
        String out = console.run(D + "hold 0 40");
        assertTrue(out.contains("Not enough magicules.") && out.contains("The Mariana Trench closes."));
    }
}
