/*
 * Enforces and punishes Rulebook rules that are stored on each bound entity under
 * PlayerPersisted/JeremisRules. Each operation reads the whole list with rules, changes it, and
 * writes it back with save. init hooks incoming damage and skill activation: a forbidden act is
 * cancelled, and violate raises the count on each matching rule. impose writes rules, and
 * forcePunishment applies the caller's punishments at once. The courtroom runs beginCourtroom,
 * then tickCourtroom each tick, then endCourtroom, which punishes rules with a nonzero count and
 * resets them.
 */
package com.jz.jeremistensura.rule;

import com.jz.jeremistensura.gui.RuleTensuraMenus;
import com.jz.jeremistensura.registry.ModSkills;
import com.jz.jeremistensura.skill.NewSkillSupport;
import com.jz.jeremistensura.skill.RulebookSkill;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.SkillEvents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * The Rulebook. A rule forbids its target one act: the act is stopped and counted as a violation. Punishment
 * forces every rule's punishment on those bound nearby; the courtroom's verdict punishes those who broke a rule.
 */
public final class RuleManager {
    /**
     * The outer compound inside the entity's persistent data; the rule list is nested under it.
     */
    private static final String PLAYER_PERSISTED = "PlayerPersisted";
    private static final String RULES = "JeremisRules";
    private static final double PUNISH_RANGE = 20.0D;
    private static final double COURT_RANGE = 12.0D;
    /**
     * Keeps repeated init calls from registering the listeners a second time, which would count
     * each violation twice.
     */
    private static boolean initialized;

    private RuleManager() {}

    public static void init() {
        if (initialized) return;
        initialized = true;
        NeoForge.EVENT_BUS.addListener(LivingIncomingDamageEvent.class, event -> {
            // getEntity is the entity responsible for the damage, so a bound shooter's projectiles
            // are stopped as well. Only damage from a living attacker is checked.
            if (event.getSource().getEntity() instanceof LivingEntity attacker && violate(attacker, Rule.Act.ATTACK)) event.setCanceled(true);
        });
        SkillEvents.ACTIVATE_SKILL.register((instance, entity, keyNumber, mode) ->
                !entity.level().isClientSide() && violate(entity, Rule.Act.SKILLS) ? EventResult.interruptFalse() : EventResult.pass());
    }

    public static LivingEntity target(ServerPlayer player, double range) {
        return NewSkillSupport.target(player, range);
    }

    /** Opens the editor; {@code reopened} keeps the choices of the editor already open. */
    public static void openEditor(ServerPlayer player, LivingEntity target, Rule.CreationType type, boolean reopened) {
        // When reopened, indices 3 and 4 of the open editor's context hold the act and punishment
        // names. Otherwise the editor starts at ATTACK and PAIN.
        String[] context = reopened ? RuleTensuraMenus.editorContext(player) : null;
        RuleTensuraMenus.open(player, target, type, context == null ? Rule.Act.ATTACK : Rule.Act.valueOf(context[3]),
                context == null ? Rule.Punishment.PAIN : Rule.Punishment.valueOf(context[4]));
    }

    /** Binds the target; a rule by the same author on the same act is replaced. */
    public static void impose(ServerPlayer author, LivingEntity target, Rule rule) {
        List<Rule> rules = rules(target);
        // One author keeps at most one rule per act on a target. Rules by other authors on the
        // same act stay, so an act can be forbidden several times.
        rules.removeIf(old -> old.author().equals(author.getUUID()) && old.act() == rule.act());
        rules.add(rule);
        save(target, rules);
        int mode = rule.type() == Rule.CreationType.CUSTOM ? RulebookSkill.MODE_WRITE_RULE : RulebookSkill.MODE_SIMPLE_COMMANDMENT;
        // If the author lacks the Rulebook skill, the rule is still saved but no cooldown or
        // mastery is applied.
        SkillAPI.getSkillsFrom(author).getSkill(ModSkills.RULEBOOK.getId()).ifPresent(instance -> {
            instance.setCoolDown(rule.type() == Rule.CreationType.CUSTOM ? 30 : 15, mode);
            instance.addMasteryPoint(author);
        });
        NewSkillSupport.send(author, "Rule written: " + rule.describe(target.getName().getString()), ChatFormatting.GOLD);
        if (target instanceof ServerPlayer bound) NewSkillSupport.send(bound, "The Rulebook binds you: " + rule.describe("you"), ChatFormatting.GOLD);
    }

    public static void forcePunishment(ServerPlayer player) {
        List<LivingEntity> bound = boundNear(player, PUNISH_RANGE);
        if (bound.isEmpty()) {
            NewSkillSupport.send(player, "No one within 20 blocks is bound by your rules.", ChatFormatting.RED);
            return;
        }
        // Punishments stack: a target with a PAIN rule and a BINDING rule from this player takes
        // both. Rules by other authors are ignored.
        for (LivingEntity target : bound) {
            for (Rule rule : rulesBy(player, target)) rule.punishment().apply(target);
        }
        // Reached only when someone was bound, so a failed attempt costs no cooldown.
        cooldown(player, RulebookSkill.MODE_PUNISHMENT, 20);
        NewSkillSupport.send(player, "Punishment falls on " + bound.size() + " bound by your rules.", ChatFormatting.GOLD);
    }

    public static void beginCourtroom(ServerPlayer player) {
        NewSkillSupport.send(player, "Court is in session. " + boundNear(player, COURT_RANGE).size() + " defendant(s) stand before you.", ChatFormatting.GOLD);
    }

    /** Each second the court costs 1,000 magicules and holds every enemy within 12 blocks in place. */
    public static boolean tickCourtroom(ServerPlayer player, int tick) {
        // Acts once every 20 ticks; between those ticks it reports the court as still running.
        if (tick % 20 != 0) return true;
        // Returns false when the 1,000 magicules cannot be paid, so the caller can end the court.
        if (!NewSkillSupport.consumeMagicules(player, 1_000.0D)) return false;
        for (LivingEntity enemy : NewSkillSupport.enemies(player, COURT_RANGE)) {
            // The 30-tick slowdown outlasts the 20-tick interval, so the hold does not lapse
            // between payments. It hits every enemy in range, not only bound ones.
            enemy.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 1), player);
        }
        return true;
    }

    /** The verdict: whoever broke one of your rules is punished for each rule broken, and the count starts over. */
    public static void endCourtroom(ServerPlayer player) {
        int guilty = 0;
        int acquitted = 0;
        for (LivingEntity target : boundNear(player, COURT_RANGE)) {
            List<Rule> rules = rules(target);
            boolean broke = false;
            for (int i = 0; i < rules.size(); i++) {
                Rule rule = rules.get(i);
                // A rule is punished once however many times it was broken, e.g. 5 violations
                // still mean one apply, and the count then goes back to 0.
                if (!rule.author().equals(player.getUUID()) || rule.violations() == 0) continue;
                rule.punishment().apply(target);
                rules.set(i, rule.withViolations(0));
                broke = true;
            }
            // Runs for every defendant, even when nothing changed.
            save(target, rules);
            if (broke) guilty++;
            else acquitted++;
        }
        cooldown(player, RulebookSkill.MODE_COURTROOM, 30);
        NewSkillSupport.send(player, "Verdict: " + guilty + " guilty, " + acquitted + " acquitted. Court is adjourned.", ChatFormatting.GOLD);
    }

    public static List<Rule> rules(LivingEntity entity) {
        List<Rule> rules = new ArrayList<>();
        // Missing compounds and lists read back empty, so an unbound entity yields an empty list.
        ListTag list = entity.getPersistentData().getCompound(PLAYER_PERSISTED).getList(RULES, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) rules.add(Rule.load(list.getCompound(i)));
        return rules;
    }

    private static void save(LivingEntity entity, List<Rule> rules) {
        ListTag list = new ListTag();
        for (Rule rule : rules) list.add(rule.save());
        // getCompound returns a detached empty compound when none exists, which is why it is put
        // back below.
        CompoundTag persisted = entity.getPersistentData().getCompound(PLAYER_PERSISTED);
        persisted.put(RULES, list);
        entity.getPersistentData().put(PLAYER_PERSISTED, persisted);
    }

    /** Counts the act against every rule that forbids it and tells the rule's author; true if the act is forbidden. */
    private static boolean violate(LivingEntity entity, Rule.Act act) {
        List<Rule> rules = rules(entity);
        boolean forbidden = false;
        for (int i = 0; i < rules.size(); i++) {
            Rule rule = rules.get(i);
            if (rule.act() != act) continue;
            rules.set(i, rule.withViolations(rule.violations() + 1));
            forbidden = true;
            // getPlayer returns null for an author who is offline; the count still rises but no
            // message is sent.
            ServerPlayer author = entity.getServer().getPlayerList().getPlayer(rule.author());
            if (author != null) NewSkillSupport.send(author, entity.getName().getString() + " broke your rule: " + rule.describe("it"), ChatFormatting.GOLD);
        }
        if (!forbidden) return false;
        save(entity, rules);
        if (entity instanceof ServerPlayer player) NewSkillSupport.send(player, "The Rulebook forbids you to " + act.label + ".", ChatFormatting.RED);
        return true;
    }

    private static List<Rule> rulesBy(ServerPlayer author, LivingEntity target) {
        return rules(target).stream().filter(rule -> rule.author().equals(author.getUUID())).toList();
    }

    private static List<LivingEntity> boundNear(ServerPlayer player, double range) {
        // The inflated box is a coarse query, and the squared-distance test then trims it to a
        // sphere. The caller and dead entities are excluded, and rulesBy reads each candidate's
        // NBT.
        return player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(range),
                entity -> entity != player && entity.isAlive() && entity.distanceToSqr(player) <= range * range && !rulesBy(player, entity).isEmpty());
    }

    private static void cooldown(ServerPlayer player, int mode, int seconds) {
        SkillAPI.getSkillsFrom(player).getSkill(ModSkills.RULEBOOK.getId()).ifPresent(instance -> instance.setCoolDown(seconds, mode));
    }
}
