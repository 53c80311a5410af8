/*
 * Temporarily cuts a player's or manifestation's constellation support after a direct hit from the
 * Four Tiger sword. A hit stores an end time, in overworld game ticks, in the target's persistent
 * data. While that time is still ahead, blocked() is true: stigma skills are refused ticks,
 * toggles and activations, and stigma-granted effects are lifted, with any effect they displaced
 * put back. A weak map of tracked grants is rechecked after every server tick, which suspends and
 * resumes grants as blocking starts and ends. init() wires the engraving and skill hooks, while
 * the damage, tick and drop handlers come through the event bus subscription.
 */
package com.jz.jeremistensura.constellation;

import com.jz.jeremistensura.incarnation.NpcIncarnationEntity;
import com.jz.jeremistensura.item.FourTigerEvilCuttingSwordItem;
import com.jz.jeremistensura.npc.ConstellationManifestationEntity;
import com.jz.jeremistensura.npc.ManifestationManager;
import com.jz.jeremistensura.registry.ModItems;
import com.jz.jeremistensura.skill.ConstellationStigmaSkill;
import com.jz.jeremistensura.skill.ShatterCutManager;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.tensura.data.TensuraTags;
import io.github.manasmods.tensura.event.TensuraEntityEvents;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "jeremis_tensura")
public final class FourTigerSuppressionManager {
    /**
     * Persistent-data key whose long value is the overworld game time until which the entity
     * counts as blocked.
     */
    private static final String UNTIL = "JeremisFourTigerSuppressionUntil";
    /**
     * Makes init idempotent so the listeners are registered only once; later calls return at once.
     */
    private static boolean initialized;

    private FourTigerSuppressionManager() { }

    public static void init() {
        if (initialized) return;
        initialized = true;
        // The engraving veto applies only when both an engraving and a positive level are present;
        // anything else passes.
        TensuraEntityEvents.ENGRAVE_EVENT.register((entity, stack, engraving, level) -> {
            if (engraving != null && !engraving.isEmpty() && engraving.get() != null
                    && level != null && !level.isEmpty() && level.get() != null && level.get() > 0
                    && !canAddEngraving(stack, engraving.get())) return EventResult.interruptFalse();
            return EventResult.pass();
        });
        // A blocked pre-tick is refused silently, while toggle and activate also tell the player
        // why.
        SkillEvents.SKILL_PRE_TICK.register((instance, entity) -> isStigma(instance) && blocked(entity) ? EventResult.interruptFalse() : EventResult.pass());
        SkillEvents.TOGGLE_SKILL.register((instance, entity) -> {
            if (instance != null && !instance.isEmpty() && instance.get() != null && isStigma(instance.get()) && blocked(entity)) {
                notifyBlocked(entity); return EventResult.interruptFalse();
            }
            return EventResult.pass();
        });
        SkillEvents.ACTIVATE_SKILL.register((instance, entity, ticks, mode) -> {
            if (instance != null && !instance.isEmpty() && instance.get() != null && isStigma(instance.get()) && blocked(entity)) {
                notifyBlocked(entity); return EventResult.interruptFalse();
            }
            return EventResult.pass();
        });
    }

    // The sword holds at most three engravings; one slot stays reserved for Shatter Cut until it is added.
    public static boolean canAddEngraving(ItemStack stack, Holder<Enchantment> engraving) {
        // Stacks that are not the sword, a null engraving, or an enchantment outside the engraving
        // tag are always allowed.
        if (!(stack.getItem() instanceof FourTigerEvilCuttingSwordItem) || engraving == null) return true;
        var tag = TensuraTags.Enchantments.ENGRAVING;
        if (!engraving.is(tag)) return true;
        ItemEnchantments current = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        // Raising the level of an engraving already on the sword is allowed whatever the count.
        if (current.getLevel(engraving) > 0) return true;
        int engravings = 0; boolean shatter = false;
        for (Holder<Enchantment> holder : current.keySet()) {
            if (holder.is(tag)) engravings++;
            if (holder.is(ShatterCutManager.SHATTER_CUT)) shatter = true;
        }
        // Without Shatter Cut present, its reserved slot counts as taken. For example, two other
        // engravings plus a new third gives 2 + 1 = 3, and 3 < 3 refuses it, while Shatter Cut
        // itself is accepted. Once Shatter Cut is on, two engravings including it leave room for
        // one more.
        if (!shatter) {
            if (engraving.is(ShatterCutManager.SHATTER_CUT)) return true;
            engravings++;
        }
        return engravings < 3;
    }

    /**
     * A skill counts as a stigma by its class or by a skill id path starting with "stigma_".
     */
    private static boolean isStigma(ManasSkillInstance instance) {
        return instance != null && (instance.getSkill() instanceof ConstellationStigmaSkill
                || instance.getSkillId() != null && instance.getSkillId().getPath().startsWith("stigma_"));
    }

    /**
     * Grants keyed by recipient, then by effect registry id, so each recipient has at most one
     * grant per effect. The weak keys let collected entities drop out, and updateStigmaEffects
     * also prunes removed ones.
     */
    private static final Map<LivingEntity, Map<ResourceLocation, StigmaEffect>> EFFECTS = new WeakHashMap<>();

    // An effect granted through a stigma, with the effect it replaced so that it can be restored while suppressed.
    private static final class StigmaEffect {
        /**
         * expires and previousExpires are absolute overworld game times; suspended is true while
         * the grant is lifted and previous is showing.
         */
        final WeakReference<LivingEntity> caster; final MobEffectInstance original; final long expires;
        MobEffectInstance previous; long previousExpires; boolean suspended;
        StigmaEffect(LivingEntity caster, MobEffectInstance original, long expires,
                MobEffectInstance previous, long previousExpires) {
            this.caster = new WeakReference<>(caster); this.original = new MobEffectInstance(original);
            this.expires = expires; this.previous = previous; this.previousExpires = previousExpires;
        }
    }

    public static void addStigmaEffect(LivingEntity caster, LivingEntity recipient,
            MobEffectInstance effect) {
        // Nothing is granted on the client or by a blocked caster. A blocked recipient still
        // receives harmful effects, but not beneficial ones.
        if (recipient.level().isClientSide || recipient.getServer() == null || blocked(caster)) return;
        if (effect.getEffect().value().getCategory() == MobEffectCategory.BENEFICIAL && blocked(recipient)) return;
        long now = recipient.getServer().overworld().getGameTime();
        ResourceLocation key = BuiltInRegistries.MOB_EFFECT.getKey(effect.getEffect().value());
        Map<ResourceLocation, StigmaEffect> tracked = EFFECTS.computeIfAbsent(recipient, ignored -> new HashMap<>());
        MobEffectInstance old = recipient.getEffect(effect.getEffect());
        // An existing effect that is stronger, or of equal amplifier and at least as long, is left
        // alone and not tracked. For example, amplifier 1 for 200 ticks beats amplifier 1 for 100.
        if (old != null && (old.getAmplifier() > effect.getAmplifier()
                || old.getAmplifier() == effect.getAmplifier()
                && old.getDuration() >= effect.getDuration())) return;
        StigmaEffect former = tracked.get(key);
        MobEffectInstance previous = old == null ? null : new MobEffectInstance(old);
        // With no prior effect, previousExpires equals now, so the later restore check
        // previousExpires > now never brings anything back.
        long previousExpires = old == null ? now : now + old.getDuration();
        // Refreshing an earlier stigma grant keeps the effect that was there before it.
        if (former != null && !former.suspended && matches(old, former.original,
                former.expires, now)) { previous = former.previous; previousExpires = former.previousExpires; }
        if (!recipient.addEffect(effect)) return;
        // The instance is read back after adding, and expiry comes from its actual duration rather
        // than the requested one.
        MobEffectInstance applied = recipient.getEffect(effect.getEffect());
        if (applied != null) tracked.put(key, new StigmaEffect(caster, applied,
                now + applied.getDuration(), previous, previousExpires));
    }

    private static boolean matches(MobEffectInstance current, MobEffectInstance expected,
            long expiry, long now) {
        // Allows two ticks of drift. With expiry 1000 and now 900 the expected remaining time is
        // 100, so a live duration of 98 to 102 matches.
        return current != null && current.getAmplifier() == expected.getAmplifier()
                && Math.abs(current.getDuration() - Math.max(0, expiry - now)) <= 2;
    }

    private static MobEffectInstance remaining(MobEffectInstance original, long expires, long now) {
        // The remaining time is clamped to at least 1 tick and at most Integer.MAX_VALUE, and
        // keeps the original amplifier and display flags.
        return new MobEffectInstance(original.getEffect(),
                (int) Math.min(Integer.MAX_VALUE, Math.max(1, expires - now)),
                original.getAmplifier(), original.isAmbient(), original.isVisible(), original.showIcon());
    }

    private static void updateStigmaEffects(long now) {
        Iterator<Map.Entry<LivingEntity, Map<ResourceLocation, StigmaEffect>>> entities =
                EFFECTS.entrySet().iterator();
        while (entities.hasNext()) {
            var entry = entities.next(); LivingEntity recipient = entry.getKey();
            if (recipient == null || recipient.isRemoved()) { entities.remove(); continue; }
            Iterator<StigmaEffect> effects = entry.getValue().values().iterator();
            while (effects.hasNext()) {
                StigmaEffect grant = effects.next();
                // Expired grants are forgotten without touching the entity.
                if (now >= grant.expires) { effects.remove(); continue; }
                // If the caster has been collected, the weak reference yields null and
                // blocked(null) is false, so only the recipient's block can suppress.
                boolean suppressed = blocked(grant.caster.get()) || grant.original.getEffect().value()
                        .getCategory() == MobEffectCategory.BENEFICIAL && blocked(recipient);
                if (suppressed && !grant.suspended) {
                    MobEffectInstance current = recipient.getEffect(grant.original.getEffect());
                    // If the live effect no longer matches the grant, another source changed it;
                    // the grant is dropped so that effect is not removed.
                    if (!matches(current, grant.original, grant.expires, now)) {
                        effects.remove(); continue;
                    }
                    recipient.removeEffect(grant.original.getEffect());
                    // The displaced effect comes back only for the time it had left.
                    if (grant.previous != null && grant.previousExpires > now)
                        recipient.addEffect(remaining(grant.previous, grant.previousExpires, now));
                    grant.suspended = true;
                } else if (!suppressed && grant.suspended) {
                    MobEffectInstance current = recipient.getEffect(grant.original.getEffect());
                    // On resume, whatever is active now becomes the new previous, so a later
                    // suspension can restore it.
                    grant.previous = current == null ? null : new MobEffectInstance(current);
                    grant.previousExpires = current == null ? now : now + current.getDuration();
                    recipient.addEffect(remaining(grant.original, grant.expires, now));
                    grant.suspended = false;
                }
            }
            // Recipients with no remaining grants are dropped, including maps left empty when
            // addEffect refused.
            if (entry.getValue().isEmpty()) entities.remove();
        }
    }

    @SubscribeEvent
    public static void tickEffects(ServerTickEvent.Post event) {
        // Uses the same overworld clock as the grant times and the UNTIL stamp.
        updateStigmaEffects(event.getServer().overworld().getGameTime());
    }

    public static boolean blocked(LivingEntity entity) {
        // Null entities and client-side copies are never blocked; a missing key reads as 0, which
        // is never ahead of the clock.
        return entity != null && !entity.level().isClientSide() && entity.getServer() != null
                && entity.getPersistentData().getLong(UNTIL) > entity.getServer().overworld().getGameTime();
    }

    /**
     * For callers that need both the block check and the player notice in one call.
     */
    public static boolean deny(LivingEntity entity) {
        if (!blocked(entity)) return false; notifyBlocked(entity); return true;
    }

    private static void notifyBlocked(LivingEntity entity) {
        // Only server players get the message; true shows it on the action bar instead of in chat.
        if (entity instanceof ServerPlayer player) player.displayClientMessage(
                Component.literal("The Four Tiger blade has severed your constellation support."), true);
    }

    public static void onSwordHit(LivingEntity target, LivingEntity attacker) {
        if (target.level().isClientSide() || target.getServer() == null
                || !(attacker.getMainHandItem().getItem() instanceof FourTigerEvilCuttingSwordItem)) return;
        // Only players and manifestations can be cut off; other mobs are ignored.
        if (!(target instanceof Player) && !(target instanceof ConstellationManifestationEntity)
                && !ManifestationManager.isManifestation(target)) return;
        // Blocks for 100 ticks, five seconds at 20 ticks per second. A new hit restarts the window
        // from now instead of adding to it.
        target.getPersistentData().putLong(UNTIL, target.getServer().overworld().getGameTime() + 100L);
        // Suspends the target's grants at once instead of waiting for the next tick.
        updateStigmaEffects(target.getServer().overworld().getGameTime());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void beforeDamage(LivingDamageEvent.Pre event) {
        // Only direct hits count: the causing and direct entities must match, which excludes
        // projectiles. Both the Pre and Post handlers call onSwordHit, and a second call just
        // rewrites the same end time.
        if (event.getNewDamage() > 0 && event.getSource().getEntity() instanceof LivingEntity attacker
                && event.getSource().getDirectEntity() == attacker)
            onSwordHit(event.getEntity(), attacker);
    }

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Post event) {
        if (event.getNewDamage() > 0 && event.getSource().getEntity() instanceof LivingEntity attacker
                && event.getSource().getDirectEntity() == attacker)
            onSwordHit(event.getEntity(), attacker);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDrops(LivingDropsEvent event) {
        // Only a non-cancelled server-side death of an incarnation NPC with this preset id is
        // considered.
        if (event.isCanceled() || event.getEntity().level().isClientSide()
                || !(event.getEntity() instanceof NpcIncarnationEntity npc)
                || !"wanderer1024_berserker".equals(npc.customPresetId())) return;
        // Adds one sword to the drops with a 40 percent chance per qualifying death.
        if (npc.getRandom().nextFloat() < 0.40f) event.getDrops().add(new ItemEntity(npc.level(),
                npc.getX(), npc.getY(), npc.getZ(), new ItemStack(ModItems.FOUR_TIGER_EVIL_CUTTING_SWORD.get())));
    }
}
