/*
 * Describes one rule held on a bound entity: who wrote it, the act it forbids, the punishment it
 * carries, whether it was custom or preset, and how often it was broken. The record is immutable,
 * so a new count means a new copy from withViolations. save and load round-trip it through an NBT
 * compound that stores enums by constant name.
 */
package com.jz.jeremistensura.rule;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/** A Rulebook rule on one target: the act it may not do, what breaking it costs, and how often it was broken. */
public record Rule(UUID author, Act act, Punishment punishment, CreationType type, int violations) {
    /**
     * RuleManager picks the Rulebook mode and the cooldown from this: 30 seconds for CUSTOM and 15
     * for PRESET.
     */
    public enum CreationType { CUSTOM, PRESET }

    public enum Act {
        ATTACK("attack"), SKILLS("use skills");

        /**
         * Fills the verb slot in describe, e.g. "may not use skills".
         */
        public final String label;

        Act(String label) { this.label = label; }
    }

    public enum Punishment {
        PAIN("Pain", "loses a quarter of its health"),
        WEAKNESS("Weakness", "is weakened and slowed for 30 seconds"),
        BINDING("Binding", "cannot move for 10 seconds");

        public final String label;
        public final String description;

        Punishment(String label, String description) {
            this.label = label;
            this.description = description;
        }

        /**
         * Ticks run at 20 per second, so 600 is 30 seconds and 200 is 10. PAIN deals magic damage
         * of a quarter of max health, e.g. 20 max health gives 5 damage. WEAKNESS gives Weakness
         * II and Slowness I. BINDING gives Slowness at amplifier 6, strong enough to stop walking.
         */
        public void apply(LivingEntity target) {
            switch (this) {
                case PAIN -> target.hurt(target.damageSources().magic(), target.getMaxHealth() * 0.25F);
                case WEAKNESS -> {
                    target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 600, 1));
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 600, 0));
                }
                case BINDING -> target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 200, 6));
            }
        }
    }

    /** The Simple Commandments: fixed rules, cheaper than writing one's own. */
    public record Preset(String label, Act act, Punishment punishment) {}

    /**
     * List.of makes this unmodifiable; each preset fixes both its act and its punishment.
     */
    public static final List<Preset> PRESETS = List.of(
            new Preset("Thou shalt not strike", Act.ATTACK, Punishment.PAIN),
            new Preset("Thou shalt not use skills", Act.SKILLS, Punishment.BINDING));

    /**
     * Returns a copy with the new count; callers must store the copy back into the target's list
     * and save it, or the change is lost.
     */
    public Rule withViolations(int count) {
        return new Rule(author, act, punishment, type, count);
    }

    /**
     * For example, "Zombie may not attack, on pain of Pain."
     */
    public String describe(String targetName) {
        return targetName + " may not " + act.label + ", on pain of " + punishment.label + ".";
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Author", author);
        tag.putString("Act", act.name());
        tag.putString("Punishment", punishment.name());
        tag.putString("Type", type.name());
        tag.putInt("Violations", violations);
        return tag;
    }

    /**
     * Enum.valueOf throws for a stored name that no longer matches a constant, so renaming a
     * constant breaks loading of saved rules.
     */
    public static Rule load(CompoundTag tag) {
        return new Rule(tag.getUUID("Author"), Act.valueOf(tag.getString("Act")), Punishment.valueOf(tag.getString("Punishment")),
                CreationType.valueOf(tag.getString("Type")), tag.getInt("Violations"));
    }
}
