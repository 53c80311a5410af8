/*
 * Keeps the set of One For All holders in world saved data, limits new copies by gamerule, and
 * drives the skill's two menus. An `UNLOCK_SKILL` listener refuses a copy once the other recorded
 * holders reach the limit, while `onLearn` and `onForget` keep the set in step. `openStockpile`
 * and `openLegacy` build menu entries with "ofa|kind|number" actions that `handleGuiAction` parses
 * back into an output boost or a quirk. `passTorch` moves the skill to another player, raising the
 * generation and appending the giver's name to the legacy list read by `openLegacy`.
 */
package com.jz.jeremistensura.skill;

import com.jz.jeremistensura.config.OneForAllConfig;
import com.jz.jeremistensura.gui.TensuraListMenu;
import com.jz.jeremistensura.registry.ModGameRules;
import com.jz.jeremistensura.registry.ModSkills;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.SkillEvents;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * One For All: a stockpile that grows with each holder it passes through, and the quirks its predecessors left.
 * Gamerule {@code oneForAllCopyLimit} caps how many holders may carry it at once.
 */
public final class OneForAllManager {
    /**
     * The holder set is stored in the overworld's data storage under this name, one record for the
     * whole server.
     */
    private static final String FILE = "jeremis_tensura_one_for_all";
    private static final SavedData.Factory<Holders> FACTORY = new SavedData.Factory<>(Holders::new, Holders::load);
    private static final String GENERATION = "OneForAllGeneration";
    private static final String LEGACY = "OneForAllLegacy";
    /**
     * The outputs offered in the stockpile menu, in percent.
     */
    private static final int[] OUTPUTS = {5, 20, 45, 100};
    /**
     * Legacy entry i uses `QUIRKS[i % 6]`, so a seventh predecessor brings Float again.
     */
    private static final List<String> QUIRKS = List.of("Float", "Blackwhip", "Smokescreen", "Danger Sense", "Fa Jin", "Gearshift");
    /**
     * 600 ticks, 30 seconds.
     */
    private static final int QUIRK_TICKS = 600;
    private static boolean initialized;

    private OneForAllManager() {}

    public static void init() {
        if (initialized) return;
        initialized = true;
        SkillEvents.UNLOCK_SKILL.register((instance, entity, reason) -> {
            // Only unlocks of One For All on a server are checked; anything else passes.
            if (!ModSkills.ONE_FOR_ALL.getId().equals(instance.getSkillId()) || entity.getServer() == null) return EventResult.pass();
            // The unlocking entity is left out of the count. With limit 2 and holders {A, B}, C is
            // refused because two others hold it, while A learning again sees only B and passes.
            Set<UUID> others = new HashSet<>(holders(entity.getServer()).ids);
            others.remove(entity.getUUID());
            int limit = entity.getServer().getGameRules().getInt(ModGameRules.ONE_FOR_ALL_COPY_LIMIT);
            if (others.size() < limit) return EventResult.pass();
            if (entity instanceof ServerPlayer player) {
                NewSkillSupport.send(player, "One For All already lives in " + others.size() + " holder(s); the limit is " + limit + ".", ChatFormatting.RED);
            }
            // Refuses the unlock. Only players get the explanation.
            return EventResult.interruptFalse();
        });
    }

    public static void onLearn(ManasSkillInstance instance, LivingEntity entity) {
        // A fresh holder starts at generation 1; `passTorch` overwrites this after learning
        // succeeds.
        if (!instance.getOrCreateTag().contains(GENERATION)) instance.getOrCreateTag().putInt(GENERATION, 1);
        Holders holders = holders(entity.getServer());
        holders.ids.add(entity.getUUID());
        holders.setDirty();
    }

    public static void onForget(ManasSkillInstance instance, LivingEntity entity) {
        Holders holders = holders(entity.getServer());
        holders.ids.remove(entity.getUUID());
        holders.setDirty();
    }

    public static void openStockpile(ServerPlayer player) {
        int generation = generation(player);
        List<TensuraListMenu.Entry> entries = new ArrayList<>();
        // Generation 1 gives Strength 1, 1, 1 and 3 for 5, 20, 45 and 100%. Generation 3 gives 1,
        // 1, 2 and 5. Speed shows the same level capped at 5.
        for (int percent : OUTPUTS) {
            int level = outputLevel(percent, generation);
            entries.add(new TensuraListMenu.Entry(percent + "% output", "Strength " + level + ", Speed " + Math.min(level, 5)
                    + (percent == 100 ? "; your body takes the recoil" : ""), "ofa|output|" + percent, "minecraft:blaze_powder"));
        }
        TensuraListMenu.open(player, TensuraListMenu.Kind.ONE_FOR_ALL, "One For All: Stockpile",
                "Generation " + generation + ": the power of " + generation + " holder(s).", "one_for_all", entries);
    }

    /** Hands One For All to the player being looked at within 5 blocks; the giver keeps nothing. */
    public static boolean passTorch(ServerPlayer player) {
        ManasSkillInstance own = skill(player);
        // The heir must be a player the giver looks at within 5 blocks.
        if (!(NewSkillSupport.target(player, 5.0D) instanceof ServerPlayer heir)) {
            NewSkillSupport.send(player, "Look at the player within 5 blocks you will pass the torch to.", ChatFormatting.RED);
            return false;
        }
        if (skill(heir) != null) {
            NewSkillSupport.send(player, heir.getGameProfile().getName() + " already carries One For All.", ChatFormatting.RED);
            return false;
        }
        // The list is copied, then ends with the giver's name, making it one entry longer than the
        // giver's.
        ListTag legacy = own.getOrCreateTag().getList(LEGACY, Tag.TAG_STRING).copy();
        legacy.add(StringTag.valueOf(player.getGameProfile().getName()));
        int generation = generation(player) + 1;
        Holders holders = holders(player.getServer());
        // The giver is dropped from the holder set before the heir learns, so the limit check in
        // `init` does not count the giver. With limit 1, the heir would otherwise be refused. On
        // failure the giver is put back.
        holders.ids.remove(player.getUUID());
        if (!SkillAPI.getSkillsFrom(heir).learnSkill(ModSkills.ONE_FOR_ALL.get())) {
            holders.ids.add(player.getUUID());
            return false;
        }
        SkillAPI.getSkillsFrom(player).forgetSkill(ModSkills.ONE_FOR_ALL.getId());
        ManasSkillInstance inherited = skill(heir);
        // Generation and legacy are written after learning, replacing the generation 1 that
        // `onLearn` set.
        inherited.getOrCreateTag().putInt(GENERATION, generation);
        inherited.getOrCreateTag().put(LEGACY, legacy);
        inherited.markDirty();
        NewSkillSupport.send(player, "You pass the torch to " + heir.getGameProfile().getName() + ".", ChatFormatting.GOLD);
        NewSkillSupport.send(heir, "One For All passes to you: generation " + generation + ".", ChatFormatting.GOLD);
        return true;
    }

    public static void openLegacy(ServerPlayer player) {
        // A player without the skill gets an empty list and the first-holder message.
        ListTag legacy = skill(player) == null ? new ListTag() : skill(player).getOrCreateTag().getList(LEGACY, Tag.TAG_STRING);
        if (legacy.isEmpty()) {
            NewSkillSupport.send(player, "You are One For All's first holder; no predecessor's quirk lives in it yet.", ChatFormatting.RED);
            return;
        }
        List<TensuraListMenu.Entry> entries = new ArrayList<>();
        for (int i = 0; i < legacy.size(); i++) {
            // Entry i names the predecessor stored at index i, shown as holder i + 1.
            entries.add(new TensuraListMenu.Entry(QUIRKS.get(i % QUIRKS.size()), "Left by " + legacy.getString(i) + ", holder " + (i + 1) + ".", "ofa|legacy|" + i, "minecraft:nether_star"));
        }
        TensuraListMenu.open(player, TensuraListMenu.Kind.ONE_FOR_ALL, "One For All: Legacy", "Call on a predecessor's quirk.", "one_for_all", entries);
    }

    public static boolean handleGuiAction(ServerPlayer player, String action) {
        // Anything other than exactly three pipe-separated parts starting "ofa", or a player
        // without the skill, returns false and leaves the action unhandled.
        String[] p = action.split("\\|");
        ManasSkillInstance instance = skill(player);
        if (p.length != 3 || !p[0].equals("ofa") || instance == null) return false;
        // The number is the output percent or the legacy index.
        int value = Integer.parseInt(p[2]);
        player.closeContainer();
        if (p[1].equals("output")) {
            output(player, value);
            instance.setCoolDown(30, OneForAllSkill.MODE_STOCKPILE);
        } else if (p[1].equals("legacy")) {
            // A quirk that fails, such as Blackwhip with no target, still counts as handled but
            // starts no cooldown.
            if (!quirk(player, QUIRKS.get(value % QUIRKS.size()))) return true;
            instance.setCoolDown(30, OneForAllSkill.MODE_LEGACY);
        } else {
            return false;
        }
        return true;
    }

    private static void output(ServerPlayer player, int percent) {
        int level = outputLevel(percent, generation(player));
        // Duration in ticks is the configured seconds × 20.
        int ticks = OneForAllConfig.outputSeconds() * 20;
        // Amplifiers are level − 1, so level 3 gives Strength III.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, ticks, level - 1));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, ticks, Math.min(level, 5) - 1));
        NewSkillSupport.send(player, "One For All: " + percent + "%!", ChatFormatting.GOLD);
        if (percent == 100) {
            // Recoil is max health times the configured fraction, dealt as magic damage.
            player.hurt(player.damageSources().magic(), (float) (player.getMaxHealth() * OneForAllConfig.fullPowerRecoil()));
            NewSkillSupport.send(player, "Your body breaks under the full stockpile.", ChatFormatting.RED);
        }
    }

    private static boolean quirk(ServerPlayer player, String quirk) {
        switch (quirk) {
            case "Float" -> player.addEffect(new MobEffectInstance(MobEffects.JUMP, QUIRK_TICKS, 2));
            case "Blackwhip" -> {
                LivingEntity target = NewSkillSupport.target(player, 16.0D);
                if (target == null) {
                    NewSkillSupport.send(player, "Blackwhip finds nothing within 16 blocks.", ChatFormatting.RED);
                    return false;
                }
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 4), player);
            }
            case "Smokescreen" -> NewSkillSupport.enemies(player, 8.0D).forEach(e -> e.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100, 0), player));
            case "Danger Sense" -> NewSkillSupport.enemies(player, 24.0D).forEach(e -> e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 200, 0), player));
            case "Fa Jin" -> player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, QUIRK_TICKS, 1));
            // Gearshift, and any name not matched above, gives Speed III.
            default -> player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, QUIRK_TICKS, 2));
        }
        NewSkillSupport.send(player, quirk + "!", ChatFormatting.GOLD);
        return true;
    }

    /** Strength level of an output: the share of the stockpile, which holds one more than its generation. */
    private static int outputLevel(int percent, int generation) {
        // Worked example: generation 2 at 45% gives 0.45 × 4 = 1.8, which rounds to 2. Results
        // below 1 are raised to 1.
        return Math.max(1, Math.round(percent / 100.0F * (generation + 2)));
    }

    private static int generation(ServerPlayer player) {
        ManasSkillInstance instance = skill(player);
        // A missing tag reads as 0 and is raised to 1; a player without the skill also counts as
        // generation 1.
        return instance == null ? 1 : Math.max(1, instance.getOrCreateTag().getInt(GENERATION));
    }

    private static ManasSkillInstance skill(ServerPlayer player) {
        return SkillAPI.getSkillsFrom(player).getSkill(ModSkills.ONE_FOR_ALL.getId()).orElse(null);
    }

    private static Holders holders(MinecraftServer server) {
        // Loads the stored record, or creates an empty set when there is none.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, FILE);
    }

    private static final class Holders extends SavedData {
        private final Set<UUID> ids = new HashSet<>();

        private static Holders load(CompoundTag tag, HolderLookup.Provider registries) {
            Holders holders = new Holders();
            ListTag list = tag.getList("Holders", Tag.TAG_STRING);
            // Ids are stored as UUID strings under "Holders", the same key `save` writes.
            for (int i = 0; i < list.size(); i++) holders.ids.add(UUID.fromString(list.getString(i)));
            return holders;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            ids.forEach(id -> list.add(StringTag.valueOf(id.toString())));
            tag.put("Holders", list);
            return tag;
        }
    }
}
