// Stand-in (stubs/) for Minecraft's BuiltInRegistries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    /**
     * Unknown ids give null here; vanilla's item registry gives air.
     */
    public static final Registry<Item> ITEM = new Registry<>("item", null);
    public static final Registry<Block> BLOCK = new Registry<>("block", null);
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>("entity_type", null);
    public static final Registry<MobEffect> MOB_EFFECT = new Registry<>("mob_effect", null);
    public static final Registry<Attribute> ATTRIBUTE = new Registry<>("attribute", null);
    public static final Registry<MenuType<?>> MENU = new Registry<>("menu", null);
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>("sound_event", null);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new Registry<>("block_entity_type", null);

    private BuiltInRegistries() {
    }

    /** Loads the vanilla content classes so that their entries are registered. */
    public static void bootStrap() {
        // Only initialises these five classes; vanilla's bootstrap also freezes the registries,
        // after which adding entries throws.
        for (Class<?> type : new Class<?>[] {net.minecraft.world.item.Items.class, net.minecraft.world.level.block.Blocks.class,
                EntityType.class, net.minecraft.world.effect.MobEffects.class, net.minecraft.world.entity.ai.attributes.Attributes.class}) {
            try {
                Class.forName(type.getName(), true, type.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
