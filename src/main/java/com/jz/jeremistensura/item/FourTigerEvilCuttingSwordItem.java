/*
 * Makes a GeckoLib-animated sword that keeps the shatter-cut enchantment on itself and plays
 * triggered animations when it hits or breaks blocks. Server-side inventory ticks add shatter cut
 * at level 1 whenever the stack lacks it. Hits that land notify FourTigerSuppressionManager and
 * fire a heavy or normal attack trigger, and successful block breaks fire the block-break trigger.
 * Triggers are sent from the server and reach clients through the synced registration in the
 * constructor. On the client, a looping idle animation plays only while the item is drawn in a
 * hand or with no perspective data.
 */
package com.jz.jeremistensura.item;

import com.jz.jeremistensura.client.FourTigerEvilCuttingSwordRenderer;
import com.jz.jeremistensura.constellation.FourTigerSuppressionManager;
import com.jz.jeremistensura.skill.ShatterCutManager;

import io.github.manasmods.tensura.enchantment.TensuraEnchantmentHelper;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.SingletonGeoAnimatable;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class FourTigerEvilCuttingSwordItem extends SwordItem implements GeoItem {
    /**
     * The controller name registered in registerControllers; each triggerAnim call passes this
     * same name so the trigger reaches that controller.
     */
    private static final String CONTROLLER = "four_tiger_controller";
    /**
     * Trigger keys passed to triggerAnim; registerControllers pairs each one with its
     * RawAnimation.
     */
    private static final String ATTACK_TRIGGER = "attack";
    private static final String HEAVY_ATTACK_TRIGGER = "heavy_attack";
    private static final String BLOCK_BREAK_TRIGGER = "block_break";
    private static final String SUMMON_TRIGGER = "summon";
    /**
     * IDLE loops, while the triggered animations below play once through.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.four_tiger_evil_cutting_sword.idle");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("animation.four_tiger_evil_cutting_sword.attack");
    private static final RawAnimation HEAVY_ATTACK = RawAnimation.begin().thenPlay("animation.four_tiger_evil_cutting_sword.heavy_attack");
    private static final RawAnimation BLOCK_BREAK = RawAnimation.begin().thenPlay("animation.four_tiger_evil_cutting_sword.block_break");
    private static final RawAnimation SUMMON = RawAnimation.begin().thenPlay("animation.four_tiger_evil_cutting_sword.summon");

    /**
     * One cache for the item, handed back by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public FourTigerEvilCuttingSwordItem(Tier tier, Item.Properties properties) {
        super(tier, properties);
        // Registering as a synced animatable is what lets the server-side triggerAnim calls in
        // hurtEnemy and mineBlock be sent to clients.
        SingletonGeoAnimatable.registerSyncedAnimatable(this);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level world, Entity entity, int slot, boolean selected) {
        super.inventoryTick(stack, world, entity, slot, selected);
        // Runs on the server for every inventory tick, but only enchants while the level reads
        // zero or less. After the first tick this is just a check. If the enchantment is later
        // stripped, it comes back on the next tick.
        if (!world.isClientSide()
                && TensuraEnchantmentHelper.getEnchantmentLevel(world, ShatterCutManager.SHATTER_CUT, stack) <= 0) {
            Holder<Enchantment> shatterCut = TensuraEnchantmentHelper.getEnchantment(world, ShatterCutManager.SHATTER_CUT);
            // When the lookup yields null, the stack stays unenchanted and the check repeats on
            // the next tick.
            if (shatterCut != null) {
                stack.enchant(shatterCut, 1);
            }
        }
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private FourTigerEvilCuttingSwordRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                // The renderer is built on the first request and then reused for every later call.
                if (this.renderer == null) {
                    this.renderer = new FourTigerEvilCuttingSwordRenderer();
                }
                return this.renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The transition length is 2 ticks. With no perspective data or a hand perspective, IDLE
        // loops. Any other context, for example a GUI slot or a dropped item, returns STOP, so
        // that controller plays nothing there.
        controllers.add(new AnimationController<>(this, CONTROLLER, 2, state -> {
                    ItemDisplayContext context = state.getData(DataTickets.ITEM_RENDER_PERSPECTIVE);
                    if (context == null || isHeldPerspective(context)) {
                        state.setAnimation(IDLE);
                        return PlayState.CONTINUE;
                    }
                    return PlayState.STOP;
                })
                .triggerableAnim(ATTACK_TRIGGER, ATTACK)
                .triggerableAnim(HEAVY_ATTACK_TRIGGER, HEAVY_ATTACK)
                .triggerableAnim(BLOCK_BREAK_TRIGGER, BLOCK_BREAK)
                .triggerableAnim(SUMMON_TRIGGER, SUMMON));
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        boolean result = super.hurtEnemy(stack, target, attacker);
        // Acts only when the base hit succeeded and the code is on the server, where the trigger
        // is broadcast from.
        if (result && attacker.level() instanceof ServerLevel level) {
            FourTigerSuppressionManager.onSwordHit(target, attacker);
            // The attack strength is read at partial tick 0.5. For example, a player swinging at
            // 0.95 charge gets the heavy trigger and one at 0.5 gets the normal one. Attackers
            // that are not players always get the normal trigger.
            String trigger = attacker instanceof Player player && player.getAttackStrengthScale(0.5F) >= 0.9F
                    ? HEAVY_ATTACK_TRIGGER : ATTACK_TRIGGER;
            // getOrAssignId gives the stack an id, so clients can match the trigger to this
            // stack's animation state.
            this.triggerAnim(attacker, GeoItem.getOrAssignId(stack, level), CONTROLLER, trigger);
        }
        return result;
    }

    @Override
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        boolean result = super.mineBlock(stack, level, state, pos, miner);
        // Same pattern as hurtEnemy: the trigger fires only on a successful server-side break.
        if (result && level instanceof ServerLevel serverLevel) {
            this.triggerAnim(miner, GeoItem.getOrAssignId(stack, serverLevel), CONTROLLER, BLOCK_BREAK_TRIGGER);
        }
        return result;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Only the four first- and third-person hand contexts count as held.
     */
    private static boolean isHeldPerspective(ItemDisplayContext context) {
        return context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
    }
}
