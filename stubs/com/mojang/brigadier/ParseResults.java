// Stand-in (stubs/) for Brigadier's ParseResults.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Brigadier stores per-node exceptions instead.
 */
public record ParseResults<S>(CommandContextBuilder<S> getContext, StringReader getReader, CommandSyntaxException error) {
}
