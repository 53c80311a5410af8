package com.jz.jeremistensura.constellation;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public final class CosmicGuardEvents {
    private CosmicGuardEvents() {
    }

    /** Whether the attacker may attack the target under gamerule weakPlayerConstellationGuard. */
    public static boolean authorizeAttack(ServerPlayer attacker, LivingEntity target) { return false; } // pending

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) { } // pending
}
