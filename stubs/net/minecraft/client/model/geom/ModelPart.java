// Stand-in (stubs/) for Minecraft's ModelPart.
package net.minecraft.client.model.geom;

public class ModelPart {
    public boolean visible = true;
}
