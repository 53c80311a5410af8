// Stand-in (stubs/) for Tensura's Magic ability base.
package io.github.manasmods.tensura.ability.magic;

import io.github.manasmods.tensura.ability.skill.Skill;

public abstract class Magic extends Skill {
    protected Magic() { super(SkillType.COMMON); }
}
