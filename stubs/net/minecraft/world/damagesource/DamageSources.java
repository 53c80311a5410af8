// Stand-in (stubs/) for Minecraft's DamageSources.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private static final ResourceKey<?> REGISTRY = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("damage_type"));
    private static final Map<String, Holder<DamageType>> TYPES = new HashMap<>();

    public static Holder<DamageType> type(String name) { return type(name, name); }

    /** A type whose msgId differs from its name, as vanilla's camel-case ones (on_fire is "onFire"). */
    public static Holder<DamageType> type(String name, String msgId) {
        // Any name gets a type built on first use and kept; vanilla only looks types up in the
        // damage type registry.
        return TYPES.computeIfAbsent(name, n -> new Holder.Reference<>(ResourceKey.create(REGISTRY, ResourceLocation.withDefaultNamespace(n)), new DamageType(msgId)));
    }

    public DamageSource source(String name) { return new DamageSource(type(name)); }
    public DamageSource magic() { return source("magic"); }
    public DamageSource genericKill() { return source("generic_kill"); }
    public DamageSource onFire() { return new DamageSource(type("on_fire", "onFire")); }
    public DamageSource indirectMagic(Entity direct, Entity causing) { return new DamageSource(type("indirect_magic"), direct, causing); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(type("mob_attack"), mob); }
    public DamageSource playerAttack(Player player) { return new DamageSource(type("player_attack"), player); }
}
