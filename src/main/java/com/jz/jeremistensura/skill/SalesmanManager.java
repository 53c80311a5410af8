/*
 * Runs a skill that only one player per world may own; that owner's UUID is stored as "owner" in
 * server saved data, and the skill binds other beings' souls into a "souls" compound there.
 * Pressing the skill either issues a registered contract book, which binds whoever signs it
 * through completeSignedBook, or directly records a weak targeted mob. Holding it drains or
 * restores a bound target, and menus built by open send action strings back to handle, which mints
 * skill tokens, selects chat relays or starts a stake. A once-per-second server tick re-stamps
 * book pages, keeps the mastery modifier in sync, scales EP growth, refreshes skill snapshots and
 * advances stakes. Shared state is the saved-data sections "souls", "books" and "tokens", the
 * owner's persistent "SalesmanConnect" list and the skill instance's own tag; init registers the
 * unlock, spiritual-damage and plunder hooks, and calls after the first do nothing.
 */
package com.jz.jeremistensura.skill;

import com.jz.jeremistensura.config.StoryConfig;
import com.jz.jeremistensura.constellation.CosmicGuardEvents;
import com.jz.jeremistensura.domain.DomainManager;
import com.jz.jeremistensura.gui.TensuraListMenu;
import com.jz.jeremistensura.registry.ModItems;
import com.jz.jeremistensura.registry.ModSkills;
import com.jz.jeremistensura.starstream.PaidServiceManager;
import com.jz.jeremistensura.starstream.StarStreamManager;
import com.jz.jeremistensura.story.PlayerStoryData;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.event.TensuraEntityEvents;
import io.github.manasmods.tensura.event.TensuraSkillEvents;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "jeremis_tensura")
public final class SalesmanManager {
    /**
     * Matched against skill ids in the event hooks and used to look the skill up on a player.
     */
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "salesman");
    /**
     * Fixed modifier key, so the tick can replace or remove the same mastery-gain modifier every
     * second without stacking copies.
     */
    private static final ResourceLocation LEARN = ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "salesman_learning");
    /**
     * Tag flag written by grantCopy; death uses it to tell soul copies apart from temporary skills
     * learned any other way.
     */
    private static final String COPIED = "SalesmanDeathCopy";
    /**
     * Rotating position for the snapshot pass, so a tick handles at most 32 souls but still
     * reaches every soul over later ticks; it grows without bound, and Math.floorMod keeps the
     * index in range even after it wraps to a negative value.
     */
    private static int snapshotCursor;
    private static boolean initialized;
    /**
     * Set only while the admin grant command runs learnSkill and removed in its finally block, so
     * the unlock hook can accept that one grant on this thread.
     */
    private static final ThreadLocal<Boolean> COMMAND_GRANT = ThreadLocal.withInitial(() -> false);

    private SalesmanManager() {}

    public static void init() {
        if (initialized) return;
        initialized = true;

        // For this skill on the server, unlocking is refused for non-players, temporary or sub
        // instances, and any player other than a recorded owner. It then passes only for the
        // command flag or a reason whose lowercased text is exactly "ability grant command", so
        // "Ability Grant Command" also matches.
        SkillEvents.UNLOCK_SKILL.register((instance, entity, reason) -> {
            if (!ID.equals(instance.getSkillId()) || entity.level().isClientSide()) return EventResult.pass();
            if (!(entity instanceof ServerPlayer player) || instance.isTemporarySkill() || instance.isSubInstance()) return EventResult.interruptFalse();
            SalesmanSavedData data = SalesmanSavedData.get(player.server);
            if (data.root.hasUUID("owner") && !data.root.getUUID("owner").equals(player.getUUID())) return EventResult.interruptFalse();
            // A missing or empty reason becomes an empty string, which never matches the accepted
            // text.
            String text = reason != null && !reason.isEmpty() && reason.get() != null ? reason.get().getString().toLowerCase(Locale.ROOT) : "";
            return COMMAND_GRANT.get() || text.equals("ability grant command") ? EventResult.pass() : EventResult.interruptFalse();
        });

        // Halves spiritual damage to the owner when the responsible entity is one of their bound
        // souls. That entity is the damage source's entity when a source is present, otherwise the
        // attacker; for example, 40 becomes 20.
        TensuraEntityEvents.SPIRITUAL_HURT_EVENT.register((victim, attacker, original, resistance, amount, source) -> {
            Entity responsible = source == null || source.isEmpty() || source.get() == null ? attacker : source.get().getEntity();
            if (victim instanceof ServerPlayer player && owner(player) && responsible instanceof LivingEntity other && owns(player, other) && amount != null && !amount.isEmpty()) amount.set(amount.get() * 0.5F);
            return EventResult.pass();
        });

        // Blocks every attempt to plunder this skill, whoever the thief or the victim is.
        TensuraSkillEvents.SKILL_PLUNDER.register((victim, player, steal, skill) ->
                skill != null && !skill.isEmpty() && skill.get() != null && ID.equals(skill.get().getRegistryName()) ? EventResult.interruptFalse() : EventResult.pass());
    }

    /**
     * The first caller becomes owner; later calls leave an existing owner unchanged, even when it
     * is another player.
     */
    public static void claim(ServerPlayer player) {
        SalesmanSavedData data = SalesmanSavedData.get(player.server);
        if (!data.root.hasUUID("owner")) {
            data.root.putUUID("owner", player.getUUID());
            data.setDirty();
        }
    }

    private static ManasSkillInstance skill(ServerPlayer player) {
        return SkillAPI.getSkillsFrom(player).getSkill(ID).orElse(null);
    }

    /**
     * Gate for most actions: the player must be alive, must still hold the skill and must match
     * the stored owner UUID.
     */
    private static boolean owner(ServerPlayer player) {
        SalesmanSavedData data = SalesmanSavedData.get(player.server);
        return player.isAlive() && skill(player) != null && data.root.hasUUID("owner") && player.getUUID().equals(data.root.getUUID("owner"));
    }

    private static CompoundTag souls(ServerPlayer player) {
        return SalesmanSavedData.get(player.server).section("souls");
    }

    /**
     * Souls are keyed by UUID string, and the owner never counts as their own soul.
     */
    private static boolean owns(ServerPlayer player, LivingEntity entity) {
        return entity != player && souls(player).contains(entity.getUUID().toString());
    }

    /**
     * Checks online players first and then every loaded level; returns null for entities that are
     * unloaded, missing or not living.
     */
    private static LivingEntity find(MinecraftServer server, UUID id) {
        ServerPlayer online = server.getPlayerList().getPlayer(id);
        if (online != null) return online;
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(id);
            if (entity instanceof LivingEntity living) return living;
        }
        return null;
    }

    /**
     * Non-finite or negative costs fail with no message, and a zero cost always succeeds. A
     * shortfall shows an action-bar notice and leaves the pool untouched.
     */
    private static boolean pay(ServerPlayer player, double cost) {
        if (!Double.isFinite(cost) || cost < 0) return false;
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        if (existence.getMagicule() < cost) {
            player.displayClientMessage(Component.literal("Not enough MP."), true);
            return false;
        }
        existence.setMagicule(existence.getMagicule() - cost);
        existence.markDirty();
        return true;
    }

    /**
     * If the inventory cannot take the stack, it is dropped at the player instead.
     */
    private static void give(ServerPlayer player, ItemStack stack) {
        if (!player.getInventory().add(stack)) player.drop(stack, false);
    }

    private static UUID receipt(ItemStack stack) {
        return SoulContractBook.receipt(stack);
    }

    private static void stamp(ItemStack stack, UUID id) {
        SoulContractBook.stamp(stack, id);
    }

    /**
     * Overwrites any earlier entry with the same UUID, replacing the stored name, the player flag
     * and the skill list.
     */
    private static void record(ServerPlayer player, LivingEntity target) {
        CompoundTag soul = new CompoundTag();
        soul.putString("name", target.getName().getString());
        soul.putBoolean("player", target instanceof ServerPlayer);
        snapshot(soul, target);
        souls(player).put(target.getUUID().toString(), soul);
        SalesmanSavedData.get(player.server).setDirty();
    }

    /**
     * Replaces the stored "skills" list with NBT of the target's copyable skills only, so the
     * archive menu never lists excluded skills.
     */
    private static void snapshot(CompoundTag soul, LivingEntity target) {
        ListTag skills = new ListTag();
        for (ManasSkillInstance skill : SkillAPI.getSkillsFrom(target).getLearnedSkills()) {
            if (copyable(skill)) skills.add(skill.toNBT());
        }
        soul.put("skills", skills);
    }

    /**
     * Adds 2.5% per bound soul flagged as a player; non-player souls add nothing. For example,
     * four player souls give 0.1, and a non-owner gets 0.
     */
    public static double epGainBonus(ServerPlayer owner) {
        if (!owner(owner)) return 0D;
        return 0.025D * souls(owner).getAllKeys().stream().filter(id -> souls(owner).getCompound(id).getBoolean("player")).count();
    }

    /**
     * Value 0 contracts. With no target, or a player targeted, it issues a book; any other target
     * is bound directly. Values 2, 4 and 5 open the matching menu, and other values do nothing
     * here.
     */
    public static void press(ServerPlayer p, ManasSkillInstance s, int m) {
        if (!owner(p) || s.onCoolDown(m)) return;
        if (m == 0) {
            // Players are never bound by pointing at them; they must sign an issued book
            // themselves.
            LivingEntity target = ObjectSelectionHelper.getTargetingEntity(p, 8, false);
            if (target == null || target instanceof Player) {
                // Both contract paths cost 40% of the owner's max MP, charged before contractCost
                // shrinks the pool.
                if (!pay(p, EnergyHelper.getMaxMagicule(p) * 0.40)) return;
                contractCost(p);
                UUID id = UUID.randomUUID();
                CompoundTag issuedBook = new CompoundTag();
                issuedBook.putUUID("owner", p.getUUID());
                // The book is registered under a fresh UUID that stores the issuer, so signing can
                // later check that the current owner issued it.
                SalesmanSavedData.get(p.server).section("books").put(id.toString(), issuedBook);
                SalesmanSavedData.get(p.server).setDirty();
                ItemStack book = new ItemStack(Items.WRITABLE_BOOK);
                stamp(book, id);
                pages(book, p.getGameProfile().getName());
                give(p, book);
            } else {
                // Refusals here return before any MP is paid. For example, with an owner max EP of
                // 10,000, a target at 5,000 is accepted and one at 5,001 is refused.
                if (!target.isAlive() || owns(p, target) || EnergyHelper.getMaxEP(target) > EnergyHelper.getMaxEP(p) * 0.50) return;
                if (!pay(p, EnergyHelper.getMaxMagicule(p) * 0.40)) return;
                contractCost(p);
                record(p, target);
            }
            // The cooldown is only set after a successful contract; early returns leave the skill
            // ready.
            s.setCoolDown(30, 0);
            s.addMasteryPoint(p);
        } else if (m == 2 || m == 4 || m == 5) open(p, m);
    }

    /**
     * Each contract shrinks the owner's max EP to 95%, then clamps current MP and aura to the new
     * maxima. LastEP is reset to the reduced max so the tick's growth bonus measures from there;
     * for example, 1,000 becomes 950 and LastEP becomes 950.
     */
    private static void contractCost(ServerPlayer player) {
        EnergyHelper.multiplyMaxEP(player, 0.95D);
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        existence.setMagicule(Math.min(existence.getMagicule(), EnergyHelper.getMaxMagicule(player)));
        existence.setAura(Math.min(existence.getAura(), EnergyHelper.getMaxAura(player)));
        existence.markDirty();
        PlayerStoryData data = PlayerStoryData.get(player);
        data.setDoubleCounter("LastEP", EnergyHelper.getMaxEP(player));
        data.save();
    }

    private static void pages(ItemStack book, String master) {
        SoulContractBook.writeInitialPages(book, master);
    }

    /**
     * Rewrites a registered book's pages with the name of whoever opens it; unregistered or
     * already-written books are left alone.
     */
    @SubscribeEvent
    public static void bookOpen(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack stack = event.getItemStack();
        UUID id = receipt(stack);
        if (stack.is(Items.WRITABLE_BOOK) && id != null && SalesmanSavedData.get(player.server).section("books").contains(id.toString())) pages(stack, player.getGameProfile().getName());
    }

    /**
     * Only hotbar slots 0 to 8 and slot 40, the offhand slot of a player inventory, are accepted.
     * Returns the receipt only while the stack is still a writable book registered in "books".
     */
    public static UUID signingReceipt(ServerPlayer signer, int menuSlot) {
        if ((menuSlot < 0 || menuSlot > 8) && menuSlot != 40) return null;
        ItemStack stack = signer.getInventory().getItem(menuSlot);

        UUID id = receipt(stack);
        if (id == null || !stack.is(Items.WRITABLE_BOOK)) return null;

        return SalesmanSavedData.get(signer.server).section("books").contains(id.toString()) ? id : null;
    }

    /**
     * Returns true when the slot held an issued contract book and it was handled here.
     */
    public static boolean handleSignedContractPacket(ServerPlayer signer, int menuSlot) {
        UUID id = signingReceipt(signer, menuSlot);
        if (id == null) return false;
        completeSignedBook(signer, menuSlot, id);
        return true;
    }

    /**
     * Rechecks the slot and the id because it is public. The book's issuer must be the current
     * owner and not the signer, and a signer who is already bound is refused. A book issued by an
     * earlier owner can therefore never bind anyone.
     */
    public static void completeSignedBook(ServerPlayer signer, int menuSlot, UUID id) {
        if (id == null || ((menuSlot < 0 || menuSlot > 8) && menuSlot != 40)) return;
        SalesmanSavedData data = SalesmanSavedData.get(signer.server);
        CompoundTag books = data.section("books");
        if (!books.contains(id.toString())) return;

        CompoundTag book = books.getCompound(id.toString());
        if (!book.hasUUID("owner")) return;

        UUID bookOwner = book.getUUID("owner");
        if (bookOwner.equals(signer.getUUID()) || !data.root.hasUUID("owner") || !bookOwner.equals(data.root.getUUID("owner"))) return;

        if (data.section("souls").contains(signer.getUUID().toString())) {
            signer.displayClientMessage(Component.literal("Your soul is already bound."), true);
            return;
        }

        CompoundTag soul = new CompoundTag();
        soul.putString("name", signer.getGameProfile().getName());
        soul.putBoolean("player", true);
        snapshot(soul, signer);

        // The registry entry is removed together with the binding, so the same receipt cannot bind
        // twice even if the item lingers.
        data.section("souls").put(signer.getUUID().toString(), soul);
        books.remove(id.toString());

        ItemStack signedStack = signer.getInventory().getItem(menuSlot);
        // Depending on when this runs, the slot may hold the written or the still-writable book;
        // any other item is left as it is.
        if (signedStack.is(Items.WRITTEN_BOOK) || signedStack.is(Items.WRITABLE_BOOK)) signedStack.shrink(1);

        signer.getInventory().setChanged();
        signer.inventoryMenu.broadcastChanges();
        data.setDirty();
        signer.sendSystemMessage(Component.literal("The contract disappears. Your soul belongs to your Master."));
    }

    /**
     * m 1 drains a bound target and m 3 restores one; other values and non-owners return false.
     * Real work happens at most once per 20 ticks through the "pulse"+m tag, and returning true
     * between pulses keeps the hold alive.
     */
    public static boolean held(ServerPlayer p, ManasSkillInstance s, int elapsed, int m) {
        if ((m != 1 && m != 3) || !owner(p)) return false;
        long now = p.level().getGameTime();
        CompoundTag tag = s.getOrCreateTag();
        // "rewardHeld" is the last tick the restore was held. Once it is over 2 ticks old, the
        // tick puts mode 3 on a 30 cooldown; during that cooldown, holding continues only while
        // the hold is unbroken.
        if (m == 3 && s.onCoolDown(3) && tag.getLong("rewardHeld") < now - 2) return false;
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(p, 16, false);
        if (target == null || !target.isAlive() || !owns(p, target)) return false;
        if (m == 3) tag.putLong("rewardHeld", now);
        if (tag.getLong("pulse" + m) > now) return true;
        tag.putLong("pulse" + m, now + 20);
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        double mp = EnergyHelper.getMaxMagicule(target);
        double aura = EnergyHelper.getMaxAura(target);
        double spirit = target.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
        // Each drain pulse removes 2.5% of the target's max MP, aura and spiritual health, floored
        // at 0. It also raises every target cooldown to at least 5 and applies Slowness III for 20
        // ticks. For example, a max MP of 2,000 loses 50 per pulse.
        if (m == 1) {
            if (!CosmicGuardEvents.authorizeAttack(p, target)) return false;
            cooldown(target, 5);
            existence.setMagicule(Math.max(0D, existence.getMagicule() - mp * 0.025));
            existence.setAura(Math.max(0D, existence.getAura() - aura * 0.025));
            existence.setSpiritualHealth(Math.max(0D, existence.getSpiritualHealth() - spirit * 0.025));
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 2));
        } else {
            // Each restore pulse costs the owner 10,000 MP and returns 1% of each pool, capped at
            // its max, plus 1% of max health.
            if (!pay(p, 10_000)) return false;
            existence.setMagicule(Math.min(mp, existence.getMagicule() + mp * 0.01));
            existence.setAura(Math.min(aura, existence.getAura() + aura * 0.01));
            existence.setSpiritualHealth(Math.min(spirit, existence.getSpiritualHealth() + spirit * 0.01));
            target.heal(target.getMaxHealth() * 0.01F);
        }
        existence.markDirty();
        s.markDirty();
        return true;
    }

    /**
     * Only raises cooldowns, never lowers them, across every mode; skills whose type is not Skill
     * are treated as having one mode.
     */
    private static void cooldown(LivingEntity target, int seconds) {
        for (ManasSkillInstance skill : SkillAPI.getSkillsFrom(target).getLearnedSkills()) {
            int modes = skill.getSkill() instanceof Skill typed ? typed.getModes(skill) : 1;
            for (int i = 0; i < modes; i++) skill.setCoolDown(Math.max(seconds, skill.getCoolDown(i)), i);
            skill.markDirty();
        }
    }

    /**
     * Exclusion goes by id path alone, whatever the namespace, and also covers any path starting
     * with "stigma_".
     */
    private static boolean copyable(ManasSkillInstance skill) {
        String path = skill.getSkillId().getPath();
        return !Set.of("salesman", "one_for_all", "the_oldest_dream", "regressor", "returner", "return_by_death", "dawn_of_creation").contains(path)
                && !path.startsWith("stigma_");
    }

    /**
     * m 2 lists archived skills, refreshing the snapshot of souls that are loaded and alive. m 5
     * lists every soul, while any other value lists player souls only. Each entry carries an
     * action string like "archive|uuid|skill", "connect|uuid" or "stake|uuid" that handle parses
     * later.
     */
    public static void open(ServerPlayer p, int m) {
        if (!owner(p)) return;
        List<TensuraListMenu.Entry> entries = new ArrayList<>();
        for (String id : souls(p).getAllKeys()) {
            CompoundTag soul = souls(p).getCompound(id);
            LivingEntity live = find(p.server, UUID.fromString(id));
            if (m == 2) {
                if (live != null && live.isAlive()) snapshot(soul, live);
                ListTag skills = soul.getList("skills", Tag.TAG_COMPOUND);
                for (int i = 0; i < skills.size(); i++) {
                    ManasSkillInstance skill = ManasSkillInstance.fromNBT(skills.getCompound(i));
                    if (copyable(skill)) entries.add(new TensuraListMenu.Entry(skill.getDisplayName().getString(), soul.getString("name") + (live == null ? " — offline / unloaded" : " — copied until death"), "archive|" + id + "|" + skill.getSkillId()));
                }
            } else if (m == 5 || soul.getBoolean("player")) {
                entries.add(new TensuraListMenu.Entry(soul.getString("name"), live == null ? "Offline / unloaded" : "Soul contracted", (m == 4 ? "connect|" : "stake|") + id));
            }
            // The cap is checked after each soul, so one soul's skills can push the list past
            // 8,000 before the loop stops.
            if (entries.size() >= 8000) break;
        }
        // Inserted at index 0 after the loop so "All" heads the Connect list regardless of the
        // cap.
        if (m == 4) entries.add(0, new TensuraListMenu.Entry("All", "Speak through all connected souls", "connect|all"));
        // Every value other than 2 and 4 uses the stake context and title, including 5.
        String context = m == 2 ? "soul_archive" : m == 4 ? "connect" : "stake";
        TensuraListMenu.open(p, TensuraListMenu.Kind.SALESMAN, m == 2 ? "Soul Archive" : m == 4 ? "Connect" : "To stake one's soul", "Souls: " + souls(p).getAllKeys().size(), context, entries);
    }

    /**
     * Splits with limit -1 so trailing empty fields survive; "connect" needs no UUID. The
     * selection is stored in the owner's persistent data for routeConnect to use on the next chat
     * message, costs 500 MP and puts mode 4 on a 5 cooldown.
     */
    public static boolean handle(ServerPlayer p, String action) {
        if (!owner(p)) return false;
        String[] parts = action.split("\\|", -1);
        if (parts.length < 2) return false;
        ManasSkillInstance s = skill(p);
        SalesmanSavedData data = SalesmanSavedData.get(p.server);
        if (parts[0].equals("connect")) {
            if (s.onCoolDown(4)) return false;
            ListTag selected = new ListTag();
            // "all" selects every player soul; a single id is selected only if that soul is
            // flagged as a player.
            for (String id : souls(p).getAllKeys()) if ((parts[1].equals("all") || id.equals(parts[1])) && souls(p).getCompound(id).getBoolean("player")) selected.add(StringTag.valueOf(id));
            if (selected.isEmpty() || !pay(p, 500)) return false;
            p.getPersistentData().put("SalesmanConnect", selected);
            s.setCoolDown(5, 4);
            p.closeContainer();
            return true;
        }
        // Every remaining action needs a well-formed UUID of a bound soul that is loaded and
        // alive, or it returns false.
        UUID id;
        try {
            id = UUID.fromString(parts[1]);
        } catch (IllegalArgumentException e) {
            return false;
        }
        if (!souls(p).contains(id.toString())) return false;
        LivingEntity live = find(p.server, id);
        if (live == null || !live.isAlive()) {
            p.displayClientMessage(Component.literal("That soul must be online or loaded to use this action."), true);
            return false;
        }
        // The soul named in the action only passes the checks above. The skill is taken from a
        // random loaded, living bound soul that has it, and costs its default acquiring magicule
        // cost, or nothing for non-Skill types.
        if (parts[0].equals("archive") && parts.length == 3) {
            if (s.onCoolDown(2)) return false;
            ResourceLocation skillId = ResourceLocation.tryParse(parts[2]);
            if (skillId == null) return false; List<LivingEntity> owners = new ArrayList<>();
            for (String ownedId : souls(p).getAllKeys()) { LivingEntity candidate = find(p.server, UUID.fromString(ownedId)); if (candidate != null && candidate.isAlive() && SkillAPI.getSkillsFrom(candidate).getSkill(skillId).isPresent()) owners.add(candidate); }
            if (owners.isEmpty()) return false;
            live = owners.get(p.getRandom().nextInt(owners.size()));
            ManasSkillInstance source = SkillAPI.getSkillsFrom(live).getSkill(skillId).orElse(null);
            if (source == null || !copyable(source)) return false;
            double cost = source.getSkill() instanceof Skill typed ? typed.getDefaultAcquiringMagiculeCost() : 0;
            if (!pay(p, cost)) return false;
            int modes = source.getSkill() instanceof Skill typed ? typed.getModes(source) : 1;
            // The source loses access for a while: every mode's cooldown is raised to at least
            // 300.
            for (int m = 0; m < modes; m++) source.setCoolDown(Math.max(300, source.getCoolDown(m)), m);
            source.markDirty();
            UUID token = UUID.randomUUID();
            // The token stores a copy of the skill NBT, which redeem turns into a skill copy
            // later.
            data.section("tokens").put(token.toString(), source.toNBT().copy());
            data.setDirty();
            ItemStack stack = new ItemStack(ModItems.SOUL_TOKEN.get());
            stamp(stack, token);
            stack.set(DataComponents.CUSTOM_NAME, Component.literal(live.getName().getString() + "'s " + source.getDisplayName().getString()));
            give(p, stack);
            s.setCoolDown(120, 2);
            p.closeContainer();
            return true;
        }
        // A stake refuses a soul that is already staking or not cleared by authorizeAttack.
        // Otherwise it copies the victim's copyable skills to the owner and starts the per-second
        // drain in the tick, recording the victim's MP at the start.
        if (parts[0].equals("stake")) {
            CompoundTag soul = souls(p).getCompound(id.toString());
            if (soul.getBoolean("staking")) return false;
            if (!CosmicGuardEvents.authorizeAttack(p, live)) return false;
            for (ManasSkillInstance skill : SkillAPI.getSkillsFrom(live).getLearnedSkills()) if (copyable(skill)) grantCopy(p, skill);
            soul.putBoolean("staking", true);
            soul.putInt("seconds", 0);
            soul.putDouble("initialMP", TensuraStorages.getExistenceFrom(live).getMagicule());
            data.setDirty();
            p.closeContainer();
            return true;
        }
        return false;
    }

    /**
     * Refuses excluded skills and skills the recipient already has, and returns learnSkill's
     * result. The copy is flagged with COPIED and given a remove time of Integer.MAX_VALUE.
     */
    private static boolean grantCopy(LivingEntity to, ManasSkillInstance source) {
        if (!copyable(source) || SkillAPI.getSkillsFrom(to).getSkill(source.getSkillId()).isPresent()) return false;
        TensuraSkillInstance copy = new TensuraSkillInstance(source.getSkill());
        copy.getOrCreateTag().putBoolean(COPIED, true);
        copy.setRemoveTime(Integer.MAX_VALUE);
        return SkillAPI.getSkillsFrom(to).learnSkill(copy, Component.literal("Salesman Soul Token"));
    }

    /**
     * The token entry and the item are consumed only when the grant succeeds, so a failed redeem
     * leaves both in place.
     */
    public static boolean redeem(ServerPlayer p, ItemStack stack) {
        UUID id = receipt(stack);
        if (id == null) return false;
        SalesmanSavedData data = SalesmanSavedData.get(p.server);
        CompoundTag map = data.section("tokens");
        if (!map.contains(id.toString())) return false;
        ManasSkillInstance source = ManasSkillInstance.fromNBT(map.getCompound(id.toString()));
        if (!grantCopy(p, source)) return false;
        map.remove(id.toString());
        data.setDirty();
        stack.shrink(1);
        return true;
    }

    /**
     * force adds a binding and otherwise removes one; permission is rechecked here as well as in
     * the command tree. Only a compound entry counts as contracted.
     */
    public static int administerContract(CommandSourceStack source, ServerPlayer master, ServerPlayer target, boolean force) {
        if (!source.hasPermission(2)) {
            source.sendFailure(Component.literal("You need permission level 2 to manage Salesman contracts."));
            return 0;
        }

        SalesmanSavedData data = SalesmanSavedData.get(master.server);
        ManasSkillInstance salesman = skill(master);
        if (salesman == null || salesman.isTemporarySkill() || salesman.isSubInstance()
                || !data.root.hasUUID("owner")
                || !master.getUUID().equals(data.root.getUUID("owner"))) {
            source.sendFailure(Component.literal(master.getGameProfile().getName() + " is not the world's current Salesman owner."));
            return 0;
        }
        if (master.getUUID().equals(target.getUUID())) {
            source.sendFailure(Component.literal("A Salesman cannot contract their own soul."));
            return 0;
        }

        String targetId = target.getUUID().toString();
        CompoundTag souls = data.section("souls");
        boolean contracted = souls.contains(targetId, Tag.TAG_COMPOUND);
        if (force) {
            if (contracted) {
                source.sendFailure(Component.literal(target.getGameProfile().getName() + " is already contracted to " + master.getGameProfile().getName() + "."));
                return 0;
            }
            // A forced contract skips the MP cost, the EP shrink, the EP-ratio check and the book.
            record(master, target);
        } else {
            if (!contracted) {
                source.sendFailure(Component.literal(target.getGameProfile().getName() + " is not contracted to " + master.getGameProfile().getName() + "."));
                return 0;
            }
            // Stake progress lives inside the soul entry, so removing the entry also ends any
            // stake in progress.
            souls.remove(targetId);

            // Drops the target from the owner's pending Connect selection and deletes the key once
            // it is empty, so routeConnect never sees an empty list.
            CompoundTag masterData = master.getPersistentData();
            ListTag pending = masterData.getList("SalesmanConnect", Tag.TAG_STRING);
            ListTag remaining = new ListTag();
            for (int i = 0; i < pending.size(); i++) {
                if (!targetId.equals(pending.getString(i))) remaining.add(StringTag.valueOf(pending.getString(i)));
            }
            if (remaining.isEmpty()) masterData.remove("SalesmanConnect");
            else masterData.put("SalesmanConnect", remaining);
            data.setDirty();
        }

        // Closes an open Salesman menu so the owner cannot act on entries built before this
        // change.
        if (master.containerMenu instanceof TensuraListMenu open && open.kind() == TensuraListMenu.Kind.SALESMAN) master.closeContainer();
        source.sendSuccess(() -> Component.literal(force
                ? "Contracted " + target.getGameProfile().getName() + " to " + master.getGameProfile().getName() + ". Player soul count increased by 1 (+2.5% EP gain)."
                : "Released " + target.getGameProfile().getName() + " from " + master.getGameProfile().getName() + ". Any ongoing stake and pending Connect selection for this player were removed."), true);
        return 1;
    }

    /**
     * Builds "<action> <Playerwiththeskill> <targetplayer>", passing the fixed force value for
     * that literal.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> contractCommand(String action, boolean force) {
        return Commands.literal(action)
                .then(Commands.argument("Playerwiththeskill", EntityArgument.player())
                        .then(Commands.argument("targetplayer", EntityArgument.player())
                                .executes(context -> administerContract(
                                        context.getSource(),
                                        EntityArgument.getPlayer(context, "Playerwiththeskill"),
                                        EntityArgument.getPlayer(context, "targetplayer"),
                                        force))));
    }

    /**
     * Registers two trees under "jeremistensura admin", which Brigadier merges by literal name.
     * The first holds "salesman force" and "salesman remove". The second, "Salesman", grants the
     * skill with "NoMagiculeCost" set while COMMAND_GRANT lets the unlock hook accept it.
     */
    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("jeremistensura")
                .then(Commands.literal("admin").requires(source -> source.hasPermission(2))
                        .then(Commands.literal("salesman").requires(source -> source.hasPermission(2))
                                .then(contractCommand("force", true))
                                .then(contractCommand("remove", false)))));
        event.getDispatcher().register(Commands.literal("jeremistensura").then(Commands.literal("admin").requires(s -> s.hasPermission(2))
                .then(Commands.literal("Salesman").then(Commands.argument("player", EntityArgument.player()).executes(c -> {
                    ServerPlayer player = EntityArgument.getPlayer(c, "player"); COMMAND_GRANT.set(true);
                    try { TensuraSkillInstance instance = new TensuraSkillInstance(ModSkills.SALESMAN.get()); instance.getOrCreateTag().putBoolean("NoMagiculeCost", true); return SkillAPI.getSkillsFrom(player).learnSkill(instance, Component.literal("Admin command")) ? 1 : 0; }
                    finally { COMMAND_GRANT.remove(); }
                })))));
    }
    /**
     * Halves incoming damage to the owner when the source entity is a bound soul; for example, 12
     * becomes 6.
     */
    @SubscribeEvent
    public static void damage(LivingDamageEvent.Pre event) { if (event.getEntity() instanceof ServerPlayer p && owner(p) && event.getSource().getEntity() instanceof LivingEntity other && owns(p, other)) event.setNewDamage(event.getNewDamage() * 0.5F); }

    /**
     * Lowest priority, so a cancellation by an earlier listener is seen and nothing is removed.
     * Flagged temporary copies are collected first and forgotten afterwards, so the learned-skill
     * collection is not changed during the loop.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (event.isCanceled() || event.getEntity().level().isClientSide()) return;
        SkillStorage storage = SkillAPI.getSkillsFrom(event.getEntity());
        List<ResourceLocation> remove = new ArrayList<>();
        for (ManasSkillInstance skill : storage.getLearnedSkills()) if (skill.isTemporarySkill() && skill.getTag() != null && skill.getTag().getBoolean(COPIED)) remove.add(skill.getSkillId());
        for (ResourceLocation id : remove) storage.forgetSkill(id, Component.literal("Soul copy ends at death"));
        storage.markDirty();
        event.getEntity().getPersistentData().remove("SalesmanConnect");
    }

    /**
     * The selection is removed before the owner check, so the next chat message uses it up either
     * way. Returns false, leaving chat untouched, when there is no selection, the event is already
     * cancelled or the sender is no longer owner.
     */
    public static boolean routeConnect(ServerChatEvent event) {
        ServerPlayer master = event.getPlayer();
        CompoundTag data = master.getPersistentData();
        if (!data.contains("SalesmanConnect") || event.isCanceled()) return false;
        ListTag ids = data.getList("SalesmanConnect", Tag.TAG_STRING).copy();
        data.remove("SalesmanConnect");
        if (!owner(master)) return false;
        event.setCanceled(true);
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.getString(i);
            if (!souls(master).contains(id)) continue;
            ServerPlayer speaker = master.server.getPlayerList().getPlayer(UUID.fromString(id));
            // Skips souls that are unbound, offline or dead, that fail canShareChat with the
            // master, or that are inside Mariana. When there are no chat barriers, it also skips
            // souls whose message routeChannelChat takes.
            if (speaker == null || !speaker.isAlive()
                    || !InsideBarrierManager.canShareChat(master, speaker)
                    || DomainManager.isInsideMariana(speaker)
                    || (!InsideBarrierManager.hasChatBarriers()
                    && StarStreamManager.routeChannelChat(speaker, event.getMessage())))
                continue;
            Component line = Component
                    .literal("<" + speaker.getGameProfile().getName() + "> ").append(event.getMessage());
            // Recipients must be able to share chat with both the master and the speaker.
            for (ServerPlayer recipient : master.server.getPlayerList().getPlayers())
                if (InsideBarrierManager.canShareChat(master, recipient)
                        && InsideBarrierManager.canShareChat(speaker, recipient))
                    recipient.sendSystemMessage(line);
        }
        // Returns true once the original message is cancelled, even if no soul relayed it.
        return true;
    }
    /**
     * Work runs once every 20 ticks. If the owner is online but no longer holds the skill, the
     * owner, souls and books are cleared, while tokens are kept. An offline owner is never cleared
     * here.
     */
    @SubscribeEvent public static void tick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer(); if (server.getTickCount() % 20 != 0) return; SalesmanSavedData data = SalesmanSavedData.get(server); ServerPlayer master = data.root.hasUUID("owner") ? server.getPlayerList().getPlayer(data.root.getUUID("owner")) : null; if (master != null && skill(master) == null) { data.root.remove("owner"); data.root.remove("souls"); data.root.remove("books"); data.setDirty(); master = null; }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Re-stamps registered writable books in every inventory slot with the holder's name,
            // so the pages follow whoever carries the book.
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) { ItemStack stack = player.getInventory().getItem(i); if (stack.is(Items.WRITABLE_BOOK) && receipt(stack) != null && data.section("books").contains(receipt(stack).toString())) pages(stack, player.getGameProfile().getName()); }
            AttributeInstance mastery = player.getAttribute(TensuraAttributes.ABILITY_MASTERY_GAIN);
            // Owners get a +20 mastery-gain modifier; everyone else has it removed, so a player
            // who loses ownership loses the bonus within a second.
            if (mastery != null) { if (owner(player)) mastery.addOrReplacePermanentModifier(new AttributeModifier(LEARN, 20.0, AttributeModifier.Operation.ADD_VALUE)); else mastery.removeModifier(LEARN); }
        }
        // A restore hold that is more than 2 ticks stale counts as released: mode 3 gets its 30
        // cooldown and the marker is cleared.
        if (master != null && owner(master)) { ManasSkillInstance s = skill(master); CompoundTag tag = s.getOrCreateTag(); long now = master.level().getGameTime(); if (tag.contains("rewardHeld") && tag.getLong("rewardHeld") < now - 2) { s.setCoolDown(30, 3); tag.remove("rewardHeld"); s.markDirty(); }
            // Skipped only when the paid service is active and stories are enabled. Growth since
            // LastEP is scaled by epGainBonus; for example, LastEP 1,000, max 1,200 and four
            // player souls add 20, and LastEP becomes 1,220.
            if (!PaidServiceManager.isActive(master) || !StoryConfig.storiesEnabled()) { PlayerStoryData story = PlayerStoryData.get(master); double max = EnergyHelper.getMaxEP(master); double old = story.doubleCounter("LastEP"); if (story.hasCounter("LastEP") && max > old) EnergyHelper.increaseMaxEP(master, (max - old) * epGainBonus(master)); story.setDoubleCounter("LastEP", EnergyHelper.getMaxEP(master)); story.save(); }
        }
        // Refreshes at most 32 snapshots per tick, picked in order from the rotating cursor; souls
        // that are unloaded or dead keep their old snapshot.
        List<String> ids = new ArrayList<>(data.section("souls").getAllKeys()); for (int i = 0; i < Math.min(32, ids.size()); i++) { String id = ids.get(Math.floorMod(snapshotCursor++, ids.size())); LivingEntity live = find(server, UUID.fromString(id)); if (live != null && live.isAlive()) { snapshot(data.section("souls").getCompound(id), live); data.setDirty(); } }
        CompoundTag souls = data.section("souls");
        // Keys are copied first because finished stakes are removed during the loop; unloaded
        // victims do not advance. Each second, MP becomes the lower of current minus 0.5% of the
        // starting value and a cap falling linearly to 0. For example, from 10,000 at second 50
        // the cap is 7,500. At 200 seconds the entry is removed and the victim takes
        // Float.MAX_VALUE damage of the generic-kill type with a custom death message.
        for (String id : new ArrayList<>(souls.getAllKeys())) { CompoundTag soul = souls.getCompound(id); if (!soul.getBoolean("staking")) continue; LivingEntity live = find(server, UUID.fromString(id)); if (live == null || !live.isAlive()) continue; int seconds = soul.getInt("seconds") + 1; soul.putInt("seconds", seconds); IExistence existence = TensuraStorages.getExistenceFrom(live); double initial = soul.getDouble("initialMP"); existence.setMagicule(Math.max(0D, Math.min(existence.getMagicule() - initial * 0.005, initial * (1D - seconds / 200D)))); existence.markDirty(); if (seconds >= 200) { souls.remove(id); live.hurt(new DamageSource(live.damageSources().genericKill().typeHolder()) { public Component getLocalizedDeathMessage(LivingEntity e) { return Component.literal(e.getName().getString() + " had their soul ripped to shreads for their Master"); } }, Float.MAX_VALUE); } data.setDirty(); }
    }
}
