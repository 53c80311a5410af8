// Stand-in (stubs/) for GeckoLib's AnimatableInstanceCache: the controllers and the animations triggered.
package software.bernie.geckolib.animatable.instance;

import java.util.ArrayList;
import java.util.List;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;

public class AnimatableInstanceCache {
    public final List<String> triggered = new ArrayList<>();
    private final GeoAnimatable animatable;
    private List<AnimationController<?>> controllers;

    public AnimatableInstanceCache(GeoAnimatable animatable) { this.animatable = animatable; }

    public List<AnimationController<?>> controllers() {
        if (controllers == null) {
            AnimatableManager.ControllerRegistrar registrar = new AnimatableManager.ControllerRegistrar();
            animatable.registerControllers(registrar);
            controllers = registrar.controllers();
        }
        return controllers;
    }
}
