// Stand-in (stubs/) for Tensura's tags.
package io.github.manasmods.tensura.data;

import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.enchantment.Enchantment;

public final class TensuraTags {
    private TensuraTags() {
    }

    public static final class DamageTypes {
        /**
         * Tag members are fixed in code here, where real tags are filled from data packs when they
         * load.
         */
        public static final TagKey<DamageType> IS_PHYSICAL = TagKey.of("tensura:is_physical", "minecraft:player_attack", "minecraft:mob_attack", "minecraft:generic");

        private DamageTypes() {
        }
    }

    public static final class Enchantments {
        public static final TagKey<Enchantment> ENGRAVING = TagKey.of("tensura:engraving", "tensura:sharpness_engraving", "tensura:swiftness_engraving",
                "tensura:guard_engraving", "tensura:vampire_engraving", "jeremis_tensura:shatter_cut");

        private Enchantments() {
        }
    }
}
