// Stand-in (stubs/) for Tensura's reincarnation menu: a new character rolls a random unique skill.
package io.github.manasmods.tensura.menu;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.world.TensuraGameRules;
import java.util.List;
import net.minecraft.world.entity.player.Player;

public final class ReincarnationMenu {
    private ReincarnationMenu() {
    }

    public static void grantUniqueSkill(Player player) {
        if (player.level().getGameRules().getBoolean(TensuraGameRules.NO_UNIQUE_START)) return;
        List<ManasSkill> uniques = SkillAPI.getSkillRegistry().stream().filter(s -> s instanceof Skill skill && skill.getType() == Skill.SkillType.UNIQUE).toList();
        if (!uniques.isEmpty()) SkillAPI.getSkillsFrom(player).learnSkill(uniques.get(player.getRandom().nextInt(uniques.size())));
    }
}
