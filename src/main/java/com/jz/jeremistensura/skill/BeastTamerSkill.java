/*
 * Implements a four-mode beast-taming skill whose state is kept entirely in NBT. Owner, tame
 * attempts and per-player provocation flags sit on each beast's persistent data, the stored beasts
 * sit on the player's persistent data, and the sensitivity and fusion flags sit on the skill
 * instance tag. Presses dispatch by mode to taming, fusion, store or release, and a sensitivity
 * toggle. Server ticks calm nearby beasts, drain magicules while sensitivity is on, mirror that
 * flag onto the player, and grow owned beasts. The static isBeast and ownedBy filters decide which
 * entities each action may touch, and subclasses can change the growth multiplier and storage
 * limit through the protected constructor.
 */
package com.jz.jeremistensura.skill;

import com.jz.jeremistensura.npc.ManifestationManager;
import com.jz.jeremistensura.starstream.NpcDokkaebiEntity;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.race.human.HumanRace;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;

public class BeastTamerSkill extends Skill {
    /**
     * These indices are the values cycled by nextMode and dispatched by onPressed and getModeId.
     */
    public static final int MODE_TAME = 0, MODE_FUSION = 1, MODE_STORAGE = 2, MODE_SENSITIVITY = 3;
    /**
     * OWNER holds the owner's UUID on a beast and is what ownedBy checks. STORED is a list on the
     * player's persistent data. SENSITIVITY and FUSED live in the skill instance tag, and
     * SENSITIVITY is also mirrored onto the player.
     */
    protected static final String OWNER = "JeremisBeastOwner", ATTEMPTS = "JeremisBeastTameAttempts", STORED = "JeremisBeastStorage", SENSITIVITY = "JeremisBeastSensitivity", FUSED = "JeremisFusedBeast";
    public static final String OWNER_TAG = OWNER;
    /**
     * Scales EP gains of owned beasts, where only the part above 1.0 is added as a bonus. At 3.0
     * or more, it also doubles each owned beast's max health once.
     */
    protected final double growthMultiplier;
    protected final int storageLimit;

    /**
     * The default skill is unique, with a growth multiplier of 1.5 and room for 6 stored beasts.
     */
    public BeastTamerSkill() { this(SkillType.UNIQUE, 1.5, 6); }
    protected BeastTamerSkill(SkillType type, double growth, int storage) {
        super(type); this.growthMultiplier = growth; this.storageLimit = storage;
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "textures/skill/unique/beast_tamer.png");
    }

    @Override public double getDefaultAcquiringMagiculeCost() { return 500_000D; }
    public int getMaxMastery() { return 1000; }
    @Override public int getModes(ManasSkillInstance instance) { return 4; }
    public boolean canBeToggled(ManasSkillInstance i, LivingEntity e) { return false; }
    /**
     * Wraps through 0 to 3 both ways; for example, mode 0 reversed gives 3.
     */
    public int nextMode(LivingEntity e, ManasSkillInstance s, int c, boolean reverse) { return Math.floorMod(c + (reverse ? -1 : 1), 4); }

    @Override public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case MODE_TAME -> "beast_tamer.taming";
            case MODE_FUSION -> "beast_tamer.beast_fusion";
            case MODE_STORAGE -> "beast_tamer.beast_storage";
            case MODE_SENSITIVITY -> "beast_tamer.beast_kings_sensitivity";
            default -> super.getModeId(instance, mode);
        };
    }

    public void onPressed(ManasSkillInstance inst, LivingEntity e, int ticks, int mode) {
        if (!(e instanceof ServerPlayer p) || e.level().isClientSide()) return;
        switch (mode) {
            case MODE_TAME -> tame(inst, p);
            case MODE_FUSION -> fuse(inst, p);
            case MODE_STORAGE -> storage(inst, p);
            case MODE_SENSITIVITY -> toggleSensitivity(inst, p);
        }
    }

    public boolean canTick(ManasSkillInstance i, LivingEntity e) { return true; }

    public void onTick(ManasSkillInstance inst, LivingEntity e) {
        if (!(e instanceof ServerPlayer p) || e.level().isClientSide()) return;
        if (p.tickCount % 20 == 0) neutralizeNearby(p);
        // Every 40 ticks, sensitivity costs 0.5% of max magicules; for example, a maximum of
        // 100,000 costs 500. If the payment fails, the skill switches itself off.
        if (p.tickCount % 40 == 0 && inst.getOrCreateTag().getBoolean(SENSITIVITY)) {
            double cost = EnergyHelper.getMaxMagicule(p) * 0.005D;
            if (!NewSkillSupport.consumeMagicules(p, cost)) {
                inst.getOrCreateTag().putBoolean(SENSITIVITY, false); inst.markDirty();
                NewSkillSupport.send(p, "Beast King's Sensitivity: OFF (not enough MP)", ChatFormatting.RED);
            }
        }
        // This runs every tick after the drain, so the player's copy of the flag also follows an
        // automatic shutdown.
        if (inst.getOrCreateTag().getBoolean(SENSITIVITY)) p.getPersistentData().putBoolean(SENSITIVITY, true);
        else p.getPersistentData().remove(SENSITIVITY);
        // tickOwnedBeasts only does work every 20 ticks, through its own guard.
        tickOwnedBeasts(p);
    }

    protected void tame(ManasSkillInstance instance, ServerPlayer user) {
        // Looks for a target up to 12 blocks away; a null target fails isBeast.
        LivingEntity target = NewSkillSupport.target(user, 12.0D);
        if (!isBeast(target)) { NewSkillSupport.send(user, "No eligible wild beast is in sight.", ChatFormatting.RED); return; }

        // Record this attempt before rolling, so each player gets only one attempt per target.
        CompoundTag tag = target.getPersistentData();
        String playerUid = user.getUUID().toString();
        ListTag attemptsList = tag.getList(ATTEMPTS, Tag.TAG_STRING);
        boolean alreadyAttempted = false;
        for (int i = 0; i < attemptsList.size(); i++) {
            if (playerUid.equals(attemptsList.getString(i))) { alreadyAttempted = true; break; }
        }
        if (alreadyAttempted) {
            NewSkillSupport.send(user, "You already attempted to tame this beast.", ChatFormatting.RED);
            return;
        }
        attemptsList.add(StringTag.valueOf(playerUid));
        tag.put(ATTEMPTS, attemptsList);

        double userEp = EnergyHelper.getMaxEP(user);
        // The target's EP is floored at 1, which keeps the threshold positive even when the target
        // reports zero EP.
        double targetEp = Math.max(1.0D, EnergyHelper.getMaxEP(target));
        // Taming is certain when the user's max EP is at least half the target's, and 10%
        // otherwise. For example, a user with 40,000 against a target with 100,000 falls short of
        // 50,000, so the chance is 0.10.
        double chance = userEp >= targetEp * 0.5D ? 1.0D : 0.10D;
        // nextDouble is below 1, so a chance of 1.0 never fails.
        if (user.getRandom().nextDouble() > chance) {
            if (target instanceof Mob mob) mob.setTarget(user);
            // This per-player flag stops neutralizeNearby from clearing the beast's aggression
            // toward this player, unless the beast is owned by them.
            tag.putBoolean("JeremisProvokedBy" + playerUid, true);
            NewSkillSupport.send(user, "Taming failed. The beast has become permanently hostile to you.", ChatFormatting.RED); return;
        }
        tag.putUUID(OWNER, user.getUUID()); tag.putBoolean("JeremisTamedBeast", true);
        // Sets the EP baseline that tickOwnedBeasts compares against to detect growth.
        tag.putDouble("JeremisLastBeastEP", TensuraStorages.getExistenceFrom(target).getEP());
        // Marks the mob persistent so it is not despawned, and clears its current target.
        if (target instanceof Mob mob) { mob.setTarget(null); mob.setPersistenceRequired(); }
        target.setCustomName(Component.literal(user.getName().getString() + "'s " + target.getName().getString()));
        instance.addMasteryPoint(user); NewSkillSupport.send(user, "The beast accepted your command.", ChatFormatting.GREEN);
    }

    protected void fuse(ManasSkillInstance instance, ServerPlayer user) {
        CompoundTag tag = instance.getOrCreateTag();
        // A second press while fused ends the fusion and removes the stored bonus EP.
        if (tag.hasUUID(FUSED)) {
            tag.remove(FUSED); user.getPersistentData().remove("JeremisBeastFusionBonusEP"); instance.markDirty();
            NewSkillSupport.send(user, "Beast Fusion: OFF", ChatFormatting.GRAY); return;
        }
        LivingEntity target = NewSkillSupport.target(user, 12.0D);
        if (!ownedBy(target, user)) { NewSkillSupport.send(user, "Look at one of your active beasts.", ChatFormatting.RED); return; }
        tag.putUUID(FUSED, target.getUUID());
        // Fusion bonus is half of the beast's max EP.
        user.getPersistentData().putDouble("JeremisBeastFusionBonusEP", EnergyHelper.getMaxEP(target) * 0.5D);
        instance.markDirty(); user.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 12000, 1)); user.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 12000, 0));
        NewSkillSupport.send(user, "Your soul fused with " + target.getName().getString() + ".", ChatFormatting.LIGHT_PURPLE);
    }

    protected void storage(ManasSkillInstance instance, ServerPlayer user) {
        LivingEntity target = NewSkillSupport.target(user, 12.0D);
        // Reads the player's stored list, which is empty when no entries exist yet.
        ListTag list = user.getPersistentData().getList(STORED, Tag.TAG_COMPOUND);
        // Looking at one of your own beasts stores it; any other press releases the most recently
        // stored beast.
        if (ownedBy(target, user)) {
            if (list.size() >= storageLimit) {
                NewSkillSupport.send(user, "Beast Storage is full.", ChatFormatting.RED);
                return;
            }
            CompoundTag entry = new CompoundTag();
            entry.putString("Type", EntityType.getKey(target.getType()).toString());
            // Serializes the beast's full state without its type id, which is stored separately
            // under Type. discard then removes the beast from the world without killing it.
            CompoundTag ec = new CompoundTag(); target.saveWithoutId(ec); entry.put("Entity", ec);
            list.add(entry); user.getPersistentData().put(STORED, list); target.discard();
            NewSkillSupport.send(user, "Beast stored. " + list.size() + "/" + storageLimit, ChatFormatting.AQUA); return;
        }
        if (list.isEmpty()) { NewSkillSupport.send(user, "No beast is stored.", ChatFormatting.RED); return; }
        // The list works last-in, first-out, so release always takes the final entry.
        CompoundTag entry = list.getCompound(list.size() - 1);
        ResourceLocation id = ResourceLocation.tryParse(entry.getString("Type"));
        // An unparsable type or a non-server level returns before the list is changed, so the
        // entry stays stored.
        if (id == null || !(user.level() instanceof ServerLevel level)) return;
        EntityType.byString(id.toString()).ifPresent(type -> {
            Entity spawned = type.create(level);
            if (spawned instanceof LivingEntity living) {
                // Restores the saved state, then places the beast 2 blocks along +X from the user.
                living.load(entry.getCompound("Entity")); living.moveTo(user.getX() + 2D, user.getY(), user.getZ(), user.getYRot(), 0F);
                // Owner is written again after loading, so the released beast always belongs to
                // the releasing player.
                living.getPersistentData().putUUID(OWNER, user.getUUID());
                if (living instanceof Mob mobLiving) mobLiving.setTarget(null);
                level.addFreshEntity(living);
            }
        });
        list.remove(list.size() - 1); user.getPersistentData().put(STORED, list); NewSkillSupport.send(user, "Released the newest stored beast.", ChatFormatting.AQUA);
    }

    protected void toggleSensitivity(ManasSkillInstance instance, ServerPlayer user) {
        CompoundTag tag = instance.getOrCreateTag(); boolean next = !tag.getBoolean(SENSITIVITY);
        tag.putBoolean(SENSITIVITY, next); instance.markDirty();
        NewSkillSupport.send(user, "Beast King's Sensitivity: " + (next ? "ON" : "OFF"), next ? ChatFormatting.GOLD : ChatFormatting.GRAY);
    }

    protected void neutralizeNearby(ServerPlayer user) {
        for (Mob mob : user.level().getEntitiesOfClass(Mob.class, user.getBoundingBox().inflate(32.0D), BeastTamerSkill::isBeast)) {
            // Clears a beast's aggression toward the user, within 32 blocks, if the user owns it
            // or if this user never provoked it with a failed tame.
            if (mob.getTarget() == user && (ownedBy(mob, user) || !mob.getPersistentData().getBoolean("JeremisProvokedBy" + user.getUUID()))) mob.setTarget(null);
        }
    }

    protected void tickOwnedBeasts(ServerPlayer user) {
        if (user.tickCount % 20 != 0) return;
        for (LivingEntity beast : user.level().getEntitiesOfClass(LivingEntity.class, user.getBoundingBox().inflate(64.0D), entity -> ownedBy(entity, user))) {
            CompoundTag tag = beast.getPersistentData();
            double current = TensuraStorages.getExistenceFrom(beast).getEP();
            double oldValue = tag.getDouble("JeremisLastBeastEP");
            // Growth applies only when a positive baseline exists and EP rose. For example, with a
            // multiplier of 1.5, an old value of 1,000 and a current value of 1,200, the bonus is
            // 200 × 0.5 = 100, so EP becomes 1,300, which is also saved as the new baseline.
            if (oldValue > 0.0D && current > oldValue) {
                double bonus = (current - oldValue) * Math.max(0.0D, growthMultiplier - 1.0D);
                IExistence existence = TensuraStorages.getExistenceFrom(beast);
                existence.setEP(current + bonus); existence.markDirty(); current += bonus;
            }
            tag.putDouble("JeremisLastBeastEP", current);
            // The flag makes the doubling happen once per beast. The health ratio keeps the beast
            // at the same fraction of its max health, so half health stays half health after
            // doubling.
            if (growthMultiplier >= 3.0D && !tag.getBoolean("JeremisFloodHealthDoubled")) {
                AttributeInstance health = beast.getAttribute(Attributes.MAX_HEALTH);
                if (health != null) { double ratio = beast.getHealth() / Math.max(1.0D, beast.getMaxHealth()); health.setBaseValue(health.getBaseValue() * 2.0D); beast.setHealth((float) Math.max(1.0D, beast.getMaxHealth() * ratio)); tag.putBoolean("JeremisFloodHealthDoubled", true); }
            }
            // Owned beasts within 64 blocks never keep the owner as their target.
            if (beast instanceof Mob mob && mob.getTarget() == user) mob.setTarget(null);
        }
    }

    public boolean onTakenDamage(ManasSkillInstance inst, LivingEntity entity, DamageSource src, Changeable<Float> amount) {
        // Without sensitivity, damage passes through unchanged.
        if (!inst.getOrCreateTag().getBoolean(SENSITIVITY)) return true;
        String type = src.getMsgId().toLowerCase(Locale.ROOT);
        // Damage sources whose id contains magic, indirect or fireball are cut by 25%, and all
        // others by 50%; for example, 10 damage becomes 7.5 or 5.
        boolean magic = type.contains("magic") || type.contains("indirect") || type.contains("fireball");
        amount.set(amount.get() * (magic ? 0.75F : 0.50F)); return true;
    }

    public static boolean hasMillionEpBeast(ServerPlayer player) {
        // Scans owned beasts within 128 blocks and returns true on the first one whose max EP is
        // at least 1,000,000.
        for (LivingEntity beast : player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(128.0D), entity -> ownedBy(entity, player))) {
            if (EnergyHelper.getMaxEP(beast) >= 1_000_000D) return true;
        }
        return false;
    }

    public static boolean isBeast(LivingEntity entity) {
        if (entity == null || entity instanceof Player || entity instanceof AbstractVillager || entity instanceof NpcDokkaebiEntity) return false;
        // Manifestations are not tameable beasts.
        if (ManifestationManager.isManifestation(entity)) return false;
        // A failing race lookup is swallowed and treated as not human.
        try { if (RaceAPI.getRaceFrom(entity).getRace().map(r -> r.getRace() instanceof HumanRace).orElse(false)) return false; } catch (RuntimeException ignored) {}
        if (isInsect(entity)) return false;
        String id = EntityType.getKey(entity.getType()).getPath();
        if (id.contains("constellation") || id.contains("theatre") || id.contains("demon_lord") || id.contains("kyrgios")) return false;
        // Animal and Monster both extend Mob, so any entity that passes the exclusions above
        // qualifies exactly when it is a Mob.
        return entity instanceof Animal || entity instanceof Monster || entity instanceof Mob;
    }

    private static boolean isInsect(LivingEntity entity) {
        String id = EntityType.getKey(entity.getType()).getPath().toLowerCase(Locale.ROOT);
        // Wrapping the id in underscores matches ant only as a whole underscore-separated word, so
        // fire_ant matches but giant does not.
        return id.contains("spider") || id.contains("silverfish") || id.contains("endermite") || id.contains("bee") || id.contains("wasp") || id.contains("hornet") || ("_" + id + "_").contains("_ant_") || id.contains("beetle") || id.contains("butterfly") || id.contains("moth") || id.contains("mosquito") || id.contains("fly") || id.contains("insect") || id.contains("arthropod");
    }

    public static boolean ownedBy(LivingEntity entity, Player player) { return entity != null && entity.getPersistentData().hasUUID(OWNER) && entity.getPersistentData().getUUID(OWNER).equals(player.getUUID()); }
    /**
     * Any custom name counts, and taming renames every tamed beast, so tamed beasts satisfy this
     * check.
     */
    protected static boolean isBoss(LivingEntity entity) { return entity.getMaxHealth() >= 200F || entity.getPersistentData().getBoolean("Boss") || entity.hasCustomName(); }
}
