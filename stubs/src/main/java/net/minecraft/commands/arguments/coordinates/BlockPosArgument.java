// Stand-in for Minecraft: BlockPosArgument, "x y z" with ~ for a coordinate relative to the source.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public final class BlockPosArgument implements ArgumentType<BlockPosArgument.Coordinates> {
    /** Three coordinates, each absolute or (~) relative to the source's position. */
    public record Coordinates(double x, boolean rx, double y, boolean ry, double z, boolean rz) {
        BlockPos resolve(Vec3 at) {
            return BlockPos.containing(rx ? at.x + x : x, ry ? at.y + y : y, rz ? at.z + z : z);
        }
    }

    public static BlockPosArgument blockPos() { return new BlockPosArgument(); }

    public static BlockPos getBlockPos(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).resolve(context.getSource().getPosition());
    }

    /**
     * Only plain numbers and ~ are read here. Minecraft's argument also accepts ^ local
     * coordinates, which this stub fails to parse.
     */
    @Override public Coordinates parse(StringReader r) throws CommandSyntaxException {
        int start = r.getCursor();
        boolean rx = relative(r); double x = number(r, rx, start);
        separator(r, start);
        boolean ry = relative(r); double y = number(r, ry, start);
        separator(r, start);
        boolean rz = relative(r); double z = number(r, rz, start);
        return new Coordinates(x, rx, y, ry, z, rz);
    }

    private static boolean relative(StringReader r) {
        if (r.canRead() && r.peek() == '~') { r.skip(); return true; }
        return false;
    }

    /** An integer, or after ~ an optional offset (which may have a fraction). */
    private static double number(StringReader r, boolean relative, int start) throws CommandSyntaxException {
        if (relative) return r.canRead() && r.peek() != ' ' ? r.readDouble() : 0;
        if (!r.canRead() || r.peek() == ' ') { r.setCursor(start); throw new CommandSyntaxException("Incomplete (expected 3 coordinates)", r); }
        return r.readInt();
    }

    private static void separator(StringReader r, int start) throws CommandSyntaxException {
        if (!r.canRead() || r.peek() != ' ') { r.setCursor(start); throw new CommandSyntaxException("Incomplete (expected 3 coordinates)", r); }
        r.skip();
    }
}
