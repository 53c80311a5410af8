/*
 * Tracks, in each player's persistent data, learning points (LP) for each entity that has killed
 * them. Players are stored by UUID and every other entity by its type id, so all mobs of one type
 * share one entry. recordDeath adds a killer at 0 LP. Pressing the skill while looking at a
 * recorded target raises its LP, up to 400. LP then raises damage dealt to that key and gives a
 * chance to cancel damage taken from it. Each path stops early when FourTigerSuppressionManager
 * blocks or denies the entity.
 */
package com.jz.jeremistensura.skill;

import com.jz.jeremistensura.constellation.FourTigerSuppressionManager;
import com.jz.jeremistensura.registry.ModSkills;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class CombatRecordSkill extends Skill {
    /**
     * Key of the compound holding one int LP value per target key.
     */
    private static final String RECORDS = "JeremisCombatRecords";
    public CombatRecordSkill() { super(SkillType.INTRINSIC); }
    @Override public ResourceLocation getSkillIcon() { return ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "textures/skill/stigma/combat_record.png"); }
    @Override public double getDefaultAcquiringMagiculeCost() { return 0.0D; }
    @Override public int getMaxMastery() { return 1000; }
    @Override public int getModes(ManasSkillInstance instance) { return 1; }
    @Override public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) { return false; }
    @Override public String getModeId(ManasSkillInstance instance, int mode) { return "combat_record.simulation"; }

    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity user, LivingEntity target, DamageSource source, Changeable<Float> amount) {
        if (FourTigerSuppressionManager.blocked(user)) return true;
        int lp = lp(user, key(target));
        // The bonus is 0.5% per LP, capped at +200%, which is exactly what 400 LP gives. For
        // example, 200 LP doubles the damage and 400 LP triples it.
        amount.set(amount.get() * (1.0F + Math.min(2.0F, lp * 0.005F)));
        return true;
    }

    @Override
    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity entity, DamageSource source, Changeable<Float> amount) {
        if (FourTigerSuppressionManager.blocked(entity)) return true;
        if (source.getEntity() instanceof LivingEntity attacker) {
            int lp = lp(entity, key(attacker));
            // The cancel chance is 0.2% per LP, capped at 80%, which is reached at 400 LP. For
            // example, 100 LP gives a 20% chance. A hit then has its damage set to zero, and the
            // method returns false instead of true.
            if (lp > 0 && entity.getRandom().nextDouble() < Math.min(0.80D, lp * 0.002D)) {
                amount.set(0.0F);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (FourTigerSuppressionManager.deny(entity)) return;
        // This only runs for a server-side player while cooldown slot 0 is free.
        if (!(entity instanceof ServerPlayer player) || entity.level().isClientSide() || instance.onCoolDown(0)) return;
        LivingEntity target = NewSkillSupport.target(player, 24.0D);
        if (target == null) { NewSkillSupport.send(player, "Look at a recorded target to begin training.", ChatFormatting.RED); return; }
        String key = key(target);
        CompoundTag records = player.getPersistentData().getCompound(RECORDS);
        // Training only works on keys already created by recordDeath.
        if (!records.contains(key)) { NewSkillSupport.send(player, "That target has not killed you and is not in the Combat Record.", ChatFormatting.RED); return; }
        int before = records.getInt(key);
        // A target at or below a quarter of its max health gives 10 LP, and any other target gives
        // 1. For example, 5 of 20 health gives 10.
        int gain = target.getHealth() <= target.getMaxHealth() * 0.25F ? 10 : 1;
        records.putInt(key, Math.min(400, before + gain));
        // getCompound returns a new detached tag when the key is missing, so the compound is
        // written back.
        player.getPersistentData().put(RECORDS, records);
        // Resistance II for 600 ticks, which is 30 seconds.
        FourTigerSuppressionManager.addStigmaEffect(player, player, new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 20 * 30, 1));
        instance.setCoolDown(120, 0);
        instance.addMasteryPoint(player);
        NewSkillSupport.send(player, "Combat simulation studied " + target.getName().getString() + ". LP: " + records.getInt(key) + "/400.", ChatFormatting.AQUA);
    }

    public static void recordDeath(ServerPlayer player, LivingEntity killer) {
        // Deaths are only recorded for players who own this skill.
        if (FourTigerSuppressionManager.blocked(player) || killer == null || SkillAPI.getSkillsFrom(player).getSkill(ModSkills.STIGMA_COMBAT_RECORD.get()).isEmpty()) return;
        CompoundTag records = player.getPersistentData().getCompound(RECORDS);
        String key = key(killer);
        // A repeat death keeps the LP already earned. A new killer starts at 0, which gives no
        // bonus until it is trained.
        if (!records.contains(key)) records.putInt(key, 0);
        player.getPersistentData().put(RECORDS, records);
        player.sendSystemMessage(Component.literal(killer.getName().getString() + " was added to the Combat Record.").withStyle(ChatFormatting.DARK_RED));
    }

    /**
     * An unknown key reads as 0, so unrecorded attackers and targets are unaffected. The lookup
     * uses the given entity's own persistent data.
     */
    private static int lp(LivingEntity entity, String key) { return entity.getPersistentData().getCompound(RECORDS).getInt(key); }
    // Players are keyed by UUID, other entities by their type id.
    private static String key(LivingEntity entity) { return entity instanceof Player ? "player_" + entity.getUUID() : EntityType.getKey(entity.getType()).toString().replace(':', '_'); }
}
