// Stand-in (stubs/) for Tensura's existence storage. An entity starts with ten EP per point of max health,
// half magicule and half aura.
package io.github.manasmods.tensura.storage.ep;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class Existence implements IExistence {
    public double maxMagicule, maxAura, ep, magicule, aura, spiritualHealth;
    public boolean trueDemonLord, trueHero, demonLordSeed, heroEgg, skippingEPDrop;

    public Existence(LivingEntity entity) {
        double start = entity instanceof Player ? 1000.0 : entity.getMaxHealth() * 10.0;
        maxMagicule = maxAura = magicule = aura = start / 2;
        ep = start;
        spiritualHealth = 100.0;
    }

    /** What Tensura copies onto a respawned player. */
    public void copyFrom(Existence o) {
        maxMagicule = o.maxMagicule; maxAura = o.maxAura; ep = o.ep; magicule = o.magicule; aura = o.aura; spiritualHealth = o.spiritualHealth;
        trueDemonLord = o.trueDemonLord; trueHero = o.trueHero; demonLordSeed = o.demonLordSeed; heroEgg = o.heroEgg; skippingEPDrop = o.skippingEPDrop;
    }

    @Override public double getEP() { return ep; }
    @Override public void setEP(double ep) { this.ep = ep; }
    @Override public double getMagicule() { return magicule; }
    @Override public void setMagicule(double magicule) { this.magicule = magicule; }
    @Override public double getAura() { return aura; }
    @Override public void setAura(double aura) { this.aura = aura; }
    @Override public double getSpiritualHealth() { return spiritualHealth; }
    @Override public void setSpiritualHealth(double health) { this.spiritualHealth = health; }
    @Override public boolean isTrueDemonLord() { return trueDemonLord; }
    @Override public void setTrueDemonLord(boolean value) { trueDemonLord = value; }
    @Override public boolean isTrueHero() { return trueHero; }
    @Override public void setTrueHero(boolean value) { trueHero = value; }
    @Override public void setDemonLordSeed(boolean value) { demonLordSeed = value; }
    @Override public void setHeroEgg(boolean value) { heroEgg = value; }
    @Override public boolean isSkippingEPDrop() { return skippingEPDrop; }
    @Override public void setSkippingEPDrop(boolean value) { skippingEPDrop = value; }
    @Override public void markDirty() { }
}
