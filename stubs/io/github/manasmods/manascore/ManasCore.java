// Stand-in (stubs/) for ManasCore's mod: copies skills and races onto respawned players, ticks skills, and calls
// the skills' damage and respawn callbacks, as ManasCore's own listeners do.
package io.github.manasmods.manascore;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public final class ManasCore {
    public ManasCore() {
        NeoForge.EVENT_BUS.addListener(EntityTickEvent.Post.class, event -> {
            if (event.getEntity() instanceof LivingEntity living && !living.level().isClientSide()) SkillAPI.getSkillsFrom(living).tick();
        });
        NeoForge.EVENT_BUS.addListener(PlayerEvent.Clone.class, event -> {
            SkillAPI.getSkillsFrom(event.getEntity()).copyFrom(SkillAPI.getSkillsFrom(event.getOriginal()));
            RaceAPI.getRaceFrom(event.getOriginal()).getRace().ifPresent(race -> RaceAPI.getRaceFrom(event.getEntity()).setRace(race.getRace(), false, null));
        });
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerRespawnEvent.class, event -> {
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            for (ManasSkillInstance instance : List.copyOf(SkillAPI.getSkillsFrom(player).getLearnedSkills())) instance.getSkill().onRespawn(instance, player, event.isEndConquered());
        });
        NeoForge.EVENT_BUS.addListener(LivingIncomingDamageEvent.class, event -> {
            Changeable<Float> amount = Changeable.of(event.getAmount());
            if (event.getSource().getEntity() instanceof LivingEntity attacker) {
                for (ManasSkillInstance instance : List.copyOf(SkillAPI.getSkillsFrom(attacker).getLearnedSkills())) {
                    if (!instance.getSkill().onDamageEntity(instance, attacker, event.getEntity(), event.getSource(), amount)) event.setCanceled(true);
                }
            }
            for (ManasSkillInstance instance : List.copyOf(SkillAPI.getSkillsFrom(event.getEntity()).getLearnedSkills())) {
                if (!instance.getSkill().onTakenDamage(instance, event.getEntity(), event.getSource(), amount)) event.setCanceled(true);
            }
            event.setAmount(amount.isPresent() ? amount.get() : 0F);
        });
        NeoForge.EVENT_BUS.addListener(MobEffectEvent.Applicable.class, event -> {
            Changeable<net.minecraft.world.effect.MobEffectInstance> effect = Changeable.of(event.getEffectInstance());
            for (ManasSkillInstance instance : List.copyOf(SkillAPI.getSkillsFrom(event.getEntity()).getLearnedSkills())) {
                if (!instance.getSkill().onEffectAdded(instance, event.getEntity(), event.getEffectSource(), effect)) event.setCanceled(true);
            }
        });
    }
}
