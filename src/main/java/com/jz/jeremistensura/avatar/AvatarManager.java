/*
 * Keeps up to three NPC incarnation bodies per player, recognised only by the holder's UUID stored
 * under the OWNER key in each mob's persistent data. Every operation first rebuilds the list
 * through avatars, which scans the holder's current server level, so only living mobs in that
 * level count. Creating, ordering and gathering each spend magicules through NewSkillSupport
 * before acting, and afterwards set a cooldown for their own skill mode. Designation starts from
 * the list menu opened here; AvatarMenus parses the chosen entry's action string back into a call
 * to designate.
 */
package com.jz.jeremistensura.avatar;

import com.jz.jeremistensura.gui.TensuraListMenu;
import com.jz.jeremistensura.registry.ModEntities;
import com.jz.jeremistensura.skill.AvatarSkill;
import com.jz.jeremistensura.skill.NewSkillSupport;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/** Avatar: bodies of the holder (NPC incarnation bodies marked with the owner) that can be swapped into and commanded. */
public final class AvatarManager {
    /**
     * The persistent-data key that ties a mob to its holder: any living mob carrying the holder's
     * UUID under this key counts as one of their avatars.
     */
    public static final String OWNER = "JeremisAvatarOwner";
    private static final int MAX_AVATARS = 3;

    private AvatarManager() {}

    /**
     * Discards only the avatars the scan finds, the living ones in the player's current level;
     * bodies in other levels stay.
     */
    public static void onAvatarSkillForgotten(ServerPlayer player) {
        avatars(player).forEach(avatar -> avatar.discard());
    }

    /** A new avatar with half the holder's health appears beside them; at most three at a time. */
    public static void createAvatar(ManasSkillInstance instance, ServerPlayer player) {
        // The cap is checked before any magicules are taken, so a full set costs nothing.
        if (avatars(player).size() >= MAX_AVATARS) {
            NewSkillSupport.send(player, "You already keep " + MAX_AVATARS + " avatars.", ChatFormatting.RED);
            return;
        }
        // When the 20,000 magicules cannot be spent, the method returns without a message of its
        // own.
        if (!NewSkillSupport.consumeMagicules(player, 20_000.0D)) return;
        Mob avatar = ModEntities.NPC_INCARNATION.get().create(player.level());
        // Places the body two blocks along the horizontal part of the look direction, at the
        // player's height. Looking straight east (look 1,0,0) puts it at x+2. Looking straight up
        // gives a zero horizontal vector, so the body spawns on the player.
        Vec3 at = player.position().add(player.getLookAngle().multiply(2.0D, 0.0D, 2.0D));
        avatar.moveTo(at.x, at.y, at.z, player.getYRot(), 0.0F);
        // Max health is raised before health is set, because setHealth clamps to the current
        // maximum; a holder with 40 max health gets an avatar at 20 of 20.
        avatar.getAttribute(Attributes.MAX_HEALTH).setBaseValue(player.getMaxHealth() * 0.5D);
        avatar.setHealth(avatar.getMaxHealth());
        avatar.setCustomName(Component.literal(player.getGameProfile().getName() + "'s Avatar"));
        // Keeps the avatar from despawning when no player is near.
        avatar.setPersistenceRequired();
        // The owner tag is written before the entity is added, so the count rescanned below
        // already includes this body.
        avatar.getPersistentData().putUUID(OWNER, player.getUUID());
        player.level().addFreshEntity(avatar);
        instance.setCoolDown(30, AvatarSkill.MODE_CREATE_AVATAR);
        instance.addMasteryPoint(player);
        // The count is rescanned after adding, so the first avatar reads 1/3.
        NewSkillSupport.send(player, "An avatar takes shape beside you (" + avatars(player).size() + "/" + MAX_AVATARS + ").", ChatFormatting.LIGHT_PURPLE);
    }

    /** Lists the avatars; choosing one moves the holder's consciousness into it. */
    public static void openDesignation(ServerPlayer player) {
        List<Mob> avatars = avatars(player);
        if (avatars.isEmpty()) {
            NewSkillSupport.send(player, "You have no avatar to move into.", ChatFormatting.RED);
            return;
        }
        List<TensuraListMenu.Entry> entries = new ArrayList<>();
        for (Mob avatar : avatars) {
            // The action "avatar|designate|<uuid>" is the form AvatarMenus.handle parses. Health
            // and distance are rounded to whole numbers: 19.6 of 20 HP at 3.4 blocks reads "20/20
            // HP, 3 blocks away".
            entries.add(new TensuraListMenu.Entry(avatar.getName().getString(), String.format(Locale.ROOT, "%.0f/%.0f HP, %.0f blocks away",
                    avatar.getHealth(), avatar.getMaxHealth(), avatar.distanceTo(player)), "avatar|designate|" + avatar.getUUID(), "minecraft:armor_stand"));
        }
        TensuraListMenu.open(player, TensuraListMenu.Kind.AVATAR, "Designate Consciousness", "Choose the body you will wake up in.", "avatar", entries);
    }

    /** The holder and the avatar trade places. */
    public static boolean designate(ServerPlayer player, UUID avatarId) {
        // The id is matched again against the current avatars, so a body that died, is in another
        // level or belongs to someone else returns false.
        Mob avatar = avatars(player).stream().filter(a -> a.getUUID().equals(avatarId)).findFirst().orElse(null);
        if (avatar == null) return false;
        // The player's position is saved before they move, because the avatar is sent to the
        // player's old spot.
        Vec3 body = player.position();
        player.teleportTo(avatar.getX(), avatar.getY(), avatar.getZ());
        avatar.teleportTo(body.x, body.y, body.z);
        NewSkillSupport.send(player, "Your consciousness moves into " + avatar.getName().getString() + ".", ChatFormatting.LIGHT_PURPLE);
        return true;
    }

    /** Every avatar turns on the target the holder is looking at and strikes it once. */
    public static void useOrder(ManasSkillInstance instance, ServerPlayer player) {
        List<Mob> avatars = avatars(player);
        LivingEntity target = NewSkillSupport.target(player, 24.0D);
        // Refuses when there are no avatars, when nothing is targeted within 24 blocks, or when
        // the target is one of the holder's own avatars; the last two cases share the "look at a
        // target" message.
        if (avatars.isEmpty() || target == null || avatars.contains(target)) {
            NewSkillSupport.send(player, avatars.isEmpty() ? "You have no avatars to order." : "Look at a target within 24 blocks.", ChatFormatting.RED);
            return;
        }
        // The 5,000 magicules are spent once for the whole order, not once per avatar.
        if (!NewSkillSupport.consumeMagicules(player, 5_000.0D)) return;
        for (Mob avatar : avatars) {
            avatar.setTarget(target);
            // Clearing invulnerableTime before each hit lets every avatar's 6 damage land in the
            // same tick; otherwise the hurt cooldown from the first hit would absorb the rest.
            // Three avatars deal three 6-point hits.
            target.invulnerableTime = 0;
            target.hurt(player.damageSources().mobAttack(avatar), 6.0F);
        }
        instance.setCoolDown(5, AvatarSkill.MODE_ORDER);
        NewSkillSupport.send(player, avatars.size() + " avatar(s) fall upon " + target.getName().getString() + ".", ChatFormatting.LIGHT_PURPLE);
    }

    /** Every avatar gathers around the holder and shields them: Resistance, stronger the more avatars there are. */
    public static void useHarem(ManasSkillInstance instance, ServerPlayer player) {
        List<Mob> avatars = avatars(player);
        if (avatars.isEmpty()) {
            NewSkillSupport.send(player, "You have no avatars to gather.", ChatFormatting.RED);
            return;
        }
        if (!NewSkillSupport.consumeMagicules(player, 10_000.0D)) return;
        for (int i = 0; i < avatars.size(); i++) {
            // Spreads the avatars evenly on a circle of radius 2 around the holder. With three
            // avatars the angles are 0, 120 and 240 degrees, so the first stands 2 blocks east
            // (+x).
            double angle = Math.PI * 2 * i / avatars.size();
            avatars.get(i).teleportTo(player.getX() + Math.cos(angle) * 2.0D, player.getY(), player.getZ() + Math.sin(angle) * 2.0D);
        }
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 600, avatars.size() - 1));
        instance.setCoolDown(30, AvatarSkill.MODE_HAREM);
        NewSkillSupport.send(player, avatars.size() + " avatar(s) gather around you.", ChatFormatting.LIGHT_PURPLE);
    }

    /**
     * Walks every entity in the holder's level on each call, so the cost grows with the level's
     * entity count. A mob counts only while alive and only when its stored owner UUID equals this
     * player's.
     */
    private static List<Mob> avatars(ServerPlayer player) {
        List<Mob> avatars = new ArrayList<>();
        for (Entity entity : player.serverLevel().getAllEntities()) {
            if (entity instanceof Mob mob && mob.isAlive() && mob.getPersistentData().hasUUID(OWNER) && mob.getPersistentData().getUUID(OWNER).equals(player.getUUID())) {
                avatars.add(mob);
            }
        }
        return avatars;
    }
}
