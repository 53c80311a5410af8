package com.jz.jeremistensura.rule;

public final class Rule {
    public enum CreationType { CUSTOM, PRESET }
}
