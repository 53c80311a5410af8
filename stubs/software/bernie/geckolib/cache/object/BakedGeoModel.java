// Stand-in (stubs/) for GeckoLib's BakedGeoModel.
package software.bernie.geckolib.cache.object;

public class BakedGeoModel {
}
