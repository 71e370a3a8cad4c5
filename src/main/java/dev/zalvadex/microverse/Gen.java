package dev.zalvadex.microverse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * Per-room construction. A {@link Job} is an ordered list of {@link Op}s
 * (shell, terrain, resource nodes, doors, corridor) that is run in
 * resumable increments against a block budget.
 *
 * <p>Every op measures its own cost in block operations and the runner charges
 * that against the budget, so a big flat fill and a tall terrain column count
 * the same. Resource nodes are placed after floors and terrain so those can't
 * overwrite them.
 */
final class Gen {
    private static final int FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    /** Rooms narrower than this on their smallest horizontal axis use the
     * compact node planter instead of random scattering. */
    static final int COMPACT = 13;

    private Gen() {}

    interface Op {
        /** Executes roughly {@code budget} world ops, returns the ops used. */
        int run(ServerLevel level, int budget);

        boolean done();
    }

    /** A solid cuboid fill — shells, floors and the sky ceiling. */
    static final class Fill implements Op {
        final int x0, y0, z0, x1, y1, z1;
        final BlockState state;
        int x, y, z;

        Fill(int x0, int y0, int z0, int x1, int y1, int z1, BlockState state) {
            // Corners may be given in any order; both bounds are inclusive.
            this.x0 = Math.min(x0, x1);
            this.y0 = Math.min(y0, y1);
            this.z0 = Math.min(z0, z1);
            this.x1 = Math.max(x0, x1);
            this.y1 = Math.max(y0, y1);
            this.z1 = Math.max(z0, z1);
            this.state = state;
            this.x = this.x0;
            this.y = this.y0;
            this.z = this.z0;
        }

        @Override
        public int run(ServerLevel level, int budget) {
            int used = 0;
            BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
            // Resumable cursor: x varies fastest, then z, then y, so the fill rises layer by
            // layer.
            while (used < budget && y <= y1) {
                level.setBlock(p.set(x, y, z), state, FLAGS);
                used++;
                if (++x > x1) {
                    x = x0;
                    if (++z > z1) {
                        z = z0;
                        y++;
                    }
                }
            }
            // Returns at least 1 even when nothing was placed, so Job.run's loop always advances
            // and ends when an op is already finished or given a zero budget.
            return Math.max(1, used);
        }

        @Override
        public boolean done() {
            return y > y1;
        }
    }

    /** Places a pre-collected position→state scatter (nodes, doors, corridor). */
    static final class Place implements Op {
        final long[] pos;
        final BlockState[] states;
        int i;

        /**
         * Placement follows the map's iteration order.
         */
        Place(Map<Long, BlockState> map) {
            pos = new long[map.size()];
            states = new BlockState[map.size()];
            int k = 0;
            for (Map.Entry<Long, BlockState> e : map.entrySet()) {
                pos[k] = e.getKey();
                states[k++] = e.getValue();
            }
        }

        @Override
        public int run(ServerLevel level, int budget) {
            int used = 0;
            while (used < budget && i < pos.length) {
                // Placed scatter uses full updates, so doors and fluids get neighbour updates. The
                // bulk fills skip them.
                level.setBlock(BlockPos.of(pos[i]), states[i], Block.UPDATE_ALL);
                i++;
                used++;
            }
            return Math.max(1, used);
        }

        @Override
        public boolean done() {
            return i >= pos.length;
        }
    }

    /**
     * Terrain relief as a pure function of (x,z): 0 near the walls and around
     * the spawn point (level floor), rising toward an amplitude-scaled noise
     * range mid-room. The same function is reused for node placement so
     * crops, pools and mounds track the relief.
     */
    static final class Terrain {
        final int amp, x0, z0, x1, z1, walkY, maxY;
        final int cx, cz;
        final SimplexNoise noise;

        Terrain(Rooms.Room r, int amp, int walkY) {
            this.amp = amp;
            this.x0 = r.x0;
            this.z0 = r.z0;
            this.x1 = r.x1;
            this.z1 = r.z1;
            this.walkY = walkY;
            this.maxY = r.y1 - 16;
            this.cx = (r.x0 + r.x1) / 2;
            this.cz = (r.z0 + r.z1) / 2;
            // Seeded only from the room's id and origin, so the relief is the same on every build.
            // Node layout instead draws from the level random.
            this.noise = new SimplexNoise(RandomSource.create(r.id * 341873128712L + r.x0 * 132897987541L + r.z0));
        }

        int height(int x, int z) {
            if (amp <= 0) return walkY;
            // Distance to the nearest wall.
            int edge = Math.min(Math.min(x - x0, x1 - 1 - x), Math.min(z - z0, z1 - 1 - z));
            // Fade is 0 within 6 blocks of a wall and reaches 1 at 30 blocks. Upper bounds are
            // exclusive, hence x1 - 1.
            double fade = Math.min(1.0, Math.max(0.0, (edge - 6) / 24.0));
            // Same ramp around the centre: flat within 6 blocks of spawn, full height from 22
            // blocks out.
            double spawn = Math.min(1.0, Math.max(0.0, (Math.hypot(x - cx, z - cz) - 6.0) / 16.0));
            // Two octaves: broad swells plus finer roughness, both smooth.
            double n = noise.getValue(x / 96.0, z / 96.0) * 0.65 + noise.getValue(x / 32.0 + 100.0, z / 32.0) * 0.35;
            // The noise sum lies roughly in -1..1 and is mapped to 0..1. The power 1.6 flattens
            // low values, so n = 0 gives about 0.33 and, with amp 20, a rise of 7 blocks.
            double v = Math.pow(Math.max(0.0, (n + 1) / 2.0), 1.6) * fade * spawn;
            // Relief is capped 16 blocks below the room top so trees and mounds still have
            // headroom.
            return Math.min(maxY, walkY + (int) Math.round(amp * v));
        }
    }

    /** Builds the hillside in the walk layer: surface block up to height,
     * subsoil below, all else left as the original fill. */
    static final class Hills implements Op {
        final Terrain t;
        final BlockState floor, under;
        int x, z;

        Hills(Terrain t, BlockState floor, BlockState under) {
            this.t = t;
            this.floor = floor;
            this.under = under;
            this.x = t.x0;
            this.z = t.z0;
        }

        @Override
        public int run(ServerLevel level, int budget) {
            int used = 0;
            BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
            while (used < budget && z < t.z1) {
                int h = t.height(x, z);
                if (h > t.walkY) {
                    for (int y = t.walkY - 1; y < h - 1; y++) {
                        level.setBlock(p.set(x, y, z), under, FLAGS);
                    }
                    level.setBlock(p.set(x, h - 1, z), floor, FLAGS);
                    // Cost is the whole column: subsoil from walkY - 1 up to h - 2, plus the
                    // surface at h - 1. With walkY 64 and h 67 that is 3 subsoil blocks and 1
                    // surface block, so 4 = 67 - 64 + 1. A column is never split, so one call can
                    // overrun its budget.
                    used += h - t.walkY + 1;
                } else {
                    used++;
                }
                if (++x >= t.x1) {
                    x = t.x0;
                    z++;
                }
            }
            return Math.max(1, used);
        }

        @Override
        public boolean done() {
            return z >= t.z1;
        }
    }

    static final class Job {
        final ServerLevel level;
        final List<Op> ops = new ArrayList<>();
        final Rooms.Room room;
        int current;

        Job(ServerLevel level, Rooms.Room room) {
            this.level = level;
            this.room = room;
        }

        int run(int budget) {
            int used = 0;
            while (used < budget && current < ops.size()) {
                Op op = ops.get(current);
                // An op may report more than it was offered, so used can pass budget. The loop
                // then stops, and the caller sees the overrun in the return value.
                used += op.run(level, budget - used);
                if (op.done()) current++;
            }
            return Math.max(1, used);
        }

        boolean done() {
            return current >= ops.size();
        }

        void finish() {
            room.ready = true;
            for (ServerPlayer p : level.players()) {
                // An action-bar message goes to players inside the room or within Manhattan
                // distance 600 of its centre.
                if (room.contains(p.blockPosition()) || p.blockPosition().distManhattan(room.center()) < 600) {
                    p.displayClientMessage(Component.translatable("pfmicroverse.room.ready").withStyle(ChatFormatting.GREEN), true);
                }
            }
        }
    }

    /** Queues a build job for the room and records its resource node table. */
    static void build(ServerLevel level, Rooms.Data data, Rooms.Room r, Themes.Theme theme, Themes.Size size,
                      BlockPos fromDoor, Direction out, int corridorLen) {
        Job job = new Job(level, r);
        BlockState wall = Content.WALL.get().defaultBlockState();
        BlockState sky = Content.SKY.get().defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();
        int walkY = r.y0 + theme.depth();

        // Corridor carve, placed after the shell so it reopens the doorway.
        Map<Long, BlockState> corridor = new LinkedHashMap<>();
        if (fromDoor != null) {
            Direction side = out.getClockWise();
            // k = 0 and k = corridorLen + 1 are only cleared two high, which opens the doorway at
            // each end. Only the inner steps 1..corridorLen get a floor, a ceiling and side walls.
            // With corridorLen 3 that is 5 cleared steps and 3 lined ones.
            for (int k = 0; k <= corridorLen + 1; k++) {
                BlockPos c = fromDoor.relative(out, k);
                corridor.put(c.atY(walkY).asLong(), air);
                corridor.put(c.atY(walkY + 1).asLong(), air);
                if (k >= 1 && k <= corridorLen) {
                    corridor.put(c.atY(walkY - 1).asLong(), wall);
                    corridor.put(c.atY(walkY + 2).asLong(), wall);
                    for (int y = walkY - 1; y <= walkY + 2; y++) {
                        corridor.put(c.relative(side).atY(y).asLong(), wall);
                        corridor.put(c.relative(side.getOpposite()).atY(y).asLong(), wall);
                    }
                }
            }
        }

        // Shell: floor, ceiling, four walls (the doorway hole is re-carved by
        // the corridor op that runs last).
        int x0 = r.x0 - 1, x1 = r.x1, y0 = r.y0 - 1, y1 = r.y1, z0 = r.z0 - 1, z1 = r.z1;
        job.ops.add(new Fill(x0, y0, z0, x1, y0, z1, wall));          // floor
        job.ops.add(new Fill(x0, y0, z0, x0, y1 - 1, z1, wall));      // west
        job.ops.add(new Fill(x1, y0, z0, x1, y1 - 1, z1, wall));      // east
        job.ops.add(new Fill(x0, y0, z0, x1, y1 - 1, z0, wall));      // north
        job.ops.add(new Fill(x0, y0, z1, x1, y1 - 1, z1, wall));      // south
        job.ops.add(new Fill(x0, y1, z0, x1, y1, z1, sky));           // roof/sky

        // Level walkable floor under the relief, plus the subsoil layers.
        BlockState floor = Themes.stateOr(theme.floor(), Blocks.STONE);
        BlockState under = Themes.stateOr(theme.under(), Blocks.STONE);
        if (theme.depth() > 1) {
            // Subsoil fills r.y0 to walkY - 2 under a one-block floor at walkY - 1. With depth 0
            // the room stands directly on the shell floor.
            job.ops.add(new Fill(r.x0, r.y0, r.z0, r.x1 - 1, walkY - 2, r.z1 - 1, under));
        }
        if (theme.depth() > 0) {
            job.ops.add(new Fill(r.x0, walkY - 1, r.z0, r.x1 - 1, walkY - 1, r.z1 - 1, floor));
        }
        Terrain terrain = new Terrain(r, size.terrain(), walkY);
        if (size.terrain() > 0) job.ops.add(new Hills(terrain, floor, under));

        // Resource layout, randomised per build.
        Map<Long, BlockState> nodes = new LinkedHashMap<>();
        Map<Long, Integer> regen = new LinkedHashMap<>();
        RandomSource rnd = level.getRandom();
        int area = size.x() * size.z();
        int cx = (r.x0 + r.x1) / 2;
        int cz = (r.z0 + r.z1) / 2;
        boolean compact = Math.min(size.x(), size.z()) < COMPACT;
        if (compact) {
            compactNodes(theme, size, terrain, r, rnd, nodes, regen, cx, cz, walkY);
        }
        for (Themes.Node n : compact ? List.<Themes.Node>of() : theme.nodes()) {
            int count = n.count() > 0 ? n.count()
                : (int) Math.floor(n.per1000() * area / 1000.0 + rnd.nextDouble());
            for (int i = 0; i < count; i++) {
                int pad = Math.max(3, n.size() + 2);
                // Needs size > 2 * pad so the nextInt bound is positive. For a node of size 3 (pad
                // 5), each side must be over 10.
                if (size.x() <= pad * 2 || size.z() <= pad * 2) break; // too small to hold one
                int x = r.x0 + pad + rnd.nextInt(size.x() - pad * 2);
                int z = r.z0 + pad + rnd.nextInt(size.z() - pad * 2);
                // Keep the door lanes and the square around the spawn point clear.
                if (nearDoorLane(x, z, r, cx, cz)) continue;
                if (Math.abs(x - cx) <= 2 && Math.abs(z - cz) <= 2) continue;
                place(n, x, terrain, z, r, rnd, nodes, regen);
            }
        }
        // Nodes grown high on the hills can poke past the shell: trim to the room.
        nodes.keySet().removeIf(k -> {
            BlockPos p = BlockPos.of(k);
            return p.getX() < r.x0 || p.getX() >= r.x1 || p.getZ() < r.z0 || p.getZ() >= r.z1
                || p.getY() < r.y0 || p.getY() >= r.y1;
        });

        // Doors on every wall but the back (corridor side).
        Map<Long, BlockState> doors = new LinkedHashMap<>();
        // When out is null, every wall gets a door.
        Direction back = out == null ? null : out.getOpposite();
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (d == back) continue;
            BlockPos dp = switch (d) {
                case EAST -> new BlockPos(r.x1, walkY, cz);
                case WEST -> new BlockPos(r.x0 - 1, walkY, cz);
                case SOUTH -> new BlockPos(cx, walkY, r.z1);
                default -> new BlockPos(cx, walkY, r.z0 - 1);
            };
            BlockState door = Content.DOOR.get().defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, d);
            EnumProperty<DoubleBlockHalf> half = BlockStateProperties.DOUBLE_BLOCK_HALF;
            doors.put(dp.asLong(), door.setValue(half, DoubleBlockHalf.LOWER));
            doors.put(dp.above().asLong(), door.setValue(half, DoubleBlockHalf.UPPER));
        }
        // Order matters: nodes go in after the floors and relief, doors go over the shell walls,
        // and the corridor runs last so it re-carves the back doorway.
        job.ops.add(new Place(nodes));
        job.ops.add(new Place(doors));
        if (!corridor.isEmpty()) job.ops.add(new Place(corridor));

        // Record the node table with per-node regen times (300 by default).
        int n = nodes.size();
        r.nodePos = new long[n];
        r.nodeState = new int[n];
        r.nodeRegen = new int[n];
        int k = 0;
        for (Map.Entry<Long, BlockState> e : nodes.entrySet()) {
            r.nodePos[k] = e.getKey();
            r.nodeState[k] = data.stateId(e.getValue());
            r.nodeRegen[k] = regen.getOrDefault(e.getKey(), 300);
            k++;
        }
        // The room stays not ready until the queued job calls finish.
        r.ready = false;
        data.setDirty();
        Rooms.JOBS.add(job);
    }

    /**
     * Planter for compact rooms: cells off the centre lines are shuffled once,
     * and each node walks forward through them until it actually places
     * something. Node sizes are capped so they fit small rooms, and every
     * node type gets at least one placement.
     */
    private static void compactNodes(Themes.Theme theme, Themes.Size size, Terrain terrain, Rooms.Room r,
                                     RandomSource rnd, Map<Long, BlockState> nodes, Map<Long, Integer> regen,
                                     int cx, int cz, int walkY) {
        List<long[]> cells = new ArrayList<>();
        for (int x = r.x0; x < r.x1; x++) {
            for (int z = r.z0; z < r.z1; z++) {
                if (x == cx || z == cz) continue; // door lanes
                cells.add(new long[]{x, z});
            }
        }
        // Prevents a modulo by zero below when every cell lies on a centre line.
        if (cells.isEmpty()) return;
        // Area is floored at 150 so density counts in tiny rooms aren't rounded away. The max(1,
        // ...) below guarantees at least one attempt per node type.
        int area = Math.max(150, size.x() * size.z());
        // A side of at least 9 allows node size 2; anything smaller gets size 1.
        int small = Math.min(size.x(), size.z()) >= 9 ? 2 : 1; // tiny rooms: single-block nodes
        int next = 0;
        Collections.shuffle(cells, new Random(rnd.nextLong()));
        for (Themes.Node n0 : theme.nodes()) {
            // Per-node clone with the size capped for the room.
            Themes.Node n = new Themes.Node(n0.type(), n0.block(), n0.log(), n0.leaves(), n0.soil(), n0.per1000(),
                n0.count(), Math.min(Math.max(1, n0.size()), small), n0.regen(), n0.nearWater());
            int count = n.count() > 0 ? n.count() : Math.max(1, (int) Math.floor(n.per1000() * area / 1000.0 + rnd.nextDouble()));
            for (int i = 0; i < count; i++) {
                // Try successive cells until this node places; give up after a full lap.
                int before = nodes.size();
                // The cursor next is shared by all nodes and counts, so each attempt resumes where
                // the previous one stopped. A try counts as a success only if the map grew. A
                // placement that only overwrites existing keys counts as a failure.
                for (int tries = 0; tries < cells.size() && nodes.size() == before; tries++) {
                    long[] c = cells.get(next++ % cells.size());
                    place(n, (int) c[0], terrain, (int) c[1], r, rnd, nodes, regen);
                }
            }
        }
        // Keep the centre-line door lanes clear around walk height.
        nodes.keySet().removeIf(k -> {
            BlockPos p = BlockPos.of(k);
            return (p.getX() == cx || p.getZ() == cz) && p.getY() >= walkY - 1 && p.getY() <= walkY + 1;
        });
    }

    /** True near a doorway: within 2 blocks of a centre line and within 6
     * blocks of the wall it leads to. */
    private static boolean nearDoorLane(int x, int z, Rooms.Room r, int cx, int cz) {
        boolean laneX = Math.abs(z - cz) <= 2 && (x - r.x0 < 6 || r.x1 - 1 - x < 6);
        boolean laneZ = Math.abs(x - cx) <= 2 && (z - r.z0 < 6 || r.z1 - 1 - z < 6);
        return laneX || laneZ;
    }

    private static void put(Map<Long, BlockState> nodes, Map<Long, Integer> regen, BlockPos p, BlockState s, int time) {
        nodes.put(p.asLong(), s);
        regen.put(p.asLong(), time);
    }

    private static void place(Themes.Node n, int x, Terrain terrain, int z, Rooms.Room r, RandomSource rnd,
                              Map<Long, BlockState> nodes, Map<Long, Integer> regen) {
        int walkY = terrain.height(x, z);
        switch (n.type()) {
            case "tree" -> {
                BlockState log = Themes.state(n.log());
                BlockState leaves = Themes.state(n.leaves());
                if (log == null) return;
                // Persistent leaves are kept from decaying even when no log is within range.
                if (leaves != null && leaves.hasProperty(LeavesBlock.PERSISTENT)) {
                    leaves = leaves.setValue(LeavesBlock.PERSISTENT, true);
                }
                // Trunk height is 4 to 6, capped so the top leaf layer (h + 1) stays on or below
                // r.y1 - 1.
                int h = Math.min(4 + rnd.nextInt(3), r.y1 - walkY - 2);
                if (h < 3) return; // too tight under the roof
                if (leaves != null) {
                    // For h = 5, layers 3 and 4 have radius 2 and layers 5 and 6 have radius 1.
                    // Corner blocks are dropped at random.
                    for (int dy = Math.max(2, h - 2); dy <= h + 1; dy++) {
                        int rad = dy >= h ? 1 : 2;
                        for (int dx = -rad; dx <= rad; dx++) {
                            for (int dz = -rad; dz <= rad; dz++) {
                                if (Math.abs(dx) == rad && Math.abs(dz) == rad && rnd.nextBoolean()) continue;
                                BlockPos p = new BlockPos(x + dx, walkY + dy, z + dz);
                                // Leaves never replace an earlier node block. The trunk, placed
                                // next, does overwrite leaves in its own column.
                                if (!nodes.containsKey(p.asLong())) put(nodes, regen, p, leaves, n.regen());
                            }
                        }
                    }
                }
                for (int dy = 0; dy < h; dy++) put(nodes, regen, new BlockPos(x, walkY + dy, z), log, n.regen());
            }
            case "mound" -> {
                BlockState s = Themes.state(n.block());
                if (s == null) return;
                int sz = Math.max(1, n.size());
                for (int dx = -sz + 1; dx < sz; dx++) for (int dz = -sz + 1; dz < sz; dz++) {
                    // Stepped pyramid: height is sz minus the Chebyshev distance, lowered by 1 in
                    // about a third of columns, and at least 1. All columns start at the centre's
                    // ground height.
                    int h = sz - Math.max(Math.abs(dx), Math.abs(dz)) - (rnd.nextInt(3) == 0 ? 1 : 0);
                    for (int dy = 0; dy < Math.max(1, h); dy++) put(nodes, regen, new BlockPos(x + dx, walkY + dy, z + dz), s, n.regen());
                }
            }
            case "pool" -> {
                BlockState s = Themes.state(n.block());
                if (s == null) return;
                int sz = Math.max(1, n.size());
                // Per-column ground so the pool follows the relief.
                for (int dx = -sz; dx <= sz; dx++) for (int dz = -sz; dz <= sz; dz++) {
                    BlockPos p = new BlockPos(x + dx, terrain.height(x + dx, z + dz) - 1, z + dz);
                    // The disk test includes (2, 1) for sz 2 (5 <= 5) but excludes (2, 2). Cells
                    // already holding a node, or with one above, are skipped.
                    if (dx * dx + dz * dz <= sz * sz + 1 && !nodes.containsKey(p.above().asLong()) && !nodes.containsKey(p.asLong())) {
                        put(nodes, regen, p, s, n.regen());
                    }
                }
            }
            case "field" -> {
                BlockState crop = Themes.state(n.block());
                if (crop == null) return;
                BlockState soil = n.soil() != null ? Themes.state(n.soil())
                    : Blocks.FARMLAND.defaultBlockState().setValue(BlockStateProperties.MOISTURE, 7);
                if (soil == null) return;
                // Only farmland soil gets the central water block, including a theme-supplied
                // farmland.
                boolean wet = soil.is(Blocks.FARMLAND);
                int sz = Math.max(1, n.size());
                for (int dx = -sz; dx <= sz; dx++) for (int dz = -sz; dz <= sz; dz++) {
                    BlockPos ground = new BlockPos(x + dx, terrain.height(x + dx, z + dz) - 1, z + dz);
                    if (nodes.containsKey(ground.asLong()) || nodes.containsKey(ground.above().asLong())) continue;
                    // Farmland gets one central water block; every other cell is soil plus crop.
                    if (wet && dx == 0 && dz == 0) {
                        put(nodes, regen, ground, Blocks.WATER.defaultBlockState(), 20);
                    } else {
                        put(nodes, regen, ground, soil, 60);
                        put(nodes, regen, ground.above(), crop, n.regen());
                    }
                }
            }
            default -> {
                BlockState s = Themes.state(n.block());
                if (s == null) return;
                BlockPos p = new BlockPos(x, walkY, z);
                // Single block at walk height, never on top of a placed fluid.
                BlockState below = nodes.get(p.below().asLong());
                // The node is skipped if its cell is taken or if it would sit on a fluid already
                // placed by another node.
                if (nodes.containsKey(p.asLong()) || below != null && !below.getFluidState().isEmpty()) return;
                if (n.nearWater()) {
                    // Water in the ground one block east of the node.
                    BlockPos w = new BlockPos(x + 1, terrain.height(x + 1, z) - 1, z);
                    // If anything sits above the water cell, the whole node is abandoned, not just
                    // the water.
                    if (nodes.containsKey(w.above().asLong())) return;
                    put(nodes, regen, w, Blocks.WATER.defaultBlockState(), 20);
                }
                put(nodes, regen, p, s, n.regen());
            }
        }
    }
}
