/*
 * A mob that, once bound to a player and a constellation id, follows that player, attacks whatever
 * last hurt them, and removes itself when its time runs out or the player is gone. The
 * constellation id is synced entity data that clients can read; owner and age live only on the
 * server and in the entity's NBT, so the remaining lifetime survives a reload.
 */
package com.jz.jeremistensura.npc;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/** A constellation's body beside its incarnation; one summoned by a player stays for LIFETIME ticks and defends them. */
public final class ConstellationManifestationEntity extends PathfinderMob {
    /**
     * 1200 ticks, one minute at 20 ticks per second.
     */
    static final int LIFETIME = 1200;
    /**
     * Synced to clients; empty until bind sets it.
     */
    private static final EntityDataAccessor<String> CONSTELLATION_ID = SynchedEntityData.defineId(ConstellationManifestationEntity.class, EntityDataSerializers.STRING);
    /**
     * Null for an unbound entity, which then skips all follow and combat logic in tick.
     */
    private UUID owner;

    public ConstellationManifestationEntity(EntityType<? extends ConstellationManifestationEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 200D)
                .add(Attributes.ATTACK_DAMAGE, 20D)
                .add(Attributes.ARMOR, 10D)
                .add(Attributes.MOVEMENT_SPEED, 0.3D)
                .add(Attributes.FOLLOW_RANGE, 32D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CONSTELLATION_ID, "");
    }

    public String getConstellationId() {
        return entityData.get(CONSTELLATION_ID);
    }

    /**
     * Sets the id, owner and a visible gold name; ManifestationManager calls it before adding the
     * entity to the world.
     */
    void bind(String id, String name, ServerPlayer player) {
        entityData.set(CONSTELLATION_ID, id);
        owner = player.getUUID();
        setCustomName(Component.literal(name).withStyle(ChatFormatting.GOLD));
        setCustomNameVisible(true);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide() || owner == null) return;
        ServerPlayer player = getServer().getPlayerList().getPlayer(owner);
        // Discarded when the owner is offline, in another dimension, or tickCount passes 1200.
        if (player == null || player.level() != level() || tickCount > LIFETIME) {
            discard();
            return;
        }
        // 256 is 16 blocks squared; beyond that the entity jumps to the owner's side.
        if (distanceToSqr(player) > 256D) teleportTo(player.getX() + 1.5D, player.getY(), player.getZ() + 1.5D);
        LivingEntity enemy = player.getLastHurtByMob();
        // Targets the owner's last attacker, unless that is itself, dead, or in another level.
        if (enemy != null && enemy != this && enemy.isAlive() && enemy.level() == level()) setTarget(enemy);
        LivingEntity target = getTarget();
        if (target != null && !target.isAlive()) setTarget(null);
        else if (target != null && tickCount % 20 == 0 && distanceToSqr(target) < 256D) {
            teleportTo(target.getX() + 1D, target.getY(), target.getZ());
            doHurtTarget(target);
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("ConstellationId", getConstellationId());
        if (owner != null) tag.putUUID("Owner", owner);
        // Age is saved so readAdditionalSaveData restores tickCount and a reload does not restart
        // the lifetime.
        tag.putInt("Age", tickCount);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        entityData.set(CONSTELLATION_ID, tag.getString("ConstellationId"));
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        tickCount = tag.getInt("Age");
    }
}
