// Stand-in (stubs/) for Minecraft's Blocks.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Blocks {
    /**
     * Only these eight of Minecraft's blocks exist here.
     */
    public static final Block AIR = register("air");
    public static final Block STONE = register("stone");
    public static final Block FIRE = register("fire");
    public static final Block GOLD_BLOCK = register("gold_block");
    public static final Block REDSTONE_BLOCK = register("redstone_block");
    public static final Block REDSTONE_TORCH = register("redstone_torch");
    public static final Block TORCH = register("torch");
    public static final Block WALL_TORCH = register("wall_torch");

    private Blocks() {
    }

    private static Block register(String name) {
        Block block = new Block();
        Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
        return block;
    }
}
