/*
 * Runs a four-mode ultimate skill whose main state lives in the player's persistent NBT: a
 * broken-seal count, a stored base EP, the UUIDs already asked this cycle and a count of answers
 * from players. Asking a question (mode 1), or a chat reply passed through handlePlayerAnswer,
 * leads to breakSeal. breakSeal and initializeBrokenSeals pass the old and new counts to
 * applySealEpState, which sets maximum EP to base × (1 + 5% per seal). resetOnDeath and forgetting
 * the skill bring the count back to zero through the same method, which removes the bonus. The
 * other modes open the Returner vault, grant timed combat effects, or fire a cone attack that
 * needs enough seals and magicules.
 */
package com.jz.jeremistensura.skill;

import com.jz.jeremistensura.config.FeatureConfig;
import com.jz.jeremistensura.config.ReturnerConfig;
import com.jz.jeremistensura.registry.ModSkills;
import com.jz.jeremistensura.returner.ReturnerData;
import com.jz.jeremistensura.returner.ReturnerManager;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class DisasterOfQuestionsSkill extends Skill {
    /**
     * Persistent-data key for the broken-seal count; the seal methods clamp whatever they read to
     * 0..30.
     */
    public static final String SEALS = "JeremisQuestionSeals";
    private static final String ASKED = "JeremisQuestionAskedEntities";
    /**
     * Key for the EP maximum without any seal bonus; the bonus is always recomputed from this
     * base, never stacked on the current maximum.
     */
    private static final String BASE_EP = "JeremisDisasterQuestionsBaseEP";
    private static final String STORED_EP = "JeremisDisasterQuestionsStoredEP";

    public DisasterOfQuestionsSkill() {
        super(SkillType.ULTIMATE);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "textures/skill/ultimate/disaster_of_questions.png");
    }

    @Override
    public double getDefaultAcquiringMagiculeCost() {
        return 1_700_000.0D;
    }

    @Override
    public int getMaxMastery() {
        return 2000;
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 4;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int currentMode, boolean reverse) {
        // Stores the tick of the mode switch so that onPressed can ignore presses that land within
        // two ticks of it.
        instance.getOrCreateTag().putLong("JeremisModeSwitchTick", entity.level().getGameTime());
        instance.markDirty();
        // floorMod wraps in both directions: going back from mode 0 gives floorMod(-1, 4) = 3, and
        // going forward from mode 3 gives 0.
        return Math.floorMod(currentMode + (reverse ? -1 : 1), 4);
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case 0 -> "disaster_of_questions.subspace_inventory";
            case 1 -> "disaster_of_questions.ask_question";
            case 2 -> "disaster_of_questions.summon_holy_weapon";
            case 3 -> "disaster_of_questions.ultimate_red_fire_cannon";
            default -> super.getModeId(instance, mode);
        };
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity living) {
        super.onLearnSkill(instance, living);

        if (living instanceof ServerPlayer player) {
            // The starting base is the larger of the maximum and the current EP, kept
            // non-negative, and the seal count starts at zero.
            double base = Math.max(EnergyHelper.getMaxEP(player), TensuraStorages.getExistenceFrom(player).getEP());
            player.getPersistentData().putDouble(BASE_EP, Math.max(0.0D, base));
            player.getPersistentData().putDouble(STORED_EP, Math.max(0.0D, base));
            player.getPersistentData().putInt(SEALS, 0);
        }
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity living) {
        if (living instanceof ServerPlayer player) {
            // Removes the seal EP bonus and all question bookkeeping before the superclass handles
            // forgetting the skill.
            clearSealEpBonus(player);
        }

        super.onForgetSkill(instance, living);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity living, int heldTicks, int mode) {
        if (!(living instanceof ServerPlayer player) || living.level().isClientSide()) {
            return;
        }

        // Example: a mode switch at tick 100 blocks presses at ticks 100 to 102, and a press at
        // 103 goes through.
        if (living.level().getGameTime() - instance.getOrCreateTag().getLong("JeremisModeSwitchTick") <= 2) {
            return;
        }

        if (mode == 0) {
            NewSkillSupport.send(player, "Subspace Inventory is linked to the Returner's persistent vault.", ChatFormatting.DARK_AQUA);
            ReturnerManager.openPersistentSubspace(player);
        } else if (mode == 1) {
            ask(instance, player);
        } else if (mode == 2) {
            summonWeapon(instance, player);
        } else {
            ultimateCannon(instance, player);
        }
    }

    private void ask(ManasSkillInstance instance, ServerPlayer player) {
        // Cooldowns are kept per mode index, and this mode uses slot 1.
        if (instance.onCoolDown(1)) {
            return;
        }

        LivingEntity target = NewSkillSupport.target(player, 12.0D);

        if (target == null) {
            NewSkillSupport.send(player, "No thinking being is in sight.", ChatFormatting.RED);
            return;
        }

        // UUID strings of entities already asked this cycle; resetOnDeath clears the list.
        ListTag asked = player.getPersistentData().getList(ASKED, Tag.TAG_STRING);
        String key = target.getUUID().toString();

        for (int i = 0; i < asked.size(); i++) {
            if (key.equals(asked.getString(i))) {
                NewSkillSupport.send(player, "That entity has already answered in this return cycle.", ChatFormatting.RED);
                return;
            }
        }

        // The target is recorded before the outcome is known, so a refusal, or a player who never
        // replies, still uses up that entity for the cycle.
        asked.add(StringTag.valueOf(key));
        player.getPersistentData().put(ASKED, asked);

        // Players never answer by chance. Other entities answer when the roll falls below the
        // configured chance; with a chance of 0.25, a roll of 0.2 breaks a seal.
        boolean answered = !(target instanceof Player) && player.getRandom().nextDouble() < FeatureConfig.questionAnswerChance();

        if (target instanceof Player) {
            NewSkillSupport.send(player, "The player must answer your question in chat within 30 seconds.", ChatFormatting.YELLOW);
            target.getPersistentData().putUUID("JeremisQuestionRequester", player.getUUID());
            // 600 ticks is 30 seconds at 20 ticks per second, which matches the message. The
            // requester and the deadline are stored on the target, where handlePlayerAnswer reads
            // them.
            target.getPersistentData().putLong("JeremisQuestionDeadline", player.level().getGameTime() + 600L);
        } else if (answered) {
            breakSeal(instance, player);
        } else {
            NewSkillSupport.send(player, "The target refused or could not answer.", ChatFormatting.GRAY);
        }

        // The cooldown is set on every path that gets past the target check and the duplicate
        // check, refusals included.
        instance.setCoolDown(60, 1);
    }

    public static void breakSeal(ManasSkillInstance instance, ServerPlayer player) {
        // Once the count is at 30, seals equals previous, so the method returns with no mastery
        // point and no message.
        int previous = Math.max(0, Math.min(30, player.getPersistentData().getInt(SEALS)));
        int seals = Math.min(30, previous + 1);

        if (seals <= previous) {
            return;
        }

        applySealEpState(player, previous, seals, true);
        instance.addMasteryPoint(player);
        instance.markDirty();
        // The message shows the total bonus, not the step: at 3 seals it reads +15%.
        NewSkillSupport.send(player, "A seal broke. EP bonus: +" + (seals * 5) + "% (" + seals + "/30).", ChatFormatting.GOLD);
    }

    /**
     * Raises the broken-seal count to the given value at once; only the final cumulative EP state is applied.
     */
    public static void initializeBrokenSeals(ManasSkillInstance instance, ServerPlayer player, int seals) {
        if (instance == null || player == null) {
            return;
        }

        int current = Math.max(0, Math.min(30, player.getPersistentData().getInt(SEALS)));
        // The count is never lowered. With current 4, a request for 2 gives desired 4 and returns
        // early; a request for 40 is capped at 30. Unlike breakSeal, no mastery point is added.
        int desired = Math.max(current, Math.max(0, Math.min(30, seals)));

        if (desired <= current) {
            return;
        }

        applySealEpState(player, current, desired, true);
        instance.markDirty();
        NewSkillSupport.send(player, "Disaster of Questions awakened with " + desired + "/30 seals already broken.", ChatFormatting.DARK_PURPLE);
    }

    /**
     * Returns true only when the reply actually broke a seal for the requester.
     */
    public static boolean handlePlayerAnswer(ServerPlayer answering, Component message) {
        CompoundTag data = answering.getPersistentData();

        // A reply is accepted only while a request is pending and the deadline has not passed; a
        // reply on the deadline tick itself still counts.
        if (!data.hasUUID("JeremisQuestionRequester") || data.getLong("JeremisQuestionDeadline") < answering.level().getGameTime()) {
            return false;
        }

        String text = message.getString().trim();

        // A reply shorter than two characters after trimming is ignored and leaves the request
        // pending.
        if (text.length() < 2 || answering.getServer() == null) {
            return false;
        }

        ServerPlayer requester = answering.getServer().getPlayerList().getPlayer(data.getUUID("JeremisQuestionRequester"));
        // The pending request is cleared as soon as a reply of valid length arrives, even if the
        // requester is offline or has reached the cap below.
        data.remove("JeremisQuestionRequester");
        data.remove("JeremisQuestionDeadline");

        if (requester == null) {
            return false;
        }

        int playerAnswers = requester.getPersistentData().getInt("JeremisQuestionPlayerAnswers");

        // Five answers from players per cycle at most; resetOnDeath resets the counter.
        if (playerAnswers >= 5) {
            NewSkillSupport.send(requester, "Only five seals per return cycle may come from players.", ChatFormatting.RED);
            return false;
        }

        Optional<ManasSkillInstance> instance = SkillAPI.getSkillsFrom(requester).getSkill(ModSkills.DISASTER_OF_QUESTIONS.get());

        if (instance.isEmpty()) return false;

        // The counter goes up only when the requester still holds the skill.
        requester.getPersistentData().putInt("JeremisQuestionPlayerAnswers", playerAnswers + 1);
        breakSeal(instance.get(), requester);
        return true;
    }

    public static void resetOnDeath(ServerPlayer player) {
        if (player == null) return;

        var instance = SkillAPI.getSkillsFrom(player).getSkill(ModSkills.DISASTER_OF_QUESTIONS.get());
        if (instance.isEmpty()) return;

        int seals = Math.max(0, Math.min(30, player.getPersistentData().getInt(SEALS)));
        // On death the seal-derived EP maximum is removed and the seal count is cleared.
        if (seals > 0 || player.getPersistentData().contains(BASE_EP)) {
            // Passing false means no EP is handed back; current EP is only clamped to the base
            // maximum without the bonus.
            applySealEpState(player, seals, 0, false);
        } else {
            // With no seals and no base on record, only the count is zeroed and EP is left alone.
            player.getPersistentData().putInt(SEALS, 0);
        }

        // Clears the asked list and the count of player answers, which starts a new cycle.
        player.getPersistentData().remove(ASKED);
        player.getPersistentData().putInt("JeremisQuestionPlayerAnswers", 0);
    }

    private static void clearSealEpBonus(ServerPlayer player) {
        if (player == null) return;

        CompoundTag tag = player.getPersistentData();
        int seals = Math.max(0, Math.min(30, tag.getInt(SEALS)));

        if (seals > 0 || tag.contains(BASE_EP)) {
            applySealEpState(player, seals, 0, false);
        }

        // After the bonus is removed, every key is deleted. resetOnDeath, by contrast, keeps the
        // base and the count.
        tag.remove(SEALS);
        tag.remove(BASE_EP);
        tag.remove(STORED_EP);
        tag.remove(ASKED);
        tag.remove("JeremisQuestionPlayerAnswers");
    }

    /**
     * Sets maximum EP to base × (1 + 0.05 × newSeals) and clamps or refills current EP. It works
     * out the base again first, so the result does not depend on bonuses applied before.
     */
    private static void applySealEpState(ServerPlayer player, int oldSeals, int newSeals, boolean restoreIncreaseAsStoredEp) {
        CompoundTag tag = player.getPersistentData();
        int oldCount = Math.max(0, Math.min(30, oldSeals));
        int newCount = Math.max(0, Math.min(30, newSeals));
        double oldMultiplier = 1.0D + oldCount * 0.05D;
        double observedMaximum = Math.max(0.0D, EnergyHelper.getMaxEP(player));
        double storedBase = Math.max(0.0D, tag.getDouble(BASE_EP));
        // Removes the old bonus from the observed maximum. For example, a maximum of 1300 at 6
        // seals (×1.30) gives an inferred base of 1000.
        double inferredBase = oldMultiplier <= 0.0D ? observedMaximum : observedMaximum / oldMultiplier;

        // Prefer the larger of the stored and the inferred base.
        double base = Math.max(storedBase, inferredBase);

        // Falls back to the current EP when neither the stored nor the inferred base is positive.
        if (base <= 0.0D) {
            base = Math.max(0.0D, TensuraStorages.getExistenceFrom(player).getEP());
        }

        tag.putDouble(BASE_EP, base);
        tag.putDouble(STORED_EP, base);
        tag.putInt(SEALS, newCount);

        // Example: a base of 1000 with 10 seals gives a target maximum of 1500.
        double targetMaximum = base * (1.0D + newCount * 0.05D);

        try {
            EnergyHelper.setBaseMaxEP(player, targetMaximum);
        } catch (RuntimeException ignored) {
            // Ignored; the seal state is already stored.
        }

        IExistence existence = TensuraStorages.getExistenceFrom(player);

        // When seals increase, current EP is raised by 5% of base for each new seal, capped at the
        // new maximum. For example, base 1000 going from 3 to 5 seals adds 100, capped at 1250.
        if (restoreIncreaseAsStoredEp && newCount > oldCount) {
            double gained = base * 0.05D * (newCount - oldCount);
            existence.setEP(Math.min(targetMaximum, existence.getEP() + gained));
        } else {
            // Otherwise current EP is only clamped, so a drop in seals removes any EP above the
            // new maximum.
            existence.setEP(Math.min(targetMaximum, existence.getEP()));
        }

        existence.markDirty();
    }

    private void summonWeapon(ManasSkillInstance instance, ServerPlayer player) {
        if (instance.onCoolDown(2)) {
            return;
        }

        // Both effects last 4800 ticks (240 s): Strength at amplifier 3 (level IV) and Resistance
        // at amplifier 1 (level II).
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 4800, 3));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 4800, 1));
        // Records the game tick at which the holy weapon period ends, matching the effect
        // duration.
        player.getPersistentData().putLong("JeremisHolyWeaponUntil", player.level().getGameTime() + 4_800L);
        instance.setCoolDown(150, 2);
        NewSkillSupport.send(player, "Holy Weapon: 240s", ChatFormatting.GOLD);
    }

    private void ultimateCannon(ManasSkillInstance instance, ServerPlayer player) {
        // Uses whichever seal count is higher, this skill's own count or the one in the Returner
        // data.
        int seals = Math.max(player.getPersistentData().getInt(SEALS), ReturnerData.get(player).brokenSeals());

        // The checks short-circuit, so magicules are taken only when the cooldown is clear and
        // there are enough seals.
        if (instance.onCoolDown(3)
                || seals < ReturnerConfig.startingSeals()
                || !NewSkillSupport.consumeMagicules(player, 500_000.0D)) {
            return;
        }

        for (LivingEntity target : NewSkillSupport.enemies(player, 60.0D)) {
            // A dot product above 0.85 between the unit direction to the target and the look
            // vector means the target is within about 32 degrees of where the player is looking. A
            // target at the player's exact position gives a zero vector and is skipped.
            if (target.position().subtract(player.position()).normalize().dot(player.getLookAngle()) > 0.85D) {
                // 600 ticks is 30 seconds of burning.
                target.setRemainingFireTicks(600);
                target.hurt(player.damageSources().magic(), 1_050.0F);
            }
        }

        NewSkillSupport.lineParticles(player, 60.0D, ParticleTypes.FLAME);
        instance.setCoolDown(300, 3);
        instance.addMasteryPoint(player);
    }
}
