/*
 * Intrinsic skill with two modes that passes all of its server-side work to DomainManager, always
 * giving it the domain type that DomainManager.advancedType picks for the entity. In open mode, a
 * press starts the domain, holding defers to holdDomain for up to 200 ticks, and a release or an
 * interrupted hold calls releaseDomain. In technique mode only the press does anything, through
 * useAdvancedTechnique. When the skill is learned, validateLearnedDomain checks the domain on the
 * server side.
 */
package com.jz.jeremistensura.skill;

import com.jz.jeremistensura.domain.DomainManager;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class AdvancedDomainSkill extends Skill {
    /**
     * Mode indices that the press, held and release handlers branch on; any mode other than 1 is
     * handled as open.
     */
    public static final int MODE_OPEN = 0;
    public static final int MODE_TECHNIQUE = 1;

    public AdvancedDomainSkill() {
        super(SkillType.INTRINSIC);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "textures/skill/ultimate/advanced_domains.png");
    }

    @Override
    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0;
    }

    public int getMaxMastery() {
        return 1;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 2;
    }

    public int getMaxHeldTime(ManasSkillInstance instance, LivingEntity entity) {
        return 200;
    }

    /**
     * Only an interrupted hold in open mode still fires the release, so a domain being held gets
     * its releaseDomain call; technique mode has no hold to end.
     */
    public boolean shouldTriggerReleaseOnHeldInterrupt(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        return mode == MODE_OPEN;
    }

    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int currentMode, boolean reverse) {
        // Wraps within the two modes: forward from 1 gives 2 mod 2 = 0, and reverse from 0 gives
        // -1, which floorMod turns into 1 where % would leave -1.
        return Math.floorMod(currentMode + (reverse ? -1 : 1), 2);
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return mode == MODE_TECHNIQUE ? "advanced_domain.technique" : "advanced_domain.open";
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onLearnSkill(instance, entity);
        // Validation runs only on the server, so the domain check happens once on the
        // authoritative side.
        if (!entity.level().isClientSide()) {
            DomainManager.validateLearnedDomain(instance, entity, DomainManager.advancedType(entity));
        }
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (entity.level().isClientSide()) return;
        if (mode == MODE_TECHNIQUE) {
            DomainManager.useAdvancedTechnique(entity);
        } else {
            DomainManager.onDomainPressed(entity, DomainManager.advancedType(entity));
        }
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // The client reports the hold as continuing and leaves the outcome to the server;
        // technique mode answers false, and open mode takes holdDomain's answer.
        if (entity.level().isClientSide()) return true;
        if (mode != MODE_OPEN) return false;
        return DomainManager.holdDomain(instance, entity, DomainManager.advancedType(entity), heldTicks);
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode, int maxHeldTime) {
        // Mirrors onHeld: only open mode has a hold to release, and only on the server.
        if (!entity.level().isClientSide() && mode == MODE_OPEN) {
            DomainManager.releaseDomain(entity, DomainManager.advancedType(entity), heldTicks);
        }
    }
}
