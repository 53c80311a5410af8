/*
 * Stores, per server, a decimal value and an integer proxy for each named EP rule, in two compound
 * tags kept in the overworld's saved-data storage. get fetches or creates the shared instance. set
 * and clear change both tags and mark the data dirty only when something actually changed, so the
 * world saves it. load and save move the tags under "Values" and "Proxies". Readers return a
 * caller-given fallback when a rule is absent or its stored value is not finite.
 */
package com.jz.jeremistensura.rule;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class DecimalEpRuleData extends SavedData {
    private static final String FILE = "jeremis_tensura_decimal_ep_rules";
    private static final Factory<DecimalEpRuleData> FACTORY = new Factory<>(DecimalEpRuleData::new, DecimalEpRuleData::load);

    /**
     * Both tags are keyed by the same rule name: set writes both entries together and clear
     * removes both.
     */
    private final CompoundTag values = new CompoundTag();
    private final CompoundTag proxies = new CompoundTag();

    public static DecimalEpRuleData get(MinecraftServer server) {
        // Data is always kept on the overworld, so every dimension reads and writes the same
        // instance.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, FILE);
    }

    public boolean has(String rule) {
        return rule != null && values.contains(rule);
    }

    public double value(String rule, double fallback) {
        if (!has(rule)) {
            return fallback;
        }
        double value = values.getDouble(rule);
        // A NaN or infinite value, which can only come from loaded NBT since set rejects them,
        // yields the fallback.
        return Double.isFinite(value) ? value : fallback;
    }

    public int proxy(String rule, int fallback) {
        return rule != null && proxies.contains(rule) ? proxies.getInt(rule) : fallback;
    }

    public void set(String rule, double value, int proxy) {
        if (rule == null || rule.isBlank() || !Double.isFinite(value)) {
            return;
        }
        // Missing entries become NaN and Integer.MIN_VALUE, so a first write never counts as
        // unchanged. Double.compare also treats 0.0 and -0.0 as different.
        double previous = values.contains(rule) ? values.getDouble(rule) : Double.NaN;
        int previousProxy = proxies.contains(rule) ? proxies.getInt(rule) : Integer.MIN_VALUE;
        if (Double.compare(previous, value) == 0 && previousProxy == proxy) {
            return;
        }
        values.putDouble(rule, value);
        proxies.putInt(rule, proxy);
        setDirty();
    }

    public void clear(String rule) {
        if (rule == null) {
            return;
        }
        // Presence is checked before removal so that clearing an unknown rule does not mark the
        // data dirty.
        boolean changed = values.contains(rule) || proxies.contains(rule);
        values.remove(rule);
        proxies.remove(rule);
        if (changed) {
            setDirty();
        }
    }

    private static DecimalEpRuleData load(CompoundTag tag, HolderLookup.Provider registries) {
        DecimalEpRuleData data = new DecimalEpRuleData();
        // A missing section leaves the matching tag empty, which matches how save omits empty
        // tags.
        if (tag.contains("Values")) {
            data.values.merge(tag.getCompound("Values"));
        }
        if (tag.contains("Proxies")) {
            data.proxies.merge(tag.getCompound("Proxies"));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // The copies keep the written tag separate from the live tags that later set and clear
        // calls modify.
        if (!values.isEmpty()) {
            tag.put("Values", values.copy());
        }
        if (!proxies.isEmpty()) {
            tag.put("Proxies", proxies.copy());
        }
        return tag;
    }
}
