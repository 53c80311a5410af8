// Stand-in (stubs/) for Minecraft's MobSpawnType.
package net.minecraft.world.entity;

public enum MobSpawnType { SPAWNER, COMMAND }
