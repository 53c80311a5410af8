/*
 * Story grades ranked by power, Mythical at twice Legendary's value.
 */
package com.jz.jeremistensura.story;

public enum StoryGrade {
    LEGENDARY(1),
    MYTHICAL(2);

    private final int power;

    StoryGrade(int power) {
        this.power = power;
    }

    public int power() {
        return power;
    }
}
