/*
 * Pairs link blocks in the microverse dimension to a team and lets a nearby Port block entity act
 * on the storage behind those links as item, fluid and energy capability handlers. Placing a link
 * appends it to the team's ordered link list and pins its room or chunk. Breaking it removes it
 * from every team and unpins the area once no other link remains there. The tier functions turn
 * Nexus Mk, overclock and stability into a link cap and per-port rates. Every Port capability call
 * works out its target again from team data and the selected channel, and meters transfers with
 * token buckets refilled by game time.
 */
package dev.zalvadex.microverse;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Remote links and the Linked Port. Link blocks placed in the microverse
 * are paired to the placer's team; a Port near the team's Nexus exposes
 * the items, fluids and energy of the paired links.
 *
 *  - the number of active links (in pairing order) is gated by Nexus tier
 *  - item, fluid and energy transfers are each limited by a rate budget
 *  - fluid and energy transfers need Nexus Mk2 or higher
 */
public final class NexusLink {
    private NexusLink() {}

    // ── balance ──────────────────────────────────────────────────────
    /** Links active for a tier: Mk1=2, Mk2=4, Mk3=8, Mk4+=unlimited. */
    static int cap(int tier) {
        // Tier 0 or below yields a cap of 0, so active() returns an empty list and every link is
        // reported as lacking a Nexus.
        if (tier <= 0) return 0;
        if (tier == 1) return 2;
        if (tier == 2) return 4;
        if (tier == 3) return 8;
        return Integer.MAX_VALUE;
    }
    /** Items per second per port: Mk1 32, ×4 per tier up to Mk5. */
    static int rate(int tier) {
        if (tier <= 0) return 0;
        // The shift multiplies by 4 per tier: Mk1 32<<0 = 32, Mk3 32<<4 = 512, Mk5 32<<8 = 8192.
        // Any tier above 5 is clamped to Mk5's 8192.
        return 32 << (2 * (Math.min(tier, 5) - 1));
    }

    /** Overclock shift: only at Mk5+, capped at 4. Each step doubles the rate. */
    static int oc(Rooms.TeamData t) {
        // Below Mk5 this returns 0, so the `<< oc(t)` in the rate helpers leaves the rate
        // unchanged.
        return t.nexusMk >= 5 ? Math.min(t.nexusOc, Nexus.MAX_OC) : 0;
    }

    /** Effective item rate: tier rate, overclocked, scaled by stability. */
    static int rate(Rooms.TeamData t) {
        // Example: Mk5 gives 8192, overclock 2 shifts it to 32768, and stability 50 halves that to
        // 16384 items per second.
        return stable(t, rate(t.nexusMk) << oc(t));
    }
    static int fluidRate(Rooms.TeamData t) {
        return stable(t, fluidRate(t.nexusMk) << oc(t));
    }
    static int energyRate(Rooms.TeamData t) {
        return stable(t, energyRate(t.nexusMk) << oc(t));
    }
    /** Scales a rate by the team's stability percentage (clamped to 0..100). */
    static int stable(Rooms.TeamData t, int rate) {
        // The product is formed in long so rate*100 cannot overflow int before the division.
        // Stability 150 counts as 100 and -5 counts as 0, which yields a rate of 0.
        return (int) ((long) rate * Math.max(0, Math.min(100, t.stability)) / 100);
    }

    /** FLUID links: Mk2=2000mB, ×4 per tier. 0 below Mk2. */
    static int fluidRate(int tier) {
        if (tier < 2) return 0;
        // Mk2 2000, Mk3 8000, Mk4 32000, Mk5 and above 128000.
        return 2000 << (2 * (Math.min(tier, 5) - 2));
    }
    /** FLUX links: Mk2=4096FE, ×4 per tier. 0 below Mk2. */
    static int energyRate(int tier) {
        if (tier < 2) return 0;
        // Mk2 4096, Mk3 16384, Mk4 65536, Mk5 and above 262144.
        return 4096 << (2 * (Math.min(tier, 5) - 2));
    }

    /** Port reach in blocks. */
    static final int PORT_RANGE = 24;

    // ── data ─────────────────────────────────────────────────────────
    /** The ACTIVE links — the first N of the pairing order. */
    static List<long[]> active(Rooms.TeamData t) {
        // Returns a subList view over t.links, not a copy. Links past the cap stay stored and
        // become active when the tier rises or earlier links are removed. Example: Mk1 with three
        // links exposes only the first two.
        return t.links.subList(0, Math.min(t.links.size(), cap(t.nexusMk)));
    }

    // ── blocks ───────────────────────────────────────────────────────
    /** Pin/unpin the chunk containing a block. */
    private static void force(ServerLevel level, BlockPos pos, boolean on) {
        // The arithmetic shift divides by 16 and rounds toward negative infinity, so x = -1 maps
        // to chunk -1 and not to chunk 0.
        level.setChunkForced(pos.getX() >> 4, pos.getZ() >> 4, on);
    }

    /**
     * Block that registers its own position and kind as a team link when placed, and withdraws
     * that link and its chunk pinning when broken.
     */
    public static final class LinkBlock extends Block {
        public static final MapCodec<LinkBlock> CODEC = simpleCodec(LinkBlock::new);
        /** Link kind, stored alongside the pairing. */
        final int kind;
        /**
         * Without an explicit kind, a link gets kind NexusRoom.STORAGE.
         */
        LinkBlock(Properties p) { this(p, NexusRoom.STORAGE); }
        LinkBlock(Properties p, int kind) {
            super(p);
            this.kind = kind;
            registerDefaultState(defaultBlockState().setValue(DirectionalBlock.FACING, Direction.NORTH));
        }
        @Override protected MapCodec<? extends Block> codec() { return CODEC; }
        @Override protected void createBlockStateDefinition(
                StateDefinition.Builder<Block, BlockState> b) {
            b.add(DirectionalBlock.FACING);
        }
        @Override public BlockState getStateForPlacement(BlockPlaceContext ctx) {
            // The facing is the opposite of the clicked face. Clicking the top of a block (face
            // UP) makes the link face DOWN, toward that block.
            return defaultBlockState().setValue(DirectionalBlock.FACING,
                    ctx.getClickedFace().getOpposite());
        }
        @Override
        public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                                LivingEntity placer, ItemStack stack) {
            // Links are paired only on the server and only by a player. A link placed any other
            // way stays in the world unpaired.
            if (!(level instanceof ServerLevel sl) || !(placer instanceof ServerPlayer p)) return;
            // Outside the microverse the block is still placed, but it is not added to any team.
            if (!level.dimension().equals(Rooms.DIM)) {
                p.displayClientMessage(Component.translatable(
                        "pfmicroverse.link.only_microverse").withStyle(ChatFormatting.RED), true);
                return;
            }
            Rooms.Data data = Rooms.data(p.server);
            Rooms.TeamData t = data.team(Rooms.teamOf(p));
            // The removal only searches the placer's team. Re-placing at the same position
            // therefore moves the entry to the end of the pairing order, which can push it past
            // the cap, and it also updates the stored kind.
            t.links.removeIf(l -> l[0] == pos.asLong()); // re-pairing MOVES
            t.links.add(new long[]{pos.asLong(), kind});
            data.setDirty();
            // Pin the room the link lives in, else just its own chunk.
            Rooms.Room r = NexusRoom.roomOf(p.server, pos);
            if (r != null) NexusRoom.forceRoom(sl, r, true); else force(sl, pos, true);
            // The new link was appended last, so it is active exactly when the list size is within
            // the cap. Example: Mk1 (cap 2) with a third link gives 3 > 2, and the "full" message
            // reports 2. Mk0 has cap 0, which gives the "nonexus" message.
            boolean on = t.links.size() <= cap(t.nexusMk);
            p.displayClientMessage(Component.translatable(
                    on ? "pfmicroverse.link.on"
                       : t.nexusMk <= 0 ? "pfmicroverse.link.nonexus" : "pfmicroverse.link.full",
                    cap(t.nexusMk)).withStyle(on ? ChatFormatting.AQUA : ChatFormatting.GOLD), false);
            level.playSound(null, pos, SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.BLOCKS, 0.6f, 1.4f);
        }
        @Override
        protected void onRemove(BlockState state, Level level, BlockPos pos,
                                BlockState newState, boolean moving) {
            // Skipping same-block replacements, such as a change of facing only, keeps the pairing
            // and pinning intact.
            if (!state.is(newState.getBlock()) && level instanceof ServerLevel sl
                    && level.dimension().equals(Rooms.DIM)) {
                Rooms.Data data = Rooms.data(sl.getServer());
                NexusRoom.forget(pos);
                Rooms.Room me = NexusRoom.roomOf(sl.getServer(), pos);
                boolean other = false;
                // The block does not record its owner, so every team's list is searched for this
                // position.
                for (Rooms.TeamData t : data.teams.values()) {
                    if (t.links.removeIf(l -> l[0] == pos.asLong())) data.setDirty();
                    // Another link still in the same room (or chunk) keeps it pinned.
                    for (long[] l : t.links) {
                        BlockPos o = BlockPos.of(l[0]);
                        // Inside a room, membership of that room decides. Outside any room, only a
                        // link in the same 16×16 chunk column keeps the pin.
                        other |= me != null ? me.contains(o)
                                : o.getX() >> 4 == pos.getX() >> 4 && o.getZ() >> 4 == pos.getZ() >> 4;
                    }
                }
                if (!other) {
                    if (me != null) NexusRoom.forceRoom(sl, me, false);
                    else force(sl, pos, false);
                }
            }
            // Runs whether or not the link bookkeeping above applied, so default removal handling
            // always happens.
            super.onRemove(state, level, pos, newState, moving);
        }
    }

    /**
     * Block that owns a PortEntity and cycles its channel on use.
     */
    public static final class PortBlock extends BaseEntityBlock {
        public static final MapCodec<PortBlock> CODEC = simpleCodec(PortBlock::new);
        PortBlock(Properties p) { super(p); }
        @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }
        @Override protected RenderShape getRenderShape(BlockState s) { return RenderShape.MODEL; }
        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState st) { return new PortEntity(pos, st); }
        @Override
        public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                                LivingEntity placer, ItemStack stack) {
            // A port placed by a non-player keeps an empty team until its first use binds it.
            if (placer instanceof ServerPlayer p
                    && level.getBlockEntity(pos) instanceof PortEntity pe) {
                pe.team = Rooms.teamOf(p);
                pe.setChanged();
            }
        }
        /** Use cycles the channel forward, sneak-use backward, and reports the target. */
        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                                   Player player, BlockHitResult hit) {
            // The client and non-port cases succeed without doing anything, so only the server
            // mutates the port.
            if (!(player instanceof ServerPlayer p)
                    || !(level.getBlockEntity(pos) instanceof PortEntity pe))
                return InteractionResult.sidedSuccess(level.isClientSide);
            // Unbound ports pair to whoever first uses them.
            if (pe.team.isEmpty()) pe.team = Rooms.teamOf(p);
            // A missing team entry gives null, which problem() reports as "nonexus".
            Rooms.TeamData t = Rooms.data(p.server).teams.get(pe.team);
            // Checking here first guarantees at least one active link before channels are counted
            // and labelled.
            String why = pe.problem(t);
            if (why != null) {
                p.displayClientMessage(Component.translatable(why, PORT_RANGE).withStyle(ChatFormatting.RED), true);
                return InteractionResult.CONSUME;
            }
            List<long[]> act = active(t);
            // channels: 0..N-1 by pairing order, N = ALL; sneaking steps back.
            pe.channel = Math.floorMod(pe.channel + (p.isShiftKeyDown() ? -1 : 1), act.size() + 1);
            pe.setChanged();
            // Declared as Object because the target is a Component for ALL but a plain String
            // label otherwise.
            Object to = pe.channel == act.size()
                    ? Component.translatable("pfmicroverse.port.all")
                    : roomLabel(p, act.get(pe.channel));
            // Mk2 and above use a different message key. Both keys receive the fluid and energy
            // rates, which are 0 below Mk2.
            p.displayClientMessage(Component.translatable(
                    t.nexusMk >= 2 ? "pfmicroverse.port.target2" : "pfmicroverse.port.target",
                    // (1-based for humans)
                    pe.channel + 1, act.size() + 1,
                    to, rate(t), fluidRate(t), energyRate(t))
                    .withStyle(ChatFormatting.AQUA), true);
            level.playSound(null, pos, SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS, 0.4f, 1.6f);
            return InteractionResult.CONSUME;
        }
    }

    /** A room's human tag: #id size + kind icon. */
    static String roomLabel(ServerPlayer p, long[] link) {
        // Finds the first room containing the link by a linear scan over all rooms.
        BlockPos pos = BlockPos.of(link[0]);
        for (Rooms.Room r : Rooms.data(p.server).rooms) {
            if (r.contains(pos)) {
                // With no size definition for the room's size key, the raw key is shown in place
                // of the dimensions.
                Themes.Size s = Themes.get().sizes().get(r.size);
                // Kinds other than STORAGE and MACHINES get no icon.
                String kind = link[1] == NexusRoom.MACHINES ? " ⚙" : link[1] == NexusRoom.STORAGE ? " ▣" : "";
                return "#" + r.id + " " + (s == null ? r.size : s.x() + "×" + s.y() + "×" + s.z()) + kind;
            }
        }
        // Used when the link position lies inside no room.
        return pos.toShortString(); // not inside any room
    }

    /** Port block entity: exposes the selected link's (or all links')
     *  item, fluid and energy handlers, each limited by a rate budget.
     *  A null target means the transfer stalls. */
    public static final class PortEntity extends BlockEntity {
        /**
         * Key into the teams map. It is empty until the port is placed by a player or first used.
         */
        String team = "";
        /**
         * Never clamped when stored. pick() reduces it with floorMod, so a value left over after
         * the link count changes still lands on a valid channel. Example: 5 with two links gives 5
         * mod 3 = 2 = ALL.
         */
        int channel;
        /** The link a transfer last touched — attribution for traffic. */
        long lastLink;
        /** Time-based token buckets: refilled by game time elapsed since
         *  the last use, capped at one rate's worth. */
        private double budget;
        /**
         * Game time of the last item refill. It is not saved, so after loading it starts at 0 and
         * the first refill fills the bucket to its cap.
         */
        private long last;
        private double fluidBudget;
        private double energyBudget;
        private long fluidLast, energyLast;
        public PortEntity(BlockPos pos, BlockState state) {
            super(Content.NEXUS_PORT_BE.get(), pos, state);
        }

        /** Why the port can't reach its target right now, or null. */
        String problem(Rooms.TeamData t) {
            // Long.MIN_VALUE in t.nexus means the team has no Nexus placed.
            if (t == null || t.nexus == Long.MIN_VALUE || t.nexusMk <= 0)
                return "pfmicroverse.port.nonexus";
            // The port must be in the Nexus's dimension, compared by id string, and within 24
            // blocks of it by squared distance (576).
            if (level == null || !level.dimension().location().toString().equals(t.nexusDim)
                    || BlockPos.of(t.nexus).distSqr(worldPosition) > (double) PORT_RANGE * PORT_RANGE)
                return "pfmicroverse.port.far";
            if (active(t).isEmpty()) return "pfmicroverse.port.nolink";
            // The order of the checks decides which single message is shown: Nexus, then range,
            // then links, then stability.
            if (t.stability <= 0) return "pfmicroverse.port.unstable";
            return null;
        }

        /** Resolves the current selection for the fluid and energy
         *  capabilities, or null when the port is gated. */
        private Object[] aim() { // [level, link|null, actives, nexusMk, teamData]
            // Rebuilt on every capability call, so changes to channel, tier or links take effect
            // at once. On the client it always returns null.
            if (!(level instanceof ServerLevel sl)) return null;
            Rooms.TeamData t = Rooms.data(sl.getServer()).teams.get(team);
            if (problem(t) != null) return null;
            List<long[]> act = active(t);
            long[] own = pick(act); // null = ALL
            // Link positions are always resolved in the microverse level, whichever dimension the
            // port is in.
            ServerLevel mv = sl.getServer().getLevel(Rooms.DIM);
            if (mv == null) return null;
            return new Object[]{mv, own, act, t.nexusMk, t};
        }

        /** Fluid target handler, or null when gated or below Mk2.
         *  On the ALL channel it spans every active link. */
        IFluidHandler fluidTarget() {
            Object[] a = aim();
            // a[3] holds the boxed Nexus tier. Below Mk2, fluids read as zero tanks.
            if (a == null || (int) a[3] < 2) return null;
            return a[1] == null ? NexusRoom.all((ServerLevel) a[0], team, act(a)).fluids
                                : NexusRoom.fluids((ServerLevel) a[0], (long[]) a[1]);
        }

        /**
         * Mirrors fluidTarget(): the gate is the same and it resolves the energy side of a single
         * link or of all active links.
         */
        IEnergyStorage energyTarget() {
            Object[] a = aim();
            if (a == null || (int) a[3] < 2) return null;
            return a[1] == null ? NexusRoom.all((ServerLevel) a[0], team, act(a)).energy
                                : NexusRoom.energy((ServerLevel) a[0], (long[]) a[1]);
        }

        /** Remaining fluid allowance, refilled at rate mB per second. */
        private int fluidAllowance() {
            Object[] a = aim();
            int rate = a == null ? 0 : fluidRate((Rooms.TeamData) a[4]);
            long now = level == null ? 0 : level.getGameTime();
            // The fluid rate is per second, so elapsed ticks are divided by 20. Example: 2000 mB/s
            // over 10 ticks adds 1000, capped at 2000. A gated port has rate 0, which clamps any
            // leftover budget to 0.
            fluidBudget = Math.min(rate, fluidBudget + (double) (now - fluidLast) * rate / 20.0);
            fluidLast = now;
            return (int) fluidBudget;
        }

        /** Remaining energy allowance, refilled at rate FE per tick. */
        private int energyAllowance() {
            Object[] a = aim();
            int rate = a == null ? 0 : energyRate((Rooms.TeamData) a[4]);
            long now = level == null ? 0 : level.getGameTime();
            // Energy refills per tick with no /20. Example: rate 4096 and one elapsed tick give
            // +4096, capped at 4096, so calls within one tick share one tick's worth.
            energyBudget = Math.min(rate, energyBudget + (double) (now - energyLast) * rate);
            energyLast = now;
            return (int) energyBudget;
        }

        final IFluidHandler fluids = new IFluidHandler() {
            // Queries re-resolve the target but are not metered. Indices past the target's tank
            // count read as empty.
            @Override public int getTanks() { var t = fluidTarget(); return t == null ? 0 : t.getTanks(); }
            @Override public FluidStack getFluidInTank(int i) {
                var t = fluidTarget(); return t == null || i >= t.getTanks() ? FluidStack.EMPTY : t.getFluidInTank(i); }
            @Override public int getTankCapacity(int i) {
                var t = fluidTarget(); return t == null || i >= t.getTanks() ? 0 : t.getTankCapacity(i); }
            @Override public boolean isFluidValid(int i, FluidStack st) {
                var t = fluidTarget(); return t != null && i < t.getTanks() && t.isFluidValid(i, st); }
            @Override public int fill(FluidStack st, FluidAction a) {
                var t = fluidTarget();
                // fluidAllowance() runs before the null check, so the refill timestamp advances
                // even when no target exists.
                int n = Math.min(st.getAmount(), fluidAllowance());
                if (t == null || n <= 0) return 0;
                int done = t.fill(st.copyWithAmount(n), a);
                // Only an executed transfer spends budget, and only by the amount actually filled,
                // not the amount offered.
                if (a.execute()) fluidBudget -= done;
                return done;
            }
            @Override public FluidStack drain(FluidStack st, FluidAction a) {
                var t = fluidTarget();
                int n = Math.min(st.getAmount(), fluidAllowance());
                if (t == null || n <= 0) return FluidStack.EMPTY;
                var out = t.drain(st.copyWithAmount(n), a);
                if (a.execute()) fluidBudget -= out.getAmount();
                return out;
            }
            @Override public FluidStack drain(int amount, FluidAction a) {
                var t = fluidTarget();
                int n = Math.min(amount, fluidAllowance());
                if (t == null || n <= 0) return FluidStack.EMPTY;
                var out = t.drain(n, a);
                if (a.execute()) fluidBudget -= out.getAmount();
                return out;
            }
        };

        final IEnergyStorage energy = new IEnergyStorage() {
            @Override public int receiveEnergy(int max, boolean sim) {
                var t = energyTarget();
                // As with fluids, the allowance is refreshed before gating, and a simulated call
                // never spends budget.
                int n = Math.min(max, energyAllowance());
                if (t == null || n <= 0) return 0;
                int done = t.receiveEnergy(n, sim);
                if (!sim) energyBudget -= done;
                return done;
            }
            @Override public int extractEnergy(int max, boolean sim) {
                var t = energyTarget();
                int n = Math.min(max, energyAllowance());
                if (t == null || n <= 0) return 0;
                int done = t.extractEnergy(n, sim);
                if (!sim) energyBudget -= done;
                return done;
            }
            @Override public int getEnergyStored() { var t = energyTarget(); return t == null ? 0 : t.getEnergyStored(); }
            @Override public int getMaxEnergyStored() { var t = energyTarget(); return t == null ? 0 : t.getMaxEnergyStored(); }
            @Override public boolean canExtract() { var t = energyTarget(); return t != null && t.canExtract(); }
            @Override public boolean canReceive() { var t = energyTarget(); return t != null && t.canReceive(); }
        };

        /**
         * Applies the same gating as aim(). It also records which link the transfer hits, with
         * Long.MIN_VALUE marking ALL, and that value becomes the TRAFFIC key.
         */
        IItemHandler target() {
            if (!(level instanceof ServerLevel sl)) return null;
            Rooms.TeamData t = Rooms.data(sl.getServer()).teams.get(team);
            if (problem(t) != null) return null;
            List<long[]> act = active(t);
            long[] own = pick(act); // null = ALL
            ServerLevel mv = sl.getServer().getLevel(Rooms.DIM);
            if (mv == null) return null;
            if (own == null) { lastLink = Long.MIN_VALUE; return NexusRoom.all(mv, team, act).items; }
            lastLink = own[0];
            return NexusRoom.items(mv, own);
        }

        /** null = the "ALL" channel, else the link at the current channel. */
        long[] pick(List<long[]> act) {
            // Example with three active links: channel 3 gives null (ALL), and channel -1 gives
            // floorMod(-1, 4) = 3, also ALL.
            int c = Math.floorMod(channel, act.size() + 1);
            return c == act.size() ? null : act.get(c);
        }

        /** Reuse aim()'s already-gated active list. */
        private static List<long[]> act(Object[] a) { return (List) a[2]; }

        /**
         * Unlike aim(), this skips problem(). A gated port can still have allowance, but target()
         * returns null, so nothing moves.
         */
        private int allowance() {
            Rooms.TeamData t = level instanceof ServerLevel sl
                    ? Rooms.data(sl.getServer()).teams.get(team) : null;
            int rate = t == null ? 0 : NexusLink.rate(t);
            long now = level == null ? 0 : level.getGameTime();
            // Example: 32 items/s over 5 ticks adds 32*5/20 = 8 items, capped at 32.
            budget = Math.min(rate, budget + (double) (now - last) * rate / 20.0);
            last = now;
            return (int) budget;
        }

        final IItemHandler handler = new IItemHandler() {
            @Override public int getSlots() {
                var t = target(); return t == null ? 0 : t.getSlots(); }
            @Override public ItemStack getStackInSlot(int i) {
                var t = target(); return t == null || i >= t.getSlots() ? ItemStack.EMPTY : t.getStackInSlot(i); }
            @Override public ItemStack insertItem(int i, ItemStack st, boolean sim) {
                var t = target();
                // Only as many items as the budget allows are offered to the target. The rest of
                // the stack is returned as not inserted.
                int n = Math.min(st.getCount(), allowance());
                // Returning the original stack signals that nothing was inserted.
                if (t == null || n <= 0 || i >= t.getSlots()) return st;
                ItemStack rest = t.insertItem(i, st.copyWithCount(n), sim);
                int moved = n - rest.getCount();
                if (!sim) {
                    budget -= moved;
                    // lastLink was set by the target() call at the top of this method, so the
                    // items are credited to the link just used.
                    NexusLink.TRAFFIC.merge(lastLink, (long) moved, Long::sum);
                }
                // Example: offering 64 with allowance 8, where the target takes all 8, returns 56.
                return st.copyWithCount(st.getCount() - moved);
            }
            @Override public ItemStack extractItem(int i, int n, boolean sim) {
                var t = target();
                // The extraction request is trimmed to the allowance, and budget and traffic
                // change only for non-simulated extractions.
                int a = Math.min(n, allowance());
                if (t == null || a <= 0 || i >= t.getSlots()) return ItemStack.EMPTY;
                ItemStack out = t.extractItem(i, a, sim);
                if (!sim) {
                    budget -= out.getCount();
                    NexusLink.TRAFFIC.merge(lastLink, (long) out.getCount(), Long::sum);
                }
                return out;
            }
            @Override public int getSlotLimit(int i) {
                var t = target(); return t == null || i >= t.getSlots() ? 0 : t.getSlotLimit(i); }
            @Override public boolean isItemValid(int i, ItemStack st) {
                var t = target(); return t != null && i < t.getSlots() && t.isItemValid(i, st); }
        };

        @Override
        protected void saveAdditional(CompoundTag tag, HolderLookup.Provider reg) {
            super.saveAdditional(tag, reg);
            // Only the team binding and channel are saved. Budgets, timestamps and lastLink start
            // fresh after loading.
            tag.putString("team", team);
            tag.putInt("channel", channel);
        }
        @Override
        protected void loadAdditional(CompoundTag tag, HolderLookup.Provider reg) {
            super.loadAdditional(tag, reg);
            team = tag.getString("team");
            channel = tag.getInt("channel");
        }
    }

    /** Link-traffic ledger: link position → items moved through ports;
     *  Long.MIN_VALUE collects traffic on the ALL channel. */
    static final Map<Long, Long> TRAFFIC = new ConcurrentHashMap<>();

    static BlockEntityType<PortEntity> portType(Supplier<? extends Block> b) {
        // b.get() is called immediately, so the supplier must already resolve to the port block
        // when this runs. That block is the type's only valid block.
        return BlockEntityType.Builder.of(PortEntity::new, b.get()).build(null);
    }
}
