// Stand-in (stubs/) for NeoForge's RenderPlayerEvent.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public abstract class RenderPlayerEvent extends PlayerEvent {
    private final PoseStack poseStack;
    private final MultiBufferSource buffers;

    protected RenderPlayerEvent(Player player, PoseStack poseStack, MultiBufferSource buffers) {
        super(player);
        this.poseStack = poseStack;
        this.buffers = buffers;
    }

    public PoseStack getPoseStack() { return poseStack; }
    public MultiBufferSource getMultiBufferSource() { return buffers; }

    public static class Post extends RenderPlayerEvent {
        public Post(Player player, PoseStack poseStack, MultiBufferSource buffers) { super(player, poseStack, buffers); }
    }
}
