/*
 * Spawns, finds, reports on and removes a player's constellation manifestation. The spawned
 * entity's UUID is kept in the player's persisted data under one key, and find resolves it by
 * searching every server level for a living manifestation with that UUID; manifest, dismiss and
 * status all rely on find. Each public command returns 1 on success and 0 on failure.
 */
package com.jz.jeremistensura.npc;

import com.jz.jeremistensura.constellation.FourTigerSuppressionManager;
import com.jz.jeremistensura.registry.ModEntities;
import com.jz.jeremistensura.skill.NewSkillSupport;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** One manifestation per player: its NPC Sponsor's, or the projection of its player Sponsor. */
public final class ManifestationManager {
    /**
     * Key of the player's persisted compound that holds the Entity UUID.
     */
    private static final String KEY = "JeremisManifestation";

    private ManifestationManager() {
    }

    /**
     * The sponsor check comes first, so a player without a sponsor gets that message even while
     * sponsorship is disabled.
     */
    public static int summon(ServerPlayer player) {
        NpcConstellation sponsor = NpcSponsorManager.sponsor(player).orElse(null);
        if (sponsor == null) return fail(player, "You have no NPC Sponsor.");
        if (!NpcSponsorManager.sponsorSystemEnabled(player)) return fail(player, "NPC Constellation sponsorship is disabled.");
        return manifest(player, sponsor.id(), sponsor.displayName());
    }

    /** Spawns a manifestation beside the player that stays with them, unless the Four Tiger blade or an earlier one is in the way. */
    public static int manifest(ServerPlayer player, String id, String name) {
        // FourTigerSuppressionManager can veto the spawn; this method then returns 0 without a
        // message of its own.
        if (FourTigerSuppressionManager.deny(player)) return 0;
        // A stored UUID whose entity is dead or not loaded gives null here, so a new manifestation
        // can replace it.
        if (find(player) != null) return fail(player, "Your Sponsor is already manifested.");
        ConstellationManifestationEntity entity = ModEntities.CONSTELLATION_MANIFESTATION.get().create(player.level());
        entity.bind(id, name, player);
        entity.moveTo(player.getX() + 1.5D, player.getY(), player.getZ() + 1.5D, player.getYRot(), 0F);
        player.level().addFreshEntity(entity);
        // Overwrites any earlier UUID, so find resolves only the newest manifestation.
        NewSkillSupport.persisted(player, KEY).putUUID("Entity", entity.getUUID());
        player.sendSystemMessage(Component.literal(name + " manifests beside you.").withStyle(ChatFormatting.GOLD));
        return 1;
    }

    public static int dismiss(ServerPlayer player) {
        ConstellationManifestationEntity entity = find(player);
        if (entity == null) return fail(player, "No manifestation to dismiss.");
        entity.discard();
        // Clears the stored UUID so find returns null at once.
        NewSkillSupport.persisted(player, KEY).remove("Entity");
        player.sendSystemMessage(Component.literal(entity.getName().getString() + " withdraws.").withStyle(ChatFormatting.GRAY));
        return 1;
    }

    public static int status(ServerPlayer player) {
        ConstellationManifestationEntity entity = find(player);
        if (entity == null) return fail(player, "No manifestation is active.");
        // Seconds left are (1200 − tickCount) / 20 in integer division, floored at 0; at tickCount
        // 700 it reports 25 s.
        player.sendSystemMessage(Component.literal(String.format(Locale.ROOT,
                "%s is manifested at %.0f %.0f %.0f, health %.0f/%.0f, %d s left.",
                entity.getName().getString(), entity.getX(), entity.getY(), entity.getZ(), entity.getHealth(),
                entity.getMaxHealth(), Math.max(0, ConstellationManifestationEntity.LIFETIME - entity.tickCount) / 20))
                .withStyle(ChatFormatting.AQUA));
        return 1;
    }

    public static boolean isManifestation(LivingEntity entity) {
        return entity instanceof ConstellationManifestationEntity;
    }

    private static ConstellationManifestationEntity find(ServerPlayer player) {
        CompoundTag data = NewSkillSupport.persisted(player, KEY);
        if (!data.hasUUID("Entity")) return null;
        UUID id = data.getUUID("Entity");
        // Searches every server level, since the entity can be in a different dimension from the
        // player.
        for (ServerLevel level : player.getServer().getAllLevels()) {
            Entity entity = level.getEntity(id);
            if (entity instanceof ConstellationManifestationEntity manifestation && manifestation.isAlive()) return manifestation;
        }
        return null;
    }

    /**
     * Sends the message in red through NewSkillSupport and returns 0.
     */
    private static int fail(ServerPlayer player, String message) {
        NewSkillSupport.send(player, message, ChatFormatting.RED);
        return 0;
    }
}
