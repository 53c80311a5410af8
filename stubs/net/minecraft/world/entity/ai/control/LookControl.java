// Stand-in (stubs/) for Minecraft's LookControl: turns the mob at once.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(Entity target) { mob.lookAt(target.getEyePosition()); }
    public void setLookAt(Entity target, float yMax, float xMax) { setLookAt(target); }
}
