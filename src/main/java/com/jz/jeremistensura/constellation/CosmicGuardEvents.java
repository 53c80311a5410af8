/*
 * Stops an awakened player from hurting an unawakened player while the
 * weakPlayerConstellationGuard gamerule is on. onIncomingDamage passes every incoming damage
 * caused by a player to authorizeAttack and cancels the damage when it returns false.
 * authorizeAttack allows every case outside the guard. When it refuses an attack, it also warns
 * the attacker.
 */
package com.jz.jeremistensura.constellation;

import com.jz.jeremistensura.registry.ModGameRules;
import com.jz.jeremistensura.starstream.CosmicAwakeningManager;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** Under gamerule weakPlayerConstellationGuard, awakened Constellations and Demon Kings may not attack unawakened players. */
public final class CosmicGuardEvents {
    private CosmicGuardEvents() {
    }

    /** Whether the attacker may attack the target under gamerule weakPlayerConstellationGuard. */
    public static boolean authorizeAttack(ServerPlayer attacker, LivingEntity target) {
        // Each condition here lets the attack through: a target that is not a player, a player
        // hurting themselves, the gamerule being off, an unawakened attacker, or an awakened
        // victim. Only an awakened attacker hitting an unawakened player with the rule on reaches
        // the refusal below.
        if (!(target instanceof ServerPlayer victim) || victim == attacker
                || !attacker.level().getGameRules().getBoolean(ModGameRules.WEAK_PLAYER_CONSTELLATION_GUARD)
                || !CosmicAwakeningManager.isAwakened(attacker) || CosmicAwakeningManager.isAwakened(victim)) return true;
        // The true flag puts the warning on the action bar instead of in the chat log.
        attacker.displayClientMessage(Component.literal("The Star Stream forbids you to attack "
                + victim.getGameProfile().getName() + ", who has not awakened.").withStyle(ChatFormatting.RED), true);
        return false;
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // getEntity is the entity responsible for the damage, so arrows and other projectiles a
        // player fires are checked too. Damage from mobs or from sources with no entity is never
        // touched.
        if (event.getSource().getEntity() instanceof ServerPlayer attacker && !authorizeAttack(attacker, event.getEntity())) {
            event.setCanceled(true);
        }
    }
}
