package com.jz.jeremistensura.avatar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.registry.ModSkills;
import console.Console;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import java.nio.file.Path;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

class AvatarTest {
    private static final String A = "skill jeremis_tensura:avatar ";

    @Test
    void createsMovesIntoOrdersAndGathersAvatarsWhoVanishWithTheSkill() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        // Gives enough EP for the avatar's magicule cost.
        console.run("ep 10000000");
        console.run("learn jeremis_tensura:avatar");
        String out = console.run("spawn minecraft:zombie");
        LivingEntity zombie = (LivingEntity) console.player.level().getEntity(Integer.parseInt(out.substring(out.lastIndexOf('#') + 1).trim()));
        assertTrue(console.run(A + "press 0").contains("An avatar takes shape beside you (1/3)."));
        assertTrue(console.run(A + "press 1").contains("[0] Player's Avatar - 10/10 HP, 2 blocks away"));
        // The avatar is the entity spawned right after the zombie, so its id is the zombie's id
        // plus 1.
        Entity avatar = console.player.level().getEntity(zombie.getId() + 1);
        assertTrue(console.run("click 0").contains("Your consciousness moves into Player's Avatar."));
        // Moving into the avatar swaps positions: the player ends up at the avatar's spot 2 blocks
        // away, and the avatar takes the player's old spot.
        assertEquals(2.5, console.player.getZ(), 0.01);
        assertEquals(0.5, avatar.getZ(), 0.01);

        console.run("look #" + zombie.getId());
        assertTrue(console.run(A + "press 2").contains("1 avatar(s) fall upon Zombie."));
        // The order took 6 health from the zombie, leaving 14.
        assertEquals(14, zombie.getHealth(), 0.01);
        assertTrue(console.run(A + "press 3").contains("1 avatar(s) gather around you."));
        assertTrue(console.player.hasEffect(MobEffects.DAMAGE_RESISTANCE));

        // Forgetting the skill must also remove every avatar it made.
        SkillAPI.getSkillsFrom(console.player).forgetSkill(ModSkills.AVATAR.getId());
        assertFalse(avatar.isAlive());
    }

    @Test
    void refusedWithoutAvatarsWhileCoolingDownOrShortOfMagicules() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        console.run("learn jeremis_tensura:avatar");
        // Each action is refused on its own first: first by magicule cost, then by having no
        // avatars.
        assertTrue(console.run(A + "press 0").contains("Not enough magicules."));
        assertTrue(console.run(A + "press 1").contains("You have no avatar to move into."));
        assertTrue(console.run(A + "press 2").contains("You have no avatars to order."));
        assertTrue(console.run(A + "press 3").contains("You have no avatars to gather."));
        console.run("ep 10000000");
        console.run(A + "press 0");
        // The second press right after a successful one falls in the cooldown.
        assertTrue(console.run(A + "press 0").contains("the skill did not activate"));
        // Gather never succeeded, so no resistance effect was given.
        assertFalse(console.player.hasEffect(MobEffects.DAMAGE_RESISTANCE));
    }
}
