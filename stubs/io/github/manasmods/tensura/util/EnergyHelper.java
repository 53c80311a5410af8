// Stand-in (stubs/) for Tensura's EnergyHelper: max EP is max magicule plus max aura.
package io.github.manasmods.tensura.util;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.Existence;
import net.minecraft.world.entity.LivingEntity;

public final class EnergyHelper {
    private EnergyHelper() {
    }

    public static double getMaxMagicule(LivingEntity entity) { return TensuraStorages.getExistenceFrom(entity).maxMagicule; }
    public static double getMaxAura(LivingEntity entity) { return TensuraStorages.getExistenceFrom(entity).maxAura; }
    public static double getBaseMaxMagicule(LivingEntity entity) { return getMaxMagicule(entity); }
    public static double getBaseMaxAura(LivingEntity entity) { return getMaxAura(entity); }
    public static double getMaxEP(LivingEntity entity) { return getMaxMagicule(entity) + getMaxAura(entity); }
    public static double getBaseMaxEP(LivingEntity entity) { return getMaxEP(entity); }
    public static void setMaxMagicule(LivingEntity entity, double value) { TensuraStorages.getExistenceFrom(entity).maxMagicule = Math.max(0, value); }
    public static void setMaxAura(LivingEntity entity, double value) { TensuraStorages.getExistenceFrom(entity).maxAura = Math.max(0, value); }

    /** Sets max magicule and max aura so that they sum to the value, keeping their ratio. */
    public static void setBaseMaxEP(LivingEntity entity, double value) {
        Existence e = TensuraStorages.getExistenceFrom(entity);
        double total = e.maxMagicule + e.maxAura;
        double share = total <= 0 ? 0.5 : e.maxMagicule / total;
        value = Math.max(0, value);
        e.maxMagicule = value * share;
        e.maxAura = value - e.maxMagicule;
        e.magicule = Math.min(e.magicule, e.maxMagicule);
        e.aura = Math.min(e.aura, e.maxAura);
    }

    public static void increaseMaxEP(LivingEntity entity, double amount) { setBaseMaxEP(entity, getBaseMaxEP(entity) + amount); }
    public static void multiplyMaxEP(LivingEntity entity, double factor) { setBaseMaxEP(entity, getBaseMaxEP(entity) * factor); }

    /** Consumes aura for a battlewill; returns how much was missing (0 when it could be paid). */
    public static double isOutOfAuraConsuming(LivingEntity entity, double cost, double minimumAura) {
        Existence e = TensuraStorages.getExistenceFrom(entity);
        if (e.aura - cost < minimumAura) return cost - (e.aura - minimumAura);
        e.aura -= cost;
        return 0;
    }
}
