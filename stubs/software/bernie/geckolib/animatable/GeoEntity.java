// Stand-in (stubs/) for GeckoLib's GeoEntity.
package software.bernie.geckolib.animatable;

public interface GeoEntity extends GeoAnimatable {
}
