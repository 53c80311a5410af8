// Stand-in (stubs/) for Tensura's blocks that this mod names.
package io.github.manasmods.tensura.registry.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class TensuraBlocks {
    public static final Block HIGH_MAGISTEEL_BLOCK = new Block();

    static {
        Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("tensura", "high_magisteel_block"), HIGH_MAGISTEEL_BLOCK);
    }

    private TensuraBlocks() {
    }
}
