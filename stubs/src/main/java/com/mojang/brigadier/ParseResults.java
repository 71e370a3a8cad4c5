// Stand-in for brigadier: ParseResults, the parsed command or the error that stopped parsing.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public record ParseResults<S>(CommandContext<S> context, CommandSyntaxException exception) {}
