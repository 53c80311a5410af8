/*
 * Lets a player who owns the limiter skill seal percentages of six stats, storing each seal as an
 * int in that skill instance's tag. HP, SHP and movement speed are sealed with transient
 * multiplicative attribute modifiers that tick refreshes. MP and Aura are sealed by clamping
 * current values to a reduced ceiling, and melee by scaling physical damage in outgoingDamage.
 * Seals are edited through a list menu whose entries carry pipe-separated action strings that
 * handle parses back. Skill events registered in init clamp resources whenever an owning player
 * activates, toggles or ticks a skill.
 */
package com.jz.jeremistensura.skill;

import com.jz.jeremistensura.config.FeatureConfig;
import com.jz.jeremistensura.gui.TensuraListMenu;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.tensura.data.TensuraTags;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Self-imposed power limiter. */
public final class LimiterManager {
    /**
     * ID is both the skill looked up on the player and the key checked in FeatureConfig. HP, SHP
     * and SPEED name the attribute modifiers so they can be found and replaced.
     */
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "limiter");
    private static final ResourceLocation HP = ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "limiter_hp");
    private static final ResourceLocation SHP = ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "limiter_shp");
    private static final ResourceLocation SPEED = ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "limiter_speed");
    /**
     * Menu context string; handle does nothing unless the open menu carries it.
     */
    private static final String CONTEXT = "limiter";
    /**
     * Guards init so repeated calls do not register the listeners twice.
     */
    private static boolean initialized;
    private LimiterManager() {}

    public static void init() {
        if (initialized) return;
        initialized = true;
        // Each listener returns pass, so limiter clamping never cancels the skill event itself.
        SkillEvents.ACTIVATE_SKILL.register((s, e, h, m) -> { if (e instanceof ServerPlayer p && owns(p)) clampResources(p); return EventResult.pass(); });
        SkillEvents.TOGGLE_SKILL.register((s, e) -> { if (e instanceof ServerPlayer p && owns(p)) clampResources(p); return EventResult.pass(); });
        SkillEvents.SKILL_POST_TICK.register((i, e) -> { if (e instanceof ServerPlayer p && owns(p)) clampResources(p); });
    }

    /**
     * Each cap bounds how much of the stat can be sealed: speed stops at 80 and the rest stop at
     * 99.
     */
    public enum Stat {
        HP("Maximum HP", 99), SHP("Maximum SHP", 99), MP("Available maximum MP", 99),
        AP("Available maximum Aura", 99), SPEED("Movement speed", 80), MELEE("Melee damage", 99);
        public final String label; public final int cap;
        Stat(String label, int cap) { this.label = label; this.cap = cap; }
        /**
         * Tag key per stat, for example LimiterSeal_SPEED. It is built from the constant's name,
         * so renaming a constant stops existing saved seals from being read.
         */
        private String key() { return "LimiterSeal_" + name(); }
    }

    private static Optional<ManasSkillInstance> skill(ServerPlayer p) { return SkillAPI.getSkillsFrom(p).getSkill(ID); }
    /**
     * Yields 0 when the feature is disabled or the player lacks the skill. Otherwise the stored
     * value, which is 0 if never set, is passed through LimiterMath.percent with the stat's cap
     * before use.
     */
    public static int sealed(ServerPlayer p, Stat s) { return !FeatureConfig.skillEnabled(ID) ? 0 : skill(p).map(i -> LimiterMath.percent(i.getOrCreateTag().getInt(s.key()), s.cap)).orElse(0); }
    public static boolean owns(ServerPlayer p) { return skill(p).isPresent(); }
    /** Maximum magicule or aura left usable after the corresponding seal. */
    public static double mpCeiling(ServerPlayer p) { return LimiterMath.ceiling(EnergyHelper.getMaxMagicule(p), sealed(p, Stat.MP)); }
    /**
     * Same as mpCeiling, but for aura with the AP seal.
     */
    public static double auraCeiling(ServerPlayer p) { return LimiterMath.ceiling(EnergyHelper.getMaxAura(p), sealed(p, Stat.AP)); }

    /**
     * Builds the hub menu from the current seals each time it opens; the summary entry has action
     * noop.
     */
    public static void open(ServerPlayer p) {
        if (!owns(p)) return;
        List<TensuraListMenu.Entry> entries = new ArrayList<>();
        for (Stat s : Stat.values()) entries.add(entry(s.label, sealed(p, s) + "% sealed • " + (100 - sealed(p, s)) + "% usable", "limiter|stat|" + s.name()));
        entries.add(entry("Release every seal", "Keeps current HP, SHP, MP and Aura; does not refill resources.", "limiter|reset"));
        entries.add(new TensuraListMenu.Entry("MP / Aura ceilings", Math.round(mpCeiling(p)) + " MP / " + Math.round(auraCeiling(p)) + " Aura. True EP and stat upgrades remain unchanged.", "noop", "minecraft:book"));
        TensuraListMenu.open(p, TensuraListMenu.Kind.HUB, "Limiter", "Choose the power you wish to seal.", CONTEXT, entries);
    }

    private static void openStat(ServerPlayer p, Stat s) {
        // Step targets are computed now from the current seal and embedded as absolute values. A
        // button pressed later therefore sets that value rather than adding to whatever the seal
        // has become.
        List<TensuraListMenu.Entry> entries = new ArrayList<>(); int current = sealed(p, s);
        entries.add(new TensuraListMenu.Entry(s.label, current + "% sealed; " + (100 - current) + "% usable. Maximum seal: " + s.cap + "%.", "noop", "minecraft:chain"));
        for (int d : new int[]{-10, -1, 1, 10}) entries.add(entry((d > 0 ? "+" : "") + d + "% sealed", "", "limiter|set|" + s.name() + "|" + LimiterMath.percent(current + d, s.cap)));
        entries.add(entry("Seal to maximum", s.cap + "%", "limiter|set|" + s.name() + "|" + s.cap));
        entries.add(entry("Unseal this stat", "0% sealed", "limiter|set|" + s.name() + "|0"));
        entries.add(entry("Back", "", "limiter|open"));
        TensuraListMenu.open(p, TensuraListMenu.Kind.HUB, "Limiter: " + s.label, "", CONTEXT, entries);
    }

    /**
     * Returns false only for actions without the limiter prefix. Any limiter action is reported as
     * handled, even when the player no longer owns the skill or the open menu has another context;
     * in that case it does nothing.
     */
    public static boolean handle(ServerPlayer p, String action) {
        if (action == null || !action.startsWith("limiter|")) return false;
        if (!owns(p) || !(p.containerMenu instanceof TensuraListMenu menu) || !CONTEXT.equals(menu.context())) return true;
        // The -1 limit keeps trailing empty fields, so limiter|set|HP| splits into four parts and
        // reaches parseInt with an empty string.
        String[] parts = action.split("\\|", -1);
        // Unknown stat names from valueOf and bad numbers from parseInt both throw
        // IllegalArgumentException or its subclass. Both are swallowed before any tag is written,
        // leaving seals and menu unchanged.
        try {
            // Reset and set follow one order: resources are clamped under the old seals, the tag
            // is rewritten and marked dirty, tick reapplies modifiers and clamps against the new
            // seals, and the menu reopens to show the result. A set value is passed through
            // LimiterMath.percent with the cap again before it is stored.
            if (parts.length == 2 && parts[1].equals("open")) open(p);
            else if (parts.length == 2 && parts[1].equals("reset")) { clampResources(p); skill(p).ifPresent(i -> { for (Stat s : Stat.values()) i.getOrCreateTag().remove(s.key()); i.markDirty(); }); tick(p); open(p); }
            else if (parts.length == 3 && parts[1].equals("stat")) openStat(p, Stat.valueOf(parts[2]));
            else if (parts.length == 4 && parts[1].equals("set")) { Stat s = Stat.valueOf(parts[2]); int v = LimiterMath.percent(Integer.parseInt(parts[3]), s.cap); clampResources(p); skill(p).ifPresent(i -> { i.getOrCreateTag().putInt(s.key(), v); i.markDirty(); }); tick(p); openStat(p, s); }
        } catch (IllegalArgumentException ignored) {}
        return true;
    }

    private static TensuraListMenu.Entry entry(String title, String detail, String action) { return new TensuraListMenu.Entry(title, detail, action, "minecraft:chain"); }
    /**
     * Keeps modifiers in line with the tag. Without the skill, or with the feature off, it removes
     * all three modifiers instead.
     */
    public static void tick(ServerPlayer p) {
        if (!owns(p) || !FeatureConfig.skillEnabled(ID)) { cleanup(p); return; }
        apply(p.getAttribute(Attributes.MAX_HEALTH), HP, sealed(p, Stat.HP));
        apply(p.getAttribute(TensuraAttributes.MAX_SPIRITUAL_HEALTH), SHP, sealed(p, Stat.SHP));
        apply(p.getAttribute(Attributes.MOVEMENT_SPEED), SPEED, sealed(p, Stat.SPEED));
        // Clamping after the modifiers are applied drops current HP and SHP to the new maximums in
        // the same call.
        clampResources(p);
    }

    /** Clamps current HP, SHP, MP and Aura down to their sealed maximums. */
    public static void clampResources(ServerPlayer p) {
        // Health is clamped through the entity directly. The other three values live in the
        // existence storage and are written only when they differ, with a single markDirty if any
        // changed.
        if (p.getHealth() > p.getMaxHealth()) p.setHealth(p.getMaxHealth());
        IExistence e = TensuraStorages.getExistenceFrom(p); boolean changed = false;
        // SHP is clamped to the attribute value, which already includes the limiter modifier. MP
        // and Aura use the computed ceilings because no limiter attribute exists for them.
        double mp = LimiterMath.clamp(e.getMagicule(), mpCeiling(p)); double aura = LimiterMath.clamp(e.getAura(), auraCeiling(p)); double shp = LimiterMath.clamp(e.getSpiritualHealth(), p.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH));
        if (Double.compare(mp, e.getMagicule()) != 0) { e.setMagicule(mp); changed = true; }
        if (Double.compare(aura, e.getAura()) != 0) { e.setAura(aura); changed = true; }
        if (Double.compare(shp, e.getSpiritualHealth()) != 0) { e.setSpiritualHealth(shp); changed = true; }
        if (changed) e.markDirty();
    }

    private static void apply(AttributeInstance i, ResourceLocation id, int seal) {
        // The seal maps to a multiplier: seal 30 gives -0.30, and ADD_MULTIPLIED_TOTAL turns 20
        // max health into 14.
        if (i == null) return; double amount = -seal / 100D; AttributeModifier old = i.getModifier(id);
        // An identical modifier is left in place, so calling this every tick does not remove and
        // re-add it.
        if (old != null && old.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL && Double.compare(old.amount(), amount) == 0) return;
        if (old != null) i.removeModifier(id);
        // Transient modifiers are not saved with the player, which is why tick reapplies them. A
        // seal of 0 only removes the old modifier.
        if (seal > 0) i.addTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    /**
     * Passing 0 to apply removes each limiter modifier and adds none.
     */
    public static void cleanup(ServerPlayer p) { apply(p.getAttribute(Attributes.MAX_HEALTH), HP, 0); apply(p.getAttribute(TensuraAttributes.MAX_SPIRITUAL_HEALTH), SHP, 0); apply(p.getAttribute(Attributes.MOVEMENT_SPEED), SPEED, 0); }
    /**
     * Clears every stored seal and drops the modifiers; current resources are not refilled.
     */
    public static void onCharacterReset(ServerPlayer p) { skill(p).ifPresent(i -> { for (Stat s : Stat.values()) i.getOrCreateTag().remove(s.key()); i.markDirty(); }); cleanup(p); }
    /**
     * Only damage whose causing and direct entity are the same server player, and whose type
     * carries the physical tag, is scaled. A projectile, whose direct entity differs, is
     * unchanged, and a null source returns the amount as is.
     */
    public static float outgoingDamage(DamageSource source, float amount) { return source != null && source.getEntity() instanceof ServerPlayer p && source.getDirectEntity() == p && source.is(TensuraTags.DamageTypes.IS_PHYSICAL) ? (float) (amount * LimiterMath.remaining(sealed(p, Stat.MELEE))) : amount; }
    public static void onKill(ServerPlayer killer, LivingEntity victim) {
        // capped counts stats sealed exactly at their cap; sealed returns 0 when the feature is
        // off, so nothing counts then. Mastery is added on every kill by an owner, and the message
        // needs a player victim and at least three capped stats.
        if (!owns(killer)) return; int capped = 0; for (Stat s : Stat.values()) if (sealed(killer, s) == s.cap) capped++;
        skill(killer).ifPresent(i -> i.addMasteryPoint(killer));
        if (victim instanceof ServerPlayer && capped > 2) killer.sendSystemMessage(Component.literal("I was only using 1% of my true power."));
    }
}
