// Stand-in (stubs/) for ManasCore's per-entity SkillStorage: learning, forgetting, pressing, holding, releasing,
// toggling and ticking skills, with ManasCore's events around each.
package io.github.manasmods.manascore.skill.impl;

import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class SkillStorage {
    /** Decides whether a press or hold may start and charges its cost; Tensura installs the magicule check. */
    public static ActivationCost activationCost = (instance, entity, mode) -> true;

    @FunctionalInterface
    public interface ActivationCost {
        boolean charge(ManasSkillInstance instance, LivingEntity entity, int mode);
    }

    private final LivingEntity owner;
    private final Map<ResourceLocation, ManasSkillInstance> skills = new LinkedHashMap<>();
    private final List<TickingSkill> heldSkills = new ArrayList<>();
    private boolean dirty;

    public SkillStorage(LivingEntity owner) { this.owner = owner; }

    public Collection<ManasSkillInstance> getLearnedSkills() { return skills.values(); }
    public Optional<ManasSkillInstance> getSkill(ResourceLocation id) { return Optional.ofNullable(id == null ? null : skills.get(id)); }
    public Optional<ManasSkillInstance> getSkill(ManasSkill skill) { return getSkill(skill.getRegistryName()); }
    public List<TickingSkill> getHeldSkills() { return heldSkills; }
    public void markDirty() { dirty = true; }

    public boolean learnSkill(ManasSkill skill) { return learnSkill(skill.createDefaultInstance()); }
    public boolean learnSkill(ManasSkillInstance instance) { return learnSkill(instance, null); }

    public boolean learnSkill(ManasSkillInstance instance, Component reason) {
        ResourceLocation id = instance.getSkillId();
        if (id == null || skills.containsKey(id)) return false;
        if (SkillEvents.UNLOCK_SKILL.invoker().unlock(instance, owner, Changeable.of(reason)).isFalse()) return false;
        skills.put(id, instance);
        instance.getSkill().onLearnSkill(instance, owner);
        markDirty();
        return true;
    }

    public void forgetSkill(ResourceLocation id) { forgetSkill(id, null); }

    public void forgetSkill(ResourceLocation id, Component reason) {
        ManasSkillInstance instance = id == null ? null : skills.get(id);
        if (instance == null) return;
        if (SkillEvents.FORGET_SKILL.invoker().forget(instance, owner, Changeable.of(reason)).isFalse()) return;
        skills.remove(id);
        heldSkills.removeIf(held -> held.getSkill() == instance.getSkill());
        instance.getSkill().onForgetSkill(instance, owner);
        markDirty();
    }

    /** A skill key going down: ManasCore's activation event, Tensura's cost, then onPressed; held until released. */
    public boolean startHoldSkill(ManasSkillInstance instance, int keyNumber, int mode) {
        if (instance.onCoolDown(mode) && !instance.canIgnoreCoolDown(owner, mode)) return false;
        Changeable<ManasSkillInstance> changeable = Changeable.of(instance);
        EventResult result = SkillEvents.ACTIVATE_SKILL.invoker().activate(changeable, owner, keyNumber, mode);
        if (result.isFalse() || changeable.isEmpty() || !activationCost.charge(instance, owner, mode)) return false;
        instance.getSkill().onPressed(instance, owner, keyNumber, mode);
        instance.addAttributeModifiers(owner, mode);
        heldSkills.add(new TickingSkill(instance.getSkill(), keyNumber, mode));
        return true;
    }

    /** The skill key coming up: onRelease with the ticks it was held. */
    public void handleSkillRelease(ManasSkillInstance instance, int keyNumber, int mode, boolean interrupted) {
        TickingSkill held = heldSkills.stream().filter(h -> h.matches(instance.getSkill(), mode)).findFirst().orElse(null);
        if (held == null) return;
        heldSkills.remove(held);
        instance.removeAttributeModifiers(owner, mode);
        if (interrupted && !instance.getSkill().shouldTriggerReleaseOnHeldInterrupt(instance, owner, held.duration, mode)) return;
        instance.getSkill().onRelease(instance, owner, held.duration, mode, instance.getSkill().getMaxHeldTime(instance, owner));
    }

    public boolean toggleSkill(ManasSkillInstance instance) {
        if (!instance.getSkill().canBeToggled(instance, owner)) return false;
        Changeable<ManasSkillInstance> changeable = Changeable.of(instance);
        if (SkillEvents.TOGGLE_SKILL.invoker().toggle(changeable, owner).isFalse() || changeable.isEmpty()) return false;
        instance.setToggled(!instance.isToggled());
        if (instance.isToggled()) instance.getSkill().onToggleOn(instance, owner); else instance.getSkill().onToggleOff(instance, owner);
        return true;
    }

    /** One tick of the owner: held skills, ticking skills, and once a second the timers. */
    public void tick() {
        for (TickingSkill held : List.copyOf(heldSkills)) {
            ManasSkillInstance instance = skills.get(held.getSkill().getRegistryName());
            if (instance == null) { heldSkills.remove(held); continue; }
            held.duration++;
            boolean keep = instance.getSkill().onHeld(instance, owner, held.duration, held.getMode());
            if (!keep || held.duration >= instance.getSkill().getMaxHeldTime(instance, owner)) handleSkillRelease(instance, held.getKeyNumber(), held.getMode(), true);
        }
        for (ManasSkillInstance instance : List.copyOf(skills.values())) {
            if (SkillEvents.SKILL_PRE_TICK.invoker().tick(instance, owner).isFalse()) continue;
            if (instance.getSkill().canTick(instance, owner)) instance.getSkill().onTick(instance, owner);
            SkillEvents.SKILL_POST_TICK.invoker().tick(instance, owner);
        }
        if (owner.tickCount % 20 == 0) {
            for (ManasSkillInstance instance : List.copyOf(skills.values())) {
                if (!instance.decreaseTimers()) forgetSkill(instance.getSkillId(), Component.literal("Temporary skill expired"));
            }
        }
    }

    /** What ManasCore copies onto a respawned player. */
    public void copyFrom(SkillStorage other) {
        for (ManasSkillInstance instance : other.skills.values()) skills.put(instance.getSkillId(), instance.copy());
    }
}
