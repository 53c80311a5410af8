/*
 * Drives the client code against a console-run server whose player shares its UUID with the
 * client's LocalPlayer. List screens are rebuilt from the menu open on that server player, and
 * their clicks and typed text go back as server actions whose output the test drains. Key bindings
 * act only once a client tick event is posted, and the popup gate is checked against whether a
 * client screen is set. The console and the captured-message list are static and set up once in
 * start, so menus and skills left by one test are still there in the next unless a test closes
 * them.
 */
package com.jz.jeremistensura.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.constellation.ConstellationData;
import com.jz.jeremistensura.gui.TensuraListMenu;
import com.jz.jeremistensura.gui.UnannouncedGuiGate;
import com.jz.jeremistensura.network.HubNetwork;
import com.jz.jeremistensura.registry.ModEntities;
import com.jz.jeremistensura.registry.ModMenus;
import com.jz.jeremistensura.skill.Jobs;
import com.mojang.authlib.GameProfile;
import console.Console;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientChatEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** The client's part on the stand-ins: the console's player is this client's player. */
class ClientTest {
    /**
     * Click coordinates for the list rows and the text box; they match the layout produced by init
     * at 400 by 300 in screen().
     */
    private static final double ROW_X = 60;
    private static final double BOX_X = 50;
    private static final double BOX_Y = 261;
    /**
     * Every string the client player is asked to display lands here, so assertions can check chat
     * and action-bar text without a real GUI.
     */
    private static final List<String> shown = new ArrayList<>();
    private static Console console;

    @BeforeAll
    static void start() {
        // Must run before the LocalPlayer is built, because that player copies console.player's
        // UUID.
        console = Console.start(Path.of("target/test-run"), 4);
        ClientInit.onClientSetup(new FMLClientSetupEvent());
        // StoryKeybind's static handlers are registered here, so posting a ClientTickEvent lets
        // them react to pressed keys.
        NeoForge.EVENT_BUS.register(StoryKeybind.class);
        // Giving the client player the server player's UUID lets client-side calls reach the same
        // player the console commands act on.
        Minecraft.getInstance().player = new LocalPlayer(new ClientLevel(Level.OVERWORLD), new GameProfile(console.player.getUUID(), "Player")) {
            @Override
            public void displayClientMessage(Component message, boolean actionBar) { shown.add(message.getString()); }
        };
    }

    /**
     * Row y is 56 plus 20 per row, so row 0 is clicked at y 56 and row 1 at y 76.
     */
    private static double rowY(int row) { return 19 + 32 + row * 20 + 5; }

    /**
     * Key presses in these tests take effect only after this event is posted, so each press is
     * followed by a call here.
     */
    private static void clientTick() { NeoForge.EVENT_BUS.post(new ClientTickEvent.Post()); }

    /**
     * The event's screen map is untyped, so the constructor is cast to the list menu and screen
     * types.
     */
    @SuppressWarnings("unchecked")
    private static TensuraListScreen screen() {
        // A fresh screen is built on every call because clicks and typed text can replace the
        // server's open menu; reusing an old screen would show a stale menu.
        RegisterMenuScreensEvent event = new RegisterMenuScreensEvent();
        ClientInit.onRegisterMenuScreens(event);
        // Fails with a ClassCastException if the player's open menu is not a list menu.
        TensuraListMenu menu = (TensuraListMenu) console.player.containerMenu;
        TensuraListScreen screen = ((MenuScreens.ScreenConstructor<TensuraListMenu, TensuraListScreen>) event.screens.get(ModMenus.TENSURA_LIST_MENU.get()))
                .create(menu, console.player.getInventory(), Component.literal(menu.titleText()));
        screen.init(Minecraft.getInstance(), 400, 300);
        return screen;
    }

    @Test
    void theListScreenShowsTheMenuAndSendsClicksReverseClicksAndTheTextBox() {
        // A large magicule pool keeps skill costs from stopping the presses that follow.
        console.run("ep 10000000");
        console.run("learn jeremis_tensura:rulebook");
        Jobs.spawn(console, "zombie");
        // Opens the rulebook menu aimed at the freshly spawned zombie, whose rows the screen then
        // renders.
        console.run("skill jeremis_tensura:rulebook press 0");
        GuiGraphics graphics = new GuiGraphics();
        screen().render(graphics, 0, 0, 0);
        // The drawn text is given as the failure message so a missing string can be seen at once.
        assertTrue(graphics.drawn.containsAll(List.of("Rulebook: Write a Rule", "Binding Zombie", "Forbidden: attack", "Write the rule")), graphics.drawn.toString());
        // Button 0 on row 0 moves the forbidden action forward from attack to use skills.
        screen().mouseClicked(ROW_X, rowY(0), 0);
        assertTrue(console.drain().contains("[0] Forbidden: use skills"));
        // Button 1 on the same row steps back, returning the rule to attack.
        screen().mouseClicked(ROW_X, rowY(0), 1);
        assertTrue(console.drain().contains("[0] Forbidden: attack"));

        console.run("learn jeremis_tensura:awakening");
        console.run("skill jeremis_tensura:awakening press 1");
        // Clicking row 1 of the awakening menu opens the aura colour entry that the text box then
        // answers.
        screen().mouseClicked(ROW_X, rowY(1), 0);
        assertTrue(console.drain().contains("== Aura Color =="));
        type(screen(), "#ff3300");
        // The lower-case hex typed in comes back upper-cased in the reply.
        assertTrue(console.drain().contains("[1] Aura color: #FF3300"));

        // Binding Other to the player makes the player Other's sponsor, so the scenario create
        // command below is accepted.
        ConstellationData.get(console.server).bind(console.player.getUUID(), console.join("Other", 0).getUUID());
        console.run("/jeremistensura scenario create Other");
        String context = ((TensuraListMenu) console.player.containerMenu).context();
        // The x is not a number, so the whole entry is refused and the menu context stays as it
        // was.
        type(screen(), "3 120 50 x 2");
        assertEquals(context, ((TensuraListMenu) console.player.containerMenu).context());
        type(screen(), "3 120 50 10 2");
        // With five numbers the context gains them in order, some written as decimals and some as
        // integers, for example 3 becomes 3.0 and 120 stays 120.
        assertTrue(((TensuraListMenu) console.player.containerMenu).context().endsWith("|3.0|120|50.0|10.0|2"));
    }

    /** Clicks the text box, empties it, types the text and presses Enter. */
    private static void type(TensuraListScreen screen, String text) {
        // Clicking inside the box gives it focus before any keys are sent.
        screen.mouseClicked(BOX_X, BOX_Y, 0);
        // The repeat count limits how much earlier text the emptying can remove.
        for (int i = 0; i < 40; i++) screen.keyPressed(259, 0, 0);
        // Each character is sent as its own typed event, as a keyboard would send it.
        text.chars().forEach(c -> screen.charTyped((char) c, 0));
        screen.keyPressed(257, 0, 0);
    }

    @Test
    void theHubKeyOpensThePlayerHub() {
        // Closing first means a hub menu seen afterwards was opened by the key and not left over
        // from an earlier test.
        console.player.closeContainer();
        StoryKeybind.OPEN_HUB.press();
        clientTick();
        // assertInstanceOf both checks the open menu's type and returns it cast, so its kind can
        // be read in one step.
        assertEquals(TensuraListMenu.Kind.HUB, assertInstanceOf(TensuraListMenu.class, console.player.containerMenu).kind());
    }

    @Test
    void queuedPopupsWaitWhileTheClientShowsAScreen() {
        console.run("/gamerule scenariosEnabled false");
        console.player.closeContainer();
        console.run("");
        // Clears tracking kept for this player so earlier popups cannot hold back or release the
        // one queued here.
        UnannouncedGuiGate.clearRuntimeTracking(console.player.getUUID());
        List<String> opened = new ArrayList<>();
        // Any non-null object counts as an open screen; the following client tick reports it.
        Minecraft.getInstance().screen = new Object();
        clientTick();
        UnannouncedGuiGate.queue(console.player, p -> opened.add("popup"));
        // Five server ticks pass while the screen is set, and the queued popup must stay unopened.
        console.tick(5);
        assertTrue(opened.isEmpty());
        Minecraft.getInstance().screen = null;
        // The client tick that reports no screen must come before the server tick that then opens
        // the popup.
        clientTick();
        console.tick(1);
        assertEquals(List.of("popup"), opened);
    }

    @Test
    void theJudgementCorridorIsAnsweredWithTheQteKeyAndMarianaMutesChat() {
        console.run("ep 10000000");
        console.run("learn jeremis_tensura:judgement");
        Jobs.spawn(console, "zombie");
        console.tick(3);
        console.run("skill jeremis_tensura:judgement press 5");
        // The quick-time start sent to the player is taken from its received payloads; orElseThrow
        // fails the test if the press sent none.
        HubNetwork.JudgementQteStart qte = console.player.payloads.stream().filter(HubNetwork.JudgementQteStart.class::isInstance)
                .map(HubNetwork.JudgementQteStart.class::cast).findFirst().orElseThrow();
        ClientInit.showCutscene(new HubNetwork.JudgementCutsceneVisual(0, 60, "The Final Corridor"));
        ClientInit.startQte(qte);
        // expectedKey indexes UP, DOWN, LEFT, RIGHT, so an expectedKey of 2 must have shown
        // "Judgement! Press LEFT".
        assertTrue(shown.contains("Judgement! Press " + List.of("UP", "DOWN", "LEFT", "RIGHT").get(qte.expectedKey())), shown.toString());
        // The key binding at the same index as the expected key is the correct answer.
        StoryKeybind.QTE_KEYS[qte.expectedKey()].press();
        clientTick();
        assertTrue(console.drain().contains("Judgement delivered to Zombie."));

        ClientInit.setMarianaChat(new HubNetwork.MarianaChatState(true));
        // While the Mariana chat state is on, an outgoing chat event comes back cancelled; turning
        // it off lets the same message through.
        assertTrue(NeoForge.EVENT_BUS.post(new ClientChatEvent("hello")).isCanceled());
        ClientInit.setMarianaChat(new HubNetwork.MarianaChatState(false));
        assertFalse(NeoForge.EVENT_BUS.post(new ClientChatEvent("hello")).isCanceled());
    }

    @Test
    void theRenderersFindTheirAssets() {
        EntityRenderersEvent.RegisterRenderers event = new EntityRenderersEvent.RegisterRenderers();
        ClientInit.onRegisterRenderers(event);
        // Exactly three entity renderers must be registered.
        assertEquals(3, event.renderers.size());
        var dokkaebi = (GeoEntityRenderer<?>) event.renderers.get(ModEntities.NPC_DOKKAEBI.get()).create(new EntityRendererProvider.Context());
        // The model, texture and animation ids are each asked for with a null entity.
        for (var id : List.of(dokkaebi.getGeoModel().getModelResource(null), dokkaebi.getGeoModel().getTextureResource(null), dokkaebi.getGeoModel().getAnimationResource(null))) {
            // Each id must resolve on the classpath under /assets/namespace/path, and the id is
            // printed when one is missing.
            assertNotNull(getClass().getResource("/assets/" + id.getNamespace() + "/" + id.getPath()), id.toString());
        }
    }
}
