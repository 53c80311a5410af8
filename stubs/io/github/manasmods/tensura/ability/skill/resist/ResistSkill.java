// Stand-in (stubs/) for Tensura's ResistSkill.
package io.github.manasmods.tensura.ability.skill.resist;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import net.minecraft.server.level.ServerPlayer;

public class ResistSkill extends Skill {
    public enum ResistType { RESISTANCE }

    private final ResistType resistType;

    public ResistSkill(ResistType resistType) {
        super(SkillType.RESISTANCE);
        this.resistType = resistType;
    }

    public ResistType getResistType() { return resistType; }

    /** Marks the resistance as grown into its nullification. */
    public void evolveToNullification(ManasSkillInstance instance, ServerPlayer player) {
        instance.getOrCreateTag().putBoolean("Nullification", true);
        instance.markDirty();
    }
}
