// Stand-in (stubs/) for GeckoLib's SingletonGeoAnimatable.
package software.bernie.geckolib.animatable;

public final class SingletonGeoAnimatable {
    private SingletonGeoAnimatable() {
    }

    /**
     * Registers nothing in this stub.
     */
    public static void registerSyncedAnimatable(GeoAnimatable animatable) {
    }
}
