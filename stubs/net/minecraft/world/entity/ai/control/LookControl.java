// Stand-in (stubs/) for Minecraft's LookControl: turns the mob at once.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    private final Mob mob;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(Entity target) { mob.lookAt(target.getEyePosition()); }
    public void setLookAt(Entity target, float yMax, float xMax) { setLookAt(target); }
    public void setLookAt(double x, double y, double z) { mob.lookAt(new Vec3(x, y, z)); }
}
