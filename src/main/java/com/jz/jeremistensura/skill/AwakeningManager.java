/*
 * Gives players the Awakening skill once their max EP reaches 200,000 and stores a saved design on
 * it: chosen skill modes, aura color and an optional phrase. Menu actions arrive through handle
 * and submitDesignValue, which edit the design in the skill's NBT and reopen the matching list
 * menu. awaken taps each chosen mode once. It then stamps an end time in the NBT, which tickActive
 * reads each tick to keep a magicule-regeneration modifier and the aura packets going until
 * expiry. The static maps hold in-memory state shared by all players: active activation passes,
 * modes found to open GUIs, and cached reflection results.
 */
package com.jz.jeremistensura.skill;

import com.jz.jeremistensura.config.FeatureConfig;
import com.jz.jeremistensura.gui.TensuraListMenu;
import com.jz.jeremistensura.network.AwakeningNetwork;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.manascore.skill.impl.TickingSkill;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public final class AwakeningManager {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "awakening");
    private static final ResourceLocation REGEN = ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "awakening_mp_regen");
    /**
     * NBT keys: the design compound inside the skill tag, the selection list inside the design,
     * and the game time at which the active awakening ends (0 or absent means inactive).
     */
    private static final String DESIGN = "AwakeningDesign", SELECTIONS = "Skills", UNTIL = "AwakeningUntil";
    /**
     * Present only while awaken is running for that player. It is removed in a finally block, so a
     * thrown exception cannot leave a player stuck as activating.
     */
    private static final Map<UUID, Activation> ACTIVATING = new HashMap<>();
    /**
     * Keys in the form "namespace:path|mode" for modes that tried to open a menu during a tap.
     * They are held only in memory and are never written to NBT, so they reset when the server
     * restarts.
     */
    private static final Set<String> DISCOVERED_GUI = new HashSet<>();
    /**
     * Per-class cache of the onPressed reflection check; a failed lookup is cached as false.
     */
    private static final Map<Class<?>, Boolean> PRESS_HANDLERS = new HashMap<>();

    /**
     * Set by blockInteractiveMenu while a tap is running and read back after the tap to detect
     * modes that open a GUI.
     */
    private static final class Activation { boolean guiBlocked; }
    /**
     * Skill paths, exact mode ids and mode-id substrings that eligible rejects because they lead
     * to menus rather than an immediate effect.
     */
    private static final Set<String> GUI_SKILLS = Set.of("awakening","limiter","story_collection","dokkaebi_bag","dokkaebi_channel","analytical_appraisal","analyzing_appraisal");
    private static final Set<String> GUI_MODES = Set.of("one_for_all.legacy","one_for_all.stockpile","avatar.designate_consciousness","avatar.order","salesman.soul_archive","salesman.connect","salesman.stake_soul","the_oldest_dream.bookmark","the_oldest_dream.dream_rewrite","adaptor.adaptation","divine_blessing.blessing","collector.order_6","regressor.recovery_hibernation","salesman.punish","salesman.reward","last_judgement.dodge_shortcut","rulebook.write_rule","rulebook.simple_commandment");
    private static final List<String> GUI_WORDS = List.of("archive","menu","design","management","storage","appraisal","selection","configuration","customization","skill_creation","create_skill","skill_list","skill_editor","connect","stake","contract","summon_list");
    /**
     * Skills per page in the skill picker; see openSkills for the page arithmetic.
     */
    private static final int PAGE_SIZE = 48;

    private AwakeningManager() {
    }

    public static ManasSkillInstance instance(ServerPlayer player) {
        return SkillAPI.getSkillsFrom(player).getSkill(ID).orElse(null);
    }

    /**
     * Checks run once every 20 ticks for living, non-spectating players. With the feature disabled
     * it only tears down. Otherwise a player without the skill gets it granted at 200,000 max EP
     * or more, provided the registry entry exists and is itself enabled.
     */
    public static void tickPlayer(ServerPlayer player) {
        if (player.tickCount % 20 != 0 || !player.isAlive() || player.isSpectator()) return;
        ManasSkillInstance current = instance(player);
        if (!FeatureConfig.skillEnabled(ID)) {
            // A nonzero end time means an awakening may still be running, so full cleanup also
            // clears the stored time and tells clients; otherwise removing the attribute modifier
            // is enough.
            if (current != null && current.getOrCreateTag().getLong(UNTIL) != 0L) cleanup(player); else clearModifier(player);
            return;
        }
        if (current == null) {
            clearModifier(player);
            if (EnergyHelper.getMaxEP(player) >= 200_000) {
                ManasSkill registered = SkillAPI.getSkillRegistry().get(ID);
                if (registered != null && FeatureConfig.skillEnabled(registered)) {
                    ManasSkillInstance granted = registered.createDefaultInstance();
                    // The flag is written before learnSkill, so it is part of the instance that
                    // gets stored. The message is sent only when learnSkill reports success.
                    granted.getOrCreateTag().putBoolean("NoMagiculeCost", true);
                    if (SkillAPI.getSkillsFrom(player).learnSkill(granted, Component.literal("Reached 200,000 EP")))
                        tell(player, "Extra Skill Awakening acquired. Use Design to choose your skill modes.");
                }
            }
        }
    }

    /**
     * Creates the design compound on first access and returns it from the root tag, so writes to
     * the result land in the skill's NBT.
     */
    private static CompoundTag design(ManasSkillInstance awakening) {
        CompoundTag root = awakening.getOrCreateTag();
        if (!root.contains(DESIGN, Tag.TAG_COMPOUND)) root.put(DESIGN, new CompoundTag());
        return root.getCompound(DESIGN);
    }

    /**
     * Reads the saved rows back into selections and passes them through
     * AwakeningDesignRules.sanitize with the current mastery state. A missing or malformed list
     * reads as empty.
     */
    private static List<AwakeningDesignRules.Selection> selections(ManasSkillInstance awakening, ServerPlayer player) {
        ListTag saved = design(awakening).getList(SELECTIONS, Tag.TAG_COMPOUND);
        ArrayList<AwakeningDesignRules.Selection> result = new ArrayList<>();
        // At most 256 rows are read, however long the stored list is.
        for (int i = 0; i < Math.min(saved.size(), 256); i++) {
            CompoundTag row = saved.getCompound(i);
            result.add(new AwakeningDesignRules.Selection(row.getString("Id"), row.getInt("Mode")));
        }
        return AwakeningDesignRules.sanitize(result, awakening.isMastered(player));
    }

    /**
     * The input is sanitized before writing, using the same mastery state as selections, so what
     * is saved matches what is later read. The whole list is replaced, and markDirty flags the
     * instance for saving.
     */
    private static void save(ManasSkillInstance awakening, ServerPlayer player, List<AwakeningDesignRules.Selection> input) {
        ListTag rows = new ListTag();
        for (AwakeningDesignRules.Selection selection : AwakeningDesignRules.sanitize(input, awakening.isMastered(player))) {
            CompoundTag row = new CompoundTag();
            row.putString("Id", selection.skillId());
            row.putInt("Mode", selection.mode());
            rows.add(row);
        }
        design(awakening).put(SELECTIONS, rows);
        awakening.markDirty();
    }

    /**
     * Non-Skill instances fall back to a one-based label; for example, mode 1 gives "mode_2".
     */
    private static String modeId(ManasSkillInstance skill, int mode) {
        return skill.getSkill() instanceof Skill typed ? typed.getModeId(skill, mode) : "mode_" + (mode + 1);
    }

    /**
     * Example: skill id "ns:fire" with mode 2 gives "ns:fire|2", the form stored in
     * DISCOVERED_GUI.
     */
    private static String key(ManasSkillInstance skill, int mode) {
        return skill.getSkillId() + "|" + mode;
    }

    /**
     * A class counts as having a press handler only if the public onPressed(instance, entity, int,
     * int) it resolves to is declared below ManasSkill and Skill, meaning some subclass overrides
     * it.
     */
    private static boolean hasPressHandler(Class<?> type) {
        return PRESS_HANDLERS.computeIfAbsent(type, clazz -> {
            try {
                Method method = clazz.getMethod("onPressed", ManasSkillInstance.class, LivingEntity.class, int.class, int.class);
                return method.getDeclaringClass() != ManasSkill.class && method.getDeclaringClass() != Skill.class;
            } catch (ReflectiveOperationException ignored) {
                return false;
            }
        });
    }

    /**
     * Rejects null or non-Skill instances, out-of-range modes (including 256 and above), and the
     * Awakening skill itself. It then rejects menu-style skills, previously discovered GUI modes
     * and classes without their own onPressed. Last it filters by the lowercased mode id.
     */
    public static boolean eligible(ManasSkillInstance skill, int mode) {
        if (skill == null || skill.getSkillId() == null || !(skill.getSkill() instanceof Skill) || mode < 0 || mode >= skill.getModes() || mode >= 256 || ID.equals(skill.getSkillId())) return false;
        if (GUI_SKILLS.contains(skill.getSkillId().getPath()) || DISCOVERED_GUI.contains(key(skill, mode)) || !hasPressHandler(skill.getSkill().getClass())) return false;
        String id = modeId(skill, mode).toLowerCase(Locale.ROOT);
        if (GUI_MODES.contains(id)) return false;
        // Substring match. For example, a mode id of "x.skill_menu" contains "menu" and is
        // rejected, even though it is absent from GUI_MODES.
        for (String word : GUI_WORDS) if (id.contains(word)) return false;
        return true;
    }

    /**
     * Builds the hub from the sanitized saved selections. A selected skill the player no longer
     * owns still gets a row labeled by its raw id, so it can be removed.
     */
    public static void openDesign(ServerPlayer player) {
        ManasSkillInstance awakening = instance(player);
        if (awakening == null) return;
        List<TensuraListMenu.Entry> rows = new ArrayList<>();
        List<AwakeningDesignRules.Selection> selected = selections(awakening, player);
        // The action's trailing 0 makes handle open the skill picker at its first page.
        rows.add(entry("Choose skills (" + selected.size() + "/" + AwakeningDesignRules.capacity(awakening.isMastered(player)) + ")", "Select one mode per owned skill. Each activates with its normal costs and cooldown.", "awakening|skills|0"));
        for (AwakeningDesignRules.Selection choice : selected) {
            ManasSkillInstance learned = learned(player, choice.skillId());
            rows.add(entry(learned == null ? choice.skillId() : learned.getDisplayName().getString(), (learned == null ? "No longer owned" : modeLabel(learned, choice.mode())) + " — click to remove", "awakening|remove|" + choice.skillId()));
        }
        CompoundTag settings = design(awakening);
        rows.add(entry("Aura color: " + String.format(Locale.ROOT, "#%06X", color(settings)), "Enter any six-digit RGB hex color.", "awakening|color"));
        rows.add(entry("Phrase", settings.getString("Phrase").isBlank() ? "Optional — no phrase selected" : settings.getString("Phrase"), "awakening|phrase"));
        rows.add(entry("Clear phrase", "Awaken without a spoken phrase.", "awakening|clear_phrase"));
        rows.add(entry("Finish Design", "Use the Awaken skill mode to activate this design.", "awakening|done"));
        TensuraListMenu.open(player, TensuraListMenu.Kind.HUB, "Design Awakening", "Changes save immediately. Skills remain yours and retain their normal limitations.", "awakening", rows);
    }

    /**
     * Lists only learned skills with at least one eligible mode, sorted by display name, and
     * clamps the requested page into range, so a stale or negative page number still shows a valid
     * page.
     */
    private static void openSkills(ServerPlayer player, int requestedPage) {
        List<ManasSkillInstance> list = new ArrayList<>(SkillAPI.getSkillsFrom(player).getLearnedSkills());
        list.removeIf(s -> { for (int mode = 0; mode < Math.min(256, s.getModes()); mode++) if (eligible(s, mode)) return false; return true; });
        list.sort(Comparator.comparing(s -> s.getDisplayName().getString()));
        // Java integer division truncates toward zero. With 0 skills, (-1)/48 is 0, giving one
        // empty page. With 48 skills, 47/48 = 0. With 49 skills, 48/48 = 1, giving two pages.
        int lastPage = Math.max(0, (list.size() - 1) / PAGE_SIZE);
        int page = Math.max(0, Math.min(lastPage, requestedPage));
        List<TensuraListMenu.Entry> rows = new ArrayList<>();
        // Example: page 1 of 60 skills shows indices 48 to 59.
        for (int i = page * PAGE_SIZE; i < Math.min(list.size(), (page + 1) * PAGE_SIZE); i++) {
            ManasSkillInstance skill = list.get(i);
            rows.add(entry(skill.getDisplayName().getString(), skill.getSkillId().toString(), "awakening|modes|" + skill.getSkillId()));
        }
        if (page > 0) rows.add(entry("Previous", "", "awakening|skills|" + (page - 1)));
        if (page < lastPage) rows.add(entry("Next", "", "awakening|skills|" + (page + 1)));
        rows.add(entry("Back", "", "awakening|design"));
        TensuraListMenu.open(player, TensuraListMenu.Kind.HUB, "Choose Awakening Skills", "Only owned, immediate active skill modes are eligible. Page " + (page + 1) + "/" + (lastPage + 1), "awakening_skills", rows);
    }

    /**
     * If the id no longer resolves to an owned skill, the picker reopens instead. Only eligible
     * modes among the first 256 get a row.
     */
    private static void openModes(ServerPlayer player, String id) {
        ManasSkillInstance skill = learned(player, id);
        if (skill == null) { openSkills(player, 0); return; }
        List<TensuraListMenu.Entry> rows = new ArrayList<>();
        for (int mode = 0; mode < Math.min(256, skill.getModes()); mode++) if (eligible(skill, mode)) rows.add(entry(modeLabel(skill, mode), "Save this mode for " + skill.getDisplayName().getString(), "awakening|choose|" + id + "|" + mode));
        rows.add(entry("Back", "", "awakening|skills|0"));
        TensuraListMenu.open(player, TensuraListMenu.Kind.HUB, skill.getDisplayName().getString(), "Choose the mode that Awaken will press.", "awakening_modes|" + id, rows);
    }

    /**
     * Actions look like "awakening|verb|args". They run only if the player owns the skill and has
     * a list menu with an "awakening" context open. Missing parts or bad numbers fall into the
     * catch and return false.
     */
    public static boolean handle(ServerPlayer player, String action) {
        if (instance(player) == null || action == null || !action.startsWith("awakening|")) return false;
        if (!(player.containerMenu instanceof TensuraListMenu menu) || !menu.context().startsWith("awakening")) return false;
        // The -1 limit keeps trailing empty fields, so "awakening|skills|" yields an empty third
        // part, which then fails parsing.
        String[] part = action.split("\\|", -1);
        try {
            switch (part[1]) {
                case "design" -> openDesign(player);
                case "skills" -> openSkills(player, Integer.parseInt(part[2]));
                case "modes" -> openModes(player, part[2]);
                case "choose" -> {
                    // Eligibility is checked again at click time because the skill may have been
                    // lost or its mode flagged as a GUI mode after the menu was built.
                    ManasSkillInstance awakening = instance(player); ManasSkillInstance skill = learned(player, part[2]); int mode = Integer.parseInt(part[3]);
                    if (!eligible(skill, mode)) { tell(player, "That skill mode is no longer available."); openDesign(player); return true; }
                    ArrayList<AwakeningDesignRules.Selection> selected = new ArrayList<>(selections(awakening, player));
                    // Any earlier choice for the same skill is dropped first, so picking a new
                    // mode replaces it. Example: with capacity 3 and three selections including
                    // this skill, the list drops to 2 and the new mode fits.
                    selected.removeIf(s -> s.skillId().equals(part[2]));
                    if (selected.size() >= AwakeningDesignRules.capacity(awakening.isMastered(player))) tell(player, "Remove a selected skill before adding another.");
                    else { selected.add(new AwakeningDesignRules.Selection(part[2], mode)); save(awakening, player, selected); }
                    openDesign(player);
                }
                case "remove" -> {
                    ManasSkillInstance awakening = instance(player);
                    ArrayList<AwakeningDesignRules.Selection> selected = new ArrayList<>(selections(awakening, player));
                    selected.removeIf(s -> s.skillId().equals(part[2]));
                    save(awakening, player, selected);
                    openDesign(player);
                }
                // These menus carry only a Back row. The value itself comes through
                // submitDesignValue, which keys off the context strings set here.
                case "color" -> TensuraListMenu.open(player, TensuraListMenu.Kind.HUB, "Aura Color", "Enter #RRGGBB (for example #77CCFF).", "awakening_color", List.of(entry("Back", "", "awakening|design")));
                case "phrase" -> TensuraListMenu.open(player, TensuraListMenu.Kind.HUB, "Awakening Phrase", "Optional plain text, at most 120 characters; blank removes it.", "awakening_phrase", List.of(entry("Back", "", "awakening|design")));
                // Clearing writes an empty string rather than removing the key; openDesign and
                // awaken both treat a blank phrase as none.
                case "clear_phrase" -> { ManasSkillInstance awakening = instance(player); design(awakening).putString("Phrase", ""); awakening.markDirty(); openDesign(player); }
                case "done" -> player.closeContainer();
                default -> { return false; }
            }
            return true;
        } catch (IndexOutOfBoundsException | NumberFormatException ignored) {
            return false;
        }
    }

    /**
     * Acts only when the open menu's context is the color or phrase prompt. An unparseable color
     * leaves the prompt open after a chat hint, and nothing is saved.
     */
    public static void submitDesignValue(ServerPlayer player, String value) {
        ManasSkillInstance awakening = instance(player);
        if (awakening == null || !(player.containerMenu instanceof TensuraListMenu menu)) return;
        if (menu.context().equals("awakening_color")) {
            OptionalInt parsed = AwakeningDesignRules.color(value);
            if (parsed.isEmpty()) { tell(player, "Use a six-digit color such as #77CCFF."); return; }
            design(awakening).putInt("Color", parsed.getAsInt());
        } else if (menu.context().equals("awakening_phrase")) {
            design(awakening).putString("Phrase", AwakeningDesignRules.phrase(value));
        } else return;
        awakening.markDirty();
        openDesign(player);
    }

    /**
     * Blocks re-entry while a pass is running, and ignores presses within 5 game ticks of the last
     * one. Each eligible, unheld, off-cooldown selection is tapped once, and the timed effect
     * starts only if at least one tap reports ACTIVATED.
     */
    public static void awaken(ServerPlayer player, ManasSkillInstance awakening) {
        if (awakening == null || !player.isAlive() || player.isSpectator() || ACTIVATING.containsKey(player.getUUID())) return;
        CompoundTag root = awakening.getOrCreateTag();
        long now = player.level().getGameTime();
        if (root.contains("LastAwaken") && now - root.getLong("LastAwaken") < 5L) return;
        List<AwakeningDesignRules.Selection> selected = selections(awakening, player);
        if (selected.isEmpty()) { tell(player, "Choose your skill modes in Design first."); return; }
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        int started = 0;
        // Stamped before any tap runs, so the 5-tick debounce also applies to presses where
        // nothing activates.
        root.putLong("LastAwaken", now);
        Activation state = new Activation(); ACTIVATING.put(player.getUUID(), state);
        try {
            for (AwakeningDesignRules.Selection choice : selected) {
                if (!player.isAlive()) break;
                ManasSkillInstance skill = learned(player, choice.skillId());
                if (!eligible(skill, choice.mode())) { tell(player, "Skipped unavailable mode: " + choice.skillId()); continue; }
                // Skips a mode already held through storage, so the tap does not start a second
                // hold or release an existing one.
                boolean alreadyHeld = storage.getHeldSkills().stream().anyMatch(held -> held.matches(skill.getSkill(), choice.mode()));
                if (alreadyHeld || (skill.onCoolDown(choice.mode()) && !skill.canIgnoreCoolDown(player, choice.mode()))) { tell(player, "Skipped " + skill.getDisplayName().getString() + ": held or cooling down."); continue; }
                // Reset before each tap, so a GUI flagged for one selection does not mark the next
                // one.
                state.guiBlocked = false;
                // Snapshot of the holds that existed before this tap, so stop() removes only holds
                // the tap itself added.
                HashSet<TickingSkill> heldBefore = new HashSet<>(storage.getHeldSkills());
                AwakeningActivationSequence.Result result = AwakeningActivationSequence.tap(new AwakeningActivationSequence.Driver() {
                    @Override public void clampResources() { LimiterManager.clampResources(player); }
                    @Override public boolean start() { return storage.startHoldSkill(skill, 0, choice.mode()); }
                    @Override public void release() { storage.handleSkillRelease(skill, 0, choice.mode(), false); }
                    // Iterates over a copy because entries are removed from the live held list.
                    // Each new hold has its mode's attribute modifiers removed before the entry is
                    // dropped.
                    @Override public void stop() {
                        for (TickingSkill held : List.copyOf(storage.getHeldSkills())) {
                            if (heldBefore.contains(held)) continue;
                            ResourceLocation heldId = SkillAPI.getSkillRegistry().getId(held.getSkill());
                            ManasSkillInstance heldInstance = heldId == null ? null : storage.getSkill(heldId).orElse(null);
                            if (heldInstance != null) heldInstance.removeAttributeModifiers(player, held.getMode());
                            storage.getHeldSkills().remove(held);
                        }
                        storage.markDirty();
                    }
                    @Override public boolean blockedInteractive() { return state.guiBlocked; }
                });
                if (result == AwakeningActivationSequence.Result.ACTIVATED) started++;
                // A mode that tried to open a menu is recorded, so eligible rejects it from then
                // on, in the picker as well as in later awakenings.
                if (state.guiBlocked) { DISCOVERED_GUI.add(key(skill, choice.mode())); tell(player, "Skipped interactive mode: " + skill.getDisplayName().getString()); }
            }
        } finally { ACTIVATING.remove(player.getUUID()); }
        // No end time is written here, so tickActive sees no active awakening. Only the debounce
        // stamp was changed.
        if (started == 0) { tell(player, "No selected mode could activate. Check cooldowns, resources and targets."); return; }
        int duration = AwakeningDesignRules.durationTicks(awakening.isMastered(player));
        // Example: now = 1000 and a duration of 1200 give an end time of 2200, after which
        // tickActive tears down.
        root.putLong(UNTIL, now + duration);
        // Mastery points are granted at most once per 20 game ticks, even with repeated successful
        // awakenings.
        if (!root.contains("LastMastery") || now - root.getLong("LastMastery") >= 20L) { awakening.addMasteryPoint(player); root.putLong("LastMastery", now); }
        awakening.markDirty(); applyModifier(player); broadcastVisual(player, awakening, duration);
        String phrase = AwakeningDesignRules.phrase(design(awakening).getString("Phrase"));
        // The phrase is re-normalized through AwakeningDesignRules.phrase when read. A title is
        // sent to players in the same level within 32 blocks (1024 is 32 squared), fading in for 5
        // ticks, staying 50 and fading out for 10.
        if (!phrase.isBlank()) for (ServerPlayer observer : player.serverLevel().players()) {
            if (observer.distanceToSqr(player) > 1024.0D) continue;
            observer.connection.send(new ClientboundSetTitlesAnimationPacket(5, 50, 10));
            observer.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal(phrase)));
            observer.connection.send(new ClientboundSetTitleTextPacket(Component.literal(player.getGameProfile().getName() + " awakens")));
        }
    }

    /**
     * Returns true only during an awaken pass, marking the current tap as having tried to open a
     * menu. Outside a pass it leaves nothing changed.
     */
    public static boolean blockInteractiveMenu(ServerPlayer player) {
        Activation activation = ACTIVATING.get(player.getUUID());
        if (activation == null) return false;
        activation.guiBlocked = true;
        return true;
    }

    /**
     * On expiry, death or a disabled feature, the modifier is removed. If an end time was stored
     * it is deleted and clients receive a remaining time of 0 once. Later calls see 0 and send
     * nothing more.
     */
    public static void tickActive(ServerPlayer player, ManasSkillInstance awakening) {
        long now = player.level().getGameTime(); long until = awakening.getOrCreateTag().getLong(UNTIL);
        if (until <= now || !player.isAlive() || !FeatureConfig.skillEnabled(ID)) {
            clearModifier(player); if (until != 0L) { awakening.getOrCreateTag().remove(UNTIL); awakening.markDirty(); broadcastVisual(player, awakening, 0); }
            return;
        }
        // The modifier is reapplied each tick, which is a no-op when already present. The aura is
        // resent every 20 ticks with the remaining time capped at 2400 ticks.
        applyModifier(player); if (player.tickCount % 20 == 0) broadcastVisual(player, awakening, (int) Math.min(2_400L, until - now));
    }

    /**
     * Sends a zero-duration aura even when the skill is missing, in which case broadcastVisual
     * falls back to the default color.
     */
    public static void cleanup(ServerPlayer player) {
        clearModifier(player); ACTIVATING.remove(player.getUUID()); ManasSkillInstance awakening = instance(player);
        if (awakening != null) { awakening.getOrCreateTag().remove(UNTIL); awakening.markDirty(); }
        broadcastVisual(player, awakening, 0);
    }

    /**
     * Beyond cleanup, this deletes the whole design compound, so selections, color and phrase
     * return to defaults.
     */
    public static void resetCharacter(ServerPlayer player) {
        cleanup(player); ManasSkillInstance awakening = instance(player);
        if (awakening != null) { awakening.getOrCreateTag().remove(DESIGN); awakening.markDirty(); }
    }

    private static void applyModifier(ServerPlayer player) {
        AttributeInstance attr = player.getAttribute(TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER);
        // ADD_MULTIPLIED_TOTAL with 0.10 scales the final value by 1.10. The modifier is added
        // only when absent, so the per-tick calls keep a single copy, and being transient it is
        // not saved with the player.
        if (attr != null && attr.getModifier(REGEN) == null) attr.addTransientModifier(new AttributeModifier(REGEN, 0.10D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    private static void clearModifier(ServerPlayer player) {
        AttributeInstance attr = player.getAttribute(TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER);
        if (attr != null) attr.removeModifier(REGEN);
    }

    /**
     * remaining is in ticks; 0 signals clients that the aura has ended.
     */
    private static void broadcastVisual(ServerPlayer player, ManasSkillInstance awakening, int remaining) {
        int rgb = awakening == null ? AwakeningDesignRules.DEFAULT_COLOR : color(design(awakening));
        AwakeningNetwork.sendAura(player, rgb, remaining);
    }

    /**
     * Masks to 24 bits. For example, a stored 0xFF77CCFF reads as 0x77CCFF.
     */
    private static int color(CompoundTag settings) {
        return settings.contains("Color") ? settings.getInt("Color") & 0xFFFFFF : AwakeningDesignRules.DEFAULT_COLOR;
    }

    /**
     * Returns null for text that does not parse as a resource location, or for a skill the player
     * does not own.
     */
    private static ManasSkillInstance learned(ServerPlayer player, String value) {
        ResourceLocation id = ResourceLocation.tryParse(value);
        return id == null ? null : SkillAPI.getSkillsFrom(player).getSkill(id).orElse(null);
    }

    private static String modeLabel(ManasSkillInstance skill, int mode) {
        if (mode < 0 || mode >= skill.getModes()) return "Unavailable mode";
        // The fallback text is the part of the mode id after its last dot, with underscores turned
        // into spaces. For example, "avatar.order" gives "order", and "mode_2" (no dot, so dot is
        // -1) gives "mode 2".
        String value = modeId(skill, mode); int dot = value.lastIndexOf('.'); String fallback = value.substring(dot + 1).replace('_', ' ');
        return Component.translatableWithFallback("skill." + skill.getSkillId().getNamespace() + ".mode." + value, fallback).getString();
    }

    /**
     * Every menu row uses the same nether star icon id.
     */
    private static TensuraListMenu.Entry entry(String title, String detail, String action) {
        return new TensuraListMenu.Entry(title, detail, action, "minecraft:nether_star");
    }
    private static void tell(ServerPlayer player, String message) { player.sendSystemMessage(Component.literal("[Awakening] " + message)); }
}
