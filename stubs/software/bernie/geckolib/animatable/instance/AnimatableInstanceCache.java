// Stand-in (stubs/) for GeckoLib's AnimatableInstanceCache: the animations triggered.
package software.bernie.geckolib.animatable.instance;

import java.util.ArrayList;
import java.util.List;
import software.bernie.geckolib.animatable.GeoAnimatable;

/**
 * Unlike GeckoLib's abstract cache, this one keeps no animation managers, only a public list of
 * names.
 */
public class AnimatableInstanceCache {
    public final List<String> triggered = new ArrayList<>();
    private final GeoAnimatable animatable;

    public AnimatableInstanceCache(GeoAnimatable animatable) { this.animatable = animatable; }
}
