/*
 * Registers the mod's items. Two of them are anonymous Item subclasses whose right-click hands the
 * work to a manager and turns its boolean into the interaction result. Only a ServerPlayer can
 * succeed, so on the client the use always passes and the server side decides.
 */
package com.jz.jeremistensura.registry;

import com.jz.jeremistensura.JeremisTensura;
import com.jz.jeremistensura.item.FourTigerEvilCuttingSwordItem;
import com.jz.jeremistensura.skill.SalesmanManager;
import com.jz.jeremistensura.starstream.CosmicAwakeningManager;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(BuiltInRegistries.ITEM, JeremisTensura.MODID);

    /**
     * Netherite tier; fire resistance keeps the dropped item from burning, and EPIC rarity colors
     * its name.
     */
    public static final DeferredHolder<Item, FourTigerEvilCuttingSwordItem> FOUR_TIGER_EVIL_CUTTING_SWORD = ITEMS.register("four_tiger_evil_cutting_sword",
            () -> new FourTigerEvilCuttingSwordItem(Tiers.NETHERITE, new Item.Properties().fireResistant().rarity(Rarity.EPIC)));
    /**
     * Stacks to 16; this method does not shrink the held stack itself.
     */
    public static final DeferredHolder<Item, Item> FRUIT_OF_GOOD_AND_EVIL = ITEMS.register("fruit_of_good_and_evil", () -> new Item(new Item.Properties().stacksTo(16)) {
        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            ItemStack held = player.getItemInHand(hand);
            // consume is returned only when consumeFruit reports success for that hand; otherwise
            // pass leaves the click to other handlers.
            return player instanceof ServerPlayer serverPlayer && CosmicAwakeningManager.consumeFruit(serverPlayer, hand)
                    ? InteractionResultHolder.consume(held) : InteractionResultHolder.pass(held);
        }
    });
    /**
     * A plain single-stack item with no use behaviour of its own.
     */
    public static final DeferredHolder<Item, Item> SOUL_INVENTORY = ITEMS.register("soul_inventory", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<Item, Item> SOUL_TOKEN = ITEMS.register("soul_token", () -> new Item(new Item.Properties().stacksTo(1)) {
        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            ItemStack held = player.getItemInHand(hand);
            // Unlike the fruit, which passes the hand, the held stack itself goes to redeem.
            return player instanceof ServerPlayer serverPlayer && SalesmanManager.redeem(serverPlayer, held)
                    ? InteractionResultHolder.consume(held) : InteractionResultHolder.pass(held);
        }
    });

    private ModItems() {}

    public static void init(IEventBus bus) {
        ITEMS.register(bus);
    }
}
