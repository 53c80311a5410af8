// Stand-in (stubs/) for Minecraft's MobSpawnType.
package net.minecraft.world.entity;

public enum MobSpawnType { NATURAL, SPAWNER, COMMAND, EVENT, MOB_SUMMONED, SPAWN_EGG }
