/*
 * Adds a skill option to entity selectors, as in @e[skill=!somemod:someskill]. The parser takes
 * the raw text up to the next comma or closing bracket, parses it as a resource location, and adds
 * a predicate that checks the entity's learned skills through SkillAPI. Non-living entities never
 * match, even when the option is inverted.
 */
package com.jz.jeremistensura.command;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.commands.arguments.selector.options.EntitySelectorOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/** Selector option {@code skill=[!]<skill id>}: entities that have (or, with !, lack) a learned skill. */
public final class EntitySelectorFilters {
    private static final SimpleCommandExceptionType INVALID_SKILL = new SimpleCommandExceptionType(new LiteralMessage("Invalid skill id"));

    private EntitySelectorFilters() {}

    public static void register() {
        // The always-true condition at the end lets the option appear in any selector, any number
        // of times.
        EntitySelectorOptions.register("skill", parser -> {
            boolean invert = parser.shouldInvertValue();
            StringReader reader = parser.getReader();
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ',' && reader.peek() != ']') reader.skip();
            // The reader stops before the comma or bracket without consuming it, so the selector
            // parser can read the next option or the end. An id that does not parse fails the
            // whole selector.
            ResourceLocation id = ResourceLocation.tryParse(reader.getString().substring(start, reader.getCursor()).trim());
            if (id == null) throw INVALID_SKILL.create();
            parser.addPredicate(entity -> entity instanceof LivingEntity living && SkillAPI.getSkillsFrom(living).getSkill(id).isPresent() != invert);
        }, parser -> true, Component.literal("Entities that have learned a skill"));
    }
}
