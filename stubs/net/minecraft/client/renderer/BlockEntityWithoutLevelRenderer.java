// Stand-in (stubs/) for Minecraft's item renderer base.
package net.minecraft.client.renderer;

public class BlockEntityWithoutLevelRenderer {
}
