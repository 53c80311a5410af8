// Stand-in (stubs/) for ManasCore's ManasSkill: the callbacks a skill overrides, with ManasCore's defaults.
package io.github.manasmods.manascore.skill.api;

import io.github.manasmods.manascore.network.api.util.Changeable;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public abstract class ManasSkill {
    private final List<AttributeModifierHolder> heldModifiers = new ArrayList<>();

    private record AttributeModifierHolder(Holder<Attribute> attribute, AttributeModifier modifier) {}

    /** A modifier applied while one of this skill's modes is held. */
    public void addHeldAttributeModifier(Holder<Attribute> attribute, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        heldModifiers.add(new AttributeModifierHolder(attribute, new AttributeModifier(id, amount, operation)));
    }

    public ManasSkillInstance createDefaultInstance() { return new ManasSkillInstance(this); }

    public ResourceLocation getRegistryName() { return SkillAPI.getSkillRegistry().getId(this); }

    public MutableComponent getName() {
        ResourceLocation id = getRegistryName();
        return Component.translatable(id == null ? "skill.unknown" : "skill." + id.getNamespace() + "." + id.getPath().replace('/', '.'));
    }

    public MutableComponent getChatDisplayName() { return Component.literal("[").append(getName()).append("]"); }

    public int getMaxMastery() { return 100; }
    public int getModes(ManasSkillInstance instance) { return 1; }
    public String getModeId(ManasSkillInstance instance, int mode) { return "default"; }

    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        return Math.floorMod(mode + (reverse ? -1 : 1), Math.max(1, getModes(instance)));
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) { return false; }
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) { return false; }
    public boolean canIgnoreCoolDown(ManasSkillInstance instance, LivingEntity entity, int mode) { return false; }
    public int getMaxHeldTime(ManasSkillInstance instance, LivingEntity entity) { return 72000; }
    public boolean shouldTriggerReleaseOnHeldInterrupt(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) { return true; }

    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
    }

    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) { return false; }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode, int maxHeldTime) {
    }

    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity entity, DamageSource source, Changeable<Float> amount) { return true; }

    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity entity, LivingEntity target, DamageSource source, Changeable<Float> amount) { return true; }

    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, Entity source, Changeable<MobEffectInstance> effect) { return true; }

    public void onRespawn(ManasSkillInstance instance, ServerPlayer player, boolean conqueredEnd) {
    }

    public void addAttributeModifiers(ManasSkillInstance instance, LivingEntity entity, int mode) {
        for (AttributeModifierHolder held : heldModifiers) entity.getAttribute(held.attribute()).addOrReplaceTransientModifier(held.modifier());
        if (entity.getHealth() > entity.getMaxHealth()) entity.setHealth(entity.getMaxHealth());
    }

    public void removeAttributeModifiers(ManasSkillInstance instance, LivingEntity entity, int mode) {
        for (AttributeModifierHolder held : heldModifiers) entity.getAttribute(held.attribute()).removeModifier(held.modifier().id());
    }
}
