/*
 * Defines a flying, persistent NPC mob, animated with GeckoLib, whose periodic behaviour,
 * interaction and removal handling are passed to NpcDokkaebiManager. On the server, `tick` keeps
 * gravity and physics off, re-applies fixed health, spiritual health and energy values, and runs
 * the manager on a staggered five-tick cycle. Offer state, cooldown ticks, member and escort sets
 * and a retaliation target are stored on the entity for the manager to read and set, and all of
 * them are saved to NBT. Damage only counts when the manager accepts the attacker, and health is
 * held at 1 unless `hurt` allows a final blow. A synced integer picks the client animation.
 */
package com.jz.jeremistensura.starstream;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class NpcDokkaebiEntity extends PathfinderMob implements GeoEntity {
    public static final double EXISTENCE_POINTS = 1E07;
    public static final double MAX_SPIRITUAL_HEALTH = 100_000D;
    public static final double MAX_PHYSICAL_HEALTH = 20_000D;

    /**
     * Synced to clients so the animation controller can read it; 0 means the animation follows
     * movement, 2 plays WAVE and 3 plays LAUGH.
     */
    private static final EntityDataAccessor<Integer> ANIMATION_STATE = SynchedEntityData.defineId(NpcDokkaebiEntity.class, EntityDataSerializers.INT);

    private static final RawAnimation SPAWN = RawAnimation.begin().thenPlayAndHold("animation.dokkaebi.spawn");
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.dokkaebi.idle_hover");
    private static final RawAnimation FLY = RawAnimation.begin().thenLoop("animation.dokkaebi.fly_follow");
    /**
     * Plays the wave clip once and then falls back into the idle hover loop, so the state can stay
     * set after the clip ends without freezing the model.
     */
    private static final RawAnimation WAVE = RawAnimation.begin().thenPlay("animation.dokkaebi.wave").thenLoop("animation.dokkaebi.idle_hover");
    private static final RawAnimation LAUGH = RawAnimation.begin().thenPlay("animation.dokkaebi.laugh").thenLoop("animation.dokkaebi.idle_hover");
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    private String dokkaebiName = "Dokkaebi";
    private UUID targetPlayer;
    private int refusedOffers;
    private long nextOfferTick;
    /**
     * Game time at which `tick` resets ANIMATION_STATE to 0; 0 means no timed animation is
     * running.
     */
    private long animationUntil;
    /**
     * Insertion-ordered sets, so the joined string written to NBT lists ids in the order they were
     * added, and a duplicate add changes nothing.
     */
    private final Set<UUID> members = new LinkedHashSet<>();
    private final Set<UUID> escorts = new LinkedHashSet<>();
    private UUID retaliationTarget;
    private long nextShrineTick;
    private long nextMercilessTick;
    private long nextMeleeTick;
    /**
     * Both flags are true only while `hurt` runs and are reset in its finally block, so `die` and
     * `setHealth` can tell an authorized hit from any other damage path.
     */
    private boolean authorizedLethalDamage;
    private boolean allowFinalDeath;
    private boolean dormant;
    /**
     * -1 acts as the "not yet recorded" value; the manager reads and writes it through the
     * accessors above.
     */
    private long noNearbyPlayerSince = -1L;

    public boolean isDormant() { return this.dormant; }

    public void setDormant() { this.dormant = true; }

    public long noNearbyPlayerSince() { return this.noNearbyPlayerSince; }

    public void setNoNearbyPlayerSince(long tick) { this.noNearbyPlayerSince = tick; }

    /**
     * No gravity plus noPhysics lets it hover and pass through blocks, and the persistence flag
     * keeps it from despawning like an ordinary mob.
     */
    public NpcDokkaebiEntity(EntityType<? extends NpcDokkaebiEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.setInvulnerable(false);
        this.noPhysics = true;
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, MAX_PHYSICAL_HEALTH)
                .add(TensuraAttributes.MAX_SPIRITUAL_HEALTH, MAX_SPIRITUAL_HEALTH)
                .add(Attributes.ATTACK_DAMAGE, 500D)
                .add(Attributes.ARMOR, 30D)
                .add(Attributes.ARMOR_TOUGHNESS, 20D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1D)
                .add(Attributes.MOVEMENT_SPEED, 0.42D)
                .add(Attributes.FLYING_SPEED, 0.55D)
                .add(Attributes.FOLLOW_RANGE, 96D);
    }

    @Override
    protected void registerGoals() {
        // Deliberately empty: this entity has no AI goals.
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Starts at 0, the movement-driven animation, on both sides.
        builder.define(ANIMATION_STATE, 0);
    }

    @Override
    public void tick() {
        super.tick();
        // Re-applied every tick so that anything else that turns gravity or collisions back on is
        // undone at once.
        this.setNoGravity(true);
        this.noPhysics = true;
        if (this.level().isClientSide()) return;
        // Refills pools and health on the first server tick, then only repairs drifted values
        // every 400 ticks (400, 800, ...) without refilling.
        if (this.tickCount == 1 || this.tickCount % 400 == 0) this.repairCombatStats(this.tickCount == 1);
        // Adding the entity id spreads several of these NPCs across different ticks, and floorMod
        // keeps the result non-negative; for id 7 the manager runs at tickCount 3, 8, 13 and so
        // on.
        if (Math.floorMod(this.tickCount + this.getId(), 5) == 0) {
            NpcDokkaebiManager.tickEntity(this);
        }
        if (this.animationUntil > 0 && this.level().getGameTime() >= this.animationUntil) {
            this.animationUntil = 0;
            this.entityData.set(ANIMATION_STATE, 0);
        }
    }

    public void flyToward(ServerPlayer player) {
        if (player == null || player.level() != this.level()) return;
        // Aims at a point 2.7 blocks above the player's feet, so it hovers overhead instead of
        // inside the player.
        Vec3 destination = player.position().add(0, 2.7D, 0);
        Vec3 offset = destination.subtract(this.position());
        double distance = offset.length();
        if (distance > 5D) {
            // Speed grows with distance but is capped: at 20 blocks it is min(0.48, 0.18 + 0.16) =
            // 0.34, and from 37.5 blocks on it stays at 0.48.
            Vec3 wanted = offset.normalize().scale(Math.min(0.48D, 0.18D + distance * 0.008D));
            // Blends 55% of the old velocity with 45% of the wanted one, which smooths turns over
            // several calls.
            this.setDeltaMovement(this.getDeltaMovement().scale(0.55D).add(wanted.scale(0.45D)));
            // atan2(-x, z) follows Minecraft's yaw convention, so the body faces the direction of
            // travel.
            this.setYRot((float) Math.toDegrees(Math.atan2(-offset.x, offset.z)));
        } else {
            // Within 5 blocks it only damps its velocity, so repeated calls bring it to a slow
            // stop near the player.
            this.setDeltaMovement(this.getDeltaMovement().scale(0.55D));
        }
    }

    public void initializeName(String name) {
        // A null or blank name, such as the empty string read from a tag with no saved name, falls
        // back to the default.
        this.dokkaebiName = name == null || name.isBlank() ? "Dokkaebi" : name;
        this.setCustomName(Component.literal(this.dokkaebiName).withStyle(ChatFormatting.AQUA));
        this.setCustomNameVisible(true);
    }

    public String dokkaebiName() { return this.dokkaebiName; }

    public UUID targetPlayerId() { return this.targetPlayer; }

    public void setTargetPlayer(UUID id) {
        if (id == null) {
            this.clearTargetPlayer();
            return;
        }
        // The refusal count resets only when a different player is chosen; re-targeting the same
        // player keeps the count but still sets the next offer time to now.
        if (!id.equals(this.targetPlayer)) this.refusedOffers = 0;
        this.targetPlayer = id;
        this.nextOfferTick = this.level().getGameTime();
    }

    public void clearTargetPlayer() {
        this.targetPlayer = null;
        this.refusedOffers = 0;
        this.nextOfferTick = 0;
    }

    public int refusedOffers() { return this.refusedOffers; }
    public int recordRefusal() { return ++this.refusedOffers; }
    public long nextOfferTick() { return this.nextOfferTick; }
    public void setNextOfferTick(long value) { this.nextOfferTick = value; }

    /**
     * Returns unmodifiable copies so callers cannot change the internal sets; changes go through
     * the add and remove methods, which ignore null.
     */
    public Set<UUID> members() { return Set.copyOf(this.members); }
    public Set<UUID> escorts() { return Set.copyOf(this.escorts); }
    public void addMember(UUID id) { if (id != null) this.members.add(id); }
    public void removeMember(UUID id) { if (id != null) this.members.remove(id); }
    public void addEscort(UUID id) { if (id != null) this.escorts.add(id); }
    public void removeEscort(UUID id) { if (id != null) this.escorts.remove(id); }

    public UUID retaliationTargetId() { return this.retaliationTarget; }
    public void setRetaliationTarget(UUID id) { this.retaliationTarget = id; }
    public void clearRetaliationTarget() { this.retaliationTarget = null; }

    public long nextShrineTick() { return this.nextShrineTick; }
    public void setNextShrineTick(long value) { this.nextShrineTick = value; }
    public long nextMercilessTick() { return this.nextMercilessTick; }
    public void setNextMercilessTick(long value) { this.nextMercilessTick = value; }
    public long nextMeleeTick() { return this.nextMeleeTick; }
    public void setNextMeleeTick(long value) { this.nextMeleeTick = value; }

    public void initializeCombatStats(boolean refill) { this.repairCombatStats(refill); }

    /**
     * Max health and max spiritual health are always reset to the constants, with a 0.001
     * tolerance so equal values cause no write. Current magicule, aura and spiritual health are
     * only restored when refill is true or the value is depleted (spiritual health also when it is
     * above its max). A RuntimeException from the existence storage is swallowed, so the health
     * refill below still runs.
     */
    public void repairCombatStats(boolean refill) {
        AttributeInstance hp = this.getAttribute(Attributes.MAX_HEALTH);
        if (hp != null && Math.abs(hp.getBaseValue() - MAX_PHYSICAL_HEALTH) > 0.001D)
            hp.setBaseValue(MAX_PHYSICAL_HEALTH);
        AttributeInstance shp = this.getAttribute(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
        if (shp != null && Math.abs(shp.getBaseValue() - MAX_SPIRITUAL_HEALTH) > 0.001D)
            shp.setBaseValue(MAX_SPIRITUAL_HEALTH);
        try {
            IExistence existence = TensuraStorages.getExistenceFrom(this);
            boolean changed = false;
            if (Math.abs(EnergyHelper.getBaseMaxEP(this) - EXISTENCE_POINTS) > 0.001D) {
                EnergyHelper.setBaseMaxEP(this, EXISTENCE_POINTS); changed = true;
            }
            if (Math.abs(EnergyHelper.getBaseMaxMagicule(this) - EXISTENCE_POINTS) > 0.001D) {
                EnergyHelper.setMaxMagicule(this, EXISTENCE_POINTS); changed = true;
            }
            if (Math.abs(EnergyHelper.getBaseMaxAura(this) - EXISTENCE_POINTS) > 0.001D) {
                EnergyHelper.setMaxAura(this, EXISTENCE_POINTS); changed = true;
            }
            // EP itself is forced back to the constant on every call, unlike the current magicule
            // and aura pools below.
            if (Math.abs(existence.getEP() - EXISTENCE_POINTS) > 0.001D) { existence.setEP(EXISTENCE_POINTS); changed = true; }
            if (refill || existence.getMagicule() <= 0D) {
                if (Math.abs(existence.getMagicule() - EXISTENCE_POINTS) > 0.001D) { existence.setMagicule(EXISTENCE_POINTS); changed = true; }
            }
            if (refill || existence.getAura() <= 0D) {
                if (Math.abs(existence.getAura() - EXISTENCE_POINTS) > 0.001D) { existence.setAura(EXISTENCE_POINTS); changed = true; }
            }
            if (refill || existence.getSpiritualHealth() <= 0D || existence.getSpiritualHealth() > MAX_SPIRITUAL_HEALTH) {
                if (Math.abs(existence.getSpiritualHealth() - MAX_SPIRITUAL_HEALTH) > 0.001D) { existence.setSpiritualHealth(MAX_SPIRITUAL_HEALTH); changed = true; }
            }
            // The storage is marked dirty only when at least one value actually changed, which
            // avoids needless dirty marks on every repair pass.
            if (!existence.isSkippingEPDrop()) { existence.setSkippingEPDrop(true); changed = true; }
            if (changed) existence.markDirty();
        } catch (RuntimeException ignored) {}
        // Runs after max health is fixed, so a refill always brings health to the corrected
        // 20,000.
        if (refill) this.setHealth(this.getMaxHealth());
    }

    /**
     * State 2 lasts 34 ticks and state 3 lasts 32; started at game time 1000, a wave is cleared by
     * `tick` once game time reaches 1034.
     */
    public void playOfferAnimation() { this.setAnimation(2, 34L); }
    public void playBountyAnimation() { this.setAnimation(3, 32L); }

    private void setAnimation(int state, long duration) {
        this.entityData.set(ANIMATION_STATE, state);
        this.animationUntil = this.level().getGameTime() + duration;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Handled only on the server and only for the main hand, so a single click does not reach
        // the manager once per hand.
        if (!this.level().isClientSide() && hand == InteractionHand.MAIN_HAND && player instanceof ServerPlayer serverPlayer) {
            NpcDokkaebiManager.interact(serverPlayer, this);
        }
        // Returns SUCCESS on the client and CONSUME on the server, whether or not the manager was
        // called.
        return this.level().isClientSide() ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("DokkaebiName", this.dokkaebiName);
        // Null ids are left out of the tag; on load a missing key turns back into null.
        if (this.targetPlayer != null) tag.putUUID("TargetPlayer", this.targetPlayer);
        tag.putInt("RefusedOffers", this.refusedOffers);
        tag.putLong("NextOfferTick", this.nextOfferTick);
        tag.putLong("AnimationUntil", this.animationUntil);
        // The sets are stored as semicolon-separated UUID strings and parsed back by `read`.
        tag.putString("Members", join(this.members));
        tag.putString("Escorts", join(this.escorts));
        if (this.retaliationTarget != null) tag.putUUID("RetaliationTarget", this.retaliationTarget);
        tag.putLong("NextShrineTick", this.nextShrineTick);
        tag.putLong("NextMercilessTick", this.nextMercilessTick);
        tag.putLong("NextMeleeTick", this.nextMeleeTick);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Goes through initializeName so the visible custom name is rebuilt too; a missing key
        // yields an empty string and so the default name.
        this.initializeName(tag.getString("DokkaebiName"));
        this.targetPlayer = tag.hasUUID("TargetPlayer") ? tag.getUUID("TargetPlayer") : null;
        // Clamped so a negative stored count loads as 0.
        this.refusedOffers = Math.max(0, tag.getInt("RefusedOffers"));
        this.nextOfferTick = tag.getLong("NextOfferTick");
        this.animationUntil = tag.getLong("AnimationUntil");
        this.members.clear();
        this.members.addAll(read(tag.getString("Members")));
        this.escorts.clear();
        this.escorts.addAll(read(tag.getString("Escorts")));
        this.retaliationTarget = tag.hasUUID("RetaliationTarget") ? tag.getUUID("RetaliationTarget") : null;
        this.nextShrineTick = tag.getLong("NextShrineTick");
        this.nextMercilessTick = tag.getLong("NextMercilessTick");
        this.nextMeleeTick = tag.getLong("NextMeleeTick");
        // Called without refill so loaded pools are kept unless depleted; only the max values are
        // brought back to the constants.
        this.initializeCombatStats(false);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage from any source the manager does not accept, or any non-positive amount, is
        // ignored entirely.
        ServerPlayer attacker = NpcDokkaebiManager.qualifiedAttacker(source);
        if (attacker == null || amount <= 0F) return false;
        NpcDokkaebiManager.onAuthorizedAttack(this, attacker);
        // Avoid carrying NaN/Infinity into Minecraft's damage normalization.
        float safe = Float.isFinite(amount) ? amount : Float.MAX_VALUE;
        // A hit is "execute-sized" if it is non-finite or at least 9 times max health (180,000 at
        // 20,000 max). It is then capped at min(a quarter of max health, health - 1): with 3,000
        // health the hit deals 2,999, and at 1 health it deals 0 and is rejected.
        boolean executeSized = !Float.isFinite(amount) || amount >= this.getMaxHealth() * 9F;
        if (executeSized) {
            // Cap oversized hits so they never take the last point of health.
            safe = Math.min(this.getMaxHealth() * 0.25F, Math.max(0F, this.getHealth() - 1F));
        }
        if (safe <= 0F) return false;
        this.authorizedLethalDamage = true;
        // The final death is allowed only for a normal-sized hit landing when health is already at
        // 1 or below, so a defeat needs a last separate blow.
        this.allowFinalDeath = !executeSized && this.getHealth() <= 1F;
        try {
            // Clearing the invulnerability window lets every accepted hit land, even ones arriving
            // in consecutive ticks.
            this.invulnerableTime = 0;
            return super.hurt(source, safe);
        } finally {
            this.authorizedLethalDamage = false;
            this.allowFinalDeath = false;
        }
    }

    /**
     * Because both flags are set only inside `hurt`, a death started by any other path leaves the
     * entity alive.
     */
    @Override
    public void die(DamageSource source) {
        // Only an authorized defeat in the final round may become a normal death.
        if (this.authorizedLethalDamage && this.allowFinalDeath) super.die(source);
    }

    @Override
    public void setHealth(float health) {
        // Outside the final-death window, any server-side request to drop health to 0 or below
        // sets it to 1 instead.
        if (!this.allowFinalDeath && health <= 0F && this.level() != null && !this.level().isClientSide()) {
            super.setHealth(1F);
            return;
        }
        super.setHealth(health);
    }
    /**
     * Paired with `setHealth` and `die`, this blocks the direct kill path as well.
     */
    @Override public void kill() { /* kill is ignored */ }
    /**
     * Rejecting every effect means no potion or status effect, good or bad, can be applied.
     */
    @Override public boolean canBeAffected(MobEffectInstance effect) { return false; }
    @Override public boolean isPushable() { return false; }
    @Override
    public void remove(Entity.RemovalReason reason) {
        // The dormant flag suppresses both callbacks; when not dormant, unloading and destructive
        // removal each reach a separate manager hook before the normal removal.
        if (!this.level().isClientSide() && reason == Entity.RemovalReason.UNLOADED_TO_CHUNK && !this.dormant)
            NpcDokkaebiManager.onUnloading(this);
        if (!this.level().isClientSide() && reason.shouldDestroy() && !this.dormant) NpcDokkaebiManager.onDestroyed(this);
        super.remove(reason);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The 3 is the transition length in ticks; the spawn clip is held for the first 17 ticks
        // of the entity's life before other states apply.
        controllers.add(new AnimationController<>(this, "dokkaebi", 3, state -> {
            if (this.tickCount < 17) return state.setAndContinue(SPAWN);
            RawAnimation animation = switch (this.entityData.get(ANIMATION_STATE)) {
                case 2 -> WAVE;
                case 3 -> LAUGH;
                // A horizontal speed squared above 0.002, about 0.045 blocks per tick, counts as
                // flying.
                default -> this.getDeltaMovement().horizontalDistanceSqr() > 0.002D ? FLY : IDLE;
            };
            return state.setAndContinue(animation);
        }));
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return this.animationCache; }

    /**
     * Two ids give "id1;id2", and an empty set gives an empty string.
     */
    private static String join(Collection<UUID> values) {
        StringBuilder out = new StringBuilder();
        for (UUID value : values) {
            if (!out.isEmpty()) out.append(';');
            out.append(value);
        }
        return out.toString();
    }

    /**
     * An empty string splits into one blank part, which is skipped; parts that fail UUID parsing
     * are dropped and the rest are kept.
     */
    private static Set<UUID> read(String raw) {
        Set<UUID> values = new LinkedHashSet<>();
        if (raw == null) return values;
        for (String part : raw.split(";")) {
            try { if (!part.isBlank()) values.add(UUID.fromString(part)); } catch (IllegalArgumentException ignored) {}
        }
        return values;
    }
}
