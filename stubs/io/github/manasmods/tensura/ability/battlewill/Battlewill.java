// Stand-in (stubs/) for Tensura's Battlewill ability base.
package io.github.manasmods.tensura.ability.battlewill;

import io.github.manasmods.tensura.ability.skill.Skill;

public abstract class Battlewill extends Skill {
    protected Battlewill() { super(SkillType.COMMON); }
}
