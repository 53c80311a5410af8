// Stand-in (stubs/) for Brigadier's StringReader.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }
    public String getRemaining() { return string.substring(cursor); }

    /**
     * Reads up to a space; Brigadier stops at any character outside 0-9, letters, _, -, . and +.
     */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && peek() != ' ') skip();
        return string.substring(start, cursor);
    }

    /**
     * Brigadier also accepts single quotes and throws on escapes other than quote or backslash;
     * this stub accepts only double quotes and any escape.
     */
    public String readQuotedString() throws CommandSyntaxException {
        if (!canRead() || peek() != '"') throw CommandSyntaxException.of("Expected quote to start a string");
        skip();
        StringBuilder out = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            char c = string.charAt(cursor++);
            if (escaped) { out.append(c); escaped = false; }
            else if (c == '\\') escaped = true;
            else if (c == '"') return out.toString();
            else out.append(c);
        }
        throw CommandSyntaxException.of("Unclosed quoted string");
    }

    public String readString() throws CommandSyntaxException {
        return canRead() && peek() == '"' ? readQuotedString() : readUnquotedString();
    }

    public int readInt() throws CommandSyntaxException {
        String text = readUnquotedString();
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw CommandSyntaxException.of(text.isEmpty() ? "Expected integer" : "Invalid integer '" + text + "'");
        }
    }

    public double readDouble() throws CommandSyntaxException {
        String text = readUnquotedString();
        try {
            double value = Double.parseDouble(text);
            if (!text.matches("[-+]?[0-9.]+")) throw new NumberFormatException();
            return value;
        } catch (NumberFormatException e) {
            throw CommandSyntaxException.of(text.isEmpty() ? "Expected double" : "Invalid double '" + text + "'");
        }
    }

    public boolean readBoolean() throws CommandSyntaxException {
        String text = readUnquotedString();
        if (text.equals("true")) return true;
        if (text.equals("false")) return false;
        throw CommandSyntaxException.of("Invalid boolean, expected 'true' or 'false' but found '" + text + "'");
    }
}
