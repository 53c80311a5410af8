/*
 * Declares every skill of the mod as a holder in ManasCore's skill register. Most entries map one
 * id to one skill class. The two aura entries share CosmicAuraSkill and differ only by cosmic
 * Kind, and the Constellation stigmas are registered in a loop, one per
 * ConstellationStigmaSkill.Kind, then kept in an EnumMap. Every register call happens during
 * static initialisation, so all have run by the time init is called.
 */
package com.jz.jeremistensura.registry;

import com.jz.jeremistensura.JeremisTensura;
import com.jz.jeremistensura.race.CosmicPlayerRace;
import com.jz.jeremistensura.skill.AdvancedDomainSkill;
import com.jz.jeremistensura.skill.ArmedZoneSkill;
import com.jz.jeremistensura.skill.AvatarSkill;
import com.jz.jeremistensura.skill.AwakenerSkill;
import com.jz.jeremistensura.skill.AwakeningSkill;
import com.jz.jeremistensura.skill.BeastTamerSkill;
import com.jz.jeremistensura.skill.CombatRecordSkill;
import com.jz.jeremistensura.skill.ConstellationStigmaSkill;
import com.jz.jeremistensura.skill.CosmicAuraSkill;
import com.jz.jeremistensura.skill.DisasterOfQuestionsSkill;
import com.jz.jeremistensura.skill.DivineBlessingSkill;
import com.jz.jeremistensura.skill.JudgementSkill;
import com.jz.jeremistensura.skill.LastJudgementSkill;
import com.jz.jeremistensura.skill.LimiterSkill;
import com.jz.jeremistensura.skill.OdLagunaLordOfDivineProtectionSkill;
import com.jz.jeremistensura.skill.OneForAllSkill;
import com.jz.jeremistensura.skill.ReturnByDeathSkill;
import com.jz.jeremistensura.skill.ReturnerSkill;
import com.jz.jeremistensura.skill.RulebookSkill;
import com.jz.jeremistensura.skill.SalesmanSkill;
import com.jz.jeremistensura.skill.ShrineOfTheFallenSkill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSkills {
    /**
     * Declared first because the holders below register into it as the class initialises.
     * stigmas() reaches it through a method call, which the compiler does not check for order, so
     * SKILLS must stay above STIGMAS or it would still be null there.
     */
    private static final DeferredRegister<ManasSkill> SKILLS = DeferredRegister.create(SkillAPI.getSkillRegistryKey(), JeremisTensura.MODID);

    /**
     * A constructor reference as the supplier means the skill object is built only when the
     * registry event runs.
     */
    public static final DeferredHolder<ManasSkill, LimiterSkill> LIMITER = SKILLS.register("limiter", LimiterSkill::new);
    public static final DeferredHolder<ManasSkill, SalesmanSkill> SALESMAN = SKILLS.register("salesman", SalesmanSkill::new);
    public static final DeferredHolder<ManasSkill, AwakenerSkill> AWAKENER = SKILLS.register("awakener", AwakenerSkill::new);
    public static final DeferredHolder<ManasSkill, DivineBlessingSkill> DIVINE_BLESSING = SKILLS.register("divine_blessing", DivineBlessingSkill::new);
    public static final DeferredHolder<ManasSkill, OdLagunaLordOfDivineProtectionSkill> OD_LAGUNA_LORD_OF_DIVINE_PROTECTION = SKILLS.register("od_laguna_lord_of_divine_protection", OdLagunaLordOfDivineProtectionSkill::new);
    public static final DeferredHolder<ManasSkill, DisasterOfQuestionsSkill> DISASTER_OF_QUESTIONS = SKILLS.register("disaster_of_questions", DisasterOfQuestionsSkill::new);
    public static final DeferredHolder<ManasSkill, ReturnByDeathSkill> RETURN_BY_DEATH = SKILLS.register("return_by_death", ReturnByDeathSkill::new);
    public static final DeferredHolder<ManasSkill, CombatRecordSkill> STIGMA_COMBAT_RECORD = SKILLS.register("stigma_combat_record", CombatRecordSkill::new);
    /**
     * Shares CosmicAuraSkill with DEMON_KING_AURA; the Kind passed in is the only difference.
     */
    public static final DeferredHolder<ManasSkill, CosmicAuraSkill> CONSTELLATION_AURA = SKILLS.register("constellation_aura", () -> new CosmicAuraSkill(CosmicPlayerRace.Kind.CONSTELLATION));
    public static final DeferredHolder<ManasSkill, CosmicAuraSkill> DEMON_KING_AURA = SKILLS.register("demon_king_aura", () -> new CosmicAuraSkill(CosmicPlayerRace.Kind.DEMON_KING));
    public static final DeferredHolder<ManasSkill, ShrineOfTheFallenSkill> SHRINE_OF_THE_FALLEN = SKILLS.register("shrine_of_the_fallen", ShrineOfTheFallenSkill::new);
    public static final DeferredHolder<ManasSkill, ArmedZoneSkill> STIGMA_ARMED_ZONE = SKILLS.register("stigma_armed_zone", ArmedZoneSkill::new);
    public static final DeferredHolder<ManasSkill, AwakeningSkill> AWAKENING = SKILLS.register("awakening", AwakeningSkill::new);
    public static final DeferredHolder<ManasSkill, BeastTamerSkill> BEAST_TAMER = SKILLS.register("beast_tamer", BeastTamerSkill::new);
    public static final DeferredHolder<ManasSkill, ReturnerSkill> RETURNER = SKILLS.register("returner", ReturnerSkill::new);
    public static final DeferredHolder<ManasSkill, RulebookSkill> RULEBOOK = SKILLS.register("rulebook", RulebookSkill::new);
    public static final DeferredHolder<ManasSkill, JudgementSkill> JUDGEMENT = SKILLS.register("judgement", JudgementSkill::new);
    public static final DeferredHolder<ManasSkill, LastJudgementSkill> LAST_JUDGEMENT = SKILLS.register("last_judgement", LastJudgementSkill::new);
    public static final DeferredHolder<ManasSkill, AvatarSkill> AVATAR = SKILLS.register("avatar", AvatarSkill::new);
    public static final DeferredHolder<ManasSkill, OneForAllSkill> ONE_FOR_ALL = SKILLS.register("one_for_all", OneForAllSkill::new);
    public static final DeferredHolder<ManasSkill, AdvancedDomainSkill> ADVANCED_DOMAINS = SKILLS.register("advanced_domains", AdvancedDomainSkill::new);
    /**
     * Built during class initialisation with one holder per Kind; none of the stigmas has its own
     * field, so this map is how they are reached.
     */
    public static final Map<ConstellationStigmaSkill.Kind, DeferredHolder<ManasSkill, ConstellationStigmaSkill>> STIGMAS = stigmas();
    /**
     * The base Tensura Skill of ULTIMATE type with no subclass, so this code gives it no behaviour
     * of its own.
     */
    public static final DeferredHolder<ManasSkill, Skill> SWORD_DIVERGENT_SILA_DIVINE_GENERAL_OF_ADAPTION = SKILLS.register("sword_divergent_sila_divine_general_of_adaption", () -> new Skill(Skill.SkillType.ULTIMATE));

    private ModSkills() {}

    /**
     * Ids are "stigma_" plus the lower-cased Kind name, so a Kind COMBAT would register
     * "stigma_combat". Locale.ROOT keeps that mapping the same on every system locale, including
     * Turkish, where default-locale lower-casing turns "I" into a dotless i.
     */
    private static Map<ConstellationStigmaSkill.Kind, DeferredHolder<ManasSkill, ConstellationStigmaSkill>> stigmas() {
        // EnumMap iterates kinds in declaration order.
        Map<ConstellationStigmaSkill.Kind, DeferredHolder<ManasSkill, ConstellationStigmaSkill>> out = new EnumMap<>(ConstellationStigmaSkill.Kind.class);
        for (ConstellationStigmaSkill.Kind kind : ConstellationStigmaSkill.Kind.values()) {
            // Each loop pass has its own kind variable, so each supplier captures its own kind
            // rather than the last one.
            out.put(kind, SKILLS.register("stigma_" + kind.name().toLowerCase(Locale.ROOT), () -> new ConstellationStigmaSkill(kind)));
        }
        return out;
    }

    /**
     * Bind once to the mod event bus; holders can be resolved with get() only after registration
     * has run.
     */
    public static void init(IEventBus bus) {
        SKILLS.register(bus);
    }
}
