// Stand-in (stubs/) for Minecraft's DefaultAttributes: base attributes per entity type, with those mods add.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    private DefaultAttributes() {
    }

    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }

    public static AttributeSupplier getSupplier(EntityType<?> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier != null) return supplier;
        // Unregistered types get a built fallback here; vanilla has no fallback for them.
        return type == EntityType.PLAYER ? Player.createAttributes().build() : Mob.createMobAttributes().add(Attributes.ATTACK_DAMAGE, 3.0).build();
    }
}
