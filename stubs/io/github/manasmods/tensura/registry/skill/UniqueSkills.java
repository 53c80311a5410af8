// Stand-in (stubs/) for Tensura's unique skills that this mod names.
package io.github.manasmods.tensura.registry.skill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.unique.MercilessSkill;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public final class UniqueSkills {
    public static final Supplier<ManasSkill> MERCILESS = register("merciless", new MercilessSkill());

    private UniqueSkills() {
    }

    private static Supplier<ManasSkill> register(String name, ManasSkill skill) {
        SkillAPI.getSkillRegistry().add(ResourceLocation.fromNamespaceAndPath("tensura", name), skill);
        return () -> skill;
    }
}
