/*
 * GeckoLib model for the sword item that returns the same geometry, texture and animation paths
 * for every instance. The paths are built under the mod namespace.
 */
package com.jz.jeremistensura.client;

import com.jz.jeremistensura.JeremisTensura;
import com.jz.jeremistensura.item.FourTigerEvilCuttingSwordItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class FourTigerEvilCuttingSwordModel extends GeoModel<FourTigerEvilCuttingSwordItem> {
    @Override
    public ResourceLocation getModelResource(FourTigerEvilCuttingSwordItem animatable) {
        return id("geo/item/four_tiger_evil_cutting_sword.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(FourTigerEvilCuttingSwordItem animatable) {
        return id("textures/item/four_tiger_evil_cutting_sword.png");
    }

    @Override
    public ResourceLocation getAnimationResource(FourTigerEvilCuttingSwordItem animatable) {
        return id("animations/item/four_tiger_evil_cutting_sword.animation.json");
    }

    /**
     * Prefixes each path with the mod id namespace.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(JeremisTensura.MODID, path);
    }
}
