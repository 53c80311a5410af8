/*
 * Implements a family of single-mode intrinsic skills whose behaviour, cost, icon, cooldown and
 * required constellation sponsor all come from one Kind constant per instance. A press is handled
 * only on the server. It passes through the suppression check, the slot-0 cooldown and the sponsor
 * or authority gate, then dispatches on the kind to one static effect method. Each effect method
 * reports whether it acted: false leaves a short retry cooldown and gives no mastery, true grants
 * mastery and the kind's own cooldown. Shared helpers find one looked-at hostile target, every
 * non-allied living entity in a box, or those roughly in front, and compute capped damage that
 * grows with the target's max health.
 */
package com.jz.jeremistensura.skill;

import com.jz.jeremistensura.constellation.CosmicStigmaAuthority;
import com.jz.jeremistensura.constellation.FourTigerSuppressionManager;
import com.jz.jeremistensura.npc.NpcConstellation;
import com.jz.jeremistensura.npc.NpcSponsorManager;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * One instance exists per Kind, and every override below reads from that kind rather than from
 * per-player state.
 */
public final class ConstellationStigmaSkill extends Skill {
    /**
     * One constant per stigma. Four sponsors own two constants each, and the icon path marks the
     * tier as weakest, mid_tier or strongest.
     */
    public enum Kind {
        INDUSTRIAL_REPLICATION(NpcConstellation.MASS_PRODUCTION_MAKER, "stigma.industrial_replication", "textures/skill/stigma/weakest.png", 250_000.0D, 300),
        AUTHORITY_OF_THE_UNDERWORLD(NpcConstellation.QUEEN_OF_THE_DARKEST_SPRING, "stigma.authority_of_the_underworld", "textures/skill/stigma/weakest.png", 300_000.0D, 120),
        FLAMES_OF_JUDGMENT(NpcConstellation.DEMON_LIKE_JUDGE_OF_FIRE, "stigma.flames_of_judgment", "textures/skill/stigma/weakest.png", 200_000.0D, 75),
        ABYSSAL_DRAGON_FLAME(NpcConstellation.ABYSSAL_BLACK_FLAME_DRAGON, "stigma.abyssal_dragon_flame", "textures/skill/stigma/weakest.png", 350_000.0D, 120),
        DIVINE_RADIANCE(NpcConstellation.SUPREME_GOD_OF_LIGHT, "stigma.divine_radiance", "textures/skill/stigma/weakest.png", 300_000.0D, 120),
        UNRESTRAINED_HEAVEN(NpcConstellation.PRISONER_OF_THE_GOLDEN_HEADBAND, "stigma.unrestrained_heaven", "textures/skill/stigma/weakest.png", 250_000.0D, 90),
        SOUL_TITHE(NpcConstellation.FATHER_OF_THE_RICH_NIGHT, "stigma.soul_tithe", "textures/skill/stigma/mid_tier.png", 600_000.0D, 150),
        TREASURY_BENEATH_THE_NIGHT(NpcConstellation.FATHER_OF_THE_RICH_NIGHT, "stigma.treasury_beneath_the_night", "textures/skill/stigma/strongest.png", 750_000.0D, 180),
        CELESTIAL_ANNOTATION(NpcConstellation.SCRIBE_OF_HEAVEN, "stigma.celestial_annotation", "textures/skill/stigma/mid_tier.png", 500_000.0D, 90),
        RECORDED_WEAKNESS(NpcConstellation.SCRIBE_OF_HEAVEN, "stigma.recorded_weakness", "textures/skill/stigma/strongest.png", 650_000.0D, 120),
        STORM_CROWN(NpcConstellation.LIGHTNING_THRONE, "stigma.storm_crown", "textures/skill/stigma/mid_tier.png", 650_000.0D, 120),
        THUNDEROUS_DECREE(NpcConstellation.LIGHTNING_THRONE, "stigma.thunderous_decree", "textures/skill/stigma/strongest.png", 850_000.0D, 180),
        BROKEN_SHACKLES(NpcConstellation.MOST_ANCIENT_LIBERATOR, "stigma.broken_shackles", "textures/skill/stigma/mid_tier.png", 750_000.0D, 300),
        HEAVEN_DEFYING_BODY(NpcConstellation.MOST_ANCIENT_LIBERATOR, "stigma.heaven_defying_body", "textures/skill/stigma/strongest.png", 800_000.0D, 180);

        private final NpcConstellation sponsor;
        private final String modeId;
        private final String icon;
        /**
         * Returned unchanged as the magicule cost for every mode and every user.
         */
        private final double magiculeCost;
        /**
         * Passed to setCoolDown on slot 0, and only after a successful activation.
         */
        private final int cooldownSeconds;

        Kind(NpcConstellation sponsor, String modeId, String icon, double magiculeCost, int cooldownSeconds) {
            this.sponsor = sponsor;
            this.modeId = modeId;
            this.icon = icon;
            this.magiculeCost = magiculeCost;
            this.cooldownSeconds = cooldownSeconds;
        }

        /**
         * Only the sponsor is exposed; the outer class reads the other private fields directly,
         * which Java allows for a nested enum.
         */
        public NpcConstellation sponsor() { return sponsor; }
    }

    /**
     * Fixed at construction and decides icon, cost, mode id, the sponsor gate and which effect
     * method runs.
     */
    private final Kind kind;

    public ConstellationStigmaSkill(Kind kind) {
        super(SkillType.INTRINSIC);
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }

    /**
     * Resolves the kind's relative icon path under the jeremis_tensura namespace, for example
     * jeremis_tensura:textures/skill/stigma/weakest.png.
     */
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("jeremis_tensura", kind.icon);
    }

    @Override
    public double getDefaultAcquiringMagiculeCost() {
        // Learning the skill costs nothing; the per-use cost is set separately in getMagiculeCost.
        return 0.0D;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // Independent of mode and entity, for example 850,000 for THUNDEROUS_DECREE.
        return kind.magiculeCost;
    }

    public int getMaxMastery() {
        return 1000;
    }

    /**
     * The skill is press-only and is never kept on as a toggle.
     */
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        // A single mode, whose id is the kind's modeId regardless of the mode index passed in.
        return 1;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return kind.modeId;
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Runs before the client-side check, so a denied entity returns here on either side.
        if (FourTigerSuppressionManager.deny(entity)) {
            return;
        }
        // Effects use ServerPlayer-only calls, so clients and non-player users stop here.
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) {
            return;
        }
        // Every cooldown in this skill is kept in slot 0.
        if (instance.onCoolDown(0)) {
            return;
        }
        // A player with no sponsor becomes null here, fails the match, and can only pass through
        // CosmicStigmaAuthority authorizing this skill's registry name.
        if (NpcSponsorManager.sponsor(player).orElse(null) != kind.sponsor
                && !CosmicStigmaAuthority.authorized(player, getRegistryName())) {
            send(player, "This Stigma only answers the Incarnation of " + kind.sponsor.displayName() + ".", ChatFormatting.RED);
            // A short 5-second lockout after a refusal stops the message from being repeated on
            // every press.
            instance.setCoolDown(5, 0);
            return;
        }
        // A switch expression over the enum must be exhaustive, so adding a Kind constant without
        // a case here fails to compile.
        boolean success = switch (kind) {
            case INDUSTRIAL_REPLICATION -> industrialReplication(player);
            case AUTHORITY_OF_THE_UNDERWORLD -> authorityOfTheUnderworld(player);
            case FLAMES_OF_JUDGMENT -> flamesOfJudgment(player);
            case ABYSSAL_DRAGON_FLAME -> abyssalDragonFlame(player);
            case DIVINE_RADIANCE -> divineRadiance(player);
            case UNRESTRAINED_HEAVEN -> unrestrainedHeaven(player);
            case SOUL_TITHE -> soulTithe(player);
            case TREASURY_BENEATH_THE_NIGHT -> treasuryBeneathTheNight(player);
            case CELESTIAL_ANNOTATION -> celestialAnnotation(player);
            case RECORDED_WEAKNESS -> recordedWeakness(player);
            case STORM_CROWN -> stormCrown(player);
            case THUNDEROUS_DECREE -> thunderousDecree(player);
            case BROKEN_SHACKLES -> brokenShackles(player);
            case HEAVEN_DEFYING_BODY -> heavenDefyingBody(player);
        };
        // A failed activation, usually no target, costs a 10-second wait and gives no mastery.
        if (!success) {
            instance.setCoolDown(10, 0);
            return;
        }
        // Mastery is given before the full cooldown, and the cooldown replaces the 0-second state
        // checked above.
        instance.addMasteryPoint(player);
        instance.setCoolDown(kind.cooldownSeconds, 0);
    }

    /**
     * Always reports success, even with an empty or undamaged hand, because the buffs are still
     * applied.
     */
    private static boolean industrialReplication(ServerPlayer player) {
        ItemStack held = player.getMainHandItem();
        if (!held.isEmpty() && held.isDamageableItem() && held.isDamaged()) {
            // Restores 35% of max durability, at least 1, rounded up. For a max of 250 the repair
            // is ceil(87.5) = 88, and damage 50 goes to max(0, -38) = 0.
            int repair = Math.max(1, (int) Math.ceil(held.getMaxDamage() * 0.35));
            held.setDamageValue(Math.max(0, held.getDamageValue() - repair));
        }
        // 1200 ticks is 60 seconds; amplifier 3 is Haste IV and amplifier 1 on Luck is level II.
        FourTigerSuppressionManager.addStigmaEffect(player, player, new MobEffectInstance(MobEffects.DIG_SPEED, 1200, 3));
        FourTigerSuppressionManager.addStigmaEffect(player, player, new MobEffectInstance(MobEffects.LUCK, 1200, 1));
        return true;
    }

    private static boolean authorityOfTheUnderworld(ServerPlayer player) {
        List<LivingEntity> targets = enemies(player, 12.0D);
        if (targets.isEmpty()) {
            send(player, "The Underworld found no soul to claim.", ChatFormatting.GRAY);
            return false;
        }
        float drained = 0.0F;
        for (LivingEntity target : targets) {
            // For a 100-HP target the damage is 20 + 8 = 28. For a 3000-HP target it is 20 + 240 =
            // 260, which the cap lowers to 200.
            float damage = scaledDamage(target, 20.0F, 0.08F, 200.0F);
            // Only damage the target actually took counts toward healing. The debuffs below are
            // applied even if the hit was refused.
            if (target.hurt(target.damageSources().magic(), damage)) {
                drained += damage;
            }
            FourTigerSuppressionManager.addStigmaEffect(player, target, new MobEffectInstance(MobEffects.DARKNESS, 200, 0));
            FourTigerSuppressionManager.addStigmaEffect(player, target, new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 160, 2));
        }
        // Heals 20% of the damage drained, capped at half the player's max health. For 500 drained
        // that is 100, and with 40 max health it is capped to 20.
        player.heal(Math.min(player.getMaxHealth() * 0.50F, drained * 0.20F));
        send(player, "Authority of the Underworld dragged nearby enemies toward death.", ChatFormatting.DARK_PURPLE);
        return true;
    }

    private static boolean flamesOfJudgment(ServerPlayer player) {
        LivingEntity target = target(player, 24.0D);
        if (target == null) {
            send(player, "Flames of Judgment found no target.", ChatFormatting.RED);
            return false;
        }
        // Raises burning to at least 300 ticks without shortening a longer existing burn.
        target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), 300));
        FourTigerSuppressionManager.addStigmaEffect(player, target, new MobEffectInstance(MobEffects.WEAKNESS, 240, 2));
        // The hit's outcome is ignored; targeting alone decides success.
        target.hurt(target.damageSources().magic(), scaledDamage(target, 35.0F, 0.12F, 275.0F));
        send(player, "The guilty target was sentenced to flame.", ChatFormatting.GOLD);
        return true;
    }

    private static boolean abyssalDragonFlame(ServerPlayer player) {
        // A dot product of at least 0.05 keeps enemies within about 87 degrees of the look
        // direction, just under a full forward half-space.
        List<LivingEntity> targets = enemiesInFront(player, 16.0D, 0.05D);
        if (targets.isEmpty()) {
            send(player, "Abyssal Dragon Flame missed.", ChatFormatting.RED);
            return false;
        }
        // No chat message on a hit, unlike the single-target kinds.
        for (LivingEntity target : targets) {
            target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), 400));
            FourTigerSuppressionManager.addStigmaEffect(player, target, new MobEffectInstance(MobEffects.WEAKNESS, 240, 3));
            FourTigerSuppressionManager.addStigmaEffect(player, target, new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 160, 2));
            target.hurt(target.damageSources().magic(), scaledDamage(target, 55.0F, 0.12F, 350.0F));
        }
        return true;
    }

    /**
     * Always succeeds, because the self-heal and buffs do not depend on enemies being near.
     */
    private static boolean divineRadiance(ServerPlayer player) {
        clearNegativeEffects(player);
        // Heals half of max health before the regeneration and absorption buffs are added.
        player.heal(player.getMaxHealth() * 0.50F);
        FourTigerSuppressionManager.addStigmaEffect(player, player, new MobEffectInstance(MobEffects.REGENERATION, 400, 3));
        FourTigerSuppressionManager.addStigmaEffect(player, player, new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 400, 1));
        FourTigerSuppressionManager.addStigmaEffect(player, player, new MobEffectInstance(MobEffects.ABSORPTION, 400, 3));
        for (LivingEntity target : enemies(player, 12.0D)) {
            target.hurt(target.damageSources().magic(), scaledDamage(target, 25.0F, 0.06F, 180.0F));
            FourTigerSuppressionManager.addStigmaEffect(player, target, new MobEffectInstance(MobEffects.GLOWING, 300, 0));
        }
        return true;
    }

    private static boolean unrestrainedHeaven(ServerPlayer player) {
        clearNegativeEffects(player);
        player.setRemainingFireTicks(0);
        // Clearing fall distance cancels any fall damage already built up.
        player.fallDistance = 0.0F;
        FourTigerSuppressionManager.addStigmaEffect(player, player, new MobEffectInstance(MobEffects.DAMAGE_BOOST, 600, 2));
        FourTigerSuppressionManager.addStigmaEffect(player, player, new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 600, 2));
        FourTigerSuppressionManager.addStigmaEffect(player, player, new MobEffectInstance(MobEffects.JUMP, 600, 2));
        FourTigerSuppressionManager.addStigmaEffect(player, player, new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 600, 1));
        for (LivingEntity target : enemies(player, 10.0D)) {
            // Flat 20 damage, with no scaling by the target's health.
            target.hurt(target.damageSources().magic(), 20.0F);
            // The vector points from the target to the player, and knockback pushes along its
            // opposite, so each enemy is driven away from the player.
            target.knockback(2.5D, player.getX() - target.getX(), player.getZ() - target.getZ());
        }
        return true;
    }

    private static boolean soulTithe(ServerPlayer player) {
        List<LivingEntity> targets = enemies(player, 16.0D);
        if (targets.isEmpty()) {
            send(player, "No targets for Soul Tithe.", ChatFormatting.GRAY);
            return false;
        }
        float drained = 0.0F;
        for (LivingEntity target : targets) {
            float damage = scaledDamage(target, 40.0F, 0.10F, 320.0F);
            if (target.hurt(target.damageSources().magic(), damage)) {
                drained += damage;
            }
            FourTigerSuppressionManager.addStigmaEffect(player, target, new MobEffectInstance(MobEffects.WITHER, 200, 2));
        }
        // Heals 25% of the damage drained, capped at the player's full max health.
        player.heal(Math.min(player.getMaxHealth(), drained * 0.25F));
        return true;
    }

    private static boolean treasuryBeneathTheNight(ServerPlayer player) {
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        // Adds 30% of max magicule and clamps to the max. With a max of 1000 and 900 current,
        // min(1000, 1200) gives 1000; aura is handled the same way below.
        existence.setMagicule(Math.min(EnergyHelper.getMaxMagicule(player), existence.getMagicule() + EnergyHelper.getMaxMagicule(player) * 0.30D));
        existence.setAura(Math.min(EnergyHelper.getMaxAura(player), existence.getAura() + EnergyHelper.getMaxAura(player) * 0.30D));
        // Marks the existence storage dirty so the changed magicule and aura values are saved and
        // synced.
        existence.markDirty();
        // Amplifier 6 is Absorption VII, which lasts 30 seconds.
        FourTigerSuppressionManager.addStigmaEffect(player, player, new MobEffectInstance(MobEffects.ABSORPTION, 600, 6));
        FourTigerSuppressionManager.addStigmaEffect(player, player, new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 600, 2));
        return true;
    }

    private static boolean celestialAnnotation(ServerPlayer player) {
        LivingEntity target = target(player, 32.0D);
        if (target == null) {
            send(player, "Celestial Annotation needs a target.", ChatFormatting.RED);
            return false;
        }
        FourTigerSuppressionManager.addStigmaEffect(player, target, new MobEffectInstance(MobEffects.GLOWING, 600, 0));
        FourTigerSuppressionManager.addStigmaEffect(player, target, new MobEffectInstance(MobEffects.WEAKNESS, 400, 1));
        FourTigerSuppressionManager.addStigmaEffect(player, target, new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 400, 1));
        // Reports the target's max EP, rounded, alongside current and max health.
        long ep = Math.round(EnergyHelper.getMaxEP(target));
        send(player, "Celestial Annotation — " + target.getDisplayName().getString() + ": "
                + Math.round(target.getHealth()) + "/" + Math.round(target.getMaxHealth()) + " HP, approximately " + ep + " EP.", ChatFormatting.AQUA);
        return true;
    }

    private static boolean recordedWeakness(ServerPlayer player) {
        LivingEntity target = target(player, 32.0D);
        if (target == null) {
            send(player, "Recorded Weakness needs a target.", ChatFormatting.RED);
            return false;
        }
        // Same glow as Celestial Annotation, but with much stronger Weakness V and Slowness IV,
        // plus a hit.
        FourTigerSuppressionManager.addStigmaEffect(player, target, new MobEffectInstance(MobEffects.GLOWING, 600, 0));
        FourTigerSuppressionManager.addStigmaEffect(player, target, new MobEffectInstance(MobEffects.WEAKNESS, 600, 4));
        FourTigerSuppressionManager.addStigmaEffect(player, target, new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 300, 3));
        target.hurt(target.damageSources().magic(), scaledDamage(target, 30.0F, 0.10F, 300.0F));
        return true;
    }

    private static boolean stormCrown(ServerPlayer player) {
        List<LivingEntity> targets = enemies(player, 20.0D);
        if (targets.isEmpty()) {
            send(player, "No targets for Storm Crown.", ChatFormatting.GRAY);
            return false;
        }
        for (LivingEntity target : targets) {
            // Damage is applied before the short burn and slow, so each enemy in range takes all
            // three.
            target.hurt(target.damageSources().magic(), scaledDamage(target, 45.0F, 0.08F, 280.0F));
            target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), 80));
            FourTigerSuppressionManager.addStigmaEffect(player, target, new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 2));
        }
        // Self-buffs are reached only when at least one enemy was found.
        FourTigerSuppressionManager.addStigmaEffect(player, player, new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 400, 2));
        FourTigerSuppressionManager.addStigmaEffect(player, player, new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 400, 1));
        return true;
    }

    private static boolean thunderousDecree(ServerPlayer player) {
        LivingEntity target = target(player, 32.0D);
        if (target == null) {
            send(player, "Thunderous Decree needs a target.", ChatFormatting.RED);
            return false;
        }
        // With 2000 max health the damage is 100 + 300 = 400. With 4000 it is 100 + 600 = 700,
        // which the cap lowers to 500.
        target.hurt(target.damageSources().magic(), scaledDamage(target, 100.0F, 0.15F, 500.0F));
        // Amplifier 10 Slowness for 4 seconds all but roots the target.
        FourTigerSuppressionManager.addStigmaEffect(player, target, new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 10));
        FourTigerSuppressionManager.addStigmaEffect(player, target, new MobEffectInstance(MobEffects.WEAKNESS, 240, 4));
        target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), 160));
        return true;
    }

    private static boolean brokenShackles(ServerPlayer player) {
        clearNegativeEffects(player);
        player.setRemainingFireTicks(0);
        player.fallDistance = 0.0F;
        // Clears the cooldowns of every learned skill, this one included. onPressed then sets this
        // skill's own 300-second cooldown after this method returns.
        for (ManasSkillInstance learned : SkillAPI.getSkillsFrom(player).getLearnedSkills()) {
            if (learned == null) {
                continue;
            }
            learned.setCoolDowns(0);
            learned.markDirty();
        }
        // Marks the whole skill storage dirty as well as each instance, so the cleared cooldowns
        // are saved and synced.
        SkillAPI.getSkillsFrom(player).markDirty();
        FourTigerSuppressionManager.addStigmaEffect(player, player, new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 300, 3));
        FourTigerSuppressionManager.addStigmaEffect(player, player, new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 300, 3));
        return true;
    }

    /**
     * Pure self-buff with no target, so it always succeeds; each effect lasts 45 seconds.
     */
    private static boolean heavenDefyingBody(ServerPlayer player) {
        clearNegativeEffects(player);
        FourTigerSuppressionManager.addStigmaEffect(player, player, new MobEffectInstance(MobEffects.DAMAGE_BOOST, 900, 4));
        FourTigerSuppressionManager.addStigmaEffect(player, player, new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 900, 3));
        FourTigerSuppressionManager.addStigmaEffect(player, player, new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 900, 3));
        FourTigerSuppressionManager.addStigmaEffect(player, player, new MobEffectInstance(MobEffects.JUMP, 900, 3));
        FourTigerSuppressionManager.addStigmaEffect(player, player, new MobEffectInstance(MobEffects.ABSORPTION, 900, 6));
        return true;
    }

    /**
     * Returns null for the user itself, no hit, a dead entity or an ally, so callers only need a
     * single null check.
     */
    private static LivingEntity target(LivingEntity user, double range) {
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(user, range, false);
        return target == user || target == null || !target.isAlive() || user.isAlliedTo(target) ? null : target;
    }

    /**
     * Inflating the bounding box by the radius gives a cuboid, not a sphere, so corner entities
     * can be further away than the radius. The result is copied into a modifiable ArrayList.
     */
    private static List<LivingEntity> enemies(LivingEntity user, double radius) {
        return new ArrayList<>(user.level().getEntitiesOfClass(LivingEntity.class, user.getBoundingBox().inflate(radius),
                target -> target != user && target.isAlive() && !user.isAlliedTo(target)));
    }

    private static List<LivingEntity> enemiesInFront(LivingEntity user, double radius, double minimumDot) {
        Vec3 look = user.getLookAngle().normalize();
        List<LivingEntity> result = new ArrayList<>();
        for (LivingEntity target : enemies(user, radius)) {
            // Measured eye to eye, so height differences count toward the angle.
            Vec3 direction = target.getEyePosition().subtract(user.getEyePosition());
            // An enemy sharing the user's eye position is kept rather than normalizing a near-zero
            // vector.
            if (direction.lengthSqr() < 0.001D || look.dot(direction.normalize()) >= minimumDot) {
                result.add(target);
            }
        }
        return result;
    }

    /**
     * The damage is the flat amount plus a fraction of the target's max health, never above the
     * cap.
     */
    private static float scaledDamage(LivingEntity target, float flat, float maxHealthFraction, float cap) {
        return Math.min(cap, flat + target.getMaxHealth() * maxHealthFraction);
    }

    /**
     * Removes only these eight effects; any other harmful effect stays on the entity.
     */
    private static void clearNegativeEffects(LivingEntity entity) {
        entity.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        entity.removeEffect(MobEffects.DIG_SLOWDOWN);
        entity.removeEffect(MobEffects.WEAKNESS);
        entity.removeEffect(MobEffects.POISON);
        entity.removeEffect(MobEffects.WITHER);
        entity.removeEffect(MobEffects.BLINDNESS);
        entity.removeEffect(MobEffects.DARKNESS);
        entity.removeEffect(MobEffects.LEVITATION);
    }

    /**
     * The message goes only to this player, as a system message in the given colour.
     */
    private static void send(ServerPlayer player, String message, ChatFormatting color) {
        player.sendSystemMessage(Component.literal(message).withStyle(color));
    }
}
