// Stand-in (stubs/) for Brigadier's DoubleArgumentType with bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public record DoubleArgumentType(double minimum, double maximum) implements ArgumentType<Double> {
    public static DoubleArgumentType doubleArg(double min, double max) { return new DoubleArgumentType(min, max); }
    public static double getDouble(CommandContext<?> context, String name) { return context.getArgument(name, Double.class); }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        double value = reader.readDouble();
        // Bound errors leave the cursor after the number; Brigadier resets it to the number's
        // start first.
        if (value < minimum) throw CommandSyntaxException.of("Double must not be less than " + minimum + ", found " + value);
        if (value > maximum) throw CommandSyntaxException.of("Double must not be more than " + maximum + ", found " + value);
        return value;
    }
}
