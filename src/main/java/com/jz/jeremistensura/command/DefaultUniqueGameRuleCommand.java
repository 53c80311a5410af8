/*
 * Adds a pseudo gamerule, defaultUnique, whose value lives in DefaultUniqueRuleData rather than in
 * vanilla's game rules. The value is either null or the id of a registered Skill whose type is
 * UNIQUE. Querying prints the stored value. Setting validates the input against the skill registry
 * before storing it. Tab completion offers "null" plus every unique skill id.
 */
package com.jz.jeremistensura.command;

import com.jz.jeremistensura.rule.DefaultUniqueRuleData;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class DefaultUniqueGameRuleCommand {
    private DefaultUniqueGameRuleCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The bare literal runs query. The optional greedy argument takes the rest of the line,
        // spaces included, and runs set.
        event.getDispatcher().register(Commands.literal("gamerule")
                .then(Commands.literal("defaultUnique")
                        .requires(source -> source.hasPermission(2))
                        .executes(ctx -> query(ctx.getSource()))
                        .then(Commands.argument("value", StringArgumentType.greedyString())
                                .suggests((ctx, builder) -> suggestUniqueSkills(builder))
                                .executes(ctx -> set(ctx.getSource(), StringArgumentType.getString(ctx, "value")))
                        )
                )
        );
    }

    private static int query(CommandSourceStack source) {
        String value = DefaultUniqueRuleData.get(source.getServer()).value();
        // value may be null, in which case string concatenation prints "defaultUnique = null".
        source.sendSuccess(() -> Component.literal("defaultUnique = " + value), false);
        return 1;
    }

    private static int set(CommandSourceStack source, String raw) {
        DefaultUniqueRuleData data = DefaultUniqueRuleData.get(source.getServer());
        // Blank input, or "null" in any case, clears the rule.
        if (raw == null || raw.isBlank() || "null".equalsIgnoreCase(raw)) {
            data.set(null);
            source.sendSuccess(() -> Component.literal("defaultUnique = null"), true);
            return 1;
        }

        // tryParse yields null for a malformed id. The pattern check then rejects null lookups,
        // non-Skill entries and non-unique skills alike. On failure the stored value is left
        // unchanged and 0 is returned.
        ResourceLocation id = ResourceLocation.tryParse(raw.trim());
        ManasSkill ability = id == null ? null : SkillAPI.getSkillRegistry().get(id);
        if (!(ability instanceof Skill skill) || skill.getType() != Skill.SkillType.UNIQUE) {
            source.sendFailure(Component.literal("defaultUnique must be 'null' or the id of a registered Unique Skill."));
            return 0;
        }

        data.set(id);
        source.sendSuccess(() -> Component.literal("defaultUnique = " + id), true);
        return 1;
    }

    private static CompletableFuture<Suggestions> suggestUniqueSkills(SuggestionsBuilder builder) {
        List<String> ids = new ArrayList<>();
        ids.add("null");
        for (ResourceLocation id : SkillAPI.getSkillRegistry().getIds()) {
            ManasSkill ability = SkillAPI.getSkillRegistry().get(id);
            if (ability instanceof Skill skill && skill.getType() == Skill.SkillType.UNIQUE) {
                ids.add(id.toString());
            }
        }
        // Natural string order places "null" alphabetically among the ids rather than first.
        // suggest then narrows the list to what has been typed.
        ids.sort(Comparator.naturalOrder());
        return SharedSuggestionProvider.suggest(ids, builder);
    }
}
