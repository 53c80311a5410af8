/*
 * Drives extra skill progression on the server. Each player tick advances awakening. Once every 20
 * ticks it grants the Limiter skill to a living, non-spectator player whose max EP reaches
 * 1,000,000 and who does not own it yet. It then ticks the limiter. Outgoing damage, kills, deaths
 * and logouts are passed to LimiterManager or AwakeningManager so their per-player state stays
 * current.
 */
package com.jz.jeremistensura.event;

import com.jz.jeremistensura.config.FeatureConfig;
import com.jz.jeremistensura.registry.ModSkills;
import com.jz.jeremistensura.scenario.ScenarioShop;
import com.jz.jeremistensura.skill.AwakeningManager;
import com.jz.jeremistensura.skill.LimiterManager;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "jeremis_tensura")
public final class ExtraSkillProgressionEvents {
    private ExtraSkillProgressionEvents() {
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        if (FeatureConfig.scenarioShopEnabled()) ScenarioShop.prepareCatalog();
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Only server players are processed; client-side ticks return here.
        if (!(event.getEntity() instanceof ServerPlayer user)) return;
        // Awakening advances every tick, even for dead or spectating players.
        AwakeningManager.tickPlayer(user);
        // The grant check runs on every 20th tick of the player's own tick counter, not on every
        // tick.
        if (user.isAlive() && !user.isSpectator() && user.tickCount % 20 == 0) {
            if (FeatureConfig.skillEnabled(ModSkills.LIMITER.get())
                    && EnergyHelper.getMaxEP(user) >= 1_000_000.0D
                    && !LimiterManager.owns(user)) {
                TensuraSkillInstance limiter = ModSkills.LIMITER.get().createDefaultInstance();
                // The NoMagiculeCost flag is written on the new instance before it is passed to
                // learnSkill.
                limiter.getOrCreateTag().putBoolean("NoMagiculeCost", true);
                SkillAPI.getSkillsFrom(user).learnSkill(limiter,
                        Component.literal("Extra Skill Limiter acquired: reached 1,000,000 EP."));
            }
        }
        // The limiter ticks on every tick, after the grant check, whatever the player's state.
        LimiterManager.tick(user);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onMeleeDamage(LivingDamageEvent.Pre event) {
        // Lowest priority means LimiterManager receives the damage after other listeners have
        // changed it. Its return value replaces the damage.
        event.setNewDamage(LimiterManager.outgoingDamage(event.getSource(), event.getNewDamage()));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        // Canceled deaths are ignored, so they neither count as kills nor clear awakening state.
        if (event.isCanceled() || event.getEntity().level().isClientSide()) return;
        // A player killing themselves is not reported as a kill.
        if (event.getSource().getEntity() instanceof ServerPlayer killer && killer != event.getEntity())
            LimiterManager.onKill(killer, event.getEntity());
        // Only awakening state is cleared on death; limiter state is cleared only on logout.
        if (event.getEntity() instanceof ServerPlayer user) AwakeningManager.cleanup(user);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer user) {
            AwakeningManager.cleanup(user);
            LimiterManager.cleanup(user);
        }
    }
}
