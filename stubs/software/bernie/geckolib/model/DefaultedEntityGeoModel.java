// Stand-in (stubs/) for GeckoLib's DefaultedEntityGeoModel: geo/entity/<path>.geo.json,
// textures/entity/<path>.png and animations/entity/<path>.animation.json.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;

public class DefaultedEntityGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    private final ResourceLocation model;
    private final ResourceLocation texture;
    private final ResourceLocation animation;

    public DefaultedEntityGeoModel(ResourceLocation assetSubpath) {
        model = ResourceLocation.fromNamespaceAndPath(assetSubpath.getNamespace(), "geo/entity/" + assetSubpath.getPath() + ".geo.json");
        texture = ResourceLocation.fromNamespaceAndPath(assetSubpath.getNamespace(), "textures/entity/" + assetSubpath.getPath() + ".png");
        animation = ResourceLocation.fromNamespaceAndPath(assetSubpath.getNamespace(), "animations/entity/" + assetSubpath.getPath() + ".animation.json");
    }

    @Override public ResourceLocation getModelResource(T animatable) { return model; }
    @Override public ResourceLocation getTextureResource(T animatable) { return texture; }
    @Override public ResourceLocation getAnimationResource(T animatable) { return animation; }
}
