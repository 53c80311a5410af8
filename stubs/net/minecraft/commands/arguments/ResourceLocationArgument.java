// Stand-in (stubs/) for Minecraft's ResourceLocationArgument: one namespaced id such as jeremis_tensura:the_fallen_stars.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;

public final class ResourceLocationArgument implements ArgumentType<ResourceLocation> {
    private ResourceLocationArgument() {
    }

    public static ResourceLocationArgument id() { return new ResourceLocationArgument(); }

    public static ResourceLocation getId(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, ResourceLocation.class);
    }

    @Override
    public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
        // Reads the id as one brigadier unquoted string, unlike Minecraft, which reads every
        // character that an id allows.
        ResourceLocation id = ResourceLocation.tryParse(reader.readUnquotedString());
        if (id == null) throw CommandSyntaxException.of("Expected an id");
        return id;
    }
}
