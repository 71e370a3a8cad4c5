// Stand-in for Minecraft: registers the vanilla entries (blocks, fluids, items, effects, recipe and damage types) and binds the tags.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {}

    public static void bootStrap() {
        if (done) return;
        done = true;
        Blocks.bootstrap();
        Items.AIR.asItem();
        MobEffects.MOVEMENT_SPEED.value();
        RecipeType.SMELTING.toString();
        new DamageSources();
        List<String> logs = new ArrayList<>(), leaves = new ArrayList<>(), saplings = new ArrayList<>(), planks = new ArrayList<>();
        for (String w : Blocks.WOODS) {
            logs.add(w + "_log");
            leaves.add(w + "_leaves");
            saplings.add(w + "_sapling");
            planks.add(w + "_planks");
        }
        String[] dirt = {"dirt", "grass_block", "podzol", "coarse_dirt", "rooted_dirt", "mycelium", "mud", "moss_block"};
        String[] stones = {"stone", "granite", "diorite", "andesite", "tuff", "deepslate"};
        // In the game, tags are filled from data packs when data loads. Here fixed lists are bound
        // once, and each is only a sample of the game's tag: minecraft:logs, for one, holds just
        // the <wood>_log ids and no wood or stripped blocks.
        for (Registry<?> reg : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM)) {
            bind(reg, "minecraft:logs", logs.toArray(String[]::new));
            bind(reg, "minecraft:leaves", leaves.toArray(String[]::new));
            bind(reg, "minecraft:saplings", saplings.toArray(String[]::new));
            bind(reg, "minecraft:planks", planks.toArray(String[]::new));
            bind(reg, "minecraft:dirt", dirt);
            bind(reg, "minecraft:sand", "sand", "red_sand");
            bind(reg, "minecraft:small_flowers", "dandelion", "poppy", "cornflower");
            bind(reg, "minecraft:stone_bricks", "stone_bricks");
            bind(reg, "c:stones", stones);
            bind(reg, "c:cobblestones", "cobblestone", "mossy_cobblestone", "cobbled_deepslate");
            bind(reg, "c:obsidians", "obsidian");
            bind(reg, "c:ores", Blocks.ORES);
            for (String m : new String[]{"coal", "iron", "copper", "gold", "redstone", "lapis", "diamond", "emerald"})
                bind(reg, "c:ores/" + m, m + "_ore", "deepslate_" + m + "_ore");
            bind(reg, "c:ores/quartz", "nether_quartz_ore");
            bind(reg, "c:ores/netherite_scrap", "ancient_debris");
        }
        bind(BuiltInRegistries.BLOCK, "minecraft:crops", "wheat", "carrots", "potatoes", "beetroots");
        bind(BuiltInRegistries.ITEM, "c:raw_materials", "raw_iron", "raw_copper", "raw_gold");
        bind(BuiltInRegistries.ITEM, "c:ingots", "iron_ingot", "gold_ingot", "copper_ingot", "netherite_ingot");
        bind(BuiltInRegistries.ITEM, "c:gems", "diamond", "emerald", "lapis_lazuli", "quartz", "amethyst_shard");
        bind(BuiltInRegistries.ITEM, "c:nuggets", "iron_nugget", "gold_nugget");
        bind(BuiltInRegistries.ITEM, "c:dusts", "redstone", "glowstone_dust");
        bind(BuiltInRegistries.ITEM, "minecraft:coals", "coal", "charcoal");
        for (String m : new String[]{"iron", "copper", "gold"}) {
            bind(BuiltInRegistries.ITEM, "c:raw_materials/" + m, "raw_" + m);
            bind(BuiltInRegistries.ITEM, "c:ingots/" + m, m + "_ingot");
        }
        for (String m : new String[]{"diamond", "emerald", "quartz"}) bind(BuiltInRegistries.ITEM, "c:gems/" + m, m);
    }

    /** Binds the tag to the vanilla entries of these ids that the registry holds. */
    @SuppressWarnings("unchecked")
    private static <T> void bind(Registry<T> reg, String tag, String... ids) {
        List<T> values = new ArrayList<>();
        for (String id : ids) {
            ResourceLocation rl = ResourceLocation.withDefaultNamespace(id);
            // An id the registry lacks is skipped silently, whereas in the game a data pack tag
            // that names a missing required entry fails to load.
            if (reg.containsKey(rl)) values.add(reg.get(rl));
        }
        reg.bindTag(TagKey.create((ResourceKey<? extends Registry<T>>) reg.key(), ResourceLocation.parse(tag)), (T[]) values.toArray());
    }
}
