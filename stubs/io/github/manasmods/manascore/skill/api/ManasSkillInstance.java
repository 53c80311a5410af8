// Stand-in (stubs/) for ManasCore's ManasSkillInstance: one learned skill's mastery, cooldowns, timer, toggle and tag.
package io.github.manasmods.manascore.skill.api;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class ManasSkillInstance {
    private final ManasSkill skill;
    private double mastery;
    private final Map<Integer, Integer> coolDowns = new HashMap<>();
    private int removeTime = -1;
    private boolean toggled;
    private boolean subInstance;
    private CompoundTag tag;
    private boolean dirty;

    public ManasSkillInstance(ManasSkill skill) { this.skill = skill; }

    public ManasSkill getSkill() { return skill; }
    public ResourceLocation getSkillId() { return skill.getRegistryName(); }
    public MutableComponent getDisplayName() { return skill.getName(); }
    public MutableComponent getChatDisplayName(boolean withBrackets) { return withBrackets ? skill.getChatDisplayName() : skill.getName(); }
    public int getModes() { return skill.getModes(this); }

    public double getMastery() { return mastery; }
    public void setMastery(double mastery) { this.mastery = mastery; markDirty(); }
    public boolean isMastered(LivingEntity entity) { return mastery >= skill.getMaxMastery(); }
    public void addMasteryPoint(LivingEntity entity) { addMasteryPoint(entity, 1.0); }
    public void addMasteryPoint(LivingEntity entity, double points) { setMastery(Math.min(skill.getMaxMastery(), mastery + points)); }

    public int getCoolDown(int mode) { return coolDowns.getOrDefault(mode, 0); }
    public boolean onCoolDown(int mode) { return getCoolDown(mode) > 0; }
    public void setCoolDown(int seconds, int mode) { coolDowns.put(mode, Math.max(0, seconds)); markDirty(); }

    public void setCoolDowns(int seconds) {
        for (int mode = 0; mode < Math.max(1, getModes()); mode++) coolDowns.put(mode, Math.max(0, seconds));
        markDirty();
    }

    public boolean canIgnoreCoolDown(LivingEntity entity, int mode) { return skill.canIgnoreCoolDown(this, entity, mode); }

    /** One second passes: cooldowns and a temporary skill's remaining time count down. False once the time is up. */
    public boolean decreaseTimers() {
        coolDowns.replaceAll((mode, seconds) -> Math.max(0, seconds - 1));
        if (removeTime > 0) removeTime--;
        return removeTime != 0;
    }

    public int getRemoveTime() { return removeTime; }
    public void setRemoveTime(int seconds) { this.removeTime = seconds; markDirty(); }
    public boolean isTemporarySkill() { return removeTime > 0; }
    public boolean isToggled() { return toggled; }
    public void setToggled(boolean toggled) { this.toggled = toggled; markDirty(); }
    public boolean isSubInstance() { return subInstance; }

    public CompoundTag getTag() { return tag; }

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public void markDirty() { dirty = true; }

    public void removeAttributeModifiers(LivingEntity entity, int mode) { skill.removeAttributeModifiers(this, entity, mode); }
    public void addAttributeModifiers(LivingEntity entity, int mode) { skill.addAttributeModifiers(this, entity, mode); }

    public CompoundTag toNBT() {
        CompoundTag out = new CompoundTag();
        out.putString("skill", String.valueOf(getSkillId()));
        out.putDouble("Mastery", mastery);
        out.putInt("RemoveTime", removeTime);
        out.putBoolean("Toggled", toggled);
        CompoundTag cool = new CompoundTag();
        coolDowns.forEach((mode, seconds) -> cool.putInt(Integer.toString(mode), seconds));
        out.put("CoolDowns", cool);
        if (tag != null) out.put("tag", tag.copy());
        return out;
    }

    public static ManasSkillInstance fromNBT(CompoundTag nbt) {
        ManasSkill skill = SkillAPI.getSkillRegistry().get(ResourceLocation.tryParse(nbt.getString("skill")));
        if (skill == null) return null;
        ManasSkillInstance instance = skill.createDefaultInstance();
        instance.mastery = nbt.getDouble("Mastery");
        instance.removeTime = nbt.contains("RemoveTime") ? nbt.getInt("RemoveTime") : -1;
        instance.toggled = nbt.getBoolean("Toggled");
        CompoundTag cool = nbt.getCompound("CoolDowns");
        for (String mode : cool.getAllKeys()) instance.coolDowns.put(Integer.parseInt(mode), cool.getInt(mode));
        if (nbt.contains("tag")) instance.tag = nbt.getCompound("tag").copy();
        return instance;
    }

    public ManasSkillInstance copy() { return fromNBT(toNBT()); }
}
