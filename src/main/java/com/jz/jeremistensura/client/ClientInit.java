/*
 * Wires up the client at setup: three server-to-client receivers, each queued onto the client
 * thread, tick and chat listeners on the game bus, and the screen and entity renderer
 * registrations. The receivers only store state in static fields: the pending Judgement QTE with
 * its remaining ticks, and whether chat is muted. Each client tick answers or expires the QTE
 * using the QTE keys from StoryKeybind, and reports to the server whenever the open-screen state
 * changes. All of this state is reset on any tick without a player, such as after leaving a world.
 */
package com.jz.jeremistensura.client;

import com.jz.jeremistensura.JeremisTensura;
import com.jz.jeremistensura.network.HubNetwork;
import com.jz.jeremistensura.registry.ModEntities;
import com.jz.jeremistensura.registry.ModMenus;

import dev.architectury.networking.NetworkManager;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientChatEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** Client start: screens, renderers and client payload receivers (mod bus). */
public final class ClientInit {
    /**
     * Indexed directly by the payload's expected key, in the same order as StoryKeybind.QTE_KEYS,
     * so key 2 shows "LEFT".
     */
    private static final String[] QTE_KEY_NAMES = {"UP", "DOWN", "LEFT", "RIGHT"};
    private static HubNetwork.JudgementQteStart qte;
    private static int qteTicksLeft;
    private static boolean marianaMuted;
    /**
     * Boxed so that null means nothing has been reported yet, which forces a send on the first
     * tick with a player.
     */
    private static Boolean reportedGuiFree;

    private ClientInit() {}

    public static void onClientSetup(FMLClientSetupEvent event) {
        // context.queue runs each handler on the client thread rather than the network thread,
        // since the handlers touch the static fields and the player.
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, HubNetwork.JudgementQteStart.TYPE, HubNetwork.JudgementQteStart.CODEC,
                (payload, context) -> context.queue(() -> startQte(payload)));
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, HubNetwork.JudgementCutsceneVisual.TYPE, HubNetwork.JudgementCutsceneVisual.CODEC,
                (payload, context) -> context.queue(() -> showCutscene(payload)));
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, HubNetwork.MarianaChatState.TYPE, HubNetwork.MarianaChatState.CODEC,
                (payload, context) -> context.queue(() -> setMarianaChat(payload)));
        // These two listeners go on NeoForge.EVENT_BUS, the game bus, unlike the registration
        // handlers in this class, which are called with mod-bus events.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, ClientInit::onClientTick);
        NeoForge.EVENT_BUS.addListener(ClientChatEvent.class, ClientInit::onChat);
    }

    public static void onRegisterMenuScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenus.TENSURA_LIST_MENU.get(), TensuraListScreen::new);
    }

    public static void onRegisterLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // The incarnation and manifestation renderers bake vanilla's player layers; the dokkaebi is a GeckoLib model.
    }

    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.NPC_DOKKAEBI.get(), context -> new GeoEntityRenderer<>(context,
                new DefaultedEntityGeoModel<>(ResourceLocation.fromNamespaceAndPath(JeremisTensura.MODID, "npc_dokkaebi"))));
        event.registerEntityRenderer(ModEntities.NPC_INCARNATION.get(), NpcIncarnationRenderer::new);
        event.registerEntityRenderer(ModEntities.CONSTELLATION_MANIFESTATION.get(), ConstellationManifestationRenderer::new);
    }

    static void showCutscene(HubNetwork.JudgementCutsceneVisual payload) {
        // Scene 1 is shown in dark red and every other scene in gold, both bold, in chat rather
        // than the action bar.
        show(Component.literal(payload.text()).withStyle(payload.scene() == 1 ? ChatFormatting.DARK_RED : ChatFormatting.GOLD, ChatFormatting.BOLD), false);
    }

    static void setMarianaChat(HubNetwork.MarianaChatState payload) {
        marianaMuted = payload.muted();
    }

    static void startQte(HubNetwork.JudgementQteStart payload) {
        qte = payload;
        // A new start replaces any pending QTE and restarts the countdown.
        qteTicksLeft = payload.durationTicks();
        show(Component.literal("Judgement! Press " + QTE_KEY_NAMES[payload.expectedKey()]).withStyle(ChatFormatting.GOLD), true);
    }

    /** Answers a QTE with the first QTE key pressed in time; tells the server when the player is free of screens. */
    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // With no player, as on the title screen or between worlds, all state is dropped, so a QTE
        // or a mute cannot carry into the next world.
        if (minecraft.player == null) {
            qte = null;
            marianaMuted = false;
            reportedGuiFree = null;
            return;
        }
        // Every QTE key is drained each tick even when no QTE is pending, so stale presses are not
        // kept for a later one. The first key pressed sends its index with the QTE's serial and
        // clears the QTE, so keys later in the same tick send nothing. Whether the key matches
        // expectedKey is not checked here.
        for (int key = 0; key < StoryKeybind.QTE_KEYS.length; key++) {
            boolean pressed = false;
            while (StoryKeybind.QTE_KEYS[key].consumeClick()) pressed = true;
            if (pressed && qte != null) {
                HubNetwork.answerJudgementQte(qte.serial(), key);
                qte = null;
            }
        }
        // The countdown runs only while a QTE is pending; with durationTicks 40 it expires after
        // 40 unanswered ticks. Keys are read before the decrement, so a press on the last tick
        // still counts.
        if (qte != null && --qteTicksLeft <= 0) qte = null;
        boolean free = minecraft.screen == null;
        // Sends only on change: on the first tick with a player, then each time a screen opens or
        // closes.
        if (!Boolean.valueOf(free).equals(reportedGuiFree)) {
            reportedGuiFree = free;
            HubNetwork.sendClientGuiState(free);
        }
    }

    /** Inside the Mariana Trench no sound carries: the player's chat is not sent. */
    private static void onChat(ClientChatEvent event) {
        if (!marianaMuted) return;
        // The canceled message is never sent; the player sees only a local action-bar notice.
        event.setCanceled(true);
        show(Component.literal("No sound carries in the Mariana Trench.").withStyle(ChatFormatting.DARK_AQUA), true);
    }

    private static void show(Component message, boolean actionBar) {
        // Messages are dropped when there is no player.
        if (Minecraft.getInstance().player != null) Minecraft.getInstance().player.displayClientMessage(message, actionBar);
    }
}
