/*
 * Shows a read-only Story Archive listing each registered Story with the player's completion, then
 * awakened Giant Stories, then held fragments, and ends with a return entry. Every row but the
 * last uses the "noop" action, so handle only has to answer "hub|root" by reopening the player
 * hub.
 */
package com.jz.jeremistensura.gui;

import com.jz.jeremistensura.config.StoryConfig;
import com.jz.jeremistensura.story.GiantStoryRegistry;
import com.jz.jeremistensura.story.PlayerStoryData;
import com.jz.jeremistensura.story.StoryDefinition;
import com.jz.jeremistensura.story.StoryRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** The Story Archive (Kind.STORY): every Story with the player's progress, awakened Giant Stories and held fragments. */
public final class StoryArchiveMenus {
    private StoryArchiveMenus() {
    }

    public static void open(ServerPlayer player) {
        // With stories disabled, the player gets a chat message and no menu.
        if (!StoryConfig.storiesEnabled()) {
            player.sendSystemMessage(Component.literal("Stories are disabled on this server.").withStyle(ChatFormatting.RED));
            return;
        }
        PlayerStoryData data = PlayerStoryData.get(player);
        List<TensuraListMenu.Entry> entries = new ArrayList<>();
        for (StoryDefinition story : StoryRegistry.all()) {
            // Completion means the Story's id is in the player's completed set; it picks both the
            // label and the book icon.
            boolean done = data.completedStories().contains(story.id());
            entries.add(new TensuraListMenu.Entry(ScenarioTensuraMenus.pretty(story.id().getPath()), (done ? "Completed" : "Not completed") + " · " + ScenarioTensuraMenus.pretty(story.grade().name())
                    + " · " + story.categories().stream().map(category -> ScenarioTensuraMenus.pretty(category.name())).collect(Collectors.joining(", ")),
                    "noop", done ? "minecraft:written_book" : "minecraft:book"));
        }
        for (ResourceLocation id : data.awakenedGiantStories()) {
            // A Giant Story id that the registry does not resolve is skipped rather than shown.
            GiantStoryRegistry.get(id).ifPresent(giant -> entries.add(new TensuraListMenu.Entry("Giant Story: " + ScenarioTensuraMenus.pretty(id.getPath()),
                    "Awakened · " + ScenarioTensuraMenus.pretty(giant.originGrade().name()) + " origin", "noop", "minecraft:nether_star")));
        }
        for (PlayerStoryData.FragmentRecord fragment : data.fragmentRecords()) {
            ServerPlayer owner = player.getServer().getPlayerList().getPlayer(fragment.originalOwner());
            // The source reads "your own Story" when the player is the owner, the owner's name
            // when they are online, and the raw UUID otherwise.
            entries.add(new TensuraListMenu.Entry("Fragment: " + ScenarioTensuraMenus.pretty(fragment.story().getPath()), fragment.count() + " held · from "
                    + (fragment.originalOwner().equals(player.getUUID()) ? "your own Story" : owner == null ? fragment.originalOwner() : owner.getGameProfile().getName()),
                    "noop", "minecraft:paper"));
        }
        entries.add(new TensuraListMenu.Entry("Return", "", "hub|root", "minecraft:arrow"));
        TensuraListMenu.open(player, TensuraListMenu.Kind.STORY, "Story Archive",
                data.completedStories().size() + " / " + StoryRegistry.all().size() + " Stories completed", "story", entries);
    }

    public static boolean handle(ServerPlayer player, String action) {
        if (!"hub|root".equals(action)) {
            return false;
        }
        HubMenus.openPlayer(player);
        return true;
    }
}
