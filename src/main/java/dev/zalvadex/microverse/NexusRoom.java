/*
 * Combines the block entities of one room into single item, fluid and energy handlers, so that one
 * link can act as one large inventory. `scan` walks the loaded chunks over the room's bounds. It
 * filters block entities by namespace, tags and name patterns into either a storage set or a
 * machine set, and caches the result per link position for `RESCAN` game ticks. `all` builds a
 * per-team union of central entries, storage-room scans and single-face links, with the same
 * expiry. The `Items`, `Fluids` and `Energy` wrappers chain their entries in list order. Both
 * caches are static maps that persist between calls.
 */
package dev.zalvadex.microverse;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Všechna fyzická storage (nebo stroje) jedné Místnosti jako jeden handler.
 * Skenuje block entity jen v už načtených chuncích (getChunkNow — chunk se
 * kvůli tomu nenačítá). Výsledek je v cache na 100 herních tiků a všechny
 * čtecí vrstvy ho sdílejí; handlery řetězí sloty bloků za sebou. Blok se dá
 * ze skenu vyřadit tagem pfmicroverse:room_ignore.
 */
public final class NexusRoom {

    private NexusRoom() {}

    /**
     * These are the two whole-room values of `link[1]`. Every other value is read as a `Direction`
     * 3D data index, so these sit just past the six direction indices 0 to 5.
     */
    static final int STORAGE = 6;
    static final int MACHINES = 7;
    /**
     * Cache lifetime in game ticks, which is 5 seconds at the normal 20 ticks per second.
     */
    private static final int RESCAN = 100;

    // Tagy pro ruční zařazení bloku mezi sklady, resp. jeho vyřazení ze skenu.
    static final TagKey<Block> ROOM_STORAGE = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("pfmicroverse", "room_storage"));
    static final TagKey<Block> ROOM_IGNORE = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("pfmicroverse", "room_ignore"));

    // Auto-detekce skladů podle názvu bloku a podle modu; bloky AE se vynechávají.
    private static final Pattern STORAGE_NAME = Pattern.compile(
            "chest|barrel|drawer|storage_controller|crate|cabinet|(^|_)bin$|(^|_)tank$|energy_cube|energy_cell|battery|capacitor|shulker_box");
    /**
     * Blocks from these namespaces are skipped before any tag check, so even the `room_storage`
     * tag cannot bring them into a scan.
     */
    private static final Set<String> AE_MODS = Set.of("ae2", "ae2things", "megacells", "extendedae", "ae2extras", "ae2wtlib");
    /**
     * Any block from these namespaces counts as storage, whatever its name.
     */
    private static final Set<String> STORAGE_MODS = Set.of("functionalstorage", "sophisticatedstorage", "enderstorage", "rftoolsstorage");

    // Potrubí, kabely a dopravníky se nepočítají, pokud nejsou v tagu room_storage.
    private static final Pattern IGNORE_NAME = Pattern.compile(
            "pipe|cable|conduit|duct|transporter|conveyor|hopper|chute|funnel|tunnel|belt");

    /**
     * Any of the three handlers may be null. `ok()` is checked at each access because cached
     * entries can outlive their block.
     */
    record Entry(BlockEntity be, IItemHandler items, IFluidHandler fluids, IEnergyStorage energy) {
        boolean ok() { return !be.isRemoved(); }
    }

    /** výsledek skenu jedné Místnosti, klíčem je pozice linku */
    static final class Scan {
        /**
         * Game time of the last scan. The value 0 means the scan has not run yet.
         */
        long time;
        List<Entry> entries = List.of();
        Items items = new Items(List.of());
        Fluids fluids = new Fluids(List.of());
        Energy energy = new Energy(List.of());
    }

    /**
     * Keyed only by the link position from `BlockPos.asLong`, not by the link mode.
     */
    private static final java.util.Map<Long, Scan> CACHE = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * True for the storage or machine mode. All other links address one neighbouring block.
     */
    static boolean wholeRoom(long[] link) { return link[1] == STORAGE || link[1] == MACHINES; }

    /**
     * Linear search that returns the first room containing `pos`, or null if no room contains it.
     */
    static Rooms.Room roomOf(net.minecraft.server.MinecraftServer server, BlockPos pos) {
        for (Rooms.Room r : Rooms.data(server).rooms)
            if (r.contains(pos)) return r;
        return null;
    }

    /**
     * Dropping the entry makes the next `scan` for this position rebuild at once, whatever its
     * age. The per-team `ALL` cache is left untouched.
     */
    static void forget(BlockPos link) { CACHE.remove(link.asLong()); }

    /** vynucené načtení (nebo uvolnění) všech chunků místnosti */
    static void forceRoom(ServerLevel mv, Rooms.Room r, boolean on) {
        // The chunk range starts at `(x0 - 1) >> 4`. For example, `x0 = 16` and `x1 = 31` give
        // chunks 0 to 1. The arithmetic shift floors negative coordinates, so `-1 >> 4` is -1.
        for (int cx = (r.x0 - 1) >> 4; cx <= r.x1 >> 4; cx++)
            for (int cz = (r.z0 - 1) >> 4; cz <= r.z1 >> 4; cz++)
                mv.setChunkForced(cx, cz, on);
    }

    /**
     * Returns the cached `Scan` for `link[0]`, refilling it in place when stale. Callers that hold
     * the object therefore see the new lists.
     */
    private static Scan scan(ServerLevel mv, long[] link) {
        Scan s = CACHE.computeIfAbsent(link[0], k -> new Scan());
        long now = mv.getGameTime();
        // With a stored time of 1000, a call at 1099 returns the cache and a call at 1100 rescans.
        // A game time lower than the stored one also forces a rescan.
        if (s.time != 0 && now - s.time < RESCAN && now >= s.time) return s;
        s.time = Math.max(1, now); // 0 znamená „ještě neskenováno“
        // If no room contains the link, the scan stores empty lists.
        Rooms.Room r = roomOf(mv.getServer(), BlockPos.of(link[0]));
        List<Entry> out = new ArrayList<>();
        if (r != null) {
            boolean storage = link[1] == STORAGE;
            for (int cx = (r.x0 - 1) >> 4; cx <= r.x1 >> 4; cx++)
            for (int cz = (r.z0 - 1) >> 4; cz <= r.z1 >> 4; cz++) {
                // getChunkNow: nenačtené chunky se přeskočí
                LevelChunk ch = mv.getChunkSource().getChunkNow(cx, cz);
                if (ch == null) continue;
                for (BlockEntity be : ch.getBlockEntities().values()) {
                    BlockPos p = be.getBlockPos();
                    // The chunk range can reach past the room, so each position is checked against
                    // the room bounds.
                    if (be.isRemoved() || !r.contains(p)) continue;
                    BlockState st = be.getBlockState();
                    ResourceLocation id = BuiltInRegistries.BLOCK.getKey(st.getBlock());
                    // Blocks of this mod itself never join a room.
                    if (id.getNamespace().equals("pfmicroverse")) continue;
                    if (AE_MODS.contains(id.getNamespace())) continue;
                    if (st.is(ROOM_IGNORE)) continue;
                    // `IGNORE_NAME` matches a substring of the path: for example, `item_pipe` is
                    // skipped unless the block has the `room_storage` tag.
                    if (IGNORE_NAME.matcher(id.getPath()).find() && !st.is(ROOM_STORAGE)) continue;
                    // `STORAGE_NAME` also uses `find()`, so `oak_chest` matches. The anchored
                    // parts match `bin` or `trash_bin`, and `fluid_tank` but not `tanker`.
                    boolean isStorage = st.is(ROOM_STORAGE) || STORAGE_MODS.contains(id.getNamespace())
                            || STORAGE_NAME.matcher(id.getPath()).find();
                    // Each block lands in exactly one mode: storage links keep only storage
                    // blocks, and machine links keep only the rest.
                    if (isStorage != storage) continue;
                    // Capabilities are requested with a null side context.
                    IItemHandler it = mv.getCapability(Capabilities.ItemHandler.BLOCK, p, st, be, null);
                    IFluidHandler fl = mv.getCapability(Capabilities.FluidHandler.BLOCK, p, st, be, null);
                    IEnergyStorage en = mv.getCapability(Capabilities.EnergyStorage.BLOCK, p, st, be, null);
                    // Blocks exposing none of the three capabilities are left out.
                    if (it == null && fl == null && en == null) continue;
                    out.add(new Entry(be, it, fl, en));
                }
            }
        }
        s.entries = out;
        // Each wrapper gets only entries whose handler is non-null, so the wrappers can call their
        // handler without a null check.
        s.items = new Items(out.stream().filter(e -> e.items() != null).toList());
        s.fluids = new Fluids(out.stream().filter(e -> e.fluids() != null).toList());
        s.energy = new Energy(out.stream().filter(e -> e.energy() != null).toList());
        return s;
    }

    /** vše, co tým dohledá: centrální úložiště + storage místnosti + jednotlivé linky */
    static final class All {
        long time;
        Items items;
        Fluids fluids;
        Energy energy;
    }
    private static final java.util.Map<String, All> ALL = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Caches per team only, so a change to `act` takes effect only after the cached value expires.
     */
    static All all(ServerLevel mv, String team, List<long[]> act) {
        All a = ALL.computeIfAbsent(team, k -> new All());
        long now = mv.getGameTime();
        // `items != null` marks an entry that has been built. A time of 0 therefore needs no
        // special value here.
        if (a.items != null && now - a.time < RESCAN && now >= a.time) return a;
        a.time = now;
        List<Entry> out = new ArrayList<>();
        // Central entries are added first, so their slots get the lowest chained indices.
        out.addAll(NexusStorage.centralEntries(team));
        for (long[] l : act) {
            // Storage-room links reuse the per-link `scan` cache.
            if (l[1] == STORAGE) { out.addAll(NexusRoom.scan(mv, l).entries); continue; }
            if (wholeRoom(l)) continue; // místnosti se stroji se nezapočítávají
            // Single-face link: the target is the neighbour in direction `f`, queried from its
            // face that points back at the link.
            Direction f = Direction.from3DDataValue((int) l[1]);
            BlockPos p = BlockPos.of(l[0]).relative(f);
            BlockEntity be = mv.getBlockEntity(p);
            // An entry is added even if all three capabilities are null. The filters below then
            // drop it from each wrapper.
            if (be == null) continue;
            out.add(new Entry(be, mv.getCapability(Capabilities.ItemHandler.BLOCK, p, f.getOpposite()),
                    mv.getCapability(Capabilities.FluidHandler.BLOCK, p, f.getOpposite()),
                    mv.getCapability(Capabilities.EnergyStorage.BLOCK, p, f.getOpposite())));
        }
        a.items = new Items(out.stream().filter(e -> e.items() != null).toList());
        a.fluids = new Fluids(out.stream().filter(e -> e.fluids() != null).toList());
        a.energy = new Energy(out.stream().filter(e -> e.energy() != null).toList());
        return a;
    }

    /**
     * A single-face link counts as 1 even when no block is there.
     */
    static int count(ServerLevel mv, long[] link) {
        return wholeRoom(link) ? scan(mv, link).entries.size() : 1;
    }

    /**
     * For a single-face link, the result comes straight from the capability lookup and may be
     * null.
     */
    static IItemHandler items(ServerLevel mv, long[] link) {
        if (wholeRoom(link)) return scan(mv, link).items;
        Direction f = Direction.from3DDataValue((int) link[1]);
        return mv.getCapability(Capabilities.ItemHandler.BLOCK, BlockPos.of(link[0]).relative(f), f.getOpposite());
    }

    static IFluidHandler fluids(ServerLevel mv, long[] link) {
        if (wholeRoom(link)) return scan(mv, link).fluids;
        Direction f = Direction.from3DDataValue((int) link[1]);
        return mv.getCapability(Capabilities.FluidHandler.BLOCK, BlockPos.of(link[0]).relative(f), f.getOpposite());
    }

    static IEnergyStorage energy(ServerLevel mv, long[] link) {
        if (wholeRoom(link)) return scan(mv, link).energy;
        Direction f = Direction.from3DDataValue((int) link[1]);
        return mv.getCapability(Capabilities.EnergyStorage.BLOCK, BlockPos.of(link[0]).relative(f), f.getOpposite());
    }

    /** sloty všech bloků zřetězené za sebou v pořadí seznamu */
    static final class Items implements IItemHandler {
        private final List<Entry> list;
        Items(List<Entry> list) { this.list = list; }

        /**
         * Maps a chained slot to `{entry, local slot}`. For example, with entries of 27 and 54
         * slots, slot 30 minus 27 gives `{1, 3}`. A removed block yields null instead of being
         * skipped, so the numbering of later entries stays stable. Out-of-range slots also yield
         * null.
         */
        private int[] find(int slot) {
            for (int i = 0; i < list.size(); i++) {
                int n = list.get(i).items().getSlots();
                if (slot < n) return list.get(i).ok() ? new int[]{i, slot} : null;
                slot -= n;
            }
            return null;
        }

        @Override
        public int getSlots() {
            // Removed entries are still counted, which keeps the total consistent with `find`.
            int n = 0;
            for (Entry e : list) n += e.items().getSlots();
            return n;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            int[] f = find(slot);
            return f == null ? ItemStack.EMPTY : list.get(f[0]).items().getStackInSlot(f[1]);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            int[] f = find(slot);
            // An unmapped slot returns the whole stack, meaning nothing was inserted.
            return f == null ? stack : list.get(f[0]).items().insertItem(f[1], stack, simulate);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            int[] f = find(slot);
            return f == null ? ItemStack.EMPTY : list.get(f[0]).items().extractItem(f[1], amount, simulate);
        }

        @Override
        public int getSlotLimit(int slot) {
            int[] f = find(slot);
            // An unmapped slot reports a limit of 0, so nothing fits there.
            return f == null ? 0 : list.get(f[0]).items().getSlotLimit(f[1]);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            int[] f = find(slot);
            return f != null && list.get(f[0]).items().isItemValid(f[1], stack);
        }
    }

    static final class Fluids implements IFluidHandler {
        private final List<Entry> list;
        Fluids(List<Entry> list) { this.list = list; }

        /**
         * Same index mapping as `Items.find`, over tanks.
         */
        private int[] find(int tank) {
            for (int i = 0; i < list.size(); i++) {
                int n = list.get(i).fluids().getTanks();
                if (tank < n) return list.get(i).ok() ? new int[]{i, tank} : null;
                tank -= n;
            }
            return null;
        }

        @Override
        public int getTanks() {
            int n = 0;
            for (Entry e : list) n += e.fluids().getTanks();
            return n;
        }

        @Override
        public net.neoforged.neoforge.fluids.FluidStack getFluidInTank(int tank) {
            int[] f = find(tank);
            return f == null ? net.neoforged.neoforge.fluids.FluidStack.EMPTY
                    : list.get(f[0]).fluids().getFluidInTank(f[1]);
        }

        @Override
        public int getTankCapacity(int tank) {
            int[] f = find(tank);
            return f == null ? 0 : list.get(f[0]).fluids().getTankCapacity(f[1]);
        }

        @Override
        public boolean isFluidValid(int tank, net.neoforged.neoforge.fluids.FluidStack stack) {
            int[] f = find(tank);
            return f != null && list.get(f[0]).fluids().isFluidValid(f[1], stack);
        }

        @Override
        public int fill(net.neoforged.neoforge.fluids.FluidStack resource, FluidAction action) {
            // Offers each live entry only the remainder. For example, a request of 1000 with 600
            // taken by the first tank offers 400 to the next. The loop stops once the full amount
            // is placed.
            int done = 0;
            for (Entry e : list) {
                if (done >= resource.getAmount()) break;
                if (!e.ok()) continue;
                done += e.fluids().fill(resource.copyWithAmount(resource.getAmount() - done), action);
            }
            return done;
        }

        @Override
        public net.neoforged.neoforge.fluids.FluidStack drain(net.neoforged.neoforge.fluids.FluidStack resource, FluidAction action) {
            // Drains the remainder of the requested fluid from each live entry in turn. The result
            // has the requested fluid type with the summed amount, or is empty if nothing came
            // out.
            int done = 0;
            for (Entry e : list) {
                if (done >= resource.getAmount()) break;
                if (!e.ok()) continue;
                done += e.fluids().drain(resource.copyWithAmount(resource.getAmount() - done), action).getAmount();
            }
            return done == 0 ? net.neoforged.neoforge.fluids.FluidStack.EMPTY : resource.copyWithAmount(done);
        }

        @Override
        public net.neoforged.neoforge.fluids.FluidStack drain(int max, FluidAction action) {
            // druh kapaliny určí první blok, který něco vydá; pak se čerpá ze všech
            for (Entry e : list) {
                if (!e.ok()) continue;
                net.neoforged.neoforge.fluids.FluidStack first =
                        e.fluids().drain(max, FluidAction.SIMULATE);
                // Draining again by fluid type keeps a mixed room from returning several fluids at
                // once. For example, if the first tank simulates 500 of water, up to `max` of
                // water is taken from all tanks.
                if (!first.isEmpty()) return drain(first.copyWithAmount(max), action);
            }
            return net.neoforged.neoforge.fluids.FluidStack.EMPTY;
        }
    }

    static final class Energy implements IEnergyStorage {
        private final List<Entry> list;
        Energy(List<Entry> list) { this.list = list; }

        @Override
        public int receiveEnergy(int max, boolean simulate) {
            int done = 0;
            for (Entry e : list) {
                if (done >= max) break;
                // Entries that cannot receive are skipped. The others each get only what is still
                // missing from `max`.
                if (!e.ok() || !e.energy().canReceive()) continue;
                done += e.energy().receiveEnergy(max - done, simulate);
            }
            return done;
        }

        @Override
        public int extractEnergy(int max, boolean simulate) {
            int done = 0;
            for (Entry e : list) {
                if (done >= max) break;
                // Same chaining as `receiveEnergy`, over entries that allow extraction.
                if (!e.ok() || !e.energy().canExtract()) continue;
                done += e.energy().extractEnergy(max - done, simulate);
            }
            return done;
        }

        @Override
        public int getEnergyStored() {
            // Sums as `long` and clamps to `Integer.MAX_VALUE`, since a few full stores can exceed
            // the `int` range.
            long n = 0;
            for (Entry e : list) n += e.energy().getEnergyStored();
            return (int) Math.min(Integer.MAX_VALUE, n);
        }

        @Override
        public int getMaxEnergyStored() {
            // Same `long` sum and clamp as `getEnergyStored`.
            long n = 0;
            for (Entry e : list) n += e.energy().getMaxEnergyStored();
            return (int) Math.min(Integer.MAX_VALUE, n);
        }

        @Override
        public boolean canExtract() {
            // True if any entry allows extraction, including entries whose block has been removed.
            return list.stream().anyMatch(e -> e.energy().canExtract());
        }

        @Override
        public boolean canReceive() {
            // True if any entry accepts energy, including entries whose block has been removed.
            return list.stream().anyMatch(e -> e.energy().canReceive());
        }
    }
}
