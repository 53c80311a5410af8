/*
 * Holds one scenario's state, difficulty, kill progress, deadline and participant set, and
 * converts them to and from NBT inside NebulaManager's save data. Fields are package-private so
 * NebulaScenarioManager changes them directly, while the menus read them through the accessors.
 */
package com.jz.jeremistensura.nebula;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/** A Nebula's shared scenario: the leader proposes it, members join while it recruits, and their kills count together. */
public final class NebulaScenario {
    /**
     * Starts as RECRUITING and becomes ACTIVE when begun; COMPLETED and FAILED are final.
     */
    public enum State {
        RECRUITING,
        ACTIVE,
        COMPLETED,
        FAILED
    }

    public enum Type {
        HUNT("Hunt");

        private final String display;

        Type(String display) {
            this.display = display;
        }

        public String display() {
            return display;
        }
    }

    /**
     * Each grade fixes the kill target, doubling from 10 at C to 80 at S.
     */
    public enum Difficulty {
        C(10),
        B(20),
        A(40),
        S(80);

        final int kills;

        Difficulty(int kills) {
            this.kills = kills;
        }

        public String display() {
            return name() + "-grade";
        }
    }

    /**
     * A new scenario is a recruiting C-grade Hunt until the manager sets its difficulty.
     */
    State state = State.RECRUITING;
    /**
     * A set, so a repeated join adds nothing, and insertion order is kept for the menu list.
     */
    final Set<UUID> participants = new LinkedHashSet<>();
    Type type = Type.HUNT;
    Difficulty difficulty = Difficulty.C;
    /**
     * Kills so far, kept as a double and compared with target().
     */
    double progress;
    /**
     * Overworld game time at which an active Hunt fails; zero while recruiting.
     */
    long deadline;

    public State state() {
        return state;
    }

    /**
     * Read-only view, so code outside the package cannot add or remove participants.
     */
    public Set<UUID> participants() {
        return Collections.unmodifiableSet(participants);
    }

    public Type type() {
        return type;
    }

    public Difficulty difficulty() {
        return difficulty;
    }

    public double progress() {
        return progress;
    }

    public double target() {
        return difficulty.kills;
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("State", state.name());
        tag.putString("Type", type.name());
        tag.putString("Difficulty", difficulty.name());
        tag.putDouble("Progress", progress);
        tag.putLong("Deadline", deadline);
        // Participants are stored as one semicolon-joined string of UUIDs; an empty set gives an
        // empty string.
        tag.putString("Participants", String.join(";", participants.stream().map(UUID::toString).toList()));
        return tag;
    }

    static NebulaScenario load(CompoundTag tag) {
        NebulaScenario scenario = new NebulaScenario();
        scenario.state = State.valueOf(tag.getString("State"));
        scenario.type = Type.valueOf(tag.getString("Type"));
        scenario.difficulty = Difficulty.valueOf(tag.getString("Difficulty"));
        scenario.progress = tag.getDouble("Progress");
        scenario.deadline = tag.getLong("Deadline");
        // Splitting an empty string yields one empty element, which the isEmpty check skips.
        for (String id : tag.getString("Participants").split(";")) if (!id.isEmpty()) scenario.participants.add(UUID.fromString(id));
        return scenario;
    }
}
