/*
 * Builds the chest-style list menus for scenarios and routes their clicks back to the managers
 * that own the scenario logic. The open methods turn scenario, draft, template and catalog state
 * into lists of TensuraListMenu.Entry rows. Each row carries an action string of "|"-separated
 * segments. When the player clicks a row, the action string comes back to handlePopup or handle,
 * which route it to a manager and usually redraw a menu. A player's choice between chat messages
 * and popup cards is kept as a boolean in their persistent data, and every notification path reads
 * it at send time. Editor actions need the target player's UUID as their second segment, and they
 * only run while that target is online and the clicking player is its sponsor.
 */
package com.jz.jeremistensura.gui;

import com.jz.jeremistensura.command.RegressorCommand;
import com.jz.jeremistensura.config.ConstellationItemWhitelist;
import com.jz.jeremistensura.config.FeatureConfig;
import com.jz.jeremistensura.constellation.ConstellationData;
import com.jz.jeremistensura.nebula.NebulaMenus;
import com.jz.jeremistensura.nebula.NebulaScenario;
import com.jz.jeremistensura.nebula.NebulaScenarioManager;
import com.jz.jeremistensura.npc.NpcSponsorManager;
import com.jz.jeremistensura.returner.ReturnerData;
import com.jz.jeremistensura.returner.ReturnerManager;
import com.jz.jeremistensura.scenario.GreenZoneScenarioManager;
import com.jz.jeremistensura.scenario.ProofOfValueManager;
import com.jz.jeremistensura.scenario.RegionalScenarioManager;
import com.jz.jeremistensura.scenario.Scenario;
import com.jz.jeremistensura.scenario.ScenarioCatalog;
import com.jz.jeremistensura.scenario.ScenarioDrafts;
import com.jz.jeremistensura.scenario.ScenarioManager;
import com.jz.jeremistensura.scenario.ScenarioTemplateManager;
import com.jz.jeremistensura.scenario.SubwayScenarioManager;
import com.jz.jeremistensura.scenario.TheatreDungeonManager;
import com.jz.jeremistensura.scenario.WorldScenarioManager;
import com.jz.jeremistensura.starstream.BountyScenarioManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Holds only static helpers; the private constructor below stops anyone from creating an instance.
 */
public final class ScenarioTensuraMenus {
    /**
     * Number of item rows on one reward-catalog page; the navigation and RETURN rows are added
     * after these rows on the same page.
     */
    private static final int ITEM_CATALOG_PAGE_SIZE = 45;
    /**
     * Key of the boolean stored in each player's persistent data; a player who never toggled it
     * reads false, which means popup cards.
     */
    private static final String CHAT_NOTIFICATIONS_TAG = "JeremisScenarioChatNotifications";

    private ScenarioTensuraMenus() {
    }

    /**
     * Returns false for a null player and for a missing tag, so popup mode is the default.
     */
    public static boolean chatNotificationsEnabled(ServerPlayer player) {
        return player != null && player.getPersistentData().getBoolean(CHAT_NOTIFICATIONS_TAG);
    }

    /**
     * Flips the stored flag and tells the player which mode is now active; it expects a non-null
     * player, which callers pass in from a menu click.
     */
    private static void toggleChatNotifications(ServerPlayer player) {
        boolean enabled = !chatNotificationsEnabled(player);
        player.getPersistentData().putBoolean(CHAT_NOTIFICATIONS_TAG, enabled);
        player.sendSystemMessage(Component.literal("Scenario notifications now use " + (enabled
                ? "chat messages." : "the popup GUI.")).withStyle(ChatFormatting.AQUA));
    }

    /**
     * Chat version of a scenario card, used instead of a popup when chat mode is on. The objective
     * is replaced with "Hidden objective" while a hidden scenario is not yet terminal.
     */
    private static void sendChatScenarioOpen(ServerPlayer player, Scenario scenario) {
        boolean conceal = scenario.hidden && !scenario.terminal();
        String objective = conceal ? "Hidden objective" : ScenarioManager.objectiveDescription(scenario);
        // Any status other than OFFERED is announced as STARTED.
        String state = scenario.status == Scenario.Status.OFFERED ? "NEW OFFER" : "STARTED";
        player.sendSystemMessage(Component.literal("[SCENARIO] " + state + ": " + title(scenario)).withStyle(ChatFormatting.AQUA));
        // Second line example: short id, difficulty, objective and progress, such as "[abcd1234]
        // <grade> | <objective> | 3/10", with both numbers passed through format().
        player.sendSystemMessage(Component.literal("[" + scenario.shortId() + "] " + scenario.difficulty.display() + " | " + objective + " | " + format(scenario.progress) + "/" + format(scenario.amount)));
        // Offers get accept and decline commands, and anything else gets a view command. Each uses
        // the short id, which find() resolves by case-insensitive prefix.
        if (scenario.status == Scenario.Status.OFFERED) {
            player.sendSystemMessage(Component.literal("Accept: /jeremistensura scenario accept " + scenario.shortId() + " | Decline: /jeremistensura scenario decline " + scenario.shortId()));
        } else {
            player.sendSystemMessage(Component.literal("Details: /jeremistensura scenario view " + scenario.shortId()));
        }
    }

    /**
     * Chat version of a result card; each optional part is sent on its own line and skipped when
     * null or blank, and a null title prints as an empty string.
     */
    private static void sendChatScenarioResult(ServerPlayer player, boolean cleared, String scenarioTitle,
                                               String grade, String requirement, String progress, String reward, String failure) {
        player.sendSystemMessage(Component.literal("[SCENARIO " + (cleared ? "CLEARED" : "FAILED") + "] "
                + (scenarioTitle == null ? "" : scenarioTitle)).withStyle(cleared ? ChatFormatting.GREEN : ChatFormatting.RED));
        if (grade != null && !grade.isBlank()) player.sendSystemMessage(Component.literal("Grade: " + grade));
        if (requirement != null && !requirement.isBlank()) player.sendSystemMessage(Component.literal("Requirement: " + requirement));
        if (progress != null && !progress.isBlank()) player.sendSystemMessage(Component.literal("Progress: " + progress));
        if (reward != null && !reward.isBlank()) player.sendSystemMessage(Component.literal("Reward: " + reward));
        if (failure != null && !failure.isBlank()) player.sendSystemMessage(Component.literal("Failure: " + failure));
    }

    /**
     * Every deferred menu open goes through UnannouncedGuiGate, which also receives tick and
     * clearRuntimeTracking from this class.
     */
    public static void queueOpen(ServerPlayer player, Consumer<ServerPlayer> opener) {
        UnannouncedGuiGate.queue(player, opener);
    }

    /**
     * Does nothing for a null player, a blank id, an unknown or ambiguous id, or a scenario that
     * is already terminal. In chat mode the card is sent at once; otherwise an opener is queued.
     */
    public static void queueScenarioOpen(ServerPlayer player, String id) {
        if (player == null || id == null || id.isBlank()) return;
        Scenario live = find(player, id);
        if (live == null || live.terminal()) return;
        if (chatNotificationsEnabled(player)) {
            sendChatScenarioOpen(player, live);
            return;
        }
        // The opener looks the scenario up again by id and checks the mode again, so it acts on
        // the state at the time it runs, not on what was captured above.
        queueOpen(player, current -> {
            Scenario state = find(current, id);
            if (state == null || state.terminal()) return;
            if (chatNotificationsEnabled(current)) {
                sendChatScenarioOpen(current, state);
            } else {
                openScenario(current, state);
            }
        });
    }

    /**
     * Result counterpart of queueScenarioOpen: chat mode sends lines at once, and popup mode
     * queues a card built from the captured arguments.
     */
    public static void queueResult(ServerPlayer player, boolean cleared, String scenarioTitle,
                                   String grade, String requirement, String progress, String reward, String failure) {
        if (player == null) return;
        if (chatNotificationsEnabled(player)) {
            sendChatScenarioResult(player, cleared, scenarioTitle, grade, requirement, progress, reward, failure);
            return;
        }
        // Example: cleared with title "Slay" gives "SCENARIO CLEARED — Slay"; a null or blank
        // title gives just "SCENARIO CLEARED".
        String popupTitle = (cleared ? "SCENARIO CLEARED" : "SCENARIO FAILED")
                + (scenarioTitle == null || scenarioTitle.isBlank() ? "" : " — " + scenarioTitle);
        queueOpen(player, current -> {
            // Checks the mode again when the opener runs, in case the player switched modes after
            // the result was queued.
            if (chatNotificationsEnabled(current)) {
                sendChatScenarioResult(current, cleared, scenarioTitle, grade, requirement, progress, reward, failure);
                return;
            }
            // The Result row always comes first, then only the details that are non-blank, in the
            // same order the chat version uses.
            List<TensuraListMenu.Entry> entries = new ArrayList<>();
            entries.add(info("Result", cleared ? "CLEARED" : "FAILED"));
            if (grade != null && !grade.isBlank()) entries.add(info("Grade", grade));
            if (requirement != null && !requirement.isBlank()) entries.add(info("Requirement", requirement));
            if (progress != null && !progress.isBlank()) entries.add(info("Progress", progress));
            if (reward != null && !reward.isBlank()) entries.add(info("Reward", reward));
            if (failure != null && !failure.isBlank()) entries.add(info("Failure", failure));
            // This action starts with "hub|", so handlePopup passes the click to HubMenus.
            entries.add(entry("RETURN", "Back to Scenario Overview.", "hub|scenario_menu"));
            TensuraListMenu.open(current, TensuraListMenu.Kind.SCENARIO_POPUP, popupTitle, "",
                    "scenario_result", entries);
        });
    }

    /**
     * Gives UnannouncedGuiGate its per-player tick, which it needs to run the openers it has
     * queued.
     */
    public static void tick(ServerPlayer player) { UnannouncedGuiGate.tick(player); }

    /**
     * Drops the gate's per-player tracking for this UUID.
     */
    public static void clearRuntimeTracking(UUID playerId) {
        UnannouncedGuiGate.clearRuntimeTracking(playerId);
    }

    /**
     * Draws the sponsor's draft editor for one target. Every clickable row's action is
     * "key|targetUUID", and handle changes the draft and then calls this method again, so the menu
     * is rebuilt from the draft after each click.
     */
    public static void open(ServerPlayer sponsor, ServerPlayer target) {
        ScenarioDrafts.Draft draft = ScenarioDrafts.get(sponsor, target.getUUID());
        String base = target.getUUID().toString();
        List<TensuraListMenu.Entry> entries = new ArrayList<>();
        entries.add(entry("Type: " + pretty(draft.type.name()), "Click to cycle scenario type.", "type|" + base));
        entries.add(entry("Objective: " + pretty(draft.objective()), "Click to cycle objective.", "objective|" + base));
        entries.add(entry("Target: " + empty(draft.target), "Click to cycle target.", "target|" + base));
        entries.add(entry("Amount: " + format(ScenarioDrafts.selectedAmount(draft)), "Click to cycle amount.", "amount|" + base));
        entries.add(entry("Time: " + formatTicks(ScenarioDrafts.selectedTime(draft)), "Click to cycle time limit.", "time|" + base));
        // difficultyIndex is used directly as an index into Difficulty.values(), so the draft must
        // keep it inside that array's range.
        entries.add(entry("Difficulty: " + Scenario.Difficulty.values()[draft.difficultyIndex].display(), "Click to cycle difficulty.", "difficulty|" + base));
        entries.add(entry("Hidden: " + yesNo(draft.hidden), "Click to toggle hidden scenario.", "hidden|" + base));
        entries.add(entry("Reward: " + pretty(draft.rewardType.name()), "Click to cycle reward type.", "reward_type|" + base));
        // When the reward type is ITEM, this row opens catalog page 0 instead of cycling a target;
        // for any other type it cycles as usual.
        entries.add(entry("Reward target: " + empty(draft.rewardTarget), draft.rewardType == Scenario.RewardType.ITEM
                ? "Choose a plain purchasable item from the catalog."
                : "Click to cycle reward target.",
                draft.rewardType == Scenario.RewardType.ITEM ? "reward_item_catalog|" + base + "|0" : "reward_target|" + base));
        if (draft.rewardType == Scenario.RewardType.ITEM) entries.add(entry("REWARD CONTAINER",
                "Select an exact owned/custom stack. It is returned when this selector closes, then escrowed only when you create the scenario.",
                "reward_container|" + base));
        entries.add(entry("Reward amount: " + format(ScenarioDrafts.selectedRewardAmount(draft)), "Click to cycle reward amount.", "reward_amount|" + base));
        // A full Scenario is built from the draft every time the menu is drawn, only so the
        // funding text can be shown.
        Scenario fundingPreview = ScenarioDrafts.build(sponsor, target);
        entries.add(info(draft.party ? "Reward funding (per Incarnation)" : "Reward funding",
                ScenarioManager.fundingDescription(sponsor, fundingPreview)));
        entries.add(entry("Temporary duration: " + pretty(draft.durationType.name()), "Click to cycle temporary reward duration.", "duration|" + base));
        entries.add(entry("Collected items: " + pretty(draft.collectionDisposition.name()), "Click to cycle item disposition.", "collection|" + base));
        entries.add(entry("Failure penalty: " + pretty(draft.penaltyType.name()), "Click to cycle penalty type.", "penalty_type|" + base));
        entries.add(entry("Penalty target: " + empty(draft.penaltyTarget), "Click to cycle penalty target.", "penalty_target|" + base));
        entries.add(entry("Penalty amount/ticks: " + format(ScenarioDrafts.selectedPenaltyAmount(draft)), "Click to cycle penalty amount.", "penalty_amount|" + base));
        entries.add(entry("Repeatable: " + yesNo(draft.repeatable), "Click to toggle repeatable.", "repeatable|" + base));
        entries.add(entry("Stages: " + draft.stages, "Click to cycle stages.", "stages|" + base));
        entries.add(entry("Party scenario: " + yesNo(draft.party), "Click to toggle party scenario.", "party|" + base));
        entries.add(entry("Survive after death: " + yesNo(draft.surviveAfterDeath),
                "When enabled, deaths consume lives instead of instantly failing.", "survive_death|" + base));
        entries.add(entry("Life counter: " + draft.lives, "Exact value can also be typed in the numeric settings above.", "lives|" + base));
        entries.add(entry("Locked ability: " + empty(draft.lockedAbility), "Prevent this exact ability from activating.", "lock_ability|" + base));
        entries.add(entry("Locked category: " + empty(draft.lockedCategory), "Lock Skills, Magic, Battlewill, Resistance or flight.", "lock_category|" + base));
        entries.add(entry("Boundary: " + pretty(draft.boundaryMode.name()), "None, hard confinement, or soft pause/debuff.", "boundary_mode|" + base));
        entries.add(entry("Set boundary corner 1", "Uses your current block and dimension.", "boundary_first|" + base));
        entries.add(entry("Set boundary corner 2", "Uses your current block; both corners define the quest volume.", "boundary_second|" + base));
        entries.add(entry("Boundary mob: " + empty(draft.boundaryMob), "Optional hostile spawned at the boundary for participants.", "boundary_mob|" + base));
        entries.add(entry("Boundary mob count: " + draft.boundaryMobCount, "0-16 scenario-bound mobs.", "boundary_mob_count|" + base));
        entries.add(entry("QUEST LOG / TEMPLATES", "Clone, edit or delete previously saved quest definitions.", "templates|" + base));
        entries.add(entry("SAVE TEMPLATE", "Save an independent clone without issuing it.", "template_save|" + base));
        entries.add(entry("CREATE SCENARIO", "Offer this scenario to the target.", "apply|" + base));
        entries.add(entry("CANCEL", "Discard this draft.", "cancel|" + base));
        // Context string for the numeric fields, in this order: amount, time in seconds, reward
        // amount, penalty amount, lives. Ticks become seconds at 20 per second and are clamped at
        // 0; for example, exactTimeTicks 1200 gives "60".
        String numericContext = "scenario_editor|" + base + "|" + draft.exactAmount
                + "|" + Math.max(0L, draft.exactTimeTicks / 20L)
                + "|" + draft.exactRewardAmount + "|" + draft.exactPenaltyAmount
                + "|" + draft.lives;
        TensuraListMenu.open(sponsor, TensuraListMenu.Kind.SCENARIO, "Scenario for " + target.getGameProfile().getName(), "", numericContext, entries);
    }

    /**
     * Lists the sponsor's saved templates. Each row carries the first 8 characters of the template
     * UUID, and ScenarioTemplateManager.find takes that value back in handle.
     */
    private static void openTemplates(ServerPlayer sponsor, ServerPlayer target) {
        List<TensuraListMenu.Entry> entries = new ArrayList<>();
        String targetId = target.getUUID().toString();
        for (ScenarioTemplateManager.Template template : ScenarioTemplateManager.all(sponsor)) {
            entries.add(entry(template.name(), "Saved quest definition • " + template.id().toString().substring(0, 8),
                    "template_view|" + targetId + "|" + template.id().toString().substring(0, 8)));
        }
        // template_return leads back to the open() call in handle, which redraws the current draft
        // without changing it.
        entries.add(entry("RETURN", "Back to the current draft.", "template_return|" + targetId));
        TensuraListMenu.open(sponsor, TensuraListMenu.Kind.SCENARIO, "Quest Log", "", entries);
    }

    /**
     * Detail page for one template, with clone and delete actions that use the same 8-character
     * id.
     */
    private static void openTemplate(ServerPlayer sponsor, ServerPlayer target, ScenarioTemplateManager.Template template) {
        List<TensuraListMenu.Entry> entries = new ArrayList<>();
        String targetId = target.getUUID().toString();
        String shortId = template.id().toString().substring(0, 8);
        entries.add(info("Template", template.name()));
        entries.add(entry("CLONE INTO EDITOR", "Load an independent copy for this incarnation.", "template_load|" + targetId + "|" + shortId));
        entries.add(entry("DELETE TEMPLATE", "Permanently remove this saved definition.", "template_delete|" + targetId + "|" + shortId));
        entries.add(entry("RETURN", "Back to the Quest Log.", "templates|" + targetId));
        TensuraListMenu.open(sponsor, TensuraListMenu.Kind.SCENARIO, template.name(), "", entries);
    }

    /**
     * Collects every registry item that the whitelist allows, that is not air, and whose default
     * stack is not empty. It then sorts them and shows one page of item rows.
     */
    private static void openRewardItemCatalog(ServerPlayer sponsor, ServerPlayer target, int requestedPage) {
        List<ResourceLocation> ids = new ArrayList<>();
        for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) {
            if (id == null || !ConstellationItemWhitelist.isAllowed(id)) continue;
            Item item = BuiltInRegistries.ITEM.get(id);
            if (item == null || item == Items.AIR || item.getDefaultInstance().isEmpty()) continue;
            ids.add(id);
        }
        // Sorts case-insensitively by display name, then by the full id string, so items with the
        // same name still come out in a fixed order.
        ids.sort(Comparator.comparing((ResourceLocation id) ->
                        BuiltInRegistries.ITEM.get(id).getDescription().getString(), String.CASE_INSENSITIVE_ORDER)
                .thenComparing(ResourceLocation::toString));

        // Ceiling division with at least one page, so an empty list still has page 0. Example: 100
        // items gives (100+44)/45 = 3 pages; a requested page of 7 is clamped to 2, so first=90
        // and last=100.
        int pageCount = Math.max(1, (ids.size() + ITEM_CATALOG_PAGE_SIZE - 1) / ITEM_CATALOG_PAGE_SIZE);
        int page = Math.max(0, Math.min(pageCount - 1, requestedPage));
        int first = page * ITEM_CATALOG_PAGE_SIZE;
        int last = Math.min(ids.size(), first + ITEM_CATALOG_PAGE_SIZE);
        String targetId = target.getUUID().toString();
        List<TensuraListMenu.Entry> entries = new ArrayList<>();
        for (int i = first; i < last; i++) {
            ResourceLocation id = ids.get(i);
            Item item = BuiltInRegistries.ITEM.get(id);
            // Unlike entry(), this passes the item id as the fourth Entry argument, the same slot
            // info() fills with "minecraft:paper".
            entries.add(new TensuraListMenu.Entry(item.getDescription().getString(),
                    id + " • Select a plain x1 reward; adjust its count in the editor.",
                    "reward_item_select|" + targetId + "|" + id, id.toString()));
        }
        // page is 0-based and the labels are 1-based. On page=1, shown as 2 of 3, PREVIOUS reads
        // "Page 1 of 3" and NEXT reads "Page 3 of 3", which is the page each button leads to.
        if (page > 0) entries.add(entry("PREVIOUS PAGE", "Page " + page + " of " + pageCount,
                "reward_item_catalog|" + targetId + "|" + (page - 1)));
        if (page + 1 < pageCount) entries.add(entry("NEXT PAGE", "Page " + (page + 2) + " of " + pageCount,
                "reward_item_catalog|" + targetId + "|" + (page + 1)));
        // Returns to the editor through template_return, which only redraws the editor.
        entries.add(entry("RETURN", "Back to the current scenario draft.", "template_return|" + targetId));
        TensuraListMenu.open(sponsor, TensuraListMenu.Kind.SCENARIO, "Item Reward Catalog",
                "Page " + (page + 1) + " / " + pageCount + " • whitelist-safe plain items", entries);
    }

    /**
     * Same as the two-argument form without a preferred scenario.
     */
    public static int openInbox(ServerPlayer player) {
        return openInbox(player, null);
    }

    /**
     * Returns 0 with a message when scenarios are turned off. If a preferred id matches exactly
     * one scenario, that card opens in place of the inbox. Otherwise it lists every non-terminal
     * scenario and one row for each other scenario system the player is part of.
     */
    public static int openInbox(ServerPlayer player, String preferredId) {
        if (!FeatureConfig.scenariosEnabled()) return disabled(player);
        if (preferredId != null && !preferredId.isBlank()) {
            Scenario preferred = find(player, preferredId);
            if (preferred != null) { openScenario(player, preferred); return 1; }
        }
        List<TensuraListMenu.Entry> entries = new ArrayList<>();
        for (Scenario scenario : ScenarioManager.scenarios(player)) {
            if (scenario.terminal()) continue;
            // Terminal scenarios were skipped above, so checking hidden alone hides the same rows
            // that title() would hide.
            boolean concealed = scenario.hidden;
            String title = concealed ? "Hidden Scenario" : title(scenario);
            // Example detail: "Active | <grade> | 3/10", with the status enum name passed through
            // pretty().
            String detail = pretty(scenario.status.name()) + " | " + scenario.difficulty.display() + " | " + format(scenario.progress) + "/" + format(scenario.amount);
            entries.add(entry(title, detail, "scenario_view|" + scenario.shortId()));
        }
        // Each of the following systems adds one fixed row when its manager reports an offer or
        // participation; clicks come back as the matching "_view" action in handle.
        if (NpcSponsorManager.hasScenario(player)) entries.add(entry("NPC Constellation Quest", "Offered or active Sponsor scenario", "npc_scenario_view"));
        if (ProofOfValueManager.isActive(player)) entries.add(entry("Main Scenario #1 — Prove Your Value", "Active personal Main Scenario", "proof_value_view"));
        if (player.getServer() != null && (WorldScenarioManager.isOffering(player.getServer()) || WorldScenarioManager.isActiveParticipant(player))) entries.add(entry("World Scenario", "Global offer or active World Scenario", "world_scenario_view"));
        if (RegionalScenarioManager.hasNearbyScenario(player)) entries.add(entry("Regional Scenario", "Nearby offer or joined Regional Scenario", "regional_scenario_view"));
        if (GreenZoneScenarioManager.isActiveParticipant(player)) entries.add(entry("Main Scenario #3 — Green Zone", "Active Green Zone participant", "green_zone_view"));
        if (SubwayScenarioManager.isActiveParticipant(player)) entries.add(entry("Main Scenario #4 — Subway", "Active Subway participant", "subway_scenario_view"));
        if (TheatreDungeonManager.isActiveParticipant(player)) entries.add(entry("Hidden Scenario — Theatre Dungeon", "Active dungeon participant", "theatre_scenario_view"));
        if (BountyScenarioManager.isParticipant(player)) entries.add(entry("Bounty Scenario", "Active Dokkaebi channel bounty", "bounty_scenario_view"));
        NebulaScenario nebulaScenario = NebulaScenarioManager.current(player);
        // Nebula is listed only while this player is a participant and the scenario is still
        // RECRUITING or ACTIVE.
        if (nebulaScenario != null && nebulaScenario.participants().contains(player.getUUID())
                && (nebulaScenario.state() == NebulaScenario.State.RECRUITING
                    || nebulaScenario.state() == NebulaScenario.State.ACTIVE)) {
            entries.add(entry("Nebula " + nebulaScenario.type().display() + " Scenario",
                    pretty(nebulaScenario.state().name()) + " | " + nebulaScenario.difficulty().display()
                            + " | " + format(nebulaScenario.progress()) + "/" + format(nebulaScenario.target()),
                    "nebula_scenario_view"));
        }
        ReturnerData returner = ReturnerData.get(player);
        if (returner.activeCampaign()) entries.add(entry("Main Scenario — Savior of the Otherworld",
                returner.generalsDefeated() + "/3 Arch Demon generals defeated", "returner_scenario_view"));
        // The placeholder is checked before the settings rows are added, so it appears only when
        // no scenario rows were added.
        if (entries.isEmpty()) entries.add(entry("No offered or active scenarios", "", "noop"));
        // The label shows the current mode, and clicking flips it through notification_mode, which
        // redraws this inbox.
        entries.add(entry("Scenario Notifications: " + (chatNotificationsEnabled(player) ? "CHAT" : "POPUP GUI"),
                chatNotificationsEnabled(player) ? "Use the old chat-based Scenario notification style. Click to switch back to popup cards."
                        : "Use the current popup Scenario card style. Click to switch to chat notifications.",
                "notification_mode"));
        entries.add(entry("Planned Scenario Catalog", "Preview supported Main, Sub and World scenarios.", "catalog"));
        entries.add(entry("RETURN", "Back to Jeremi's Tensura.", "hub|root"));
        TensuraListMenu.open(player, TensuraListMenu.Kind.SCENARIO, "Scenario Center", "Every offered or active scenario affecting you.", "active", entries);
        return 1;
    }

    /**
     * True when any non-terminal scenario is still OFFERED; false for a null player.
     */
    public static boolean hasPendingOffer(ServerPlayer player) {
        if (player == null) return false;
        for (Scenario scenario : ScenarioManager.scenarios(player)) {
            if (!scenario.terminal() && scenario.status == Scenario.Status.OFFERED) return true;
        }
        return false;
    }

    /**
     * Opens the first pending offer in the order ScenarioManager.scenarios returns them, returning
     * 1, or returns 0 when there is none.
     */
    public static int openPendingOffer(ServerPlayer player) {
        if (player == null) return 0;
        for (Scenario scenario : ScenarioManager.scenarios(player)) {
            if (!scenario.terminal() && scenario.status == Scenario.Status.OFFERED) {
                openScenario(player, scenario);
                return 1;
            }
        }
        return 0;
    }

    /**
     * Public lookup by id prefix. An unknown or ambiguous prefix makes find return null, which
     * sends an error message and returns 0.
     */
    public static int openScenario(ServerPlayer player, String id) {
        Scenario scenario = find(player, id);
        if (scenario == null) { player.sendSystemMessage(Component.literal("No scenario matched that ID.").withStyle(ChatFormatting.RED)); return 0; }
        openScenario(player, scenario); return 1;
    }

    /**
     * Popup card for one scenario. Requirement, reward and failure are shown as "Hidden" while a
     * hidden scenario is not yet terminal. Category prefers Global over Dokkaebi, and anything
     * else is Personal.
     */
    private static void openScenario(ServerPlayer player, Scenario scenario) {
        boolean conceal = scenario.hidden && !scenario.terminal();
        List<TensuraListMenu.Entry> entries = new ArrayList<>();
        entries.add(info("Category", scenario.hostingGlobal ? "Global" : scenario.hostingDokkaebi ? "Dokkaebi" : "Personal"));
        entries.add(info("Grade", scenario.difficulty.display()));
        String cardTitle = title(scenario);
        String requirement = conceal ? "Hidden" : ScenarioManager.objectiveDescription(scenario);
        // Without a custom title, title() already is the objective description, so this row is
        // left out to avoid showing the same text twice; the check ignores case.
        if (!cardTitle.equalsIgnoreCase(requirement)) entries.add(info("Requirement", requirement));
        entries.add(info("Time", formatTicks(scenario.timeLimitTicks)));
        entries.add(info("Reward", conceal ? "Hidden" : ScenarioManager.rewardDescription(scenario)));
        entries.add(info("Failure", conceal ? "Hidden" : ScenarioManager.penaltyDescription(scenario)));
        entries.add(info("Progress", format(scenario.progress) + " / " + format(scenario.amount)));
        // Buttons depend on status: OFFERED gets accept and decline, ACTIVE gets cancel and
        // return, and any other status gets only return.
        if (scenario.status == Scenario.Status.OFFERED) {
            entries.add(entry("ACCEPT", "", "scenario_accept|" + scenario.shortId()));
            entries.add(entry("DECLINE", "", "scenario_decline|" + scenario.shortId()));
        } else if (scenario.status == Scenario.Status.ACTIVE) {
            // The attack-timer condition is only shown here; handle reopens the inbox only when
            // cancelByPlayer returns a positive result.
            entries.add(entry("CANCEL SCENARIO", "Cancel this active scenario without reward. You must not have been attacked for 2 minutes.", "scenario_cancel|" + scenario.shortId()));
            entries.add(entry("RETURN", "", "inbox"));
        } else {
            entries.add(entry("RETURN", "", "inbox"));
        }
        // The context string ties the card to the scenario's short id.
        TensuraListMenu.open(player, TensuraListMenu.Kind.SCENARIO_POPUP, cardTitle, "", "scenario|" + scenario.shortId(), entries);
    }

    /**
     * Lists every preview from ScenarioCatalog. Only the Green Zone entry can show COMPLETED, read
     * from a persistent boolean; every other entry shows "Preview only".
     */
    public static int openCatalog(ServerPlayer player) {
        if (!FeatureConfig.scenariosEnabled()) return disabled(player);
        List<TensuraListMenu.Entry> entries = new ArrayList<>();
        for (ScenarioCatalog.Preview preview : ScenarioCatalog.all()) {
            boolean completedMain3 = "main_3_green_zone".equals(preview.id())
                    && player.getPersistentData().getBoolean("JeremisMainScenario3Complete");
            entries.add(entry(preview.title(), preview.category() + " | " + preview.difficulty()
                    + (completedMain3 ? " | COMPLETED" : " | Preview only"), "catalog_view|" + preview.id()));
        }
        entries.add(entry("RETURN", "Back to your Scenario Terminal.", "inbox"));
        TensuraListMenu.open(player, TensuraListMenu.Kind.SCENARIO, "Planned Scenarios", "", entries);
        return 1;
    }

    /**
     * The status row picks COMPLETED first, then "functional" for the three listed ids, then
     * planned-preview for all other ids.
     */
    private static void openCatalogEntry(ServerPlayer player, ScenarioCatalog.Preview preview) {
        List<TensuraListMenu.Entry> entries = new ArrayList<>();
        entries.add(info("Category", preview.category()));
        entries.add(info("Difficulty", preview.difficulty()));
        entries.add(info("Clear Conditions", preview.clearConditions()));
        entries.add(info("Time Limit", preview.timeLimit()));
        entries.add(info("Reward", preview.reward()));
        entries.add(info("Failure", preview.failure()));
        boolean completedMain3 = "main_3_green_zone".equals(preview.id())
                && player.getPersistentData().getBoolean("JeremisMainScenario3Complete");
        boolean functional = "main_3_green_zone".equals(preview.id())
                || "main_4_struggle_for_flag".equals(preview.id())
                || "sub_elect_representative".equals(preview.id());
        entries.add(info("Status", completedMain3 ? "COMPLETED"
                : functional ? "Functional scenario" : "Planned preview — not functional"));
        entries.add(entry("RETURN", "Back to the planned scenario catalog.", "catalog"));
        TensuraListMenu.open(player, TensuraListMenu.Kind.SCENARIO, preview.title(), "", entries);
    }

    /**
     * Router for popup-card clicks. Prefixes are checked in this order: subway_, scenario_ and
     * inbox, then hub|. Fixed actions follow in the switch. Each fixed case returns true only when
     * its manager returns a positive result, and only then closes the menu or reopens a view.
     */
    public static boolean handlePopup(ServerPlayer player, String action) {
        if (action == null || action.isBlank()) return false;
        if (action.startsWith("subway_")) return SubwayScenarioManager.handlePopup(player, action);
        if (action.startsWith("scenario_") || action.equals("inbox")) return handle(player, action);
        if (action.startsWith("hub|")) return HubMenus.handlePlayer(player, action);
        return switch (action) {
            // Accepting an NPC quest reopens its view; declining closes the container.
            case "npc_scenario_accept" -> { int result = NpcSponsorManager.acceptScenario(player);
                if (result > 0) NpcSponsorManager.viewScenario(player); yield result > 0; }
            case "npc_scenario_decline" -> { int result = NpcSponsorManager.declineScenario(player);
                if (result > 0) player.closeContainer(); yield result > 0; }
            case "world_accept" -> { int result = WorldScenarioManager.accept(player);
                if (result > 0) player.closeContainer(); yield result > 0; }
            case "world_decline" -> { int result = WorldScenarioManager.decline(player);
                if (result > 0) player.closeContainer(); yield result > 0; }
            case "npc_scenario_cancel" -> { int result = NpcSponsorManager.cancelScenarioByPlayer(player);
                if (result > 0) openInbox(player); yield result > 0; }
            case "world_cancel" -> { int result = WorldScenarioManager.cancelForPlayer(player);
                if (result > 0) openInbox(player); yield result > 0; }
            case "green_zone_cancel" -> { int result = GreenZoneScenarioManager.cancelForPlayer(player);
                if (result > 0) openInbox(player); yield result > 0; }
            case "proof_value_cancel" -> { int result = ProofOfValueManager.cancelForPlayer(player);
                if (result > 0) openInbox(player); yield result > 0; }
            case "theatre_cancel" -> { int result = TheatreDungeonManager.cancelForPlayer(player);
                if (result > 0) openInbox(player); yield result > 0; }
            case "bounty_cancel" -> { int result = BountyScenarioManager.cancelForPlayer(player);
                if (result > 0) openInbox(player); yield result > 0; }
            // Regional accept and decline pass the text after the prefix as an id. Cancel ignores
            // the suffix and cancels the player's regional scenario.
            default -> {
                if (action.startsWith("regional_accept|")) {
                    int result = RegionalScenarioManager.accept(player, action.substring("regional_accept|".length()));
                    if (result > 0) player.closeContainer(); yield result > 0;
                }
                if (action.startsWith("regional_decline|")) {
                    int result = RegionalScenarioManager.decline(player, action.substring("regional_decline|".length()));
                    if (result > 0) player.closeContainer(); yield result > 0;
                }
                if (action.startsWith("regional_cancel|")) {
                    int result = RegionalScenarioManager.cancelForPlayer(player);
                    if (result > 0) openInbox(player); yield result > 0;
                }
                yield false;
            }
        };
    }

    /**
     * Handles clicks in two phases. First come actions that need no target; each returns at once.
     * Then come editor actions whose second segment is the target UUID, and these need the target
     * to be online and the clicker to be its sponsor.
     */
    public static boolean handle(ServerPlayer sponsor, String action) {
        if (action == null || action.isBlank()) return false;
        if (action.startsWith("hub|")) return HubMenus.handlePlayer(sponsor, action);
        // The -1 limit keeps trailing empty segments, so "scenario_view|" becomes two parts and
        // passes the length checks with an empty id.
        String[] parts = action.split("\\|", -1);
        switch (parts[0]) {
            case "inbox" -> { openInbox(sponsor); return true; }
            case "notification_mode" -> { toggleChatNotifications(sponsor); openInbox(sponsor); return true; }
            case "catalog" -> { openCatalog(sponsor); return true; }
            // An unknown catalog id shows nothing but still counts as handled.
            case "catalog_view" -> { if (parts.length < 2) return false;
                ScenarioCatalog.get(parts[1]).ifPresent(preview -> openCatalogEntry(sponsor, preview)); return true; }
            case "scenario_view" -> { if (parts.length < 2) return false; return openScenario(sponsor, parts[1]) > 0; }
            // Accept and decline ignore the manager's result and always redraw the inbox.
            case "scenario_accept" -> { if (parts.length < 2) return false;
                ScenarioManager.accept(sponsor, parts[1]); openInbox(sponsor); return true; }
            case "scenario_decline" -> { if (parts.length < 2) return false;
                ScenarioManager.decline(sponsor, parts[1]); openInbox(sponsor); return true; }
            case "scenario_cancel" -> { if (parts.length < 2) return false;
                int result = ScenarioManager.cancelByPlayer(sponsor, parts[1]);
                if (result > 0) openInbox(sponsor); return result > 0; }
            case "npc_scenario_view" -> { NpcSponsorManager.viewScenario(sponsor); return true; }
            case "proof_value_view" -> { ProofOfValueManager.status(sponsor); return true; }
            case "world_scenario_view" -> { WorldScenarioManager.openScenarioCard(sponsor); return true; }
            case "regional_scenario_view" -> { RegionalScenarioManager.openScenarioCard(sponsor); return true; }
            case "green_zone_view" -> { GreenZoneScenarioManager.status(sponsor); return true; }
            case "subway_scenario_view" -> { SubwayScenarioManager.status(sponsor); return true; }
            case "theatre_scenario_view" -> { TheatreDungeonManager.status(sponsor); return true; }
            case "bounty_scenario_view" -> { BountyScenarioManager.openScenarioCard(sponsor); return true; }
            case "nebula_scenario_view" -> { NebulaMenus.openScenarioPage(sponsor); return true; }
            case "returner_scenario_view" -> { ReturnerManager.commandStatus(sponsor); return true; }
            default -> { }
        }
        // Editor actions carry the target player's UUID as the second segment.
        if (parts.length < 2) return false;
        UUID targetId;
        // A second segment that is not a UUID returns false before any lookup.
        try { targetId = UUID.fromString(parts[1]); } catch (Exception ex) { return false; }
        if (sponsor.getServer() == null) return false;
        ServerPlayer target = sponsor.getServer().getPlayerList().getPlayer(targetId);
        // If the target is offline or the clicker is not its sponsor, the editor is closed and
        // nothing changes.
        if (target == null || !RegressorCommand.isSponsorOf(sponsor, target)) { sponsor.closeContainer(); return false; }
        // Cycle and toggle cases do not return, so they reach the final open() call, which redraws
        // the editor; cases that return manage their own menu.
        switch (parts[0]) {
            case "type" -> ScenarioDrafts.cycleType(sponsor, target, 1);
            case "objective" -> ScenarioDrafts.cycleObjective(sponsor, target, 1);
            case "target" -> ScenarioDrafts.cycleTarget(sponsor, target, 1);
            case "amount" -> ScenarioDrafts.cycleAmount(sponsor, target, 1);
            case "time" -> ScenarioDrafts.cycleTime(sponsor, target, 1);
            case "difficulty" -> ScenarioDrafts.cycleDifficulty(sponsor, target, 1);
            case "hidden" -> ScenarioDrafts.toggleHidden(sponsor, target);
            case "reward_type" -> ScenarioDrafts.cycleRewardType(sponsor, target, 1);
            case "reward_target" -> ScenarioDrafts.cycleRewardTarget(sponsor, target, 1);
            case "reward_amount" -> ScenarioDrafts.cycleRewardAmount(sponsor, target, 1);
            case "duration" -> ScenarioDrafts.cycleDuration(sponsor, target, 1);
            case "collection" -> ScenarioDrafts.cycleCollectionDisposition(sponsor, target, 1);
            case "penalty_type" -> ScenarioDrafts.cyclePenaltyType(sponsor, target, 1);
            case "penalty_target" -> ScenarioDrafts.cyclePenaltyTarget(sponsor, target, 1);
            case "penalty_amount" -> ScenarioDrafts.cyclePenaltyAmount(sponsor, target, 1);
            case "repeatable" -> ScenarioDrafts.toggleRepeatable(sponsor, target);
            case "stages" -> ScenarioDrafts.cycleStages(sponsor, target, 1);
            case "party" -> ScenarioDrafts.toggleParty(sponsor, target);
            case "survive_death" -> ScenarioDrafts.toggleSurviveAfterDeath(sponsor, target);
            case "lives" -> ScenarioDrafts.cycleLives(sponsor, target, 1);
            case "lock_ability" -> ScenarioDrafts.cycleLockedAbility(sponsor, target, 1);
            case "lock_category" -> ScenarioDrafts.cycleLockedCategory(sponsor, target, 1);
            case "boundary_mode" -> ScenarioDrafts.cycleBoundaryMode(sponsor, target, 1);
            case "boundary_first" -> ScenarioDrafts.captureBoundaryCorner(sponsor, target, false);
            case "boundary_second" -> ScenarioDrafts.captureBoundaryCorner(sponsor, target, true);
            case "boundary_mob" -> ScenarioDrafts.cycleBoundaryMob(sponsor, target, 1);
            case "boundary_mob_count" -> ScenarioDrafts.cycleBoundaryMobCount(sponsor, target, 1);
            case "reward_container" -> { ScenarioRewardMenu.open(sponsor, target); return true; }
            // A page that is missing or not a number stays 0; out-of-range values are clamped by
            // openRewardItemCatalog.
            case "reward_item_catalog" -> {
                int page = 0;
                if (parts.length >= 3) {
                    try { page = Integer.parseInt(parts[2]); } catch (NumberFormatException ignored) { }
                }
                openRewardItemCatalog(sponsor, target, page);
                return true;
            }
            // Only works while the draft's reward type is ITEM. The id in the action string is
            // checked again against the registry and the whitelist before it is used.
            case "reward_item_select" -> {
                if (parts.length < 3) return false;
                ScenarioDrafts.Draft draft = ScenarioDrafts.get(sponsor, target.getUUID());
                if (draft.rewardType != Scenario.RewardType.ITEM) return false;
                ResourceLocation id = ResourceLocation.tryParse(parts[2]);
                if (id == null || !BuiltInRegistries.ITEM.containsKey(id)
                        || !ConstellationItemWhitelist.isAllowed(id)) return false;
                Item item = BuiltInRegistries.ITEM.get(id);
                ItemStack selected = item == null ? ItemStack.EMPTY : item.getDefaultInstance();
                if (selected.isEmpty() || item == Items.AIR) return false;
                // Always stores a single item; the reward amount row sets the count.
                ScenarioDrafts.setRewardItem(sponsor, target, selected.copyWithCount(1));
                open(sponsor, target);
                return true;
            }
            case "templates" -> { openTemplates(sponsor, target); return true; }
            case "template_return" -> { open(sponsor, target); return true; }
            // Saving prints a message and then reaches the final open() call, which redraws the
            // editor.
            case "template_save" -> { ScenarioTemplateManager.remember(sponsor, ScenarioDrafts.get(sponsor, target.getUUID()));
                sponsor.sendSystemMessage(Component.literal("Quest template saved.").withStyle(ChatFormatting.AQUA)); }
            case "template_view" -> { if (parts.length < 3) return false;
                ScenarioTemplateManager.Template template = ScenarioTemplateManager.find(sponsor, parts[2]);
                // A template id that matches nothing leaves the current menu open but still
                // returns true.
                if (template != null) openTemplate(sponsor, target, template); return true; }
            case "template_load" -> { if (parts.length < 3) return false;
                ScenarioTemplateManager.Template template = ScenarioTemplateManager.find(sponsor, parts[2]);
                if (template == null) return false;
                ScenarioDrafts.loadTemplate(sponsor, target, template.draft());
                open(sponsor, target); return true; }
            case "template_delete" -> { if (parts.length < 3) return false;
                ScenarioTemplateManager.delete(sponsor, parts[2]); openTemplates(sponsor, target); return true; }
            // The menu closes whether or not submit issued anything; ScenarioManager.offer decides
            // what the sponsor is told about an individual offer.
            case "apply" -> { submit(sponsor, target); sponsor.closeContainer(); return true; }
            case "cancel" -> { ScenarioDrafts.clear(sponsor); sponsor.closeContainer(); return true; }
            default -> { return false; }
        }
        open(sponsor, target); return true;
    }

    /**
     * A solo draft is offered to the target. A party draft is copied to each of the sponsor's
     * online incarnations that are below their active limit. The draft is saved as a template and
     * cleared only when at least one offer succeeds; otherwise it stays for another try.
     */
    private static void submit(ServerPlayer sponsor, ServerPlayer target) {
        ScenarioDrafts.Draft draft = ScenarioDrafts.get(sponsor, target.getUUID());
        Scenario template = ScenarioDrafts.build(sponsor, target);
        if (!template.party) {
            if (ScenarioManager.offer(sponsor, target, template) > 0) {
                ScenarioTemplateManager.remember(sponsor, draft);
                ScenarioDrafts.clear(sponsor);
            }
            return;
        }
        int issued = 0;
        for (UUID id : ConstellationData.incarnations(sponsor)) {
            ServerPlayer member = sponsor.getServer().getPlayerList().getPlayer(id);
            if (member == null || ScenarioManager.activeCount(member) >= ScenarioManager.activeLimit(member)) continue;
            // Saving and reloading the built scenario gives each member a separate object, so
            // changing party and incarnation on one copy does not affect the others.
            Scenario copy = Scenario.load(template.save());
            copy.party = true;
            copy.incarnation = member.getUUID();
            // A party offer is counted only when offer returns exactly 1, while the solo path
            // accepts any positive result.
            if (ScenarioManager.offer(sponsor, member, copy) == 1) issued++;
        }
        sponsor.sendSystemMessage(Component.literal("Party scenario issued to " + issued + " online incarnation(s).").withStyle(ChatFormatting.GOLD));
        if (issued > 0) {
            ScenarioTemplateManager.remember(sponsor, draft);
            ScenarioDrafts.clear(sponsor);
        }
    }
    /**
     * Clickable row with no icon argument.
     */
    private static TensuraListMenu.Entry entry(String label, String detail, String action) { return new TensuraListMenu.Entry(label, detail, action); }
    /**
     * Read-only row: the "noop" action and the paper icon mark it as information only.
     */
    private static TensuraListMenu.Entry info(String label, String detail) { return new TensuraListMenu.Entry(label, detail, "noop", "minecraft:paper"); }
    // Prefix match on the scenario UUID; an ambiguous prefix matches nothing.
    public static Scenario find(ServerPlayer player, String id) { if (id == null) return null; Scenario result = null; for (Scenario scenario : ScenarioManager.scenarios(player)) if (scenario.id.toString().toLowerCase(Locale.ROOT).startsWith(id.toLowerCase(Locale.ROOT))) { if (result != null) return null; result = scenario; } return result; }
    /**
     * A custom title is used even for hidden scenarios. Otherwise a hidden scenario shows "Hidden
     * Scenario" until it is terminal, and after that its objective description.
     */
    public static String title(Scenario scenario) { if (scenario.customTitle != null && !scenario.customTitle.isBlank()) return scenario.customTitle; return scenario.hidden && !scenario.terminal() ? "Hidden Scenario" : ScenarioManager.objectiveDescription(scenario); }
    /**
     * Turns an enum name into words split on underscores; for example "SURVIVE_AFTER_DEATH"
     * becomes "Survive After Death".
     */
    public static String pretty(String value) { StringBuilder out = new StringBuilder(); for (String part : value.toLowerCase(Locale.ROOT).split("_")) { if (!out.isEmpty()) out.append(' '); if (!part.isEmpty()) out.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1)); } return out.toString(); }
    /**
     * Values within 0.001 of a whole number print with no decimals, otherwise with two, both with
     * comma grouping; for example 1234.0004 gives "1,234" and 2.5 gives "2.50".
     */
    public static String format(double value) { if (Math.abs(value - Math.rint(value)) < 0.001D) return String.format(Locale.ROOT, "%,.0f", value); return String.format(Locale.ROOT, "%,.2f", value); }
    /**
     * Zero or negative gives "none". Whole minutes print as minutes, anything else as whole
     * seconds: 1200 ticks gives "1m", 1300 gives "65s", and 30 gives "1s" after integer division.
     */
    private static String formatTicks(long ticks) { if (ticks <= 0L) return "none"; long seconds = Math.max(0L, ticks / 20L); return seconds >= 60L && seconds % 60L == 0L ? (seconds / 60L) + "m" : seconds + "s"; }
    private static String yesNo(boolean value) { return value ? "Yes" : "No"; }
    /**
     * Shows "none" for null or blank draft strings.
     */
    private static String empty(String value) { return value == null || value.isBlank() ? "none" : value; }
    /**
     * Shared feature-off reply; returns 0 so command callers report failure.
     */
    private static int disabled(ServerPlayer player) { player.sendSystemMessage(Component.literal("Scenarios are disabled in jeremistensura/features.toml.").withStyle(ChatFormatting.RED)); return 0; }
}
