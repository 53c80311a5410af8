package com.jz.jeremistensura.skill;

import com.jz.jeremistensura.race.CosmicPlayerRace;

import io.github.manasmods.tensura.ability.skill.Skill;

public final class CosmicAuraSkill extends Skill {
    public CosmicAuraSkill(CosmicPlayerRace.Kind kind) { super(SkillType.INTRINSIC); } // pending
}
