// Stand-in (stubs/) for Tensura's IAbilityCreator: a skill that creates other skills from a choice menu.
package io.github.manasmods.tensura.ability.subclass;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.menu.SkillCreationMenu;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public interface IAbilityCreator {
    default int getCreationCooldown(ManasSkillInstance instance, Player player) { return 0; }

    default int getCreatedSkillTimer(ManasSkillInstance instance, Player player) { return -1; }

    default void onGainingCreatingMastery(ManasSkillInstance instance, Player player) {
    }

    default void onCreateAbility(ManasSkillInstance instance, Player player, ManasSkillInstance created) {
    }

    default boolean allowToCreateDuplicateAbility(ManasSkillInstance instance, Player player, ManasSkill skill) { return false; }

    default void openSkillCreationMenu(ManasSkillInstance instance, ServerPlayer player, int mode, List<ResourceLocation> choices) {
        player.openMenu(new SkillCreationMenu.Provider(this, instance, mode, choices));
    }
}
