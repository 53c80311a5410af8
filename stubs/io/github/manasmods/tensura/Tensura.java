// Stand-in (stubs/) for Tensura's mod: its game rules and config, the magicule cost of a skill, EP gained from
// kills under the EP game rules, and the EP death penalty on respawn, as Tensura's own listeners do.
package io.github.manasmods.tensura;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.config.ReincarnationConfig;
import io.github.manasmods.tensura.registry.block.TensuraBlocks;
import io.github.manasmods.tensura.registry.race.TensuraRaces;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.Existence;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.world.TensuraGameRules;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class Tensura {
    private static final String SPAWNER_MOB = "TensuraSpawnerMob";

    public Tensura() {
        TensuraGameRules.NO_UNIQUE_START.getId();
        UniqueSkills.MERCILESS.get();
        TensuraRaces.HUMAN.get();
        TensuraBlocks.HIGH_MAGISTEEL_BLOCK.defaultBlockState();
        ConfigRegistry.registerConfig(new ReincarnationConfig(FMLPaths.CONFIGDIR.get().resolve("tensura/reincarnation.toml")));
        SkillStorage.activationCost = (instance, entity, mode) -> {
            if (!(instance.getSkill() instanceof Skill skill) || instance.getOrCreateTag().getBoolean("NoMagiculeCost")) return true;
            double cost = skill.getMagiculeCost(entity, instance, mode);
            Existence existence = TensuraStorages.getExistenceFrom(entity);
            if (cost <= 0) return true;
            if (existence.magicule < cost) {
                if (entity instanceof Player player) player.displayClientMessage(Component.literal("Not enough magicules."), true);
                return false;
            }
            existence.magicule -= cost;
            return true;
        };
        NeoForge.EVENT_BUS.addListener(LivingDeathEvent.class, Tensura::gainEp);
        NeoForge.EVENT_BUS.addListener(FinalizeSpawnEvent.class, event -> {
            if (event.getSpawnType() == MobSpawnType.SPAWNER) event.getEntity().getPersistentData().putBoolean(SPAWNER_MOB, true);
        });
        NeoForge.EVENT_BUS.addListener(PlayerEvent.Clone.class, event -> {
            Existence fresh = TensuraStorages.getExistenceFrom(event.getEntity());
            fresh.copyFrom(TensuraStorages.getExistenceFrom(event.getOriginal()));
            if (!event.isWasDeath()) return;
            int penalty = event.getEntity().level().getGameRules().getInt(TensuraGameRules.EP_DEATH_PENALTY);
            EnergyHelper.multiplyMaxEP(event.getEntity(), 1.0 - Math.max(0, Math.min(100, penalty)) / 100.0);
            fresh.magicule = fresh.maxMagicule;
            fresh.aura = fresh.maxAura;
        });
    }

    /** The killer gains the victim's EP scaled by the EP game rules. */
    private static void gainEp(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (!(event.getSource().getEntity() instanceof ServerPlayer killer) || killer == victim) return;
        GameRules rules = killer.level().getGameRules();
        double gain = TensuraStorages.getExistenceFrom(victim).getEP() * rules.getInt(TensuraGameRules.EP_GAIN_MULTIPLIER) * rules.getInt(TensuraGameRules.EP_GAIN) / 100.0;
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(victim.getType());
        String namespace = id == null ? "" : id.getNamespace();
        GameRules.Key<GameRules.IntegerValue> kind = victim instanceof Player ? TensuraGameRules.PLAYER_EP
                : namespace.equals("minecraft") ? TensuraGameRules.VANILLA_EP : namespace.equals("tensura") ? TensuraGameRules.TENSURA_EP : TensuraGameRules.MODDED_EP;
        gain *= rules.getInt(kind) / 100.0;
        if (victim.getPersistentData().getBoolean(SPAWNER_MOB)) gain *= rules.getInt(TensuraGameRules.SPAWNER_EP) / 100.0;
        if (gain <= 0) return;
        EnergyHelper.increaseMaxEP(killer, gain);
        TensuraStorages.getExistenceFrom(killer).ep += gain;
    }
}
