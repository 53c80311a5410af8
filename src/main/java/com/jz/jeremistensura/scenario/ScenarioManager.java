package com.jz.jeremistensura.scenario;

import com.jz.jeremistensura.gui.ScenarioTensuraMenus;
import com.jz.jeremistensura.nebula.CoinManager;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.tensura.ability.battlewill.Battlewill;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.resist.ResistSkill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Personal scenarios: offers, acceptance, progress, payout and penalties. */
public final class ScenarioManager {
    private static final String FILE = "jeremis_tensura_scenarios";
    private static final SavedData.Factory<Data> FACTORY = new SavedData.Factory<>(Data::new, Data::load);
    private static final String BOUND_TAG = "JeremisScenarioBound";
    private static final int ACTIVE_LIMIT = 3;
    private static final int KEPT_FINISHED = 10;
    private static boolean initialized;

    private ScenarioManager() {
    }

    public static void init() {
        // Repeated calls do nothing, so each listener is registered only once.
        if (initialized) return;
        initialized = true;
        NeoForge.EVENT_BUS.addListener(ServerStartingEvent.class, event -> Scenario.registries = event.getServer().registryAccess());
        // LOWEST priority makes this run after listeners at every higher priority.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, LivingDeathEvent.class, ScenarioManager::onDeath);
        NeoForge.EVENT_BUS.addListener(PlayerTickEvent.Post.class, event -> {
            // Scenarios are checked once every 20 player ticks, so deadlines and collect progress
            // move in steps of about one second.
            if (event.getEntity() instanceof ServerPlayer player && player.tickCount % 20 == 0) tick(player);
        });
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, event -> {
            // This returns funding that was held for scenarios which ended while their sponsor was
            // offline.
            if (event.getEntity() instanceof ServerPlayer player) refundWaiting(player);
        });
        SkillEvents.ACTIVATE_SKILL.register((instance, entity, key, mode) ->
                instance.isPresent() && locked(entity, instance.get()) ? EventResult.interruptFalse() : EventResult.pass());
        SkillEvents.TOGGLE_SKILL.register((instance, entity) ->
                instance.isPresent() && locked(entity, instance.get()) ? EventResult.interruptFalse() : EventResult.pass());
    }

    private static Data data(MinecraftServer server) {
        // All scenarios live in the overworld's data storage, whatever dimension the player is in.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, FILE);
    }

    private static List<Scenario> list(ServerPlayer player) {
        return data(player.getServer()).byPlayer.computeIfAbsent(player.getUUID(), id -> new ArrayList<>());
    }

    /**
     * Callers get an unmodifiable copy. Changes must go through this class so the data is marked
     * dirty.
     */
    public static List<Scenario> scenarios(ServerPlayer player) {
        return List.copyOf(list(player));
    }

    /**
     * This is a snapshot from toList(), so callers can end scenarios inside their loop without
     * changing what they iterate. finish() may remove old entries from the real list, and offer()
     * may add new ones.
     */
    private static List<Scenario> active(ServerPlayer player) {
        return list(player).stream().filter(s -> s.status == Scenario.Status.ACTIVE).toList();
    }

    /** Offers the scenario and holds the sponsor's funding; a null sponsor (a System-hosted scenario) funds nothing. */
    public static int offer(ServerPlayer sponsor, ServerPlayer target, Scenario scenario) {
        // For a System-hosted scenario the target is checked and messaged in place of a sponsor.
        ServerPlayer issuer = sponsor == null ? target : sponsor;
        if (!ScenarioRules.requireEnabled(issuer)) return 0;
        // activeCount() counts every non-terminal scenario, so pending offers use up the limit as
        // well as accepted ones.
        if (activeCount(target) >= activeLimit(target)) {
            return refuse(issuer, target.getGameProfile().getName() + " already has " + activeLimit(target) + " scenarios.");
        }
        if (scenario.objective.endsWith("_target") && scenario.target.isBlank()) return refuse(issuer, "Choose a target first.");
        if ((scenario.rewardType == Scenario.RewardType.EFFECT || scenario.rewardType == Scenario.RewardType.SKILL) && scenario.rewardTarget.isBlank()) {
            return refuse(issuer, "Choose a reward target first.");
        }
        if (scenario.penaltyType == Scenario.PenaltyType.EFFECT && scenario.penaltyTarget.isBlank()) return refuse(issuer, "Choose a penalty effect first.");
        // Shortage is checked before anything is taken, so a refusal leaves the sponsor untouched.
        if (sponsor != null) {
            String shortage = shortage(sponsor, scenario);
            if (shortage != null) return refuse(sponsor, shortage);
            switch (scenario.rewardType) {
                case COINS -> CoinManager.take(sponsor, (long) scenario.rewardAmount);
                case ITEM -> takeItems(sponsor, scenario.rewardItem, scenario.rewardItem.getCount(), true);
                // EP is held by lowering the sponsor's base max EP. refund() and pay() add it back
                // with increaseMaxEP.
                case EP -> EnergyHelper.setBaseMaxEP(sponsor, EnergyHelper.getBaseMaxEP(sponsor) - scenario.rewardAmount);
                default -> { }
            }
            scenario.escrowed = true;
            scenario.sponsor = sponsor.getUUID();
            scenario.sponsorName = sponsor.getGameProfile().getName();
            sponsor.sendSystemMessage(Component.literal("Scenario [" + scenario.shortId() + "] offered to " + target.getGameProfile().getName() + ".").withStyle(ChatFormatting.GOLD));
        }
        scenario.incarnation = target.getUUID();
        scenario.status = Scenario.Status.OFFERED;
        scenario.progress = 0.0D;
        scenario.stage = 1;
        list(target).add(scenario);
        data(target.getServer()).setDirty();
        ScenarioTensuraMenus.queueScenarioOpen(target, scenario.id.toString());
        return 1;
    }

    private static int refuse(ServerPlayer player, String message) {
        player.sendSystemMessage(Component.literal(message).withStyle(ChatFormatting.RED));
        return 0;
    }

    /** What the sponsor lacks to fund the reward, or null. */
    private static String shortage(ServerPlayer sponsor, Scenario s) {
        return switch (s.rewardType) {
            case COINS -> CoinManager.balance(sponsor) < (long) s.rewardAmount
                    ? "Not enough coins to fund this reward: " + (long) s.rewardAmount + " needed, you have " + CoinManager.balance(sponsor) + "." : null;
            case ITEM -> s.rewardItem.isEmpty() ? "Choose a reward item first."
                    : countItems(sponsor, s.rewardItem) < s.rewardItem.getCount() ? "You do not hold " + s.rewardItem.getCount() + " x " + s.rewardItem.getHoverName().getString() + "." : null;
            case EP -> EnergyHelper.getBaseMaxEP(sponsor) < s.rewardAmount ? "You do not have " + ScenarioTensuraMenus.format(s.rewardAmount) + " max EP to give." : null;
            case SKILL -> SkillAPI.getSkillsFrom(sponsor).getSkill(ResourceLocation.tryParse(s.rewardTarget)).isEmpty() ? "You can only grant a skill you have learned." : null;
            case EFFECT -> null;
        };
    }

    public static int accept(ServerPlayer player, String id) {
        Scenario s = ScenarioTensuraMenus.find(player, id);
        if (s == null || s.status != Scenario.Status.OFFERED) return refuse(player, "No offered scenario matched that ID.");
        s.status = Scenario.Status.ACTIVE;
        // The deadline is an absolute overworld game time, and 0 means no limit. For example,
        // accepting at time 10000 with a 6000-tick limit gives 16000.
        s.deadline = s.timeLimitTicks > 0L ? player.getServer().overworld().getGameTime() + s.timeLimitTicks : 0L;
        // Bound mobs appear on acceptance, never on offer.
        spawnBoundMobs(player, s);
        data(player.getServer()).setDirty();
        player.sendSystemMessage(Component.literal("Scenario accepted: " + ScenarioTensuraMenus.title(s)).withStyle(ChatFormatting.AQUA));
        ScenarioTensuraMenus.queueScenarioOpen(player, s.id.toString());
        return 1;
    }

    public static int decline(ServerPlayer player, String id) {
        Scenario s = ScenarioTensuraMenus.find(player, id);
        if (s == null || s.status != Scenario.Status.OFFERED) return refuse(player, "No offered scenario matched that ID.");
        finish(player, s, Scenario.Status.DECLINED);
        player.sendSystemMessage(Component.literal("Scenario declined.").withStyle(ChatFormatting.GRAY));
        tellSponsor(player, s, player.getGameProfile().getName() + " declined scenario [" + s.shortId() + "].");
        return 1;
    }

    public static int cancelByPlayer(ServerPlayer player, String id) {
        Scenario s = ScenarioTensuraMenus.find(player, id);
        if (s == null || s.status != Scenario.Status.ACTIVE) return refuse(player, "No active scenario matched that ID.");
        if (!ScenarioCancellationManager.requireCancelReady(player)) return 0;
        finish(player, s, Scenario.Status.CANCELLED);
        player.sendSystemMessage(Component.literal("Scenario cancelled without reward.").withStyle(ChatFormatting.GRAY));
        tellSponsor(player, s, player.getGameProfile().getName() + " cancelled scenario [" + s.shortId() + "].");
        return 1;
    }

    public static int activeCount(ServerPlayer player) {
        return (int) list(player).stream().filter(s -> !s.terminal()).count();
    }

    public static int activeLimit(ServerPlayer player) {
        return ACTIVE_LIMIT;
    }

    public static boolean hasActiveScenario(ServerPlayer player) {
        return player != null && player.getServer() != null && !active(player).isEmpty();
    }

    public static boolean isScenarioBoss(LivingEntity entity) {
        return entity != null && entity.getPersistentData().hasUUID(BOUND_TAG);
    }

    private static void tick(ServerPlayer player) {
        for (Scenario s : active(player)) {
            if (s.status != Scenario.Status.ACTIVE) continue;
            if (s.timeLimitTicks > 0L && player.getServer().overworld().getGameTime() >= s.deadline) {
                fail(player, s, "Time is up.");
                continue;
            }
            // While flight is locked, flying is switched off at every check. onUpdateAbilities()
            // sends the change to the client.
            if ("flight".equals(s.lockedCategory) && player.getAbilities().flying) { player.getAbilities().flying = false; player.onUpdateAbilities(); }
            if (outsideBoundary(player, s)) {
                if (s.boundaryMode == Scenario.BoundaryMode.HARD) {
                    BlockPos min = min(s);
                    BlockPos max = max(s);
                    // The player is clamped to half a block inside the box. The +1 covers the full
                    // width of the max block. For example, min x 10 and max x 20 clamp x into 10.5
                    // to 20.5. Progress continues after this.
                    player.teleportTo(clamp(player.getX(), min.getX(), max.getX() + 1), clamp(player.getY(), min.getY(), max.getY() + 1), clamp(player.getZ(), min.getZ(), max.getZ() + 1));
                    player.sendSystemMessage(Component.literal("The scenario boundary holds you in.").withStyle(ChatFormatting.RED));
                } else {
                    // Slowness II lasts 40 ticks, outliving the 20-tick check interval. It stays
                    // on for as long as the player remains outside.
                    player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
                    player.displayClientMessage(Component.literal("Outside the scenario boundary: progress is paused.").withStyle(ChatFormatting.RED), true);
                    // Outside a SOFT boundary, progress checks for this scenario are skipped.
                    continue;
                }
            }
            if (s.type == Scenario.Type.COLLECT) {
                Item item = item(s.target);
                // Any stack of the item counts here, whatever its components. Progress mirrors
                // what is held right now, so dropping items lowers it again.
                int held = item == null ? 0 : countItems(player, new ItemStack(item), false);
                if (held != (int) s.progress) {
                    // Progress is capped at amount. For example, with amount 16 and 20 held,
                    // progress becomes 16 and the stage clears.
                    s.progress = Math.min(s.amount, held);
                    data(player.getServer()).setDirty();
                    if (s.progress >= s.amount) stageCleared(player, s); else showProgress(player, s);
                }
            }
        }
    }

    private static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim instanceof ServerPlayer dead && dead.getServer() != null) {
            SoulInventoryManager.onConfirmedDeath(dead);
            for (Scenario s : active(dead)) {
                // Each extra life absorbs one death. For example, lives 3 survives two deaths and
                // fails on the third.
                if (s.surviveAfterDeath && s.lives > 1) {
                    s.lives--;
                    data(dead.getServer()).setDirty();
                    dead.sendSystemMessage(Component.literal("Scenario [" + s.shortId() + "]: a life is lost, " + s.lives + " left.").withStyle(ChatFormatting.RED));
                } else {
                    fail(dead, s, "You died.");
                }
            }
        }
        if (!(event.getSource().getEntity() instanceof ServerPlayer killer) || killer.getServer() == null) return;
        for (Scenario s : active(killer)) {
            // kill_any_monster accepts any victim in the MONSTER category. Other objectives need a
            // KILL scenario whose target equals the victim's entity id exactly.
            boolean counts = s.objective.equals("kill_any_monster")
                    ? victim.getType().getCategory() == MobCategory.MONSTER
                    : s.type == Scenario.Type.KILL && EntityType.getKey(victim.getType()).toString().equals(s.target);
            // Outside a SOFT boundary a kill earns nothing, while kills outside a HARD boundary
            // still count. The && binds tighter than the ||.
            if (!counts || outsideBoundary(killer, s) && s.boundaryMode == Scenario.BoundaryMode.SOFT) continue;
            s.progress = Math.min(s.amount, s.progress + 1.0D);
            data(killer.getServer()).setDirty();
            if (s.progress >= s.amount) stageCleared(killer, s); else showProgress(killer, s);
        }
    }

    private static void showProgress(ServerPlayer player, Scenario s) {
        player.displayClientMessage(Component.literal("[Scenario] " + ScenarioTensuraMenus.title(s) + ": "
                + ScenarioTensuraMenus.format(s.progress) + "/" + ScenarioTensuraMenus.format(s.amount)).withStyle(ChatFormatting.AQUA), true);
    }

    private static void stageCleared(ServerPlayer player, Scenario s) {
        boolean last = s.stage >= s.stages;
        ServerPlayer sponsor = player.getServer().getPlayerList().getPlayer(s.sponsor);
        boolean toSponsor = s.collectionDisposition == Scenario.CollectionDisposition.GIVE_TO_SPONSOR && sponsor != null;
        // Collected items are removed after every non-final stage. On the final stage they are
        // removed only to hand them to an online sponsor or when the disposition is CONSUME.
        // Otherwise the player keeps them. With GIVE_TO_SPONSOR and the sponsor offline, the items
        // stay with the player.
        if (s.type == Scenario.Type.COLLECT && (!last || toSponsor || s.collectionDisposition == Scenario.CollectionDisposition.CONSUME)) {
            ItemStack taken = new ItemStack(item(s.target), (int) s.amount);
            takeItems(player, taken, taken.getCount(), false);
            if (toSponsor) give(sponsor, taken);
        }
        if (!last) {
            s.stage++;
            s.progress = 0.0D;
            player.sendSystemMessage(Component.literal("Scenario stage cleared. Stage " + s.stage + " of " + s.stages + " begins.").withStyle(ChatFormatting.GREEN));
            return;
        }
        // Clearing the flag before finish() keeps finish() from refunding the sponsor, so the held
        // funding becomes the payout instead of going back. Reordering these lines would both
        // refund the sponsor and pay the player.
        s.escrowed = false;
        finish(player, s, Scenario.Status.COMPLETED);
        pay(player, s);
        tellSponsor(player, s, player.getGameProfile().getName() + " cleared scenario [" + s.shortId() + "].");
        ScenarioTensuraMenus.queueResult(player, true, ScenarioTensuraMenus.title(s), s.difficulty.display(), objectiveDescription(s),
                ScenarioTensuraMenus.format(s.progress) + "/" + ScenarioTensuraMenus.format(s.amount), rewardDescription(s), "");
        // A repeat is offered only while the sponsor is online, and System-hosted scenarios never
        // repeat. The copy goes through offer(), so it is charged again. It can be refused for
        // funds or the active limit.
        if (s.repeatable && sponsor != null) {
            // The save/load round trip gives an independent copy. It needs a fresh id so it does
            // not clash with the finished original. offer() resets its stage, progress and status.
            Scenario again = Scenario.load(s.save());
            again.id = UUID.randomUUID();
            offer(sponsor, player, again);
        }
    }

    private static void fail(ServerPlayer player, Scenario s, String reason) {
        // finish() runs before the penalty, so a failed scenario still returns the sponsor's
        // funding.
        finish(player, s, Scenario.Status.FAILED);
        player.sendSystemMessage(Component.literal(reason).withStyle(ChatFormatting.RED));
        tellSponsor(player, s, player.getGameProfile().getName() + " failed scenario [" + s.shortId() + "].");
        ScenarioTensuraMenus.queueResult(player, false, ScenarioTensuraMenus.title(s), s.difficulty.display(), objectiveDescription(s),
                ScenarioTensuraMenus.format(s.progress) + "/" + ScenarioTensuraMenus.format(s.amount), "", penaltyDescription(s));
        switch (s.penaltyType) {
            // The kill fires onDeath again, but this scenario is already FAILED and no longer
            // counted as active. It is not failed twice.
            case DEATH -> { if (player.isAlive()) player.kill(); }
            case EFFECT -> effect(s.penaltyTarget).ifPresent(e -> player.addEffect(new MobEffectInstance(e, (int) s.penaltyAmount)));
            case EP_LOSS -> EnergyHelper.setBaseMaxEP(player, Math.max(0.0D, EnergyHelper.getBaseMaxEP(player) - s.penaltyAmount));
            case COINS -> CoinManager.add(player, -(long) s.penaltyAmount);
            case NONE -> { }
        }
    }

    /** Ends the scenario: bound mobs leave, the funding goes back to the sponsor unless it was paid out. */
    public static void finish(ServerPlayer player, Scenario s, Scenario.Status status) {
        s.status = status;
        // Bound mobs are searched in every level, because they may no longer be in the level they
        // spawned in.
        for (ServerLevel level : player.getServer().getAllLevels()) {
            for (UUID mob : s.boundMobs) {
                Entity entity = level.getEntity(mob);
                if (entity != null) entity.discard();
            }
        }
        s.boundMobs.clear();
        ServerPlayer sponsor = player.getServer().getPlayerList().getPlayer(s.sponsor);
        // If the sponsor is offline, the funding stays escrowed on the finished scenario.
        // refundWaiting() returns it at their next login.
        if (sponsor != null) refund(sponsor, s);
        List<Scenario> list = list(player);
        // Only finished scenarios with no held funding are trimmed. Escrowed ones stay until their
        // sponsor is refunded, even when more than ten are finished.
        List<Scenario> finished = list.stream().filter(x -> x.terminal() && !x.escrowed).toList();
        // This removes the oldest first, by list order. For example, 13 finished entries lose the
        // first 3 and keep the newest 10.
        for (int i = 0; i < finished.size() - KEPT_FINISHED; i++) list.remove(finished.get(i));
        data(player.getServer()).setDirty();
    }

    private static void refund(ServerPlayer sponsor, Scenario s) {
        if (!s.escrowed) return;
        s.escrowed = false;
        switch (s.rewardType) {
            case COINS -> CoinManager.add(sponsor, (long) s.rewardAmount);
            case ITEM -> give(sponsor, s.rewardItem);
            case EP -> EnergyHelper.increaseMaxEP(sponsor, s.rewardAmount);
            default -> { }
        }
        sponsor.sendSystemMessage(Component.literal("The funding of scenario [" + s.shortId() + "] was returned to you.").withStyle(ChatFormatting.GRAY));
    }

    private static void refundWaiting(ServerPlayer sponsor) {
        Data data = data(sponsor.getServer());
        for (List<Scenario> list : data.byPlayer.values()) {
            for (Scenario s : list) if (s.terminal() && s.escrowed && sponsor.getUUID().equals(s.sponsor)) refund(sponsor, s);
        }
        data.setDirty();
    }

    private static void pay(ServerPlayer player, Scenario s) {
        switch (s.rewardType) {
            case COINS -> CoinManager.add(player, (long) s.rewardAmount);
            case ITEM -> give(player, s.rewardItem);
            case EP -> EnergyHelper.increaseMaxEP(player, s.rewardAmount);
            // The amplifier is zero-based, so effect level 3 is amplifier 2.
            case EFFECT -> effect(s.rewardTarget).ifPresent(e -> player.addEffect(new MobEffectInstance(e, s.durationType.ticks, effectLevel(s) - 1)));
            case SKILL -> {
                ManasSkill skill = SkillAPI.getSkillRegistry().get(ResourceLocation.tryParse(s.rewardTarget));
                if (skill == null) return;
                ManasSkillInstance instance = skill.createDefaultInstance();
                // The remove time is given in seconds, so 72000 ticks become 3600.
                if (s.durationType != Scenario.DurationType.PERMANENT) instance.setRemoveTime(s.durationType.ticks / 20);
                SkillAPI.getSkillsFrom(player).learnSkill(instance);
            }
        }
    }

    private static void tellSponsor(ServerPlayer player, Scenario s, String message) {
        ServerPlayer sponsor = player.getServer().getPlayerList().getPlayer(s.sponsor);
        // A self-sponsored player is not told twice.
        if (sponsor != null && sponsor != player) sponsor.sendSystemMessage(Component.literal(message).withStyle(ChatFormatting.GOLD));
    }

    private static boolean locked(LivingEntity entity, ManasSkillInstance instance) {
        if (!(entity instanceof ServerPlayer player) || player.getServer() == null) return false;
        ManasSkill skill = instance.getSkill();
        for (Scenario s : active(player)) {
            // A scenario locks one ability by exact id and/or a whole category. "Skills" means
            // Skill instances that are not magic, battlewill or resistance.
            boolean hit = instance.getSkillId().toString().equals(s.lockedAbility) || switch (s.lockedCategory) {
                case "Magic" -> skill instanceof Magic;
                case "Battlewill" -> skill instanceof Battlewill;
                case "Resistance" -> skill instanceof ResistSkill;
                case "Skills" -> skill instanceof Skill && !(skill instanceof Magic || skill instanceof Battlewill || skill instanceof ResistSkill);
                default -> false;
            };
            if (hit) {
                player.displayClientMessage(Component.literal("Your scenario locks this ability.").withStyle(ChatFormatting.RED), true);
                return true;
            }
        }
        return false;
    }

    private static void spawnBoundMobs(ServerPlayer player, Scenario s) {
        Optional<EntityType<?>> type = EntityType.byString(s.boundaryMob);
        if (type.isEmpty() || s.boundaryMobCount <= 0) return;
        ServerLevel level = player.serverLevel();
        // Mobs spawn at the floor centre of the boundary box, but only while the player is in the
        // boundary's dimension. Otherwise they spawn at the player.
        BlockPos at = s.boundaryFirst != null && s.boundarySecond != null && level.dimension().location().toString().equals(s.boundaryDimension)
                ? BlockPos.containing((min(s).getX() + max(s).getX()) / 2.0D, min(s).getY(), (min(s).getZ() + max(s).getZ()) / 2.0D)
                : player.blockPosition();
        for (int i = 0; i < s.boundaryMobCount; i++) {
            Entity mob = type.get().create(level);
            if (mob == null) return;
            // Mobs are laid out four per row. For example, 6 mobs fill a row of 4 and a row of 2.
            mob.setPos(at.getX() + 0.5D + i % 4, at.getY(), at.getZ() + 0.5D + i / 4);
            mob.getPersistentData().putUUID(BOUND_TAG, s.id);
            // Only mobs that actually entered the world are tracked for removal.
            if (level.addFreshEntity(mob)) s.boundMobs.add(mob.getUUID());
        }
    }

    private static boolean outsideBoundary(ServerPlayer player, Scenario s) {
        // A boundary applies only in its own dimension. Elsewhere the player is never outside it.
        if (s.boundaryMode == Scenario.BoundaryMode.NONE || s.boundaryFirst == null || s.boundarySecond == null
                || !player.level().dimension().location().toString().equals(s.boundaryDimension)) return false;
        BlockPos pos = player.blockPosition();
        BlockPos min = min(s);
        BlockPos max = max(s);
        return pos.getX() < min.getX() || pos.getY() < min.getY() || pos.getZ() < min.getZ()
                || pos.getX() > max.getX() || pos.getY() > max.getY() || pos.getZ() > max.getZ();
    }

    private static BlockPos min(Scenario s) {
        return new BlockPos(Math.min(s.boundaryFirst.getX(), s.boundarySecond.getX()), Math.min(s.boundaryFirst.getY(), s.boundarySecond.getY()), Math.min(s.boundaryFirst.getZ(), s.boundarySecond.getZ()));
    }

    private static BlockPos max(Scenario s) {
        return new BlockPos(Math.max(s.boundaryFirst.getX(), s.boundarySecond.getX()), Math.max(s.boundaryFirst.getY(), s.boundarySecond.getY()), Math.max(s.boundaryFirst.getZ(), s.boundarySecond.getZ()));
    }

    private static double clamp(double value, int min, int max) {
        return Math.max(min + 0.5D, Math.min(max - 0.5D, value));
    }

    static int countItems(ServerPlayer player, ItemStack like) {
        return countItems(player, like, true);
    }

    private static int countItems(ServerPlayer player, ItemStack like, boolean exact) {
        int count = 0;
        for (ItemStack stack : player.getInventory().items) {
            // Exact matching also compares components. Collect objectives use the looser item-only
            // match.
            if (exact ? ItemStack.isSameItemSameComponents(stack, like) : stack.is(like.getItem())) count += stack.getCount();
        }
        return count;
    }

    /**
     * Callers check the count first. If less is held, this takes what it finds and stops silently.
     */
    private static void takeItems(ServerPlayer player, ItemStack like, int count, boolean exact) {
        for (ItemStack stack : player.getInventory().items) {
            if (count <= 0) return;
            if (exact ? !ItemStack.isSameItemSameComponents(stack, like) : !stack.is(like.getItem())) continue;
            int taken = Math.min(count, stack.getCount());
            stack.shrink(taken);
            count -= taken;
        }
    }

    static void give(ServerPlayer player, ItemStack stack) {
        // The copy is handed over, because add() shrinks the stack it gets. The escrowed or reward
        // stack itself is left intact, and whatever does not fit is dropped at the player.
        ItemStack rest = stack.copy();
        if (!player.getInventory().add(rest)) player.drop(rest, false);
    }

    private static Item item(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        return key != null && BuiltInRegistries.ITEM.containsKey(key) ? BuiltInRegistries.ITEM.get(key) : null;
    }

    private static Optional<Holder<MobEffect>> effect(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        // The map widens the registry reference to the Holder type.
        return key == null ? Optional.empty() : BuiltInRegistries.MOB_EFFECT.getHolder(key).map(h -> h);
    }

    private static int effectLevel(Scenario s) {
        // The level is clamped to 1–10. For example, a rewardAmount of 0.5 gives 1 and 25 gives
        // 10.
        return (int) Math.max(1, Math.min(10, s.rewardAmount));
    }

    public static String objectiveDescription(Scenario s) {
        String what = switch (s.objective) {
            case "kill_any_monster" -> "Kill " + ScenarioTensuraMenus.format(s.amount) + " hostile monsters";
            case "collect_target" -> "Collect " + ScenarioTensuraMenus.format(s.amount) + " x " + name(s.target, true);
            default -> "Kill " + ScenarioTensuraMenus.format(s.amount) + " x " + name(s.target, false);
        };
        return s.stages > 1 ? what + " (stage " + s.stage + "/" + s.stages + ")" : what;
    }

    public static String rewardDescription(Scenario s) {
        String duration = s.durationType == Scenario.DurationType.PERMANENT ? "" : " for " + ScenarioTensuraMenus.pretty(s.durationType.name());
        return switch (s.rewardType) {
            case COINS -> ScenarioTensuraMenus.format(s.rewardAmount) + " coins";
            case ITEM -> s.rewardItem.isEmpty() ? "an item (not chosen)" : s.rewardItem.getCount() + " x " + s.rewardItem.getHoverName().getString();
            case EP -> "+" + ScenarioTensuraMenus.format(s.rewardAmount) + " max EP";
            case EFFECT -> "Effect " + path(s.rewardTarget) + " " + effectLevel(s) + duration;
            case SKILL -> "Skill " + path(s.rewardTarget) + duration;
        };
    }

    public static String penaltyDescription(Scenario s) {
        return switch (s.penaltyType) {
            case NONE -> "None";
            case DEATH -> "Death";
            case EFFECT -> "Effect " + path(s.penaltyTarget) + " for " + ScenarioTensuraMenus.format(s.penaltyAmount) + " ticks";
            case EP_LOSS -> "-" + ScenarioTensuraMenus.format(s.penaltyAmount) + " max EP";
            case COINS -> "-" + ScenarioTensuraMenus.format(s.penaltyAmount) + " coins";
        };
    }

    public static String fundingDescription(ServerPlayer sponsor, Scenario s) {
        String shortage = shortage(sponsor, s);
        if (shortage != null) return shortage;
        return switch (s.rewardType) {
            case COINS -> ScenarioTensuraMenus.format(s.rewardAmount) + " of your " + CoinManager.balance(sponsor) + " coins are held until the scenario ends.";
            case ITEM -> s.rewardItem.getCount() + " x " + s.rewardItem.getHoverName().getString() + " leave your inventory until the scenario ends.";
            case EP -> ScenarioTensuraMenus.format(s.rewardAmount) + " of your max EP is held until the scenario ends.";
            case EFFECT -> "Granted by the System; nothing is held.";
            case SKILL -> "A copy of your skill; nothing is held.";
        };
    }

    private static String name(String id, boolean item) {
        if (id == null || id.isBlank()) return "(no target)";
        if (item) {
            Item found = item(id);
            return found == null ? id : found.getDescription().getString();
        }
        return EntityType.byString(id).map(t -> t.getDescription().getString()).orElse(id);
    }

    private static String path(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        return key == null ? id : ScenarioTensuraMenus.pretty(key.getPath());
    }

    private static final class Data extends SavedData {
        private final Map<UUID, List<Scenario>> byPlayer = new LinkedHashMap<>();

        private static Data load(CompoundTag tag, HolderLookup.Provider registries) {
            Data data = new Data();
            ListTag list = tag.getList("Scenarios", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                Scenario s = Scenario.load(list.getCompound(i));
                // Scenarios are grouped back by the player they were offered to.
                data.byPlayer.computeIfAbsent(s.incarnation, id -> new ArrayList<>()).add(s);
            }
            return data;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            // Every player's scenarios are flattened into one list. load() regroups them by
            // incarnation.
            for (List<Scenario> scenarios : byPlayer.values()) for (Scenario s : scenarios) list.add(s.save());
            tag.put("Scenarios", list);
            return tag;
        }
    }
}
