// Stand-in (stubs/) for Tensura's SkillHelper.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;

public final class SkillHelper {
    private SkillHelper() {
    }

    /** Learns the instance for the entity; a positive removeTime makes it temporary. */
    public static boolean learnSkill(LivingEntity entity, ManasSkillInstance instance, int removeTime, MutableComponent reason) {
        if (removeTime > 0) instance.setRemoveTime(removeTime);
        return SkillAPI.getSkillsFrom(entity).learnSkill(instance, reason);
    }
}
