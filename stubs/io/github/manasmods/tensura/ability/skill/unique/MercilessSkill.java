// Stand-in (stubs/) for Tensura's Merciless: held on a weakened target, it takes the target's soul.
package io.github.manasmods.tensura.ability.skill.unique;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class MercilessSkill extends Skill {
    public MercilessSkill() { super(SkillType.UNIQUE); }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (!(entity instanceof Mob mob) || mob.getTarget() == null) return false;
        LivingEntity target = mob.getTarget();
        if (target.getHealth() <= target.getMaxHealth() * 0.5F) target.hurt(entity.damageSources().magic(), target.getMaxHealth() * 0.25F);
        return false;
    }
}
