package dev.zalvadex.microverse;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockGrowFeatureEvent;

/** Croissance d'arbres pour la dimension microverse : quand la place au-dessus du germe est limitée,
 *  la croissance vanilla est remplacée par un tronc + houppier maison. Ne touche jamais
 *  aux autres dimensions (listener interrogé toutes dims). */
final class Trees {

    private static final int ROOMY = 8;

    private Trees() {}

    static void register() {
        NeoForge.EVENT_BUS.addListener(BlockGrowFeatureEvent.class, e -> {
            // The event fires for every dimension; only server levels of Rooms.DIM are handled.
            if (!(e.getLevel() instanceof ServerLevel level) || !level.dimension().equals(Rooms.DIM)) return;
            BlockPos pos = e.getPos();
            BlockState sapling = level.getBlockState(pos);
            if (!(sapling.getBlock() instanceof SaplingBlock)) return;
            // Espace libre au-dessus du germe.
            int free = 1;
            while (free < ROOMY && level.getBlockState(pos.above(free)).canBeReplaced()) free++;
            // free counts the sapling cell plus consecutive replaceable cells above it, capped at
            // ROOMY, so 8 means seven open cells.
            if (free >= ROOMY) return; // assez de place : croissance vanilla
            Block[] wood = wood(sapling.getBlock());
            if (wood == null) return; // tronc/feuilles introuvables → vanilla
            // Cancelling happens before grow, which places nothing when free is 3 or less, so
            // those saplings stay as they are.
            e.setCanceled(true); // croissance vanilla remplacée par la croissance maison
            grow(level, pos, wood[0].defaultBlockState(), wood[1].defaultBlockState(), free, e.getRandom());
        });
    }

    /** {tronc, feuilles} vanilla-like pour un sapling : {w}_sapling → {w}_log + {w}_leaves. */
    private static Block[] wood(Block sapling) {
        // Mapping is by name only: minecraft:oak_sapling gives oak_log and oak_leaves in the same
        // namespace.
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(sapling);
        if (!id.getPath().endsWith("_sapling")) return null;
        String base = id.getPath().substring(0, id.getPath().length() - "_sapling".length());
        ResourceLocation log = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), base + "_log");
        ResourceLocation leaves = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), base + "_leaves");
        if (!BuiltInRegistries.BLOCK.containsKey(log) || !BuiltInRegistries.BLOCK.containsKey(leaves)) return null;
        return new Block[] { BuiltInRegistries.BLOCK.get(log), BuiltInRegistries.BLOCK.get(leaves) };
    }

    /** Tronc droit (hauteur libre moins le houppier) + houppier 5×5 arrondi autour du sommet. */
    static void grow(ServerLevel level, BlockPos pos, BlockState log, BlockState leaves, int free, RandomSource rnd) {
        // For example, free 6 gives h = min(4..6, 4) = 4.
        int h = Math.min(4 + rnd.nextInt(3), free - 2); // tronc qui laisse au moins 2 blocs de ciel
        if (h < 2) return;
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL); // le sapling cède la place au tronc
        for (int dy = 0; dy < h; dy++) level.setBlock(pos.above(dy), log, Block.UPDATE_ALL);
        // Houppier : couches de h-2 (au moins 2) à h+1, rayon 2 (coins arrondis aléatoires), sommet rayon 1.
        for (int dy = Math.max(2, h - 2); dy <= h + 1 && dy < free; dy++) {
            int rad = dy >= h ? 1 : 2;
            for (int dx = -rad; dx <= rad; dx++) for (int dz = -rad; dz <= rad; dz++) {
                if (Math.abs(dx) == rad && Math.abs(dz) == rad && rnd.nextBoolean()) continue; // coins arrondis
                BlockPos p = pos.offset(dx, dy, dz);
                // Trunk cells hold logs, which are not replaceable, so leaves never overwrite
                // them.
                if (!level.getBlockState(p).canBeReplaced()) continue;
                int dist = Math.abs(dx) + Math.abs(dz) + Math.max(0, dy - (h - 1)); // distance approchée au tronc
                BlockState s = leaves;
                // DISTANCE only accepts 1..7; leaf blocks without that property keep their default
                // state.
                if (s.hasProperty(LeavesBlock.DISTANCE)) s = s.setValue(LeavesBlock.DISTANCE, Math.max(1, Math.min(7, dist)));
                level.setBlock(p, s, Block.UPDATE_ALL);
            }
        }
    }
}
