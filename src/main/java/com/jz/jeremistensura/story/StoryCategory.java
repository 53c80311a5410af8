/*
 * Themes a Story or Giant Story can belong to, one or more each.
 */
package com.jz.jeremistensura.story;

public enum StoryCategory {
    BETRAYAL,
    DESTRUCTION,
    DIVINITY,
    LAW,
    LEADERSHIP,
    MIRACLE,
    MONSTER,
    SACRIFICE
}
