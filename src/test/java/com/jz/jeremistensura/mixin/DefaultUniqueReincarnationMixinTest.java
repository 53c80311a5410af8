/*
 * Checks the handler DefaultUniqueReincarnationMixin injects at the head of
 * ReincarnationMenu.grantUniqueSkill. The handler is called through reflection with a cancellable
 * callback, and each call reports whether the random unique roll was cancelled. Gamerules pick the
 * stored unique, switch its grant on, and block players who join after noUniqueStart.
 */
package com.jz.jeremistensura.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import console.Console;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import java.lang.reflect.Method;
import java.nio.file.Path;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class DefaultUniqueReincarnationMixinTest {
    private static final ResourceLocation MERCILESS = ResourceLocation.parse("tensura:merciless");

    /** Runs the handler injected at the head of ReincarnationMenu.grantUniqueSkill; true when it cancels the random roll. */
    private static boolean reincarnate(Player player) throws Exception {
        // The handler is private and static, so it is fetched by its declared name and parameter
        // types and invoked with a null receiver.
        Method handler = DefaultUniqueReincarnationMixin.class.getDeclaredMethod("jeremis$grantDefaultUnique", Player.class, CallbackInfo.class);
        handler.setAccessible(true);
        // The callback is built as cancellable so the handler's cancel call can be seen
        // afterwards.
        CallbackInfo ci = new CallbackInfo("grantUniqueSkill", true);
        handler.invoke(null, player, ci);
        return ci.isCancelled();
    }

    @Test
    void theStoredUniqueIsGrantedOnlyWhileTheToggleIsOn() throws Exception {
        Console console = Console.start(Path.of("target/test-run"), 4);
        console.run("/gamerule defaultUnique tensura:merciless");
        // With a default unique stored but the toggle off, the roll is not cancelled and the skill
        // is not granted.
        assertFalse(reincarnate(console.player));
        assertTrue(SkillAPI.getSkillsFrom(console.player).getSkill(MERCILESS).isEmpty());

        console.run("/gamerule defaultUniqueToggle true");
        assertTrue(reincarnate(console.player));
        // The granted unique carries the NoMagiculeCost flag, and the world's unique storage
        // records this player as its owner.
        assertTrue(SkillAPI.getSkillsFrom(console.player).getSkill(MERCILESS).orElseThrow().getOrCreateTag().getBoolean("NoMagiculeCost"));
        assertEquals(console.player.getUUID(), TensuraStorages.getUniqueStorageFrom(console.server.overworld()).getOwner(MERCILESS));
        assertTrue(reincarnate(console.player)); // already held: the roll is still skipped

        // With noUniqueStart on, a player who joins now is not handed the default unique and keeps
        // the random roll.
        console.run("/gamerule noUniqueStart true");
        assertFalse(reincarnate(console.join("Late", 0)));
    }
}
