// Stand-in (stubs/) for Minecraft's NeutralMob.
package net.minecraft.world.entity;

public interface NeutralMob {
    void setPersistentAngerTarget(java.util.UUID target);

    void setRemainingPersistentAngerTime(int ticks);
}
