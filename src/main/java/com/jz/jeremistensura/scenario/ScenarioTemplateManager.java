/*
 * Stores a sponsor's saved drafts as NBT in a per-player persisted tag and keeps at most 27,
 * dropping the oldest first. remember appends an entry with a random UUID and a generated name.
 * all decodes every entry into new Draft objects, so each call returns independent copies. find
 * and delete address a template by a UUID prefix, which resolves only when exactly one template
 * matches.
 */
package com.jz.jeremistensura.scenario;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import com.jz.jeremistensura.skill.NewSkillSupport;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;

/** The sponsor's Quest Log: saved, independent copies of scenario drafts, under PlayerPersisted. */
public final class ScenarioTemplateManager {
    private static final String TEMPLATES = "JeremisScenarioTemplates";
    private static final int MAX_TEMPLATES = 27;

    private ScenarioTemplateManager() {
    }

    public static List<Template> all(ServerPlayer sponsor) {
        List<Template> out = new ArrayList<>();
        ListTag list = list(sponsor);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            out.add(new Template(tag.getUUID("Id"), tag.getString("Name"), ScenarioDrafts.Draft.load(tag.getCompound("Draft"))));
        }
        return out;
    }

    public static Template find(ServerPlayer sponsor, String idPrefix) {
        Template found = null;
        for (Template template : all(sponsor)) {
            // The prefix is lowercased because UUID.toString uses lowercase hex, so "AB12" matches
            // an id starting with "ab12".
            if (!template.id().toString().startsWith(idPrefix.toLowerCase(Locale.ROOT))) continue;
            // A second match makes the prefix ambiguous and gives null. An empty prefix matches
            // every template, so it resolves only when exactly one exists.
            if (found != null) return null;
            found = template;
        }
        return found;
    }

    public static void delete(ServerPlayer sponsor, String idPrefix) {
        Template template = find(sponsor, idPrefix);
        if (template == null) return;
        ListTag list = list(sponsor);
        // Removes by the full UUID of the single match. The list is then put back under
        // "Templates" so the persisted tag holds the result.
        list.removeIf(tag -> tag instanceof CompoundTag c && template.id().equals(c.getUUID("Id")));
        NewSkillSupport.persisted(sponsor, TEMPLATES).put("Templates", list);
    }

    public static void remember(ServerPlayer sponsor, ScenarioDrafts.Draft draft) {
        ListTag list = list(sponsor);
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Id", UUID.randomUUID());
        tag.putString("Name", name(draft));
        tag.put("Draft", draft.save());
        list.add(tag);
        while (list.size() > MAX_TEMPLATES) list.remove(0);
        NewSkillSupport.persisted(sponsor, TEMPLATES).put("Templates", list);
    }

    private static String name(ScenarioDrafts.Draft draft) {
        Scenario preview = new Scenario();
        preview.objective = draft.objective();
        preview.target = draft.target;
        preview.amount = ScenarioDrafts.selectedAmount(draft);
        preview.stages = draft.stages;
        // The name is the objective description built from a temporary Scenario holding only
        // objective, target, amount and stages, followed by the difficulty's display text in
        // brackets.
        return ScenarioManager.objectiveDescription(preview) + " [" + Scenario.Difficulty.values()[draft.difficultyIndex].display() + "]";
    }

    private static ListTag list(ServerPlayer sponsor) {
        return NewSkillSupport.persisted(sponsor, TEMPLATES).getList("Templates", Tag.TAG_COMPOUND);
    }

    public record Template(UUID id, String name, ScenarioDrafts.Draft draft) {
    }
}
