/*
 * A mob in a player's shape whose targeting, movement and melee are all handled in tick. tick
 * drops ended regional scenario bindings, re-picks a target with updateTarget every 10 ticks,
 * steps toward the target or escort host and strikes when close. Escort, bounty-target and passive
 * flags are read from persistent data set elsewhere, while preset, personality, grade and scenario
 * binding are fields saved to and restored from NBT. NpcIncarnationManager spawns, binds and
 * releases these entities through the package-private methods.
 */
package com.jz.jeremistensura.incarnation;

import com.jz.jeremistensura.avatar.AvatarManager;
import com.jz.jeremistensura.scenario.RegionalScenarioManager;
import com.jz.jeremistensura.scenario.WorldScenarioManager;
import com.jz.jeremistensura.starstream.BountyScenarioManager;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * An NPC incarnation: a scenario participant in a player's shape. It fights whoever it is set on or whoever hurts it,
 * except where the bounty and escort tags say otherwise: a passive bounty escort never fights, a bounty attacker
 * fights only its target, a temporary escort stands down once its bounty is over, and no escort turns on its
 * Dokkaebi host or on the host's other escorts. Idle escorts follow their host.
 */
public final class NpcIncarnationEntity extends PathfinderMob {
    /**
     * Supplies display name, skin and saved id; assigned through setPreset so the custom name
     * stays in step.
     */
    private NpcIncarnationData.Preset preset;
    private NpcIncarnationData.Personality personality;
    /**
     * Grade starts at C, but attributes only change once applyGrade runs; until then the
     * createAttributes defaults apply.
     */
    private WorldScenarioManager.Grade grade = WorldScenarioManager.Grade.C;
    private NpcIncarnationData.ScenarioScope scope;
    private UUID scenarioId;
    private boolean spawnedForScenario;
    private int attackCooldown;

    public NpcIncarnationEntity(EntityType<? extends NpcIncarnationEntity> type, Level level) {
        super(type, level);
        setPreset(NpcIncarnationData.randomPreset(getRandom()));
        // About one in ten new entities roll BETRAYER; a loaded entity replaces this with its
        // saved value.
        this.personality = getRandom().nextFloat() < 0.1F ? NpcIncarnationData.Personality.BETRAYER : NpcIncarnationData.Personality.LOYAL;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 60.0D)
                .add(Attributes.ATTACK_DAMAGE, 7.0D)
                .add(Attributes.ARMOR, 4.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.3D)
                .add(Attributes.FOLLOW_RANGE, 32.0D);
    }

    public Optional<UUID> scenarioId() {
        return Optional.ofNullable(scenarioId);
    }

    public void bindToScenario(WorldScenarioManager.Grade grade, NpcIncarnationData.ScenarioScope scope, UUID scenarioId) {
        // Escorts and entities carrying an avatar owner are never bound, so they keep their
        // current grade and health.
        if (getPersistentData().hasUUID(BountyScenarioManager.TAG_ESCORT) || getPersistentData().hasUUID(AvatarManager.OWNER)) return;
        this.scope = scope;
        this.scenarioId = scenarioId;
        applyGrade(grade);
        setHealth(getMaxHealth());
    }

    void unbind() {
        this.scope = null;
        this.scenarioId = null;
        this.spawnedForScenario = false;
    }

    boolean spawnedForScenario() {
        return spawnedForScenario;
    }

    void markSpawnedForScenario() {
        this.spawnedForScenario = true;
    }

    public String skinName() {
        return preset.skin();
    }

    public boolean divineKi() {
        return grade.ordinal() >= WorldScenarioManager.Grade.S.ordinal();
    }

    public NpcIncarnationData.Personality personality() {
        return personality;
    }

    public String customPresetId() {
        return preset.id();
    }

    void setPreset(NpcIncarnationData.Preset preset) {
        this.preset = preset;
        setCustomName(Component.literal(preset.name()));
    }

    void applyGrade(WorldScenarioManager.Grade grade) {
        this.grade = grade;
        // Health is 20 plus 20 per ordinal and damage 3 plus 2 per ordinal, so ordinal 2 gives 60
        // and 7, the same as the createAttributes defaults. Current health is not raised here, so
        // callers set it afterwards.
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(20.0D + 20.0D * grade.ordinal());
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(3.0D + 2.0D * grade.ordinal());
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level) || !isAlive()) return;
        // Every 100 ticks a regional binding is checked against the live scenarios. release may
        // discard the entity, and the early return stops a removed entity from acting further.
        if (tickCount % 100 == 0 && scope == NpcIncarnationData.ScenarioScope.REGIONAL
                && !RegionalScenarioManager.isActiveScenario(level.getServer(), scenarioId)) {
            NpcIncarnationManager.release(this);
            if (isRemoved()) return;
        }
        if (tickCount % 10 == 0) updateTarget();
        LivingEntity target = getTarget();
        // With no target the entity follows its escort host, keeping 4 blocks away instead of 1.5;
        // with neither, it stands still.
        Entity leader = target != null ? target : escortHost(level);
        if (leader == null) return;
        stepToward(leader.position(), target != null ? 1.5D : 4.0D);
        if (attackCooldown > 0) attackCooldown--;
        // 6.25 is 2.5 squared, so hits land within 2.5 blocks, at most once every 20 ticks.
        if (target != null && attackCooldown == 0 && distanceToSqr(target) <= 6.25D) {
            swing(InteractionHand.MAIN_HAND);
            doHurtTarget(target);
            attackCooldown = 20;
        }
    }

    private void updateTarget() {
        CompoundTag data = getPersistentData();
        // Order matters: passive escorts never target, a bounty target overrides everything else,
        // temporary escorts without one stand down, and any other entity keeps a valid target or
        // turns on whoever last hurt it.
        if (data.getBoolean(BountyScenarioManager.TAG_PASSIVE)) {
            setTarget(null);
        } else if (data.hasUUID(BountyScenarioManager.TAG_TARGET)) {
            Player bountyTarget = level().getPlayerByUUID(data.getUUID(BountyScenarioManager.TAG_TARGET));
            setTarget(bountyTarget != null && canFight(bountyTarget) ? bountyTarget : null);
        } else if (data.getBoolean(BountyScenarioManager.TEMPORARY_ESCORT)) {
            setTarget(null);
        } else if (!canFight(getTarget())) {
            setTarget(canFight(getLastHurtByMob()) ? getLastHurtByMob() : null);
        }
    }

    private boolean canFight(LivingEntity other) {
        if (other == null || other == this || !other.isAlive() || other.level() != level()) return false;
        if (other instanceof Player player && (player.isCreative() || player.isSpectator())) return false;
        double range = getAttributeValue(Attributes.FOLLOW_RANGE);
        // Range is compared squared: at the default follow range of 32, the squared distance must
        // be at most 1024.
        return distanceToSqr(other) <= range * range && !isEscortFriend(other);
    }

    private boolean isEscortFriend(Entity other) {
        CompoundTag data = getPersistentData();
        if (!data.hasUUID(BountyScenarioManager.TAG_ESCORT)) return false;
        UUID host = data.getUUID(BountyScenarioManager.TAG_ESCORT);
        // Friends are the host itself and any entity tagged with the same host UUID.
        return other.getUUID().equals(host) || other.getPersistentData().hasUUID(BountyScenarioManager.TAG_ESCORT)
                && other.getPersistentData().getUUID(BountyScenarioManager.TAG_ESCORT).equals(host);
    }

    private Entity escortHost(ServerLevel level) {
        if (!getPersistentData().hasUUID(BountyScenarioManager.TAG_ESCORT)) return null;
        Entity host = level.getEntity(getPersistentData().getUUID(BountyScenarioManager.TAG_ESCORT));
        // A host more than 64 blocks away counts as absent, so the escort stops following it.
        return host != null && host.isAlive() && distanceToSqr(host) <= 64.0D * 64.0D ? host : null;
    }

    private void stepToward(Vec3 destination, double keepDistance) {
        Vec3 offset = destination.subtract(position());
        double distance = offset.length();
        if (distance <= keepDistance) return;
        // Moves by setting the position directly, at most the movement speed per tick. At speed
        // 0.3, 10 blocks from a target with 1.5 kept, it moves 0.3 blocks; at 1.6 blocks away it
        // moves only 0.1, so it stops at exactly 1.5.
        double step = Math.min(getAttributeValue(Attributes.MOVEMENT_SPEED), distance - keepDistance);
        setPos(position().add(offset.scale(step / distance)));
        // Yaw in degrees from atan2 of the z and x offsets, minus 90, so an offset straight along
        // +z gives 0.
        setYRot((float) (Math.atan2(offset.z, offset.x) * 180.0D / Math.PI) - 90.0F);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("Preset", preset.id());
        tag.putString("Personality", personality.name());
        tag.putString("Grade", grade.name());
        // Scenario, scope and spawn flag are written only together, so a reloaded entity comes
        // back either fully bound or unbound.
        if (scenarioId != null && scope != null) {
            tag.putUUID("Scenario", scenarioId);
            tag.putString("Scope", scope.name());
            tag.putBoolean("ScenarioSpawned", spawnedForScenario);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setPreset(NpcIncarnationData.preset(tag.getString("Preset")));
        // Any saved personality other than "BETRAYER" loads as LOYAL, and a grade that does not
        // parse leaves the current one.
        this.personality = "BETRAYER".equals(tag.getString("Personality")) ? NpcIncarnationData.Personality.BETRAYER : NpcIncarnationData.Personality.LOYAL;
        WorldScenarioManager.Grade.parse(tag.getString("Grade")).ifPresent(this::applyGrade);
        if (tag.hasUUID("Scenario")) {
            this.scenarioId = tag.getUUID("Scenario");
            this.scope = NpcIncarnationData.ScenarioScope.valueOf(tag.getString("Scope"));
            this.spawnedForScenario = tag.getBoolean("ScenarioSpawned");
        }
    }
}
