package com.jz.jeremistensura.skill;

import com.jz.jeremistensura.race.CosmicPlayerRace;

import io.github.manasmods.tensura.ability.skill.Skill;

/** The intrinsic aura of an awakened Constellation or Demon King; CosmicAwakeningManager keeps the one matching the alignment. */
public final class CosmicAuraSkill extends Skill {
    public CosmicAuraSkill(CosmicPlayerRace.Kind kind) {
        super(SkillType.INTRINSIC);
    }
}
