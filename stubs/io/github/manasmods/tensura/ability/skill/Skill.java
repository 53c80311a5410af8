// Stand-in (stubs/) for Tensura's Skill: a ManasSkill of a type, with a magicule cost per mode.
package io.github.manasmods.tensura.ability.skill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class Skill extends ManasSkill {
    public enum SkillType { COMMON, EXTRA, INTRINSIC, UNIQUE, ULTIMATE, RESISTANCE }

    private final SkillType type;

    public Skill(SkillType type) { this.type = type; }

    public SkillType getType() { return type; }
    public double getDefaultAcquiringMagiculeCost() { return 0.0D; }
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) { return 0.0D; }
    public boolean checkAcquiringRequirement(Player player, double magicule) { return true; }
    public ResourceLocation getSkillIcon() { return null; }

    @Override
    public TensuraSkillInstance createDefaultInstance() { return new TensuraSkillInstance(this); }

    public void addMasteryPoint(ManasSkillInstance instance, Player player) { instance.addMasteryPoint(player); }
}
