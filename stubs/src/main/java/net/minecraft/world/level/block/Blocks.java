// Stand-in for Minecraft: the vanilla blocks the mod and its data files name, registered into BuiltInRegistries.BLOCK.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    private Blocks() {}

    /** Loot that differs from the block's own item: block -> {item id, count}. */
    private static final Map<Block, Object[]> LOOT = new HashMap<>();

    public static final String[] WOODS = {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "cherry"};
    public static final String[] ORES = {"coal_ore", "iron_ore", "copper_ore", "gold_ore", "redstone_ore", "lapis_ore",
            "diamond_ore", "emerald_ore", "deepslate_coal_ore", "deepslate_iron_ore", "deepslate_copper_ore",
            "deepslate_gold_ore", "deepslate_redstone_ore", "deepslate_lapis_ore", "deepslate_diamond_ore",
            "deepslate_emerald_ore", "nether_gold_ore", "nether_quartz_ore", "ancient_debris"};

    public static final Block AIR = register("air", new AirBlock(props().air().replaceable().noCollission().noLootTable()));
    public static final Block STONE = register("stone", new Block(rock(1.5f)), "cobblestone", 1);
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(rock(1.5f)));
    public static final Block OBSIDIAN = register("obsidian", new Block(props().mapColor(MapColor.COLOR_BLACK).strength(50f, 1200f).requiresCorrectToolForDrops()));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(rock(0.5f).mapColor(MapColor.NETHER).lightLevel(s -> 3)));
    public static final Block FARMLAND = register("farmland", new FarmBlock(props().mapColor(MapColor.DIRT).strength(0.6f)), "dirt", 1);
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, liquid().mapColor(MapColor.WATER)));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, liquid().mapColor(MapColor.FIRE).lightLevel(s -> 15)));

    static {
        for (String id : new String[]{"cobblestone", "mossy_cobblestone", "granite", "diorite", "andesite", "tuff", "calcite",
                "smooth_stone", "sandstone", "red_sandstone", "bricks", "basalt", "blackstone", "end_stone", "terracotta",
                "prismarine", "amethyst_block", "cobbled_deepslate", "coal_block", "iron_block", "gold_block", "diamond_block"})
            register(id, new Block(rock(1.5f)));
        register("deepslate", new Block(rock(3f).mapColor(MapColor.DEEPSLATE)), "cobbled_deepslate", 1);
        register("netherrack", new Block(rock(0.4f).mapColor(MapColor.NETHER)));
        register("bedrock", new Block(props().strength(-1f, 3_600_000f).noLootTable()));
        for (String id : new String[]{"dirt", "coarse_dirt", "rooted_dirt", "mud", "moss_block", "sand", "red_sand", "gravel",
                "soul_sand", "soul_soil", "snow_block", "clay", "pumpkin", "melon", "hay_block"})
            register(id, new Block(props().mapColor(MapColor.DIRT).strength(0.5f)));
        for (String id : new String[]{"grass_block", "podzol", "mycelium"})
            register(id, new Block(props().mapColor(MapColor.GRASS).strength(0.6f)), "dirt", 1);
        // Drop counts are fixed here (copper 2, lapis and redstone 4, the rest 1), while
        // Minecraft's loot tables roll copper, lapis, redstone and nether gold drops over ranges
        // and apply Fortune.
        for (String ore : ORES) register(ore, new Block(rock(3f)), oreDrop(ore), ore.contains("copper") ? 2 : ore.contains("lapis") || ore.contains("redstone") ? 4 : 1);
        // Glass and ice never drop here, even when mined with Silk Touch, which makes them drop in
        // Minecraft.
        register("glass", new TransparentBlock(props().strength(0.3f).noOcclusion().noLootTable()));
        register("ice", new TransparentBlock(props().mapColor(MapColor.ICE).strength(0.5f).noOcclusion().noLootTable()));
        // Always two dust here, while Minecraft rolls two to four.
        register("glowstone", new Block(props().strength(0.3f).lightLevel(s -> 15)), "glowstone_dust", 2);
        register("crafting_table", new Block(props().mapColor(MapColor.WOOD).strength(2.5f)));
        for (String w : WOODS) {
            register(w + "_log", new RotatedPillarBlock(props().mapColor(MapColor.WOOD).strength(2f)));
            register(w + "_planks", new Block(props().mapColor(MapColor.WOOD).strength(2f, 3f)));
            // Leaves drop nothing here, while Minecraft's leaves can drop saplings and sticks.
            register(w + "_leaves", new LeavesBlock(plant().strength(0.2f).noLootTable()));
            register(w + "_sapling", new SaplingBlock(plant().noCollission().instabreak()));
        }
        // Short grass and fern drop nothing here, while Minecraft's sometimes drop wheat seeds.
        for (String id : new String[]{"short_grass", "fern"}) register(id, new BushBlock(plant().noCollission().instabreak().replaceable().noLootTable()));
        for (String id : new String[]{"dandelion", "poppy", "cornflower", "brown_mushroom", "red_mushroom", "sugar_cane"})
            register(id, new BushBlock(plant().noCollission().instabreak()));
        // Crops always drop one of their produce here, ripe or not, while Minecraft drops only
        // seeds when unripe and produce plus seeds when ripe.
        register("wheat", new CropBlock(crop()), "wheat", 1);
        register("carrots", new CropBlock(crop()), "carrot", 1);
        register("potatoes", new CropBlock(crop()), "potato", 1);
        register("beetroots", new CropBlock(crop()), "beetroot", 1);
    }

    private static Properties props() { return Properties.of(); }
    private static Properties rock(float strength) { return props().mapColor(MapColor.STONE).strength(strength, 6f).requiresCorrectToolForDrops(); }
    private static Properties plant() { return props().mapColor(MapColor.PLANT).noOcclusion(); }
    private static Properties crop() { return plant().noCollission().instabreak(); }
    private static Properties liquid() { return props().noCollission().strength(100f).replaceable().liquid().noLootTable(); }

    private static String oreDrop(String ore) {
        String m = ore.replace("deepslate_", "").replace("nether_", "").replace("_ore", "");
        return switch (m) {
            case "iron", "copper" -> "raw_" + m;
            case "gold" -> ore.startsWith("nether") ? "gold_nugget" : "raw_gold";
            case "lapis" -> "lapis_lazuli";
            case "ancient_debris" -> "ancient_debris";
            default -> m;
        };
    }

    private static Block register(String id, Block block) { return Registry.register(BuiltInRegistries.BLOCK, id, block); }

    private static Block register(String id, Block block, String drop, int count) {
        LOOT.put(block, new Object[]{drop, count});
        return register(id, block);
    }

    /** The loot override of a block (null: it drops its own item). */
    static ItemStack loot(Block block) {
        Object[] l = LOOT.get(block);
        return l == null ? null : new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace((String) l[0])), (int) l[1]);
    }

    /** Touches the class so every block above is registered. */
    public static void bootstrap() {}
}
