// Stand-in for Minecraft: BlockStateParser, "ns:id[prop=value,...]" to a BlockState.
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockStateParser {
    public record BlockResult(BlockState blockState, Map<Property<?>, Comparable<?>> properties, CompoundTag nbt) {}

    /**
     * allowNbt is ignored in this stub: a "{...}" tag is never read and fails as trailing data,
     * and nbt is always null, whereas Minecraft parses the tag when allowNbt is true.
     */
    public static BlockResult parseForBlock(HolderLookup<Block> blocks, String input, boolean allowNbt) throws CommandSyntaxException {
        StringReader r = new StringReader(input);
        while (r.canRead() && (StringReader.isAllowedInUnquotedString(r.peek()) || r.peek() == ':' || r.peek() == '/')) r.skip();
        ResourceLocation id = ResourceLocation.tryParse(input.substring(0, r.getCursor()));
        if (id == null) { r.setCursor(0); throw new CommandSyntaxException("Invalid ID", r); }
        Block block = blocks.get(ResourceKey.create(Registries.BLOCK, id))
                .orElseThrow(() -> new CommandSyntaxException("Unknown block type '" + id + "'", r)).value();
        BlockState state = block.defaultBlockState();
        Map<Property<?>, Comparable<?>> props = new LinkedHashMap<>();
        if (r.canRead() && r.peek() == '[') {
            r.skip();
            r.skipWhitespace();
            while (!r.canRead() || r.peek() != ']') {
                String name = r.readUnquotedString();
                Property<?> p = block.getStateDefinition().getProperty(name);
                if (p == null) throw new CommandSyntaxException("Block " + id + " does not have property '" + name + "'", r);
                if (props.containsKey(p)) throw new CommandSyntaxException("Property '" + name + "' can only be set once for block " + id, r);
                r.skipWhitespace();
                r.expect('=');
                r.skipWhitespace();
                state = setValue(state, p, r.readUnquotedString(), props, id, r);
                r.skipWhitespace();
                if (r.canRead() && r.peek() == ',') { r.skip(); r.skipWhitespace(); continue; }
                if (!r.canRead() || r.peek() != ']') throw new CommandSyntaxException("Expected closing ] for block state properties", r);
            }
            r.skip();
        }
        if (r.canRead()) throw new CommandSyntaxException("Unexpected trailing data", r);
        return new BlockResult(state, props, null);
    }

    private static <T extends Comparable<T>> BlockState setValue(BlockState state, Property<T> p, String value,
            Map<Property<?>, Comparable<?>> props, ResourceLocation id, StringReader r) throws CommandSyntaxException {
        Optional<T> v = p.getValue(value);
        if (v.isEmpty()) throw new CommandSyntaxException("Block " + id + " does not accept '" + value + "' for " + p.getName() + " property", r);
        props.put(p, v.get());
        return state.setValue(p, v.get());
    }
}
