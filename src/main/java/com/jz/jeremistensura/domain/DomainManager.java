/*
 * Runs the Advanced Domain skill as a press, hold and release cycle. onDomainPressed opens a
 * domain at the player's position, holdDomain is called for each held tick, and releaseDomain
 * closes it. Open domains live only in memory in OPEN, keyed by owner UUID, and the map is emptied
 * when the server stops. While a domain is open, InsideBarrierManager raises a barrier over the
 * same sphere, and players other than the owner who are inside are kept in the domain's muted set
 * and told about it through HubNetwork. The chat listener cancels messages from anyone inside
 * another player's Mariana domain. Held seconds and the sure-hit technique cost magicules and
 * damage enemies inside.
 */
package com.jz.jeremistensura.domain;

import com.jz.jeremistensura.config.DomainConfig;
import com.jz.jeremistensura.network.HubNetwork;
import com.jz.jeremistensura.registry.ModSkills;
import com.jz.jeremistensura.scenario.ProofOfValueManager;
import com.jz.jeremistensura.skill.AdvancedDomainSkill;
import com.jz.jeremistensura.skill.InsideBarrierManager;
import com.jz.jeremistensura.skill.NewSkillSupport;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/** Advanced Domains: the Mariana Trench stays open while its key is held, crushes enemies and silences everyone inside. */
public final class DomainManager {
    /**
     * NONE is the result when no stored name, or an unknown one, is found.
     */
    public enum DomainType { NONE, MARIANA }

    private static final String PLAYER_PERSISTED = "PlayerPersisted";
    private static final String TYPE_KEY = "JeremisAdvancedDomain";
    /**
     * Only one domain per owner can be open at a time. The map is never saved, so open domains do
     * not survive a restart.
     */
    private static final Map<UUID, Domain> OPEN = new ConcurrentHashMap<>();
    private static boolean initialized;

    /**
     * Level, center and radius are fixed when the domain opens, so it stays in place when its
     * owner moves. muted holds the UUIDs of players currently told their chat is muted.
     */
    private record Domain(DomainType type, Level level, Vec3 center, double radius, Set<UUID> muted) {
        boolean contains(LivingEntity entity) {
            // Compares squared distances to avoid a square root. With radius 10, an entity 6
            // blocks east and 8 blocks north has 36 + 64 = 100 <= 100 and is just inside. An
            // entity in another level is never inside.
            return entity.level() == level && entity.position().distanceToSqr(center) <= radius * radius;
        }
    }

    private DomainManager() {}

    public static void init() {
        // Guards against registering the chat and stop listeners twice.
        if (initialized) return;
        initialized = true;
        NeoForge.EVENT_BUS.addListener(ServerChatEvent.class, event -> {
            // isInsideMariana ignores the speaker's own domain, so an owner can still talk inside
            // their own Trench.
            if (!isInsideMariana(event.getPlayer())) return;
            event.setCanceled(true);
            NewSkillSupport.send(event.getPlayer(), "The Mariana Trench swallows your voice.", ChatFormatting.DARK_AQUA);
        });
        // Clearing the map on stop keeps domains that hold an old Level from carrying over into a
        // later server start in the same process.
        NeoForge.EVENT_BUS.addListener(ServerStoppingEvent.class, event -> OPEN.clear());
    }

    public static DomainType advancedType(LivingEntity entity) {
        // A missing compound or key falls through the loop below to NONE.
        String stored = entity.getPersistentData().getCompound(PLAYER_PERSISTED).getString(TYPE_KEY);
        for (DomainType type : DomainType.values()) {
            if (type.name().equals(stored)) return type;
        }
        return DomainType.NONE;
    }

    /** A holder without a domain gets the Mariana Trench, the only Advanced Domain there is. */
    public static void validateLearnedDomain(ManasSkillInstance instance, LivingEntity entity, DomainType type) {
        // Only a player with no stored type is assigned one, so an existing type is kept. Entities
        // that are not players are skipped.
        if (type != DomainType.NONE || !(entity instanceof ServerPlayer player)) return;
        ProofOfValueManager.save(player, TYPE_KEY, StringTag.valueOf(DomainType.MARIANA.name()));
        NewSkillSupport.send(player, "Your Advanced Domain is the Mariana Trench.", ChatFormatting.DARK_AQUA);
    }

    public static void onDomainPressed(LivingEntity entity, DomainType type) {
        // Pressing again while a domain is open does nothing.
        if (!(entity instanceof ServerPlayer player) || OPEN.containsKey(player.getUUID())) return;
        if (type == DomainType.NONE) {
            NewSkillSupport.send(player, "You have no Advanced Domain.", ChatFormatting.RED);
            return;
        }
        // The radius is read from config only at opening, so a config change does not resize a
        // domain that is already open.
        Domain domain = new Domain(type, player.level(), player.position(), DomainConfig.radius(), new HashSet<>());
        OPEN.put(player.getUUID(), domain);
        InsideBarrierManager.raise(player.getUUID(), domain.level(), domain.center(), domain.radius());
        NewSkillSupport.send(player, "Domain Expansion: Mariana Trench. Hold to keep it open.", ChatFormatting.DARK_AQUA);
        // Players already inside are muted at once rather than on the first held tick.
        updateMuted(player, domain);
    }

    /** One held tick: the domain mutes whoever is inside; each second it costs magicules and crushes enemies. */
    public static boolean holdDomain(ManasSkillInstance instance, LivingEntity entity, DomainType type, int heldTicks) {
        Domain domain = OPEN.get(entity.getUUID());
        // Returns false when the entity is not a player or has no open domain.
        if (!(entity instanceof ServerPlayer player) || domain == null) return false;
        // Runs on every held tick, so players who walk in or out are muted or unmuted without
        // waiting for the next second.
        updateMuted(player, domain);
        // Only every 20th held tick charges and strikes: for example, ticks 0, 20 and 40 do, while
        // ticks 1 to 19 only refresh the muted set.
        if (heldTicks % 20 != 0) return true;
        // If the magicules cannot be paid, the method returns false before any enemy is hurt.
        if (!NewSkillSupport.consumeMagicules(player, DomainConfig.magiculesPerSecond())) return false;
        for (LivingEntity enemy : enemiesInside(player, domain)) {
            enemy.hurt(player.damageSources().indirectMagic(player, player), DomainConfig.pressureDamage());
            // Both effects last 40 ticks and are renewed every 20, so they stay on as long as the
            // hold continues. Slowness uses amplifier 2, which is level III.
            enemy.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 2), player);
            enemy.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 40, 0), player);
        }
        return true;
    }

    public static void releaseDomain(LivingEntity entity, DomainType type, int heldTicks) {
        // Removing the domain first makes a second release a no-op.
        Domain domain = OPEN.remove(entity.getUUID());
        if (domain == null) return;
        InsideBarrierManager.lower(entity.getUUID());
        for (UUID id : domain.muted()) {
            // Every player still in the muted set is unmuted, including those still standing
            // inside when the domain closes.
            HubNetwork.sendMarianaChatState(entity.getServer().getPlayerList().getPlayer(id), false);
        }
        // The open cooldown is set here on release, so it counts from closing. If the skill is not
        // learned, the empty Optional skips it.
        skill(entity).ifPresent(instance -> instance.setCoolDown(DomainConfig.cooldownSeconds(), AdvancedDomainSkill.MODE_OPEN));
        if (entity instanceof ServerPlayer player) {
            NewSkillSupport.send(player, "The Mariana Trench closes.", ChatFormatting.DARK_AQUA);
        }
    }

    /** The sure-hit technique: every enemy inside the open domain is struck at once. */
    public static void useAdvancedTechnique(LivingEntity entity) {
        if (!(entity instanceof ServerPlayer player)) return;
        Domain domain = OPEN.get(player.getUUID());
        if (domain == null) {
            NewSkillSupport.send(player, "Open your domain first.", ChatFormatting.RED);
            return;
        }
        // The cost is paid before enemies are gathered. When it cannot be paid, the method returns
        // with no damage and no cooldown.
        if (!NewSkillSupport.consumeMagicules(player, DomainConfig.techniqueCost())) return;
        List<LivingEntity> enemies = enemiesInside(player, domain);
        for (LivingEntity enemy : enemies) {
            // Damage grows with the target's size: an enemy with 40 max health takes 20 + 4 = 24.
            enemy.hurt(player.damageSources().indirectMagic(player, player), 20.0F + enemy.getMaxHealth() * 0.1F);
        }
        // The technique has its own 15-second cooldown on MODE_TECHNIQUE, separate from the open
        // cooldown.
        skill(player).ifPresent(instance -> instance.setCoolDown(15, AdvancedDomainSkill.MODE_TECHNIQUE));
        // One enemy reads "enemy."; zero or several read "enemies.".
        NewSkillSupport.send(player, "Sure hit: the crushing depth strikes " + enemies.size() + " enem" + (enemies.size() == 1 ? "y." : "ies."), ChatFormatting.DARK_AQUA);
    }

    public static boolean isInsideMariana(ServerPlayer player) {
        for (Map.Entry<UUID, Domain> open : OPEN.entrySet()) {
            // The player's own domain is skipped; any other open Mariana domain that contains them
            // counts.
            if (open.getValue().type() == DomainType.MARIANA && !open.getKey().equals(player.getUUID()) && open.getValue().contains(player)) return true;
        }
        return false;
    }

    private static void updateMuted(ServerPlayer owner, Domain domain) {
        // Loops over every online player, but contains rejects those in other levels.
        for (ServerPlayer other : owner.getServer().getPlayerList().getPlayers()) {
            if (other == owner) continue;
            boolean inside = domain.contains(other);
            // Set.add and Set.remove return true only on a change, so the mute packet and notice
            // go out once on entry and the unmute once on exit.
            if (inside && domain.muted().add(other.getUUID())) {
                HubNetwork.sendMarianaChatState(other, true);
                NewSkillSupport.send(other, "You sink into the Mariana Trench. No sound carries here.", ChatFormatting.DARK_AQUA);
            } else if (!inside && domain.muted().remove(other.getUUID())) {
                HubNetwork.sendMarianaChatState(other, false);
            }
        }
    }

    private static List<LivingEntity> enemiesInside(ServerPlayer owner, Domain domain) {
        // The search box has sides of twice the radius around the center. contains then trims its
        // corners down to the sphere. Allies and the owner are excluded.
        return domain.level().getEntitiesOfClass(LivingEntity.class, AABB.ofSize(domain.center(), 0, 0, 0).inflate(domain.radius()),
                entity -> entity != owner && entity.isAlive() && !entity.isAlliedTo(owner) && domain.contains(entity));
    }

    private static Optional<ManasSkillInstance> skill(LivingEntity entity) {
        // Looked up by the ADVANCED_DOMAINS id; the Optional is empty when the entity has not
        // learned it.
        return SkillAPI.getSkillsFrom(entity).getSkill(ModSkills.ADVANCED_DOMAINS.getId());
    }
}
