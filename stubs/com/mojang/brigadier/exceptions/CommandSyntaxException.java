// Stand-in (stubs/) for Brigadier's CommandSyntaxException.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final Message message;

    public CommandSyntaxException(Message message) {
        // Stack traces are never filled in here; Brigadier fills them unless its global
        // stack-trace flag is turned off.
        super(message.getString(), null, false, false);
        this.message = message;
    }

    public static CommandSyntaxException of(String text) { return new CommandSyntaxException(new LiteralMessage(text)); }
}
