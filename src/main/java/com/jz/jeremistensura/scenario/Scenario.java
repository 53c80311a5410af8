package com.jz.jeremistensura.scenario;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/** A personal scenario issued by a sponsor to one incarnation. */
public final class Scenario {
    public UUID id;
    public UUID incarnation;
    public Status status;
    public Difficulty difficulty;
    public String customTitle;
    public boolean hidden;
    public boolean party;
    public boolean hostingGlobal;
    public boolean hostingDokkaebi;
    public double progress;
    public double amount;
    public long timeLimitTicks;

    public boolean terminal() { return false; } // pending

    public String shortId() { return ""; } // pending

    public CompoundTag save() { return null; } // pending

    public static Scenario load(CompoundTag tag) { return null; } // pending

    public enum Status {
        OFFERED,
        ACTIVE,
        COMPLETED,
        FAILED,
        DECLINED,
        CANCELLED
    }

    public enum Difficulty {
        F("F"),
        E("E"),
        D("D"),
        C("C"),
        B("B"),
        A("A"),
        S("S"),
        HISTORICAL("Historical"),
        NARRATIVE("Narrative"),
        LEGEND("Legend"),
        QUASI_MYTH("Quasi-Myth"),
        MYTH("Myth");

        private final String display;

        Difficulty(String display) {
            this.display = display;
        }

        public String display() {
            return display;
        }
    }

    public enum Type {
        KILL,
        COLLECT
    }

    public enum RewardType {
        COINS,
        ITEM,
        EP,
        EFFECT,
        SKILL
    }

    public enum DurationType {
        PERMANENT,
        TEN_MINUTES,
        ONE_HOUR,
        ONE_DAY
    }

    public enum CollectionDisposition {
        KEEP,
        CONSUME,
        GIVE_TO_SPONSOR
    }

    public enum PenaltyType {
        NONE,
        DEATH,
        EFFECT,
        EP_LOSS,
        COINS
    }

    public enum BoundaryMode {
        NONE,
        HARD,
        SOFT
    }
}
