// Stand-in (stubs/) for GeckoLib's GeoItem: triggered animations are recorded in the item's cache.
package software.bernie.geckolib.animatable;

import java.util.function.Consumer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;

public interface GeoItem extends GeoAnimatable {
    /**
     * Gives the identity hash; GeckoLib stores a lasting ID in the stack.
     */
    static long getOrAssignId(ItemStack stack, ServerLevel level) { return System.identityHashCode(stack); }

    default void triggerAnim(Entity relatedEntity, long instanceId, String controller, String animation) {
        getAnimatableInstanceCache().triggered.add(controller + "/" + animation);
    }

    default void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
    }
}
