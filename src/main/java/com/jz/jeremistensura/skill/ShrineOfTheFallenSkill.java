/*
 * A unique skill costing 20,000 magicules with a single mode. Pressing it stores the pressed mode
 * in the instance tag, and releasing it resolves one target within 40 blocks, then damages it,
 * slows and weakens it, starts a cooldown of 5 on the stored mode and grants mastery.
 */
package com.jz.jeremistensura.skill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

/** The fallen's shrine weighs on one target within 40 blocks: magic damage, Slowness II and Weakness II. */
public final class ShrineOfTheFallenSkill extends Skill {
    private static final String MODE = "ShrineSelectedMode";

    public ShrineOfTheFallenSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 20_000.0D;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return "shrine_of_the_fallen.shrine";
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // onRelease reads this stored mode rather than its own mode argument, so the cooldown
        // lands on the mode that was pressed.
        instance.getOrCreateTag().putInt(MODE, mode);
        instance.markDirty();
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode, int maxHeldTime) {
        int selected = instance.getOrCreateTag().getInt(MODE);
        // Work happens only on the server, and nothing happens while the stored mode is cooling
        // down.
        if (entity.level().isClientSide() || instance.onCoolDown(selected)) return;
        // Mobs strike their current attack target, while other entities use whatever they are
        // aiming at within 40 blocks.
        LivingEntity target = entity instanceof Mob mob ? mob.getTarget() : ObjectSelectionHelper.getTargetingEntity(entity, 40.0D, false);
        // Distance is compared squared (1600), which also keeps a mob's target beyond 40 blocks
        // out of reach.
        if (target == null || !target.isAlive() || target.distanceToSqr(entity) > 40.0D * 40.0D) {
            if (entity instanceof Player player) player.displayClientMessage(Component.literal("The Shrine of the Fallen finds no target.").withStyle(ChatFormatting.GRAY), true);
            return;
        }
        // Damage is 20 plus 10% of max health, capped at 200: 100 max health takes 30, and from
        // 1800 max health upward the cap applies.
        target.hurt(entity.damageSources().indirectMagic(entity, entity), Math.min(200.0F, 20.0F + target.getMaxHealth() * 0.1F));
        // Amplifier 1 means Slowness II and Weakness II, each lasting 100 ticks (five seconds).
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1));
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 1));
        instance.setCoolDown(5, selected);
        instance.addMasteryPoint(entity);
    }
}
