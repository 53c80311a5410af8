// Stand-in (stubs/) for Tensura's ability grant command: it learns the skill with no message.
package io.github.manasmods.tensura.command.edit.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.ability.SkillHelper;
import net.minecraft.world.entity.LivingEntity;

public final class AbilityGrantCommand {
    private AbilityGrantCommand() {
    }

    public static boolean grant(LivingEntity target, ManasSkill skill) {
        return SkillHelper.learnSkill(target, skill.createDefaultInstance(), -1, null);
    }
}
