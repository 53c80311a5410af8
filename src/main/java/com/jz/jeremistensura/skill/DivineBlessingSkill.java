/*
 * Keeps, in each skill instance's NBT, a small set of named blessings with absolute game-time
 * expiries, and turns that set into potion effects and damage reduction. Each server tick converts
 * legacy expiries, prunes expired entries, grants blessings from conditions it observes and
 * reapplies their effects. The damage hook maps the damage source's message id to a blessing,
 * grants it and cuts the damage when that blessing is enabled. Four pressed modes grant a random
 * blessing, purge harmful effects, open a menu, or start a skill-creation pick. Created skills are
 * tracked in the player's persistent data and forgotten by tickTemporaryInspiration once their
 * expiry passes.
 */
package com.jz.jeremistensura.skill;

import com.jz.jeremistensura.config.FeatureConfig;
import com.jz.jeremistensura.registry.ModSkills;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.battlewill.Battlewill;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.subclass.IAbilityCreator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Divine Blessing:
 * - 3 blessing slots with CD/expiry
 * - 4 modes (Divine Prayer, Miracle, Blessing Management, Divine Inspiration)
 * - automatic blessing triggers and damage reduction
 * - OD Laguna derivative handled through subclass
 */
public class DivineBlessingSkill extends Skill implements IAbilityCreator {
    /**
     * Mode indices that the framework passes to onPressed, getMagiculeCost and getModeId; each
     * mode's index also keys its cooldown.
     */
    public static final int MODE_DIVINE_PRAYER = 0;
    public static final int MODE_MIRACLE = 1;
    public static final int MODE_BLESSING_MANAGEMENT = 2;
    /**
     * The Od Laguna subclass numbers its inspiration mode differently, so cooldowns and menus for
     * this mode go through inspirationMode() rather than this constant.
     */
    public static final int MODE_DIVINE_INSPIRATION = 3;

    /**
     * Keys inside the skill instance tag. ACTIVE lists occupied slots and ENABLED lists blessings
     * whose effects and reduction apply. EXPIRE maps a blessing name to its expiry tick, where -1
     * means permanent. ABSOLUTE_EXPIRY marks EXPIRE as holding absolute game times rather than
     * remaining ticks.
     */
    protected static final String TAG_ACTIVE = "DivineBlessingsActive";
    protected static final String TAG_ENABLED = "DivineBlessingsEnabled";
    protected static final String TAG_EXPIRE = "DivineBlessingsExpire";
    protected static final String TAG_ABSOLUTE_EXPIRY = "DivineBlessingsUseAbsoluteExpiry";
    protected static final String TAG_CURSOR = "DivineBlessingsCursor";
    protected static final String TAG_TEMP_SKILLS = "DivineBlessingsTempSkills";
    /**
     * Sub-compound of the player's persistent data that holds temporary-inspiration records, keyed
     * by the created skill's id string.
     */
    private static final String PLAYER_PERSISTED = "PlayerPersisted";
    private static final String PLAYER_TEMP_INSPIRATION = "JeremisDivineInspirationTempSkills";
    /**
     * Written into the created skill's own tag; tickTemporaryInspiration only forgets a skill
     * whose tag still carries this marker with a matching source.
     */
    protected static final String TEMP_INSPIRATION_MARKER = "JeremisDivineInspirationTemporary";
    protected static final String TEMP_INSPIRATION_SOURCE = "JeremisDivineInspirationSource";
    protected static final String TEMP_INSPIRATION_EXPIRES = "JeremisDivineInspirationExpires";
    /**
     * Record flag set once reconcileCreatedInspirationSkill has found the learned instance and
     * stamped it; unbound records are retried rather than expired.
     */
    private static final String TEMP_INSPIRATION_BOUND = "Bound";
    /**
     * Source values that record which skill made the temporary copy; they are compared against the
     * learned skill's tag before removal.
     */
    private static final String TEMP_INSPIRATION_SOURCE_DB = "divine_blessing";
    private static final String TEMP_INSPIRATION_SOURCE_OD = "od_laguna";

    /** Lifetime counters. */
    public static final String TAG_FATAL_SURVIVALS = "DivineBlessingFatalSurvivals";
    /**
     * Incremented by onTakenDamage and recordDemonLordSeedKill, and read back through the
     * null-safe static getters.
     */
    public static final String TAG_DEMON_LORD_SEED_KILLS = "DivineBlessingDemonLordSeedKills";

    /**
     * Picks left in the current inspiration session: reset to inspirationSkillCount() on each use
     * and decremented, never below zero, by onCreateAbility.
     */
    private static final String TAG_INSPIRATION_PICKS = "DivineInspirationPicksRemaining";

    /**
     * Divine Prayer draws from this list minus the active entries. Every name that detectPhenomena
     * and classifyBlessingFromDamage produce appears here, while "divine_inspiration" is granted
     * directly and is not in the pool.
     */
    protected static final List<String> BLESSING_POOL = List.of(
            "fire_resistance",
            "poison_resistance",
            "night_vision",
            "fall_resistance",
            "speed",
            "explosion_resistance",
            "gravity_resistance",
            "spatial_resistance",
            "holy_resistance",
            "cold_resistance",
            "water_breathing",
            "damage_resistance",
            "jump_boost",
            "luck",
            "strength",
            "haste",
            "health_boost"
    );

    /**
     * The public constructor registers a UNIQUE skill; subclasses pass their own type through the
     * protected constructor.
     */
    public DivineBlessingSkill() {
        this(SkillType.UNIQUE);
    }

    protected DivineBlessingSkill(SkillType type) {
        super(type);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "textures/skill/unique/divine_blessing.png");
    }

    @Override
    public double getDefaultAcquiringMagiculeCost() {
        return 100000;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // Per-mode cost; any index outside 0..3 costs nothing.
        return switch (mode) {
            case MODE_DIVINE_PRAYER -> 12000;
            case MODE_MIRACLE -> 25000;
            case MODE_BLESSING_MANAGEMENT -> 500;
            case MODE_DIVINE_INSPIRATION -> 40000;
            default -> 0;
        };
    }

    @Override
    public int getMaxMastery() {
        return 1000;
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
        // floorMod keeps the result in 0..3 in both directions, e.g. reverse from 0 gives -1,
        // which wraps to 3.
        return Math.floorMod(currentMode + (reverse ? -1 : 1), 4);
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case MODE_DIVINE_PRAYER -> "divine_blessing.divine_prayer";
            case MODE_MIRACLE -> "divine_blessing.miracle";
            case MODE_BLESSING_MANAGEMENT -> "divine_blessing.blessing_management";
            case MODE_DIVINE_INSPIRATION -> "divine_blessing.divine_inspiration";
            default -> super.getModeId(instance, mode);
        };
    }

    /**
     * Protected hooks that subclasses can override; the base skill has 3 slots.
     */
    protected int maxBlessingSlots() {
        return 3;
    }

    /**
     * 6000 ticks is five minutes at 20 ticks per second. A value of zero or less switches to
     * permanent mode: refreshBlessing stores -1 and onTick skips pruning.
     */
    protected long blessingDuration() {
        return 6000L;
    }

    /**
     * How many skills one Divine Inspiration use may create; onCreateAbility reopens the menu
     * while picks remain.
     */
    protected int inspirationSkillCount() {
        return 1;
    }

    /**
     * Lifetime of a created skill in seconds; it is multiplied by 20 wherever a tick expiry is
     * needed.
     */
    protected int inspirationDurationSeconds() {
        return 45;
    }

    /** Od Laguna has Divine Inspiration on its mode 2, Divine Blessing on mode 3. */
    private int inspirationMode() {
        // Returns the mode index used both as the inspiration cooldown key and as the mode passed
        // to the creation menu.
        return this instanceof OdLagunaLordOfDivineProtectionSkill ? OdLagunaLordOfDivineProtectionSkill.MODE_DIVINE_INSPIRATION : MODE_DIVINE_INSPIRATION;
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // All blessing state is changed on the server only.
        if (entity.level().isClientSide()) return;

        CompoundTag tag = instance.getOrCreateTag();
        long now = entity.level().getGameTime();
        // Migration runs before pruning so that legacy remaining-tick values are not read as
        // absolute times. A stored 1200 at game time 50000 would otherwise look long expired.
        migrateExpiryToGameTime(tag, now);
        // The third argument is true when blessingDuration() is not positive, which makes
        // pruneExpired return false without touching anything.
        if (pruneExpired(tag, now, blessingDuration() <= 0L)) {
            instance.markDirty();
        }

        // Detection grants or refreshes blessings first, then effects are applied from the ENABLED
        // list.
        detectPhenomena(instance, entity, tag);
        applyBlessingEffects(entity, tag);

        // When health is high, apply brief buffs.
        if (entity.getHealth() >= entity.getMaxHealth() * 0.9f) {
            applyShortEffect(entity, MobEffects.DAMAGE_BOOST, 120, 0);
            applyShortEffect(entity, MobEffects.MOVEMENT_SPEED, 120, 0);
            applyShortEffect(entity, MobEffects.LUCK, 120, 0);
        }

        // Every 40 ticks (two seconds), players with at least one active blessing get the slot
        // count in the action bar, e.g. "Blessings: 2/3".
        if (entity.tickCount % 40 == 0 && entity instanceof ServerPlayer sp) {
            List<String> active = readStringList(tag, TAG_ACTIVE);
            if (!active.isEmpty()) {
                sp.displayClientMessage(Component.literal("Blessings: " + active.size() + "/" + maxBlessingSlots()).withStyle(ChatFormatting.GOLD), true);
            }
        }
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Mode presses act on the server only; unknown modes do nothing.
        if (entity.level().isClientSide()) return;

        switch (mode) {
            case MODE_DIVINE_PRAYER -> useDivinePrayer(instance, entity);
            case MODE_MIRACLE -> useMiracle(instance, entity);
            case MODE_BLESSING_MANAGEMENT -> useBlessingManagement(instance, entity);
            case MODE_DIVINE_INSPIRATION -> useDivineInspiration(instance, entity);
            default -> {
            }
        }
    }

    @Override
    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity entity, DamageSource source, Changeable<Float> amount) {
        // The client side leaves the damage untouched.
        if (entity.level().isClientSide()) return true;
        CompoundTag tag = instance.getOrCreateTag();

        // Damage of a recognised kind grants or refreshes its blessing before the reduction check
        // reads ENABLED; without a free slot, and when the blessing is not already held, nothing
        // is granted.
        String classified = classifyBlessingFromDamage(source);
        if (classified != null) {
            tryGrantPassiveBlessing(instance, entity, classified, false);
        }

        // Passive nullification equivalent: significant, often near-total reduction for enabled blessings.
        float originalDamage = amount.get();
        if (classified != null && isBlessingEnabled(tag, classified)) {
            float maxHp = entity.getMaxHealth();
            // Example with 20 max health: hits under 10 drop to 0, while 10 or more are halved, so
            // 16 becomes 8.
            if (amount.get() < maxHp * 0.5f) {
                amount.set(0f);
            } else {
                amount.set(amount.get() * 0.5f);
            }
        }
        // A separate full nullification stored under the Od Laguna keys zeroes damage whose
        // blessing matches, until the stored game time, whether or not that blessing is enabled.
        // When the keys are absent the stored tick reads 0, so the time check fails.
        if (classified != null && classified.equals(tag.getString("OdLagunaNullification")) && entity.level().getGameTime() < tag.getLong("OdLagunaNullificationUntil")) amount.set(0f);

        // Count a fatal survival only if the hit is actually reduced below lethality.
        if (originalDamage >= entity.getHealth() && amount.get() < entity.getHealth()) {
            tag.putInt(TAG_FATAL_SURVIVALS, tag.getInt(TAG_FATAL_SURVIVALS) + 1);
            instance.markDirty();
        }
        return true;
    }

    protected void useDivinePrayer(ManasSkillInstance instance, LivingEntity entity) {
        // Each mode keeps its own cooldown, keyed by its mode index.
        if (instance.onCoolDown(MODE_DIVINE_PRAYER)) return;

        // Works on a copy of the pool with every active name removed, so only blessings not
        // already held can be drawn.
        List<String> available = new ArrayList<>(BLESSING_POOL);
        available.removeAll(readStringList(instance.getOrCreateTag(), TAG_ACTIVE));
        // The list is empty only when every pool name is already active.
        if (available.isEmpty()) {
            // Divine Prayer finds nothing but still costs CD.
            send(entity, "Divine Prayer found no new blessing.", ChatFormatting.YELLOW);
            instance.setCoolDown(15, MODE_DIVINE_PRAYER);
            return;
        }

        // Uniform draw among the remaining names.
        String blessing = available.get(entity.getRandom().nextInt(available.size()));
        // Since the drawn name is not active, a false result here means the slots are full. In
        // that case tryGrantBlessing has sent the message, and no mastery point or cooldown is
        // given.
        if (tryGrantBlessing(instance, entity, blessing, false)) {
            instance.addMasteryPoint(entity);
            instance.setCoolDown(45, MODE_DIVINE_PRAYER);
        }
    }

    protected void useMiracle(ManasSkillInstance instance, LivingEntity entity) {
        if (instance.onCoolDown(MODE_MIRACLE)) return;

        // Iterates a copy because removing effects while looping over the live collection would
        // modify it mid-iteration.
        for (MobEffectInstance active : new ArrayList<>(entity.getActiveEffects())) {
            if (active.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) entity.removeEffect(active.getEffect());
        }
        // Regeneration at amplifier 2 (level III) for 200 ticks, ten seconds, applied after the
        // purge so it is not removed.
        applyShortEffect(entity, MobEffects.REGENERATION, 200, 2);

        instance.addMasteryPoint(entity);
        instance.setCoolDown(120, MODE_MIRACLE);
        send(entity, "Miracle purged all negativity.", ChatFormatting.AQUA);
    }

    protected void useBlessingManagement(ManasSkillInstance instance, LivingEntity entity) {
        // Only server players can get the menu, and other entities return before the cooldown is
        // set.
        if (!(entity instanceof ServerPlayer player)) return;
        DivineBlessingMenus.open(player);
        // A one-unit cooldown that spaces out repeated presses.
        instance.setCoolDown(1, MODE_BLESSING_MANAGEMENT);
    }

    protected void useDivineInspiration(ManasSkillInstance instance, LivingEntity entity) {
        // The cooldown is checked under the mode index this class actually uses for inspiration.
        if (instance.onCoolDown(inspirationMode())) return;
        if (!(entity instanceof ServerPlayer player)) return;
        CompoundTag tag = instance.getOrCreateTag();
        // The base skill needs a free slot because onCreateAbility puts "divine_inspiration" into
        // one; the Od Laguna subclass does not use a slot.
        if (!(this instanceof OdLagunaLordOfDivineProtectionSkill) && !hasFreeSlot(tag)) {
            send(entity, "No Blessing Slot is free for Divine Inspiration.", ChatFormatting.RED);
            instance.setCoolDown(30, inspirationMode());
            return;
        }

        // The pick counter restarts on every use, before the pool is known to be non-empty.
        tag.putInt(TAG_INSPIRATION_PICKS, inspirationSkillCount());
        // Turns the eligible skills into registry ids, dropping null skills and null ids.
        List<ResourceLocation> choices = uniqueSkillPool().stream()
                .filter(Objects::nonNull)
                .map(ManasSkill::getRegistryName)
                .filter(Objects::nonNull)
                .toList();

        if (choices.isEmpty()) {
            send(entity, "Divine Inspiration found no suitable skill.", ChatFormatting.YELLOW);
            instance.setCoolDown(30, inspirationMode());
            return;
        }

        // onCreateAbility below handles each created skill and reopens this menu while picks
        // remain.
        openSkillCreationMenu(instance, player, inspirationMode(), choices);
    }

    @Override
    public int getCreationCooldown(ManasSkillInstance instance, Player player) {
        // The Od Laguna subclass waits 300 until mastered and 180 afterwards; the base skill
        // always returns 180.
        if (this instanceof OdLagunaLordOfDivineProtectionSkill) {
            return instance.isMastered(player) ? 180 : 300;
        }
        return 180;
    }

    @Override
    public int getCreatedSkillTimer(ManasSkillInstance instance, Player player) {
        // Same lifetime that onCreateAbility and the tracking records use.
        return inspirationDurationSeconds();
    }

    @Override
    public void onGainingCreatingMastery(ManasSkillInstance instance, Player player) {
        addMasteryPoint(instance, player);
    }

    @Override
    public void onCreateAbility(ManasSkillInstance instance, Player player, ManasSkillInstance created) {
        CompoundTag tag = instance.getOrCreateTag();
        // Sets the remove timer here; trackTemporaryInspiration sets it again and stamps the tag.
        created.setRemoveTime(inspirationDurationSeconds());
        // Tracking needs server time and persistent player data, so only server players are
        // tracked.
        if (player instanceof ServerPlayer serverPlayer) {
            trackTemporaryInspiration(serverPlayer, created,
                    this instanceof OdLagunaLordOfDivineProtectionSkill ? TEMP_INSPIRATION_SOURCE_OD
                            : TEMP_INSPIRATION_SOURCE_DB,
                    inspirationDurationSeconds());
        }

        // Divine Blessing occupies a Blessing Slot with divine_inspiration for the duration of
        // the created skill; OD Laguna does not use a slot.
        if (!(this instanceof OdLagunaLordOfDivineProtectionSkill)) {
            // The slot entry takes the created skill's lifetime instead of the default blessing
            // duration. With 45 seconds the expiry becomes now + 900 ticks, so onTick prunes the
            // slot when the skill ends.
            tryGrantBlessing(instance, player, "divine_inspiration", false);
            CompoundTag expire = tag.getCompound(TAG_EXPIRE);
            expire.putLong("divine_inspiration", player.level().getGameTime()
                    + (inspirationDurationSeconds() * 20L));
            tag.put(TAG_EXPIRE, expire);
            // Marks EXPIRE as absolute so migrateExpiryToGameTime does not add the current time to
            // it again.
            tag.putBoolean(TAG_ABSOLUTE_EXPIRY, true);
        }

        // Clamped at zero. With the base count of 1 the result is 0, so the menu is not reopened.
        int remaining = Math.max(0, tag.getInt(TAG_INSPIRATION_PICKS) - 1);
        tag.putInt(TAG_INSPIRATION_PICKS, remaining);

        // OD Laguna does not keep the created skill entry.
        if (this instanceof OdLagunaLordOfDivineProtectionSkill) {
            // The subclass drops the "CreatedSkill" entry from its own tag.
            tag.remove("CreatedSkill");
        }
        instance.markDirty();

        if (remaining > 0 && player instanceof ServerPlayer sp) {
            // Clears the inspiration cooldown so the reopened menu can be used for the next pick.
            instance.setCoolDown(0, inspirationMode());
            // Reopen after acquisition side effects have completed, showing the remaining picks.
            sp.getServer().execute(() -> {
                List<ResourceLocation> choices = uniqueSkillPool().stream()
                        .filter(Objects::nonNull)
                        .map(ManasSkill::getRegistryName)
                        .filter(Objects::nonNull)
                        .toList();
                openSkillCreationMenu(instance, sp, inspirationMode(), choices);
            });
        }
    }

    private static void trackTemporaryInspiration(ServerPlayer player,
                                                  ManasSkillInstance created,
                                                  String source,
                                                  int durationSeconds) {
        // Missing player, created skill or skill id means nothing is tracked.
        if (player == null || created == null || created.getSkillId() == null) return;
        long now = serverGameTime(player);
        // Duration is at least one second, i.e. 20 ticks; 45 seconds at server time 10000 gives an
        // expiry of 10900.
        long expires = now + (Math.max(1, durationSeconds) * 20L);
        ResourceLocation id = created.getSkillId();
        // Mark the created skill now and keep a durable record so it can be rebound and
        // expired on later player ticks.
        markTemporaryInspiration(created, source, expires, durationSeconds);

        // The record is stored under the skill id string, so a second creation of the same id
        // replaces the earlier record. Bound starts false until the learned instance is found.
        CompoundTag root = durablePlayerData(player);
        CompoundTag tracked = root.getCompound(PLAYER_TEMP_INSPIRATION);
        CompoundTag record = new CompoundTag();
        record.putString("Source", source);
        record.putLong("Expires", expires);
        record.putBoolean(TEMP_INSPIRATION_BOUND, false);
        tracked.put(id.toString(), record);
        root.put(PLAYER_TEMP_INSPIRATION, tracked);
        saveDurablePlayerData(player, root);
        // Binds now if the skill is already in storage, and once more on a queued server task in
        // case it is added after this call.
        reconcileCreatedInspirationSkill(player, id, source, expires);
        if (player.getServer() != null) {
            player.getServer().execute(() ->
                    reconcileCreatedInspirationSkill(player, id, source, expires));
        }
    }

    private static void markTemporaryInspiration(ManasSkillInstance learned,
                                                 String source,
                                                 long expires,
                                                 int durationSeconds) {
        // The same one-second floor as in trackTemporaryInspiration.
        int seconds = Math.max(1, durationSeconds);
        learned.setRemoveTime(seconds);
        CompoundTag learnedTag = learned.getOrCreateTag();
        learnedTag.putBoolean(TEMP_INSPIRATION_MARKER, true);
        learnedTag.putString(TEMP_INSPIRATION_SOURCE, source);
        learnedTag.putLong(TEMP_INSPIRATION_EXPIRES, expires);
        learned.markDirty();
    }

    protected static void reconcileCreatedInspirationSkill(ServerPlayer player,
                                                           ResourceLocation id,
                                                           String source,
                                                           long expires) {
        // Does nothing for missing inputs, or, through ifPresent, when the player has not learned
        // the id.
        if (player == null || id == null) return;
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        storage.getSkill(id).ifPresent(learned -> {
            // Remaining time is rounded up to whole seconds: 41 ticks gives (41 + 19) / 20 = 3.
            // The floor is 1 tick, and the min before the cast keeps huge values inside int range.
            long remainingTicks = Math.max(1L, expires - serverGameTime(player));
            int remainingSeconds = (int) Math.max(1L,
                    Math.min(Integer.MAX_VALUE, (remainingTicks + 19L) / 20L));
            markTemporaryInspiration(learned, source, expires, remainingSeconds);
            storage.markDirty();

            CompoundTag root = durablePlayerData(player);
            CompoundTag tracked = root.getCompound(PLAYER_TEMP_INSPIRATION);
            // The bound flag is written only when a record for this id exists.
            if (tracked.contains(id.toString(), Tag.TAG_COMPOUND)) {
                CompoundTag record = tracked.getCompound(id.toString());
                record.putBoolean(TEMP_INSPIRATION_BOUND, true);
                tracked.put(id.toString(), record);
                root.put(PLAYER_TEMP_INSPIRATION, tracked);
                saveDurablePlayerData(player, root);
            }
        });
    }

    public static void tickTemporaryInspiration(ServerPlayer player) {
        // Polls once per 20 player ticks.
        if (player == null || player.tickCount % 20 != 0) return;
        CompoundTag root = durablePlayerData(player);
        CompoundTag tracked = root.getCompound(PLAYER_TEMP_INSPIRATION);
        // With no records it still calls the subclass reconcile, just as the full path does at its
        // end.
        if (tracked.isEmpty()) {
            OdLagunaLordOfDivineProtectionSkill.reconcilePermanentUniqueCopies(player);
            return;
        }

        long now = serverGameTime(player);
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        boolean changed = false;
        // Loops over a copy of the keys because records are removed from tracked inside the loop.
        for (String key : new ArrayList<>(tracked.getAllKeys())) {
            ResourceLocation id = ResourceLocation.tryParse(key);
            // Keys that do not parse as ids, or whose values are not compounds, are dropped.
            if (id == null || !tracked.contains(key, Tag.TAG_COMPOUND)) {
                tracked.remove(key);
                changed = true;
                continue;
            }
            CompoundTag record = tracked.getCompound(key);
            String source = record.getString("Source");
            long expires = record.getLong("Expires");
            Optional<ManasSkillInstance> maybe = storage.getSkill(id);
            // A skill the player no longer has only drops its record.
            if (maybe.isEmpty()) {
                tracked.remove(key);
                changed = true;
                continue;
            }
            ManasSkillInstance learned = maybe.get();
            CompoundTag learnedTag = learned.getTag();
            boolean marked = learnedTag != null && learnedTag.getBoolean(TEMP_INSPIRATION_MARKER)
                    && source.equals(learnedTag.getString(TEMP_INSPIRATION_SOURCE));
            // Unbound records are only retried and never expired here; if the skill is gone they
            // were already dropped above.
            if (!record.getBoolean(TEMP_INSPIRATION_BOUND)) {
                // Record not yet bound to the learned instance; retry binding.
                reconcileCreatedInspirationSkill(player, id, source, expires);
                continue;
            }
            // When the marker or source does not match, the skill is left alone and only the
            // record is removed.
            if (!marked) {
                // Only reap an id that still carries this module's marker and source.
                tracked.remove(key);
                changed = true;
                continue;
            }
            // An expiry of 0 or less never expires; otherwise the record waits until server time
            // reaches the expiry.
            if (expires <= 0L || now < expires) continue;

            storage.forgetSkill(id, Component.literal("Divine Inspiration expired"));
            // Storage is checked again so that the record is removed and the player told only
            // after a real removal.
            if (storage.getSkill(id).isEmpty()) {
                tracked.remove(key);
                changed = true;
                player.sendSystemMessage(Component.literal("Divine Inspiration ended: " + id)
                        .withStyle(ChatFormatting.GRAY));
            } else {
                // Removal failed; clear the remove timer and keep the record for the next poll.
                learned.setRemoveTime(0);
                learned.markDirty();
            }
        }
        // Writes back only when a record was removed; binding updates are saved by
        // reconcileCreatedInspirationSkill itself.
        if (changed) {
            root.put(PLAYER_TEMP_INSPIRATION, tracked);
            saveDurablePlayerData(player, root);
            storage.markDirty();
        }
        OdLagunaLordOfDivineProtectionSkill.reconcilePermanentUniqueCopies(player);
    }

    /** Returns the PlayerPersisted compound, creating it if missing. */
    private static CompoundTag durablePlayerData(ServerPlayer player) {
        // Callers change the returned compound and then store it with saveDurablePlayerData.
        CompoundTag outer = player.getPersistentData();
        if (!outer.contains(PLAYER_PERSISTED, Tag.TAG_COMPOUND)) {
            outer.put(PLAYER_PERSISTED, new CompoundTag());
        }
        CompoundTag durable = outer.getCompound(PLAYER_PERSISTED);
        // Move records stored in the top-level compound into PlayerPersisted.
        if (outer.contains(PLAYER_TEMP_INSPIRATION, Tag.TAG_COMPOUND)
                && !durable.contains(PLAYER_TEMP_INSPIRATION, Tag.TAG_COMPOUND)) {
            durable.put(PLAYER_TEMP_INSPIRATION,
                    outer.getCompound(PLAYER_TEMP_INSPIRATION).copy());
            outer.remove(PLAYER_TEMP_INSPIRATION);
            outer.put(PLAYER_PERSISTED, durable);
        }
        return durable;
    }

    /** Put the whole modified PlayerPersisted area back. */
    private static void saveDurablePlayerData(ServerPlayer player, CompoundTag durable) {
        player.getPersistentData().put(PLAYER_PERSISTED, durable);
    }

    private static long serverGameTime(ServerPlayer player) {
        // Uses overworld time when a server exists, so expiries follow one clock whichever
        // dimension the player is in.
        return player.getServer() == null ? player.level().getGameTime()
                : player.getServer().overworld().getGameTime();
    }

    @Override
    public boolean allowToCreateDuplicateAbility(ManasSkillInstance instance, Player player, ManasSkill skill) {
        // Returns false for every skill.
        return false;
    }

    protected List<ManasSkill> uniqueSkillPool() {
        List<ManasSkill> pool = new ArrayList<>();
        // Scans the whole skill registry on each call.
        for (ResourceLocation id : SkillAPI.getSkillRegistry().getIds()) {
            ManasSkill candidate = SkillAPI.getSkillRegistry().get(id);
            if (candidate == null || id == null) continue;
            // Skills turned off in the feature config are never offered.
            if (!FeatureConfig.skillEnabled(id)) continue;
            // Keep Return by Death exclusive to its own owner and non-derivable.
            if (id.equals(ModSkills.RETURN_BY_DEATH.get().getRegistryName())) continue;
            // Protected skills cannot be offered by Divine Inspiration.
            if (TheOldestDreamSkill.isProtectedSkill(id)) continue;
            // Magic and Battlewill qualify outright. A Skill qualifies only for the common, extra,
            // intrinsic or unique types, and this type check replaces the earlier result.
            boolean eligible = candidate instanceof Magic || candidate instanceof Battlewill;
            if (candidate instanceof Skill skill) {
                eligible = switch (skill.getType()) {
                    case COMMON, EXTRA, INTRINSIC, UNIQUE -> true;
                    default -> false;
                };
            }
            if (eligible) pool.add(candidate);
        }
        // Sorting by id string keeps the menu order the same between calls.
        pool.sort(Comparator.comparing(s -> s.getRegistryName().toString()));
        return pool;
    }

    protected boolean tryGrantBlessing(ManasSkillInstance instance, LivingEntity entity, String blessing, boolean permanent) {
        // Migration first, so that refreshBlessing's absolute expiry is not shifted again later.
        CompoundTag tag = instance.getOrCreateTag();
        migrateExpiryToGameTime(tag, entity.level().getGameTime());
        List<String> active = readStringList(tag, TAG_ACTIVE);
        // An already active blessing only has its expiry renewed. The call returns false without a
        // message, which callers read as "no new slot used".
        if (active.contains(blessing)) {
            refreshBlessing(tag, blessing, permanent, entity.level().getGameTime());
            instance.markDirty();
            return false;
        }
        // A full set of slots rejects a new name with a message to the player.
        if (active.size() >= maxBlessingSlots()) {
            send(entity, "All Blessing Slots are occupied.", ChatFormatting.RED);
            return false;
        }
        active.add(blessing);
        writeStringList(tag, TAG_ACTIVE, active);

        // A new blessing also starts enabled. ENABLED is kept apart from ACTIVE because effects
        // and damage reduction read only ENABLED.
        List<String> enabled = readStringList(tag, TAG_ENABLED);
        if (!enabled.contains(blessing)) enabled.add(blessing);
        writeStringList(tag, TAG_ENABLED, enabled);
        refreshBlessing(tag, blessing, permanent, entity.level().getGameTime());
        instance.markDirty();

        // pretty turns "fire_resistance" into "Fire Resistance".
        send(entity, "Received Divine Blessing: " + pretty(blessing), ChatFormatting.GOLD);
        return true;
    }

    /** Passive grants (phenomena, damage) refresh an active blessing or fill a free slot, and say nothing when the slots are full. */
    protected void tryGrantPassiveBlessing(ManasSkillInstance instance, LivingEntity entity, String blessing, boolean permanent) {
        CompoundTag tag = instance.getOrCreateTag();
        // The check keeps passive triggers from producing the "All Blessing Slots are occupied"
        // message when slots are full.
        if (hasFreeSlot(tag) || readStringList(tag, TAG_ACTIVE).contains(blessing)) tryGrantBlessing(instance, entity, blessing, permanent);
    }

    protected void refreshBlessing(CompoundTag tag, String blessing, boolean permanent, long now) {
        CompoundTag expire = tag.getCompound(TAG_EXPIRE);
        // Example: at tick 10000 with the 6000 default the expiry is 16000; permanent grants, or a
        // duration of zero or less, store -1.
        expire.putLong(blessing, permanent || blessingDuration() <= 0L ? -1L : now + blessingDuration());
        tag.put(TAG_EXPIRE, expire);
        tag.putBoolean(TAG_ABSOLUTE_EXPIRY, true);
    }

    /** Legacy worlds store ticks remaining; convert once to absolute game-time. */
    protected static void migrateExpiryToGameTime(CompoundTag tag, long now) {
        // Runs at most once per tag, because the flag is set at the end.
        if (tag.getBoolean(TAG_ABSOLUTE_EXPIRY)) return;
        CompoundTag expire = tag.getCompound(TAG_EXPIRE);
        for (String blessing : expire.getAllKeys()) {
            long remaining = expire.getLong(blessing);
            // Only positive values are shifted, so -1 stays permanent. A remaining 1200 at tick
            // 50000 becomes 51200.
            if (remaining > 0L) expire.putLong(blessing, now + remaining);
        }
        tag.put(TAG_EXPIRE, expire);
        tag.putBoolean(TAG_ABSOLUTE_EXPIRY, true);
    }

    protected boolean pruneExpired(CompoundTag tag, long now, boolean permanentMode) {
        // Permanent mode never prunes.
        if (permanentMode) return false;
        List<String> active = readStringList(tag, TAG_ACTIVE);
        List<String> enabled = readStringList(tag, TAG_ENABLED);
        CompoundTag expire = tag.getCompound(TAG_EXPIRE);
        boolean changed = false;
        Iterator<String> it = active.iterator();
        while (it.hasNext()) {
            String blessing = it.next();
            long expiry = expire.getLong(blessing);
            // -1 survives. An active name with no expiry entry reads 0 and is pruned at once,
            // since 0 is at or before any current time.
            if (expiry >= 0L && expiry <= now) {
                it.remove();
                enabled.remove(blessing);
                expire.remove(blessing);
                changed = true;
            }
        }
        if (changed) {
            writeStringList(tag, TAG_ACTIVE, active);
            writeStringList(tag, TAG_ENABLED, enabled);
            tag.put(TAG_EXPIRE, expire);
        }
        return changed;
    }

    protected static long remainingBlessingTicks(CompoundTag tag, String blessing, long now) {
        migrateExpiryToGameTime(tag, now);
        long expiry = tag.getCompound(TAG_EXPIRE).getLong(blessing);
        // -1 for permanent; otherwise the ticks left, floored at 0 once past.
        return expiry < 0L ? -1L : Math.max(0L, expiry - now);
    }

    protected void detectPhenomena(ManasSkillInstance instance, LivingEntity entity, CompoundTag tag) {
        // Each condition is checked every tick while it holds, so it keeps refreshing the
        // blessing's expiry. fall_resistance needs a fall distance above four blocks.
        if (entity.isOnFire()) tryGrantPassiveBlessing(instance, entity, "fire_resistance", false);
        if (entity.hasEffect(MobEffects.POISON)) tryGrantPassiveBlessing(instance, entity, "poison_resistance", false);
        if (entity.hasEffect(MobEffects.BLINDNESS)) tryGrantPassiveBlessing(instance, entity, "night_vision", false);
        if (entity.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)) tryGrantPassiveBlessing(instance, entity, "speed", false);
        if (entity.fallDistance > 4.0F) tryGrantPassiveBlessing(instance, entity, "fall_resistance", false);
    }

    protected void applyBlessingEffects(LivingEntity entity, CompoundTag tag) {
        // Names without a case here, such as "divine_inspiration", only occupy a slot and apply no
        // effect.
        List<String> enabled = readStringList(tag, TAG_ENABLED);
        for (String blessing : enabled) {
            switch (blessing) {
                case "fire_resistance" -> applyShortEffect(entity, MobEffects.FIRE_RESISTANCE, 120, 0);
                case "night_vision" -> applyShortEffect(entity, MobEffects.NIGHT_VISION, 240, 0);
                case "speed" -> applyShortEffect(entity, MobEffects.MOVEMENT_SPEED, 120, 1);
                case "poison_resistance" -> {
                    // Poison resistance removes poison every tick instead of applying an immunity
                    // effect.
                    if (entity.hasEffect(MobEffects.POISON)) entity.removeEffect(MobEffects.POISON);
                }
                case "water_breathing" -> applyShortEffect(entity, MobEffects.WATER_BREATHING, 120, 0);
                // Six resistance blessings share Resistance I, so holding several gives no extra
                // level.
                case "damage_resistance", "holy_resistance", "explosion_resistance", "gravity_resistance", "spatial_resistance", "cold_resistance" ->
                        applyShortEffect(entity, MobEffects.DAMAGE_RESISTANCE, 120, 0);
                case "jump_boost", "fall_resistance" -> applyShortEffect(entity, MobEffects.JUMP, 120, 1);
                case "luck" -> applyShortEffect(entity, MobEffects.LUCK, 120, 1);
                case "strength" -> applyShortEffect(entity, MobEffects.DAMAGE_BOOST, 120, 1);
                case "haste" -> applyShortEffect(entity, MobEffects.DIG_SPEED, 120, 1);
                case "health_boost" -> applyShortEffect(entity, MobEffects.HEALTH_BOOST, 120, 1);
                default -> {
                }
            }
        }
    }

    protected String classifyBlessingFromDamage(DamageSource source) {
        // Matching is by substring on the lower-cased message id, and the first match wins; a null
        // id becomes "" and yields null.
        String msg = source.getMsgId() == null ? "" : source.getMsgId().toLowerCase(Locale.ROOT);
        if (msg.contains("infire") || msg.contains("onfire") || msg.contains("lava") || msg.contains("hotfloor")) return "fire_resistance";
        if (msg.contains("fall")) return "fall_resistance";
        if (msg.contains("explosion")) return "explosion_resistance";
        // Any id containing "magic" counts as holy damage.
        if (msg.contains("magic")) return "holy_resistance";
        if (msg.contains("freeze") || msg.contains("cold")) return "cold_resistance";
        if (msg.contains("gravity")) return "gravity_resistance";
        if (msg.contains("spatial") || msg.contains("world_cutting")) return "spatial_resistance";
        return null;
    }

    public static int getFatalSurvivalCount(ManasSkillInstance instance) {
        // Both getters return 0 for a null instance or a missing tag.
        return instance == null || instance.getTag() == null ? 0 : instance.getTag().getInt(TAG_FATAL_SURVIVALS);
    }

    public static int getDemonLordSeedKillCount(ManasSkillInstance instance) {
        return instance == null || instance.getTag() == null ? 0 : instance.getTag().getInt(TAG_DEMON_LORD_SEED_KILLS);
    }

    public static void recordDemonLordSeedKill(ManasSkillInstance instance) {
        if (instance == null) return;
        CompoundTag tag = instance.getOrCreateTag();
        tag.putInt(TAG_DEMON_LORD_SEED_KILLS, tag.getInt(TAG_DEMON_LORD_SEED_KILLS) + 1);
        instance.markDirty();
    }

    protected boolean hasFreeSlot(CompoundTag tag) {
        // Compares the ACTIVE count with this class's slot limit.
        return readStringList(tag, TAG_ACTIVE).size() < maxBlessingSlots();
    }

    protected boolean isBlessingEnabled(CompoundTag tag, String blessing) {
        return readStringList(tag, TAG_ENABLED).contains(blessing);
    }

    protected static boolean removeStoredBlessing(ManasSkillInstance instance, String blessing) {
        // Removes the name from ACTIVE, ENABLED and EXPIRE, and also clears a matching Od Laguna
        // nullification.
        if (instance == null || blessing == null || blessing.isBlank()) return false;
        CompoundTag tag = instance.getOrCreateTag();
        List<String> active = readStringList(tag, TAG_ACTIVE);
        List<String> enabled = readStringList(tag, TAG_ENABLED);
        boolean changed = active.remove(blessing);
        // |= keeps the result true if either list held the name.
        changed |= enabled.remove(blessing);

        CompoundTag expire = tag.getCompound(TAG_EXPIRE);
        if (expire.contains(blessing)) { expire.remove(blessing); changed = true; }

        if (blessing.equals(tag.getString("OdLagunaNullification"))) {
            tag.remove("OdLagunaNullification");
            tag.remove("OdLagunaNullificationUntil");
            changed = true;
        }
        if (changed) {
            writeStringList(tag, TAG_ACTIVE, active);
            writeStringList(tag, TAG_ENABLED, enabled);
            tag.put(TAG_EXPIRE, expire);
            instance.markDirty();
        }
        return changed;
    }

    protected static void writeStringList(CompoundTag tag, String key, List<String> values) {
        // Rebuilds and replaces the whole list under the key.
        ListTag list = new ListTag();
        for (String value : values) list.add(StringTag.valueOf(value));
        tag.put(key, list);
    }

    protected static List<String> readStringList(CompoundTag tag, String key) {
        List<String> out = new ArrayList<>();
        // getList with the string type yields an empty list when the key is missing or holds
        // another type, so callers get an empty list.
        ListTag list = tag.getList(key, Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) out.add(list.getString(i));
        return out;
    }

    protected static void applyShortEffect(LivingEntity entity, Holder<MobEffect> effect, int duration, int amp) {
        MobEffectInstance current = entity.getEffect(effect);
        // Reapply only once the effect has reached its last quarter, so the same effect is not
        // overwritten every tick.
        int refreshAt = Math.max(2, duration / 4);
        // An effect of a different amplifier is always replaced. Effects are added without ambient
        // flag, particles or icon.
        if (current != null && current.getAmplifier() == amp && current.getDuration() > refreshAt) {
            return;
        }
        entity.addEffect(new MobEffectInstance(effect, duration, amp, false, false, false));
    }

    protected static String pretty(String key) {
        // Splits on underscores and upper-cases the first letter of each part.
        String[] parts = key.split("_");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return sb.toString();
    }

    protected static void send(LivingEntity entity, String text, ChatFormatting color) {
        // Messages reach server players only; other entities are skipped silently.
        if (entity instanceof ServerPlayer player) {
            player.sendSystemMessage(Component.literal(text).withStyle(color));
        }
    }
}
