// Stand-in for brigadier: CommandSyntaxException, a parse or command error with its place in the input.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    private final String message, input;
    private final int cursor;

    public CommandSyntaxException(String message) { this(message, null, -1); }
    public CommandSyntaxException(String message, StringReader reader) { this(message, reader.getString(), reader.getCursor()); }

    private CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message, then the input up to the error marked with <--[HERE], as brigadier shows it. */
    @Override public String getMessage() {
        if (input == null || cursor < 0) return message;
        int c = Math.min(input.length(), cursor);
        return message + " at position " + cursor + ": " + (c > 10 ? "..." : "") + input.substring(Math.max(0, c - 10), c) + "<--[HERE]";
    }
}
