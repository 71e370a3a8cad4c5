package dev.zalvadex.microverse;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Owns the realm: pocket rooms in one dimension, one parcel per team along the x axis.
 * The whole layout lives in {@link SavedData} stored with the overworld.
 */
public final class Rooms {

    private Rooms() {}

    public static final ResourceKey<Level> DIM = ResourceKey.create(
        Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("pfmicroverse", "microverse"));

    /**
     * Starter rooms put their floor at this height: y0 is chosen as WALK_Y minus the theme depth.
     */
    static final int WALK_Y = 67;       // walking level of starter rooms
    static final int CORRIDOR = 3;      // open floor between doorway and room wall
    static final int MAX_CORRIDOR = 99; // how far the room search slides away from a door
    /**
     * Parcel centre on x is team index times this, so index 1 is x 50,000 and index 2 is x
     * 100,000; index 0 is never handed out.
     */
    static final int TEAM_SPACING = 50_000;
    /**
     * Passed to every Job.run call, but the MAX_NANOS clock in tick decides how much work a tick
     * gets.
     */
    static final int BUDGET = 1500;           // per-job block budget per run
    static final long MAX_NANOS = 20_000_000L; // generation time per server tick

    /** One pocket: a box whose structure regenerates. */
    public static final class Room {
        /**
         * Equal to the position in Data.rooms; rooms are only appended, so an id keeps pointing at
         * the same room.
         */
        int id;             // stable index in Data.rooms
        String team;        // owning team id (or player uuid solo)
        String theme, size; // catalog ids as baked; rendering re-resolves from config
        int x0, y0, z0, x1, y1, z1;
        String name = "";  // inscription; empty = unnamed
        /**
         * Intended structure — the thing regeneration restores. Flat arrays, not NBT, so the
         * tick does no string ids and no compound parsing. State ids are indexes into Data.palette.
         */
        long[] nodePos = new long[0];
        int[] nodeState = new int[0];       // palette id
        int[] nodeRegen = new int[0];       // regen seconds per node
        /** Whether regeneration may run on this room. */
        boolean ready;

        /**
         * Bounds are inclusive, hence the +1, and MARGIN is added on x and z only, not y. With x1
         * = 10, a box starting at ax0 = 13 passes and one starting at 12 does not.
         */
        boolean intersects(int ax0, int ay0, int az0, int ax1, int ay1, int az1) {
            return ax0 < x1 + 1 + MARGIN && ax1 + 1 + MARGIN > x0
                && az0 < z1 + 1 + MARGIN && az1 + 1 + MARGIN > z0
                && ay0 < y1 + 1 && ay1 + 1 > y0;
        }

        /**
         * Reaches one block below x0, y0 and z0 but stops at x1, y1 and z1, so it covers the
         * low-side walls and the doorway cells doorOf returns. For x0 = 0 and x1 = 10, x runs from
         * -1 to 10.
         */
        boolean contains(BlockPos p) {
            return p.getX() >= x0 - 1 && p.getX() <= x1 && p.getY() >= y0 - 1 && p.getY() <= y1
                && p.getZ() >= z0 - 1 && p.getZ() <= z1;
        }

        /** Centre of the box at its bottom level. */
        BlockPos center() { return new BlockPos((x0 + x1) / 2, y0, (z0 + z1) / 2); }
    }

    public static final class TeamData {
        /**
         * Fixed when the team is first seen and saved with it, so the team keeps its parcel after
         * reloads.
         */
        int index;          // 1-based order in which the team was first seen; picks its parcel
        int home = -1;      // starter room id
        boolean worlds;     // overworld open; implies nether and end
        boolean nether, end;
        /**
         * Long.MIN_VALUE means no nexus; save writes the nexus fields only when this is set.
         */
        long nexus = Long.MIN_VALUE; // nexus block position (none until placed)
        String nexusDim = "";        // the dim the nexus sits in
        int nexusMk, nexusOc;
        int stability;
        /**
         * Each entry is a pair, stored flattened as two longs.
         */
        final java.util.List<long[]> links = new java.util.ArrayList<>();
    }

    public static final class Data extends SavedData {
        final Map<String, TeamData> teams = new java.util.LinkedHashMap<>();
        final java.util.List<Room> rooms = new java.util.ArrayList<>();
        /** BlockState palette; index is the id stored in Room.nodeState. */
        final java.util.List<BlockState> palette = new java.util.ArrayList<>();
        final Map<BlockState, Integer> paletteIndex = new HashMap<>();

        /**
         * Returns the existing id for a known state and appends otherwise, so ids match the order
         * in which states were first added.
         */
        int stateId(BlockState s) {
            return paletteIndex.computeIfAbsent(s, k -> { palette.add(k); return palette.size() - 1; });
        }

        /**
         * The index is taken inside computeIfAbsent before the insert, so the first team gets 1,
         * the second 2, and so on.
         */
        TeamData team(String id) { return teams.computeIfAbsent(id, k -> { var t = new TeamData(); t.index = teams.size() + 1; setDirty(); return t; }); }
        Room room(int id) { return id < 0 || id >= rooms.size() ? null : rooms.get(id); }

        static Data load(CompoundTag tag, HolderLookup.Provider reg) {
            var d = new Data();
            // Palette first: node state ids index into it.
            ListTag pal = tag.getList("palette", Tag.TAG_COMPOUND);
            // Must run before rooms are read, adding states in saved order so that each stored
            // nodeState id points at the same state again.
            // A state read twice (a block gone from the game reads as air) keeps its slot, so later
            // ids do not shift; the index keeps the first.
            for (int i = 0; i < pal.size(); i++) {
                BlockState st = NbtUtils.readBlockState(reg.lookupOrThrow(Registries.BLOCK), pal.getCompound(i));
                d.palette.add(st);
                d.paletteIndex.putIfAbsent(st, i);
            }
            CompoundTag teams = tag.getCompound("teams");
            for (String k : teams.getAllKeys()) {
                CompoundTag t = teams.getCompound(k);
                TeamData td = new TeamData();
                td.index = t.getInt("index");
                td.home = t.getInt("home");
                td.worlds = t.getBoolean("worlds");
                // worlds implies both nether and end
                td.nether = t.getBoolean("nether") || td.worlds;
                td.end = t.getBoolean("end") || td.worlds;
                // A missing key becomes the no-nexus sentinel, and the other nexus fields then
                // read as empty or 0.
                td.nexus = t.contains("nexus") ? t.getLong("nexus") : Long.MIN_VALUE;
                td.nexusDim = t.getString("nexusDim");
                td.nexusMk = t.getInt("nexusMk");
                td.nexusOc = t.getInt("nexusOc");
                td.stability = t.getInt("stability");
                long[] ls = t.getLongArray("links");
                // Pairs are read two longs at a time; a trailing odd value is dropped.
                for (int i = 0; i + 1 < ls.length; i += 2) td.links.add(new long[]{ls[i], ls[i + 1]});
                d.teams.put(k, td);
            }
            ListTag rooms = tag.getList("rooms", Tag.TAG_COMPOUND);
            for (int i = 0; i < rooms.size(); i++) {
                CompoundTag r = rooms.getCompound(i);
                var room = new Room();
                // Ids are reassigned from list order, matching the order save writes them.
                room.id = i;
                room.team = r.getString("team");
                room.theme = r.getString("theme");
                room.size = r.getString("size");
                room.name = r.getString("name");
                int[] b = r.getIntArray("box");
                // Layout is x0, y0, z0, x1, y1, z1, the same order save writes.
                room.x0 = b[0]; room.y0 = b[1]; room.z0 = b[2];
                room.x1 = b[3]; room.y1 = b[4]; room.z1 = b[5];
                room.nodePos = r.getLongArray("np");
                room.nodeState = r.getIntArray("ns");
                room.nodeRegen = r.getIntArray("nr");
                room.ready = true; // loaded rooms take part in regeneration
                d.rooms.add(room);
            }
            return d;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider reg) {
            ListTag pal = new ListTag();
            palette.forEach(s -> pal.add(NbtUtils.writeBlockState(s)));
            tag.put("palette", pal);
            CompoundTag teamsTag = new CompoundTag();
            teams.forEach((k, t) -> {
                CompoundTag c = new CompoundTag();
                c.putInt("index", t.index);
                c.putInt("home", t.home);
                c.putBoolean("worlds", t.worlds);
                c.putBoolean("nether", t.nether);
                c.putBoolean("end", t.end);
                // The nexus data and stability are written only while a nexus exists, so they read
                // back as 0 or empty without one.
                if (t.nexus != Long.MIN_VALUE) {
                    c.putLong("nexus", t.nexus);
                    c.putString("nexusDim", t.nexusDim);
                    c.putInt("nexusMk", t.nexusMk);
                    c.putInt("nexusOc", t.nexusOc);
                    c.putInt("stability", t.stability);
                }
                long[] ls = new long[t.links.size() * 2];
                // Flattens each link pair in order; load rebuilds them two values at a time.
                for (int i = 0; i < t.links.size(); i++) { ls[2 * i] = t.links.get(i)[0]; ls[2 * i + 1] = t.links.get(i)[1]; }
                c.putLongArray("links", ls);
                teamsTag.put(k, c);
            });
            tag.put("teams", teamsTag);
            var list = new ListTag();
            for (Room r : rooms) {
                CompoundTag c = new CompoundTag();
                c.putString("team", r.team);
                c.putString("theme", r.theme);
                c.putString("size", r.size);
                c.putString("name", r.name);
                c.putIntArray("box", new int[]{r.x0, r.y0, r.z0, r.x1, r.y1, r.z1});
                c.putLongArray("np", r.nodePos);
                c.putIntArray("ns", r.nodeState);
                c.putIntArray("nr", r.nodeRegen);
                list.add(c);
            }
            tag.put("rooms", list);
            return tag;
        }
    }

    static Data data(MinecraftServer server) {
        // Stored once under the name "pfmicroverse" in the overworld's data storage, whatever the
        // calling level.
        return server.overworld().getDataStorage().computeIfAbsent(new SavedData.Factory<>(Data::new, Data::load, null), "pfmicroverse");
    }

    // ---------- teams ----------

    /** FTB Teams id via reflection, so FTB Teams stays optional. */
    static String teamOf(ServerPlayer p) {
        try {
            Class<?> api = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI");
            Object inst = api.getMethod("api").invoke(null);
            Object manager = inst.getClass().getMethod("getManager").invoke(inst);
            Object opt = manager.getClass().getMethod("getTeamForPlayerID", UUID.class).invoke(manager, p.getUUID());
            if (opt instanceof java.util.Optional<?> o && o.isPresent()) {
                Object team = o.get();
                return team.getClass().getMethod("getId").invoke(team).toString();
            }
        } catch (Throwable ignored) {}
        return p.getUUID().toString(); // solo — your own parcel
    }

    /** Get-or-create this player's starter room. */
    static Room home(ServerPlayer p) { return home(p.server, teamOf(p)); }

    /**
     * Builds the starter room only when the team's home id does not resolve to a stored room.
     */
    static Room home(MinecraftServer server, String team) {
        Data d = data(server);
        TeamData td = d.team(team);
        Room home = d.room(td.home);
        if (home != null) return home;

        var cfg = Themes.get();
        // If the configured start size or the "start" theme is absent, the first catalog entry is
        // used. An empty catalog makes iterator().next() throw NoSuchElementException.
        var size = cfg.sizes().getOrDefault(cfg.startSize(), cfg.sizes().values().iterator().next());
        var theme = cfg.themes().getOrDefault("start", cfg.themes().values().iterator().next());
        int cx = td.index * TEAM_SPACING;
        int y0 = WALK_Y - theme.depth();
        // Centred on the parcel: index 2 with size.x 20 gives x0 = 100,000 - 10 = 99,990. On z it
        // is centred on 0.
        Room r = newRoom(d, team, theme, size, cx - size.x() / 2, y0, -size.z() / 2);
        // The id is saved before Gen.build runs, so a repeated call finds this room and does not
        // create a second one.
        td.home = r.id;
        d.setDirty();
        var level = server.getLevel(DIM);
        Gen.build(level, d, r, theme, size, null, null, CORRIDOR);
        return r;
    }

    static Room newRoom(Data d, String team, Themes.Theme theme, Themes.Size size, int x0, int y0, int z0) {
        var r = new Room();
        r.id = d.rooms.size();
        r.team = team;
        r.theme = theme.id();
        r.size = size.id();
        r.x0 = x0; r.y0 = y0; r.z0 = z0;
        // Height covers the theme depth below the walking level plus size.y above it. For example
        // y0 64, depth 3 and size.y 10 give y1 77.
        r.x1 = x0 + size.x(); r.y1 = y0 + theme.depth() + size.y(); r.z1 = z0 + size.z();
        d.rooms.add(r);
        d.setDirty();
        return r;
    }

    public static void sendHome(ServerPlayer p) { sendTo(p, home(p)); }

    static void sendTo(ServerPlayer p, Room r) {
        var level = p.server.getLevel(DIM);
        if (level == null) return;
        BlockPos c = r.center();
        var theme = Themes.get().themes().getOrDefault(r.theme, Themes.get().themes().values().iterator().next());
        // Arrival is at walking level, the top of the theme depth, not at y0.
        int y = r.y0 + theme.depth();
        p.teleportTo(level, c.getX() + 0.5, y, c.getZ() + 0.5, p.getYRot(), p.getXRot());
        // home(p) returns the same Room object for the team, so identity comparison is enough.
        // Only the home room becomes the respawn point.
        if (r == home(p))
            p.setRespawnPosition(DIM, new BlockPos(c.getX(), y, c.getZ()), 0F, true, false);
    }

    // ---------- portals ----------

    /** The microverse is always open; other dimensions only once the team has unlocked them. */
    public static boolean allowed(ServerPlayer p, ResourceKey<Level> dim) {
        if (dim.equals(DIM)) return true;
        TeamData td = data(p.server).teams.get(teamOf(p));
        if (td == null) return false;
        if (dim.equals(net.minecraft.world.level.Level.OVERWORLD)) return td.worlds;
        if (dim.equals(net.minecraft.world.level.Level.NETHER)) return td.nether;
        return td.end;
    }

    /** Return to the spot last left in the microverse, or to the home room if there is none. */
    public static void backToMicroverse(ServerPlayer p) {
        CompoundTag back = persisted(p).getCompound("pfmicroverse_back_mv");
        var mv = p.server.getLevel(DIM);
        // With no saved spot, or no microverse level, the player goes to the home room.
        if (back.isEmpty() || mv == null) { sendHome(p); return; }
        // Yaw is restored from the saved spot; pitch is kept as it is now.
        p.teleportTo(mv, back.getDouble("x"), back.getDouble("y"), back.getDouble("z"), back.getFloat("yaw"), p.getXRot());
    }

    private static CompoundTag persisted(ServerPlayer p) {
        CompoundTag root = p.getPersistentData();
        // CompoundTag.getCompound returns a detached empty tag for a missing key. The put must
        // come first, or writes to the returned tag would be lost.
        if (!root.contains("PlayerPersisted")) root.put("PlayerPersisted", new CompoundTag());
        return root.getCompound("PlayerPersisted");
    }

    /**
     * Two-way bridge between the microverse and another dimension:
     * — from the microverse, into that dimension (unlocking it for the team on first use);
     * — from anywhere else, back to the microverse.
     * Each side remembers where the player was standing.
     */
    static void dimensionKey(ServerPlayer p, ResourceKey<Level> dim) {
        var d = data(p.server);
        String team = teamOf(p);
        TeamData td = d.team(team);
        boolean nether = dim.equals(net.minecraft.world.level.Level.NETHER);
        boolean overworld = dim.equals(net.minecraft.world.level.Level.OVERWORLD);
        // Any dimension that is neither the nether nor the overworld is handled as the end.
        boolean opened = overworld ? !td.worlds : nether ? !td.nether : !td.end;
        if (opened) {
            if (overworld) td.nether = td.end = td.worlds = true; // the overworld opens all three
            else if (nether) td.nether = true; else td.end = true;
            d.setDirty();
            // tell every online teammate
            for (var o : p.server.getPlayerList().getPlayers())
                if (teamOf(o).equals(team)) {
                    o.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                        overworld ? "pfmicroverse.worlds.unlocked"
                            : nether ? "pfmicroverse.nether.unlocked" : "pfmicroverse.end.unlocked")
                        .withStyle(net.minecraft.ChatFormatting.GOLD), false);
                    o.playNotifySound(net.minecraft.sounds.SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, net.minecraft.sounds.SoundSource.PLAYERS, 1f, 1f);
                }
        }
        CompoundTag pd = persisted(p);
        // Slot names come from the dimension path, for example "pfmicroverse_back_the_nether".
        // This is separate from "pfmicroverse_back_ow", which worldKey uses.
        String slot = "pfmicroverse_back_" + dim.location().getPath();
        var target = p.server.getLevel(dim);
        if (p.level().dimension().equals(DIM) && target != null) {
            // from the microverse: out to wherever you were, else the dimension's own arrival point
            pd.put("pfmicroverse_back_mv", spot(p));
            CompoundTag back = pd.getCompound(slot);
            BlockPos was = back.isEmpty() ? null : BlockPos.containing(back.getDouble("x"), back.getDouble("y"), back.getDouble("z"));
            // The saved spot is reused only if the feet and head blocks there have no collision
            // shape now; otherwise the dimension's arrival point is used.
            if (was != null && target.getBlockState(was).getCollisionShape(target, was).isEmpty()
                    && target.getBlockState(was.above()).getCollisionShape(target, was.above()).isEmpty()) {
                p.teleportTo(target, back.getDouble("x"), back.getDouble("y"), back.getDouble("z"), back.getFloat("yaw"), p.getXRot());
            } else {
                BlockPos at = overworld ? overworldArrival(target) : nether ? netherArrival(target) : endArrival(target);
                p.teleportTo(target, at.getX() + 0.5, at.getY(), at.getZ() + 0.5, p.getYRot(), p.getXRot());
            }
        } else {
            // into the microverse from anywhere else: remember where you stood, then recall
            if (p.level().dimension().equals(dim)) pd.put(slot, spot(p)); // the spot to return to in this dimension
            backToMicroverse(p);
        }
        // Runs after the teleport, so the sound plays in the destination level at the new
        // position.
        p.level().playSound(null, p.blockPosition(), net.minecraft.sounds.SoundEvents.PORTAL_TRAVEL, net.minecraft.sounds.SoundSource.PLAYERS, 0.4f, 1.4f);
    }

    /**
     * Find a safe standing spot in the nether near the origin — or build one. Needs a sturdy
     * floor that is not magma and two blocks of air above it.
     */
    static BlockPos netherArrival(net.minecraft.server.level.ServerLevel level) {
        // rings around the origin out to 24 blocks, every 4 blocks
        for (int r = 0; r <= 24; r += 4)
            for (int dx = -r; dx <= r; dx += 4)
                for (int dz = -r; dz <= r; dz += 4) {
                    // Keeps only the square ring's edge, so r = 0 tests the origin alone and r = 4
                    // tests 8 columns.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    // Scans from y 100 down to y 33 and takes the first standable spot it finds.
                    for (int y = 100; y > 32; y--) {
                        BlockPos feet = new BlockPos(dx, y, dz);
                        BlockState below = level.getBlockState(feet.below());
                        if (below.isFaceSturdy(level, feet.below(), net.minecraft.core.Direction.UP)
                                && !below.is(net.minecraft.world.level.block.Blocks.MAGMA_BLOCK)
                                && level.getBlockState(feet).isAir() && level.getBlockState(feet.above()).isAir()
                                && level.getFluidState(feet.below()).isEmpty()) return feet;
                    }
                }
        // nothing found: build a small obsidian pad with head room
        BlockPos base = new BlockPos(0, 70, 0);
        // The 5×5 obsidian floor goes at y 69, with air cleared from y 70 to 72, so the player
        // stands at y 70.
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            level.setBlockAndUpdate(base.offset(dx, -1, dz), net.minecraft.world.level.block.Blocks.OBSIDIAN.defaultBlockState());
            for (int dy = 0; dy < 3; dy++) level.setBlockAndUpdate(base.offset(dx, dy, dz), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
        }
        return base;
    }

    /** A spot above world spawn; builds a small pad if the spawn column is empty. */
    private static BlockPos overworldArrival(net.minecraft.server.level.ServerLevel ow) {
        BlockPos s = ow.getSharedSpawnPos();
        int y = ow.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, s.getX(), s.getZ());
        // Nothing to stand on at spawn: lay a small stone pad at y 64 instead.
        if (y <= ow.getMinBuildHeight() + 1) {
            y = 65;
            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++)
                ow.setBlockAndUpdate(new BlockPos(s.getX() + dx, 64, s.getZ() + dz), net.minecraft.world.level.block.Blocks.STONE_BRICKS.defaultBlockState());
        }
        return new BlockPos(s.getX(), y, s.getZ());
    }

    /** The vanilla End spawn point, with the obsidian platform built under it. */
    static BlockPos endArrival(net.minecraft.server.level.ServerLevel level) {
        BlockPos pos = net.minecraft.server.level.ServerLevel.END_SPAWN_POINT;
        net.minecraft.world.level.levelgen.feature.EndPlatformFeature.createEndPlatform(level, pos.below(), true);
        return pos;
    }

    /** Whether this player's team has the overworld unlocked. */
    public static boolean worldsUnlocked(ServerPlayer p) {
        Data d = data(p.server); TeamData td = d.teams.get(teamOf(p)); return td != null && td.worlds;
    }

    /** Opens the overworld, the nether and the end for the team. */
    public static void unlockWorlds(ServerPlayer p) {
        var d = data(p.server); var t = d.team(teamOf(p)); t.nether = t.end = t.worlds = true; d.setDirty();
    }

    /**
     * Key between the microverse and the other worlds: unlocks all dimensions for the team
     * on first use, then moves the player between the microverse and their last spot outside
     * it (overworld spawn if there is none).
     */
    static void worldKey(ServerPlayer p) {
        // Unlocks the same way as dimensionKey does for the overworld: all three flags at once.
        var d = data(p.server);
        String team = teamOf(p);
        TeamData td = d.team(team);
        if (!td.worlds) {
            td.nether = td.end = td.worlds = true; d.setDirty();
            for (var o : p.server.getPlayerList().getPlayers())
                if (teamOf(o).equals(team)) {
                    o.displayClientMessage(net.minecraft.network.chat.Component.translatable("pfmicroverse.worlds.unlocked").withStyle(net.minecraft.ChatFormatting.GOLD), false);
                    o.playNotifySound(net.minecraft.sounds.SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, net.minecraft.sounds.SoundSource.PLAYERS, 1f, 1f);
                }
        }
        CompoundTag root = p.getPersistentData();
        if (!root.contains("PlayerPersisted")) root.put("PlayerPersisted", new CompoundTag());
        CompoundTag pd = root.getCompound("PlayerPersisted");
        if (p.level().dimension().equals(DIM)) {
            pd.put("pfmicroverse_back_mv", spot(p));
            // A single return slot is shared by every dimension outside the microverse; it stores
            // the dimension id with the position.
            CompoundTag back = pd.getCompound("pfmicroverse_back_ow");
            var target = back.isEmpty() ? null
                : p.server.getLevel(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION,
                    net.minecraft.resources.ResourceLocation.parse(back.getString("dim"))));
            // A saved spot that is missing, in an unknown dimension, or inside the microverse
            // falls back to overworld spawn.
            if (target != null && !target.dimension().equals(DIM))
                p.teleportTo(target, back.getDouble("x"), back.getDouble("y"), back.getDouble("z"), back.getFloat("yaw"), p.getXRot());
            else {
                var ow = p.server.overworld(); // fallback: overworld spawn, with a pad if the column is empty
                BlockPos s = ow.getSharedSpawnPos();
                int y = ow.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, s.getX(), s.getZ());
                // Same pad rule as overworldArrival: stone bricks at y 64, arrival at y 65.
                if (y <= ow.getMinBuildHeight() + 1) { y = 65; for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++)
                    ow.setBlockAndUpdate(new BlockPos(s.getX() + dx, 64, s.getZ() + dz), net.minecraft.world.level.block.Blocks.STONE_BRICKS.defaultBlockState()); }
                p.teleportTo(ow, s.getX() + 0.5, y, s.getZ() + 0.5, p.getYRot(), p.getXRot());
            }
        } else {
            // Saves the outside spot whatever dimension the player is in, so the next use returns
            // here.
            pd.put("pfmicroverse_back_ow", spot(p));
            CompoundTag back = pd.getCompound("pfmicroverse_back_mv");
            var mv = p.server.getLevel(DIM);
            if (back.isEmpty() || mv == null) sendHome(p);
            else p.teleportTo(mv, back.getDouble("x"), back.getDouble("y"), back.getDouble("z"), back.getFloat("yaw"), p.getXRot());
        }
        p.level().playSound(null, p.blockPosition(), net.minecraft.sounds.SoundEvents.PORTAL_TRAVEL, net.minecraft.sounds.SoundSource.PLAYERS, 0.4f, 1.4f);
    }

    private static CompoundTag spot(ServerPlayer p) {
        CompoundTag t = new CompoundTag();
        t.putString("dim", p.level().dimension().location().toString());
        t.putDouble("x", p.getX()); t.putDouble("y", p.getY()); t.putDouble("z", p.getZ());
        t.putFloat("yaw", p.getYRot());
        return t;
    }

    // ---------- door ----------

    static final int MARGIN = 2; // gap kept between neighbouring rooms

    /**
     * Goes through every stored room each call, so the cost grows with the room count.
     */
    static boolean free(Data d, int[] b) {
        for (Room r : d.rooms) if (r.intersects(b[0], b[1], b[2], b[3], b[4], b[5])) return false;
        return true;
    }

    static int[] boxBehind(BlockPos door, Direction out, Themes.Size size, Themes.Theme theme) {
        return boxBehind(door, out, size, theme, CORRIDOR);
    }

    /**
     * Box for a new room behind a door, with the corridor length as a seventh entry;
     * null if there is no space.
     */
    static int[] findBox(Data d, BlockPos door, Direction out, Themes.Size size, Themes.Theme theme) {
        // Shortest corridor first, then slide out 4 blocks per try (up to MAX_CORRIDOR).
        for (int len = CORRIDOR; len <= MAX_CORRIDOR; len += 4) {
            int[] b = boxBehind(door, out, size, theme, len);
            // Only the vertical check can return null, and that check does not depend on the
            // corridor length, so longer tries would fail as well.
            if (b == null) return null; // out of vertical room
            // The seventh entry is the corridor length actually used.
            if (free(d, b) && corridorFree(d, door, out, len)) return new int[]{b[0], b[1], b[2], b[3], b[4], b[5], len};
        }
        return null;
    }

    /** Open air between doorway and room wall: both mouths + the space between. */
    static boolean corridorFree(Data d, BlockPos door, Direction out, int len) {
        // The tested area spans from one block past the door to the far mouth, widened by one
        // block on each side.
        BlockPos a = door.relative(out, 1), b = door.relative(out, len);
        int ax0 = Math.min(a.getX(), b.getX()) - 1, ax1 = Math.max(a.getX(), b.getX()) + 1;
        int az0 = Math.min(a.getZ(), b.getZ()) - 1, az1 = Math.max(a.getZ(), b.getZ()) + 1;
        for (Room r : d.rooms) {
            // The door sits in its own room's wall cells, so that room is skipped.
            if (r.contains(door)) continue; // the room the door belongs to
            if (ax0 > r.x1 || ax1 < r.x0 - 1 || az0 > r.z1 || az1 < r.z0 - 1) continue;
            // The vertical band runs from door y - 1 to door y + 2, tested against the room's y0 -
            // 1 to y1.
            if (door.getY() + 2 < r.y0 - 1 || door.getY() - 1 > r.y1) continue;
            return false; // someone's wall in the corridor
        }
        return true;
    }

    static int[] boxBehind(BlockPos door, Direction out, Themes.Size size, Themes.Theme theme, int corridor) {
        int y0 = door.getY() - theme.depth();
        int y1 = y0 + theme.depth() + size.y();
        // Keeps the floor row above y 1 and the top below y 1023.
        if (y0 - 1 < 1 || y1 >= 1023) return null;
        // The room starts past the corridor, centred on the door.
        int far = corridor + 2;
        int x0, z0;
        switch (out) {
            case EAST  -> { x0 = door.getX() + far;            z0 = door.getZ() - size.z() / 2; }
            case WEST  -> { x0 = door.getX() - far + 1 - size.x(); z0 = door.getZ() - size.z() / 2; }
            case SOUTH -> { z0 = door.getZ() + far;            x0 = door.getX() - size.x() / 2; }
            default    -> { z0 = door.getZ() - far + 1 - size.z(); x0 = door.getX() - size.x() / 2; }
        }
        return new int[]{x0, y0, z0, x0 + size.x(), y1, z0 + size.z()};
    }

    static void openDoor(ServerPlayer p, BlockPos door, Direction out, int keyTier) {
        if (!p.level().dimension().equals(DIM)) return; // doors live in the microverse only
        var d = data(p.server);
        var cfg = Themes.get();
        // Hidden entries never leave the server; entries above the key's tier are sent marked not ok.
        var t0 = cfg.themes().values().iterator().next();
        var tj = new com.google.gson.JsonArray();
        for (var t : cfg.themes().values()) { if (t.hidden()) continue;
            var o = new com.google.gson.JsonObject(); o.addProperty("id", t.id()); o.add("name", names(t.name()));
            o.addProperty("tier", t.tier()); o.addProperty("icon", t.icon()); o.addProperty("ok", t.tier() <= keyTier);
            tj.add(o); }
        var sj = new com.google.gson.JsonArray();
        for (var s : cfg.sizes().values()) { if (s.hidden()) continue;
            // Only the theme depth affects the box, so this check can differ from the one choose
            // makes with the picked theme.
            int[] box = findBox(d, door, out, s, t0); // fit preview using the first theme
            var o = new com.google.gson.JsonObject(); o.addProperty("id", s.id()); o.add("name", names(s.name()));
            o.addProperty("tier", s.tier()); o.addProperty("dims", s.x() + "×" + s.y() + "×" + s.z());
            o.addProperty("ok", s.tier() <= keyTier); o.addProperty("fits", box != null);
            // "+N" shows how many blocks the corridor was lengthened past CORRIDOR to find space.
            if (box != null && box[6] > CORRIDOR)
                o.addProperty("dims", s.x() + "×" + s.y() + "×" + s.z() + " (+" + (box[6] - CORRIDOR) + ")");
            sj.add(o); }
        var all = new com.google.gson.JsonObject();
        all.add("themes", tj); all.add("sizes", sj); all.addProperty("key", keyTier);
        Net.sendOpen(p, door, all.toString());
    }

    private static com.google.gson.JsonObject names(java.util.Map<String, String> m) {
        var o = new com.google.gson.JsonObject(); m.forEach(o::addProperty); return o;
    }

    /** Client's GUI said yes: re-validate everything server-side, then open the room. */
    static void choose(ServerPlayer p, BlockPos door, String themeId, String sizeId) {
        var level = p.server.getLevel(DIM);
        // Squared distance 64 means within 8 blocks of the door centre.
        if (level == null || !p.level().dimension().equals(DIM) || p.distanceToSqr(door.getCenter()) > 64) return;
        BlockState ds = level.getBlockState(door);
        if (!ds.is(Content.DOOR.get())) return; // stale packet: the door is gone
        Direction out = ds.getValue(HorizontalDirectionalBlock.FACING);
        var cfg = Themes.get();
        var theme = cfg.themes().get(themeId);
        var size = cfg.sizes().get(sizeId);
        // Ids come from the client and may name unknown or hidden entries.
        if (theme == null || size == null || theme.hidden() || size.hidden()) return; // stale or forged
        int need = Math.max(theme.tier(), size.tier());
        // the lowest-tier key in hand that is good enough
        net.minecraft.world.InteractionHand hand = null;
        for (var h : net.minecraft.world.InteractionHand.values()) {
            var s = p.getItemInHand(h);
            // From both hands, picks the lowest-tier key that still meets the need, so higher keys
            // are kept.
            if (s.getItem() instanceof Content.KeyItem k && k.tier >= need && (hand == null || k.tier < ((Content.KeyItem) p.getItemInHand(hand).getItem()).tier)) { hand = h; }
        }
        if (hand == null) { p.displayClientMessage(net.minecraft.network.chat.Component.translatable("pfmicroverse.door.key_tier", need).withStyle(net.minecraft.ChatFormatting.RED), true); return; }
        var d = data(p.server);
        int[] box = findBox(d, door, out, size, theme);
        if (box == null) { p.displayClientMessage(net.minecraft.network.chat.Component.translatable("pfmicroverse.door.no_room").withStyle(net.minecraft.ChatFormatting.RED), true); return; }
        // Taken only after findBox found space, so a failed open costs no key.
        if (!p.isCreative()) p.getItemInHand(hand).shrink(1); // the key is used up
        create(level, door, out, theme, size, teamOf(p));
        p.displayClientMessage(net.minecraft.network.chat.Component.translatable("pfmicroverse.door.opening",
            Themes.name(theme.name(), p.clientInformation().language()), Themes.name(size.name(), p.clientInformation().language())).withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE), false);
    }

    static Room create(ServerLevel level, BlockPos door, Direction out, Themes.Theme theme, Themes.Size size, String fallbackTeam) {
        Data d = data(level.getServer());
        int[] box = findBox(d, door, out, size, theme);
        if (box == null) return null; // no space behind this door
        Room from = null;
        for (Room r : d.rooms) if (r.contains(door)) { from = r; break; }
        // A room opened from inside an existing room belongs to that room's team; otherwise
        // fallbackTeam is the owner.
        var r = newRoom(d, from != null ? from.team : fallbackTeam, theme, size, box[0], box[1], box[2]);
        Gen.build(level, d, r, theme, size, door, out, box[6]);
        level.playSound(null, door, SoundEvents.END_PORTAL_FRAME_FILL, SoundSource.BLOCKS, 1.0F, 0.8F);
        return r;
    }

    /** Doorway position on the given wall of a room: centred, at walking height. */
    static BlockPos doorOf(Room r, Direction d) {
        Themes.Theme t = Themes.get().themes().getOrDefault(r.theme, Themes.get().themes().values().iterator().next());
        int walkY = r.y0 + t.depth(), cx = (r.x0 + r.x1) / 2, cz = (r.z0 + r.z1) / 2;
        return switch (d) {
            case EAST -> new BlockPos(r.x1, walkY, cz);
            // West and north doorways sit one block outside x0 or z0, matching the low-side walls
            // that contains covers.
            case WEST -> new BlockPos(r.x0 - 1, walkY, cz);
            case SOUTH -> new BlockPos(cx, walkY, r.z1);
            default -> new BlockPos(cx, walkY, r.z0 - 1);
        };
    }

    /**
     * Server tick: paced generation, then regeneration of live rooms, a bounded slice of
     * nodes per tick across the room rotation.
     */
    static final ArrayDeque<Gen.Job> JOBS = new ArrayDeque<>();
    /**
     * Progress through rooms and nodes is held in memory across ticks and starts from 0 after a
     * restart.
     */
    private static int scanRoom, scanIndex;
    /**
     * Keyed only by position, so a node position shared by two rooms shares one timer. The map is
     * not saved.
     */
    private static final Map<Long, Long> DUE = new HashMap<>(); // node pos → game time when it may regrow

    static void tick(MinecraftServer server) {
        var level = server.getLevel(DIM);
        if (level == null) return;
        // — paced generation, wall-clock bounded —
        long end = System.nanoTime() + MAX_NANOS; // ≤ 20ms per server tick, all jobs
        while (System.nanoTime() < end && !JOBS.isEmpty()) {
            Gen.Job job = JOBS.peek();
            job.run(BUDGET); // per-job cap; the clock does the real governing
            // A job is removed before finish() is called on it, so every finished job is handed
            // over exactly once.
            if (job.done()) { JOBS.poll(); job.finish(); }
        }

        // — regeneration: one scan slice per tick —
        Data d = data(server);
        if (d.rooms.isEmpty()) return;
        long now = level.getGameTime();
        int checks = 3000; // at most 3000 node checks per tick
        // The guard stops the loop after at most one pass around all rooms, even when none are
        // ready.
        for (int guard = 0; checks > 0 && guard < d.rooms.size() + 1; guard++) {
            if (scanRoom >= d.rooms.size()) { scanRoom = 0; }
            Room r = d.rooms.get(scanRoom);
            // Skipping a room also resets scanIndex, so the next room starts at its first node.
            if (!r.ready || r.nodePos.length == 0) { scanRoom++; scanIndex = 0; continue; }
            while (checks > 0 && scanIndex < r.nodePos.length) {
                checks--;
                int i = scanIndex++;
                long key = r.nodePos[i];
                BlockPos pos = BlockPos.of(key);
                // Unloaded positions are skipped and keep any pending due time.
                if (!level.isLoaded(pos)) continue;
                BlockState want = d.palette.get(r.nodeState[i]);
                BlockState have = level.getBlockState(pos);
                // BlockState instances are shared, so == matches equal states. A restored node
                // drops its timer.
                if (have == want) { DUE.remove(key); continue; }
                // Only regrow into air, flowing fluid or replaceable blocks; never overwrite player builds.
                boolean empty = have.isAir() || (!have.getFluidState().isEmpty() && !have.getFluidState().isSource()) || have.canBeReplaced();
                if (!empty) continue;
                Long due = DUE.get(key);
                // The first time a gap is seen, only a timer starts. Regen seconds become ticks
                // with a floor of 20, so 30 s gives 600 ticks and 0 gives 20.
                if (due == null) { DUE.put(key, now + Math.max(20, r.nodeRegen[i] * 20L)); continue; }
                if (now < due) continue;
                DUE.remove(key);
                // When the state cannot survive yet and is neither a fluid source nor solid by
                // default, it is skipped. Its timer was already cleared, so the next pass starts a
                // fresh wait.
                if (!want.canSurvive(level, pos) && !want.getFluidState().isSource() && !want.getBlock().defaultBlockState().isSolid())
                    continue; // needs support that's not back yet — wait another pass
                level.setBlock(pos, want, Block.UPDATE_ALL);
            }
            // Moves to the next room only once every node has been checked, so a large room is
            // spread over several ticks.
            if (scanIndex >= r.nodePos.length) { scanRoom++; scanIndex = 0; }
        }
    }

    static RandomSource random(ServerLevel level) { return level.getRandom(); }
}
