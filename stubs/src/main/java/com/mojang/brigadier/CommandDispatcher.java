// Stand-in for brigadier: CommandDispatcher, registers command trees, parses and runs input.
package com.mojang.brigadier;

import com.mojang.brigadier.builders.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() { return root; }

    public ParseResults<S> parse(String input, S source) {
        try {
            return new ParseResults<>(parseNodes(root, new StringReader(input), source, new HashMap<>()), null);
        } catch (CommandSyntaxException e) {
            return new ParseResults<>(null, e);
        }
    }

    public int execute(String input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.exception() != null) throw parse.exception();
        return parse.context().getCommand().run(parse.context());
    }

    /** Depth first over the children the source may use; the first full match with a command wins. */
    private CommandContext<S> parseNodes(CommandNode<S> node, StringReader r, S source, Map<String, Object> args) throws CommandSyntaxException {
        int start = r.getCursor();
        CommandSyntaxException error = null;
        // Arguments are still tried after a literal child matched the word and then failed deeper
        // in the tree, whereas brigadier offers only that literal when the word names one.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            r.setCursor(start);
            Map<String, Object> a = new HashMap<>(args);
            try {
                if (!child.parse(r, a)) continue;
                if (r.canRead() && r.peek() != ' ')
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", r);
                if (!r.canRead()) {
                    if (child.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command, see below for error", r);
                    return new CommandContext<>(source, a, child.getCommand());
                }
                r.skip();
                return parseNodes(child, r, source, a);
            } catch (CommandSyntaxException e) {
                if (error == null) error = e;
            }
        }
        r.setCursor(start);
        if (error != null) throw error;
        throw new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command", r);
    }
}
