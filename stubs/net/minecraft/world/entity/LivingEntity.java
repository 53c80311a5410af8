// Stand-in (stubs/) for Minecraft's LivingEntity: health, attributes, effects, held items, and hurt/die
// posting NeoForge's living events.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private final AttributeSupplier supplier;
    private float health;
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;
    private LivingEntity lastHurtByMob;
    private Player lastHurtByPlayer;
    protected boolean dead;
    /** Drops gathered during death, handed to LivingDropsEvent. */
    protected final List<ItemEntity> deathDrops = new ArrayList<>();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.supplier = DefaultAttributes.getSupplier(type);
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.ARMOR).add(Attributes.MOVEMENT_SPEED, 0.1).add(Attributes.KNOCKBACK_RESISTANCE);
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        // Makes an instance on first request for any attribute, from the supplier's base value,
        // whereas Minecraft's getAttribute gives null for attributes the entity's supplier does
        // not list.
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a, supplier.getBaseValue(a)));
    }

    public double getAttributeValue(Holder<Attribute> attribute) { return getAttribute(attribute).getValue(); }

    public float getHealth() { return health; }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void setHealth(float health) { this.health = Math.max(0F, Math.min(getMaxHealth(), health)); }
    public void heal(float amount) { if (health > 0F) setHealth(health + amount); }
    public boolean isDeadOrDying() { return health <= 0F; }
    @Override public boolean isAlive() { return !isRemoved() && health > 0F; }
    public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }

    public ItemStack getMainHandItem() { return mainHand; }
    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : offHand; }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack; else offHand = stack;
    }

    public boolean canBeAffected(MobEffectInstance effect) { return true; }

    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }

    public boolean addEffect(MobEffectInstance effect, Entity source) {
        if (!canBeAffected(effect) || NeoForge.EVENT_BUS.post(new MobEffectEvent.Applicable(this, effect, source)).isCanceled()) return false;
        MobEffectInstance current = effects.get(effect.getEffect());
        // This stub swaps in a copy only when the new effect is stronger, or as strong and longer,
        // and returns true even when nothing changed; Minecraft merges through
        // MobEffectInstance.update and returns false then.
        if (current == null || effect.getAmplifier() > current.getAmplifier()
                || effect.getAmplifier() == current.getAmplifier() && effect.getDuration() > current.getDuration()) {
            effects.put(effect.getEffect(), new MobEffectInstance(effect));
        }
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect); }
    public boolean removeEffect(Holder<MobEffect> effect) { return effects.remove(effect) != null; }
    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    public boolean removeAllEffects() {
        boolean any = !effects.isEmpty();
        effects.clear();
        return any;
    }

    @Override
    public void tick() {
        super.tick();
        effects.values().removeIf(effect -> !effect.tick());
        travel();
    }

    /** Moves by the motion, falling to the ground unless it has no gravity, with air drag. */
    protected void travel() {
        Vec3 motion = getDeltaMovement();
        if (!isNoGravity()) motion = motion.add(0, -0.08, 0);
        if (motion.lengthSqr() < 1.0E-7) return;
        // Lands on the motion-blocking heightmap of its column rather than colliding with blocks
        // as Minecraft does.
        double ground = level().getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, getBlockX(), getBlockZ());
        double y = getY() + motion.y;
        if (!isNoGravity() && y <= ground) {
            y = Math.max(ground, Math.min(getY(), y));
            motion = new Vec3(motion.x, 0, motion.z);
        }
        setPos(getX() + motion.x, y, getZ() + motion.z);
        setDeltaMovement(motion.multiply(0.91, 0.98, 0.91));
    }

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public void setLastHurtByMob(LivingEntity mob) { this.lastHurtByMob = mob; }
    public LivingEntity getKillCredit() { return lastHurtByPlayer != null ? lastHurtByPlayer : lastHurtByMob; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // No invulnerability cooldown, armor or Resistance reduction here: the amount left after
        // the events comes straight off health.
        if (isRemoved() || isDeadOrDying() || level().isClientSide()) return false;
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) return false;
        LivingDamageEvent.Pre pre = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, incoming.getAmount()));
        float damage = pre.getNewDamage();
        if (source.getEntity() instanceof Player player) lastHurtByPlayer = player;
        if (source.getEntity() instanceof LivingEntity living) lastHurtByMob = living;
        if (damage > 0F) setHealth(getHealth() - damage);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, damage));
        if (isDeadOrDying()) die(source);
        return damage > 0F;
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        deathDrops.clear();
        dropAllDeathLoot(source);
        LivingDropsEvent drops = NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, deathDrops));
        if (!drops.isCanceled()) for (ItemEntity item : drops.getDrops()) level().addFreshEntity(item);
        deathDrops.clear();
        // Removed at once, where Minecraft keeps the body for its death animation before removing
        // it.
        if (!(this instanceof Player)) remove(RemovalReason.KILLED);
    }

    /** Gathers what this entity drops when it dies. */
    protected void dropAllDeathLoot(DamageSource source) {
        if (!mainHand.isEmpty()) spawnDrop(mainHand);
        if (!offHand.isEmpty()) spawnDrop(offHand);
        mainHand = ItemStack.EMPTY;
        offHand = ItemStack.EMPTY;
    }

    public ItemEntity spawnDrop(ItemStack stack) {
        ItemEntity item = new ItemEntity(level(), getX(), getY(), getZ(), stack.copy());
        deathDrops.add(item);
        return item;
    }

    @Override
    public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }

    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0) return;
        double length = Math.sqrt(x * x + z * z);
        if (length < 1.0E-5) return;
        // The upward push is always 0.4 and no knockback event is posted; Minecraft lifts only on
        // the ground, by at most 0.4.
        setDeltaMovement(getDeltaMovement().scale(0.5).add(-x / length * strength, 0.4, -z / length * strength));
    }

    public void swing(InteractionHand hand) {
    }
}
