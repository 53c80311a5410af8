/*
 * Client-side aura display for awakened players. Server packets set or clear a per-player entry
 * holding an RGB colour and an absolute expiry game time. A client tick listener drops expired
 * entries, or all of them when no level is loaded. After each player is rendered, two translucent
 * bands are drawn around that player. The packet handler, the tick and the render all share the
 * STATES map, and the packet handler touches it through ctx.queue.
 */
package com.jz.jeremistensura.client;

import com.jz.jeremistensura.network.AwakeningNetwork;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.architectury.networking.NetworkManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;

/** 在觉醒状态的玩家身上渲染限时的彩色光环。 */
public final class AwakeningAuraRenderer {
    /**
     * A plain white texture lets the vertex colour alone tint the bands.
     */
    private static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/white_concrete.png");
    /**
     * Keyed by player UUID; an entry is replaced by the next packet for that player and removed
     * when it expires.
     */
    private static final Map<UUID, Aura> STATES = new HashMap<>();
    /**
     * Prevents a second init from registering the receiver and listeners twice.
     */
    private static boolean initialized;

    private AwakeningAuraRenderer() {
    }

    public static void init() {
        if (initialized) return;
        initialized = true;
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, AwakeningNetwork.AuraState.TYPE,
                AwakeningNetwork.AuraState.CODEC, (payload, ctx) -> ctx.queue(() -> {
            ClientLevel level = Minecraft.getInstance().level;
            // A remaining time of zero or less, or no loaded level, clears the entry. Otherwise
            // the alpha byte is masked off and the lifetime is capped at 2400 ticks; for example,
            // 5000 ticks received at game time 1000 expire at 3400.
            if (level == null || payload.remainingTicks() <= 0) STATES.remove(payload.owner());
            else STATES.put(payload.owner(), new Aura(payload.color() & 0xFFFFFF, level.getGameTime() + Math.min(2400, payload.remainingTicks())));
        }));
        NeoForge.EVENT_BUS.addListener(AwakeningAuraRenderer::render);
        NeoForge.EVENT_BUS.addListener(AwakeningAuraRenderer::tick);
    }

    /**
     * Runs after each client tick; leaving the world clears every aura.
     */
    private static void tick(ClientTickEvent.Post event) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            STATES.clear();
        } else {
            STATES.values().removeIf(state -> state.until() <= level.getGameTime());
        }
    }

    private static void render(RenderPlayerEvent.Post event) {
        if (Minecraft.getInstance().player == null) return;
        Player player = event.getEntity();
        Aura aura = STATES.get(player.getUUID());
        // The expiry is checked again here, because an aura can lapse between ticks.
        if (aura == null || aura.until() <= player.level().getGameTime() || !player.isAlive() || player.isInvisibleTo(Minecraft.getInstance().player)) return;
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        VertexConsumer buffer = event.getMultiBufferSource().getBuffer(RenderType.entityTranslucent(WHITE));
        float r0 = ((aura.color() >> 16) & 255) / 255.0F, g0 = ((aura.color() >> 8) & 255) / 255.0F, b0 = (aura.color() & 255) / 255.0F;
        // For a 0.6 by 1.8 player, r = 0.61 and h = 2.1. The lower band then widens from 0.488 at
        // y = -0.06 to 0.61 at y = 1.176. The upper band narrows from 0.61 at that height to about
        // 0.22 at y = 2.1.
        float h = player.getBbHeight() + 0.30F, r = player.getBbWidth() * 0.80F + 0.13F;
        band(buffer, pose.last(), r * 0.80F, r, -0.06F, h * 0.56F, r0, g0, b0);
        band(buffer, pose.last(), r, r * 0.36F, h * 0.56F, h, r0, g0, b0);
        pose.popPose();
    }

    private static void band(VertexConsumer b, PoseStack.Pose p, float r1, float r2, float y1, float y2,
                             float r, float g, float bb) {
        // Each of the 24 segments is one quad between the lower ring (r1 at y1) and the upper ring
        // (r2 at y2), with a horizontal outward normal at each edge.
        int segments = 24;
        for (int i = 0; i < segments; i++) {
            double a0 = Math.PI * 2 * i / segments, a1 = Math.PI * 2 * (i + 1) / segments;
            float x0 = (float) Math.cos(a0), z0 = (float) Math.sin(a0), x1 = (float) Math.cos(a1), z1 = (float) Math.sin(a1);
            vertex(b, p, x0 * r1, y1, z0 * r1, 0, 1, r, g, bb, x0, z0);
            vertex(b, p, x0 * r2, y2, z0 * r2, 0, 0, r, g, bb, x0, z0);
            vertex(b, p, x1 * r2, y2, z1 * r2, 1, 0, r, g, bb, x1, z1);
            vertex(b, p, x1 * r1, y1, z1 * r1, 1, 1, r, g, bb, x1, z1);
        }
    }

    private static void vertex(VertexConsumer b, PoseStack.Pose p, float x, float y, float z, float u, float v,
                               float r, float g, float bb, float nx, float nz) {
        // Alpha is fixed at 0.16 and the light is full-bright, so the aura looks the same in
        // darkness.
        b.addVertex(p.pose(), x, y, z).setColor(r, g, bb, 0.16F).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0).setNormal(p, nx, 0.0F, nz);
    }

    /**
     * until is an absolute level game time, not a remaining tick count.
     */
    private record Aura(int color, long until) {
    }
}
