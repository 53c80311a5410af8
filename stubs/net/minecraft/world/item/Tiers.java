// Stand-in (stubs/) for Minecraft's Tiers.
package net.minecraft.world.item;

public enum Tiers implements Tier {
    /**
     * Only three of Minecraft's six tiers, with their uses and damage bonuses.
     */
    IRON(250, 2.0F), DIAMOND(1561, 3.0F), NETHERITE(2031, 4.0F);

    private final int uses;
    private final float damage;

    Tiers(int uses, float damage) { this.uses = uses; this.damage = damage; }

    @Override public int getUses() { return uses; }
    @Override public float getAttackDamageBonus() { return damage; }
}
