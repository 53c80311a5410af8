// Stand-in (stubs/) for ManasCore's TickingSkill: a skill mode being held, with its held ticks.
package io.github.manasmods.manascore.skill.impl;

import io.github.manasmods.manascore.skill.api.ManasSkill;

public class TickingSkill {
    private final ManasSkill skill;
    private final int mode;
    private final int keyNumber;
    int duration;

    public TickingSkill(ManasSkill skill, int keyNumber, int mode) {
        this.skill = skill;
        this.keyNumber = keyNumber;
        this.mode = mode;
    }

    public ManasSkill getSkill() { return skill; }
    public int getMode() { return mode; }
    public int getKeyNumber() { return keyNumber; }
    public boolean matches(ManasSkill other, int otherMode) { return skill == other && mode == otherMode; }
}
