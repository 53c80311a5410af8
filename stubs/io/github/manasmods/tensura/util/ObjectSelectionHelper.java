// Stand-in (stubs/) for Tensura's ObjectSelectionHelper: the living entity nearest along the look ray.
package io.github.manasmods.tensura.util;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ObjectSelectionHelper {
    private ObjectSelectionHelper() {
    }

    public static LivingEntity getTargetingEntity(LivingEntity user, double range, boolean includeAllies) {
        Vec3 eye = user.getEyePosition();
        Vec3 look = user.getLookAngle();
        LivingEntity best = null;
        double bestAlong = Double.MAX_VALUE;
        for (LivingEntity candidate : user.level().getEntitiesOfClass(LivingEntity.class, new AABB(eye.x, eye.y, eye.z, eye.x, eye.y, eye.z).inflate(range))) {
            if (candidate == user || !candidate.isAlive() || !includeAllies && candidate.isAlliedTo(user)) continue;
            Vec3 to = candidate.getBoundingBox().getCenter().subtract(eye);
            double along = to.dot(look);
            if (along < 0 || along > range) continue;
            double off = to.subtract(look.scale(along)).length();
            if (off <= candidate.getBbWidth() / 2 + candidate.getBbHeight() / 2 + 0.3 && along < bestAlong) {
                best = candidate;
                bestAlong = along;
            }
        }
        return best;
    }
}
