// Stand-in (stubs/) for Minecraft's SwordItem: its tier adds to the wielder's attack damage.
package net.minecraft.world.item;

public class SwordItem extends Item {
    private final Tier tier;

    public SwordItem(Tier tier, Properties properties) {
        super(properties.durability(tier.getUses()));
        this.tier = tier;
    }

    @Override public float getAttackDamageBonus() { return 3.0F + tier.getAttackDamageBonus(); }
}
