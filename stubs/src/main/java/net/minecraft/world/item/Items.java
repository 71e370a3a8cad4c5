// Stand-in for Minecraft: net.minecraft.world.item.Items (air, a block item for every registered vanilla block, buckets, common materials)
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.material.Fluids;

public class Items {
    /** Stand-in for the furnace fuel data: burn ticks per item. */
    static final Map<Item, Integer> FUELS = new HashMap<>();

    public static final Item AIR = register("air", new Item(new Item.Properties()));

    static {
        // Touched by the bootstrap after the vanilla blocks are registered; liquids and crops have no item of their own.
        for (Block b : BuiltInRegistries.BLOCK) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(b);
            if (id.getPath().equals("air") || b instanceof CropBlock || !b.defaultBlockState().getFluidState().isEmpty()) continue;
            Item item = Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(b, new Item.Properties()));
            if (id.getPath().endsWith("_log") || id.getPath().endsWith("_planks")) FUELS.put(item, 300);
            if (id.getPath().endsWith("_sapling")) FUELS.put(item, 100);
        }
    }

    public static final Item BUCKET = register("bucket", new BucketItem(Fluids.EMPTY, new Item.Properties().stacksTo(16)));
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(Fluids.WATER, new Item.Properties().craftRemainder(BUCKET).stacksTo(1)));
    public static final Item LAVA_BUCKET = register("lava_bucket", new BucketItem(Fluids.LAVA, new Item.Properties().craftRemainder(BUCKET).stacksTo(1)));

    static {
        // Carrot, potato and beetroot are plain items here with no food properties, so they cannot
        // be eaten as in the game.
        for (String id : new String[] {"raw_iron", "raw_gold", "raw_copper", "iron_ingot", "gold_ingot", "copper_ingot",
                "iron_nugget", "gold_nugget", "coal", "charcoal", "diamond", "emerald", "lapis_lazuli", "redstone", "quartz",
                "netherite_scrap", "netherite_ingot", "stick", "string", "flint", "clay_ball", "wheat_seeds", "wheat", "carrot",
                "potato", "beetroot", "beetroot_seeds", "ender_pearl", "blaze_rod", "blaze_powder", "glowstone_dust",
                "amethyst_shard", "nether_star"})
            register(id, new Item(new Item.Properties().stacksTo(id.equals("ender_pearl") ? 16 : 64)));
        // Plain items that only stack to 1; unlike the game's pickaxes they have no durability and
        // mine nothing faster.
        for (String id : new String[] {"iron_pickaxe", "diamond_pickaxe", "netherite_pickaxe"})
            register(id, new Item(new Item.Properties().stacksTo(1)));
        for (String[] f : new String[][] {{"coal", "1600"}, {"charcoal", "1600"}, {"stick", "100"}, {"blaze_rod", "2400"}, {"lava_bucket", "20000"}})
            FUELS.put(BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(f[0])), Integer.parseInt(f[1]));
    }

    private static Item register(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
    }
}
