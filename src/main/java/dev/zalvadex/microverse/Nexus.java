/*
 * Loads up to five tier templates for a multiblock from bundled JSON, checks and builds them
 * around a controller block turned to its facing, and records the resulting tier as the player's
 * team claim in the Rooms save data. Right-clicking, inserting a heart or overclock item, and
 * build all follow one path: formedLevel rates the structure, setFormed updates the block state,
 * register writes the claim, and info serialises a status JSON sent through Net. The controller's
 * block entity stores the heart, the overclock count and energy. Once a second it charges upkeep
 * for the team's linked rooms and turns stored energy and generator coverage into the team's
 * stability.
 */
package dev.zalvadex.microverse;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * The Nexus: a tiered multiblock whose controller checks and builds the structure
 * described by the {@code nexus_mk*.json} files and keeps the team's claim on it.
 */
public final class Nexus {
    /**
     * Block state flag kept in step with the last rating by setFormed: true whenever at least tier
     * 1 was found complete.
     */
    public static final net.minecraft.world.level.block.state.properties.BooleanProperty FORMED =
            net.minecraft.world.level.block.state.properties.BooleanProperty.create("formed");

    /**
     * One tier template: the controller's own coordinate inside the template, plus two parallel
     * lists in which pos.get(i) must hold blocks.get(i), all in unrotated template coordinates.
     */
    record Structure(int[] controller, List<int[]> pos, List<net.minecraft.world.level.block.Block> blocks) {}

    /** One structure JSON per tier: {@code nexus_mk1.json}.. {@code nexus_mk5.json}. */
    private static List<Structure> levels;

    /**
     * Loads the templates once and caches them; later calls return the same list. Files are read
     * in order from mk1, and the first absent file ends the scan, so a gap at mk3 leaves two tiers
     * and maxLevel returns 2. A malformed file aborts with IllegalStateException naming the file,
     * and since the cache is only assigned after the loop, the next call retries.
     */
    static List<Structure> levels() {
        if (levels == null) {
            List<Structure> out = new ArrayList<>();
            for (int k = 1; k <= 5; k++) {
                try (InputStream in = Nexus.class
                        .getResourceAsStream("/data/pfmicroverse/microverse/nexus_mk" + k + ".json")) {
                    if (in == null) break;
                    JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    JsonArray c = o.getAsJsonArray("controller");
                    List<int[]> pos = new ArrayList<>();
                    List<net.minecraft.world.level.block.Block> blocks = new ArrayList<>();
                    // Each blocks entry is an array [x, y, z, blockId], with the id parsed as a
                    // namespaced resource location.
                    for (JsonElement e : o.getAsJsonArray("blocks")) {
                        JsonArray p = e.getAsJsonArray();
                        pos.add(new int[] {p.get(0).getAsInt(), p.get(1).getAsInt(), p.get(2).getAsInt()});
                        blocks.add(BuiltInRegistries.BLOCK.get(ResourceLocation.parse(p.get(3).getAsString())));
                    }
                    out.add(new Structure(new int[] {c.get(0).getAsInt(), c.get(1).getAsInt(), c.get(2).getAsInt()}, pos, blocks));
                } catch (Exception e) {
                    throw new IllegalStateException("structure du Nexus illisible : nexus_mk" + k + ".json", e);
                }
            }
            levels = out;
        }
        return levels;
    }

    /**
     * Mk1 template; needs at least one tier file to have loaded, since it reads index 0.
     */
    static Structure structure() { return levels().get(0); }
    /**
     * Number of tiers actually loaded, at most five.
     */
    static int maxLevel() { return levels().size(); }

    private Nexus() {}

    /** Maximum number of overclock modules. */
    static final int MAX_OC = 4;
    /** FE per linked room per tick, multiplied by the tier. */
    static final int UPKEEP_PER_ROOM = 64;

    /** Rotate a local template coordinate to the world position
     *  relative to the controller. The controller's own entry sits at {@code ctrl}
     *  within the JSON, so build and form checks anchor on its actual block rather
     *  than assuming {@code [0,0,0]}. */
    static BlockPos world(BlockPos controller, Direction facing, int[] rel, int[] ctrl) {
        // Offsets are taken relative to the controller's template entry, then turned about the
        // vertical axis: NORTH (and any non-horizontal value) keeps them, SOUTH turns them 180°,
        // EAST and WEST a quarter turn each; height never changes. Example: rel [2,0,1], ctrl
        // [1,0,0] gives dx 1, dz 1, so EAST yields offset(-1, 0, 1) and SOUTH offset(-1, 0, -1).
        int dx = rel[0] - ctrl[0], dy = rel[1] - ctrl[1], dz = rel[2] - ctrl[2];
        return switch (facing) {
            case SOUTH -> controller.offset(-dx, dy, -dz);
            case EAST  -> controller.offset(-dz, dy,  dx);
            case WEST  -> controller.offset( dz, dy, -dx);
            default    -> controller.offset( dx, dy,  dz);
        };
    }

    /** Convenience: the Mk1 check. */
    static List<BlockPos> missing(Level level, BlockPos controller, Direction f) {
        return missing(level, controller, f, 1);
    }

    /** Positions where the given tier's structure differs from the blocks laid down. */
    static List<BlockPos> missing(Level level, BlockPos controller, Direction f, int tier) {
        // Tier is 1-based, so tier 1 reads levels().get(0); a tier outside 1..maxLevel throws from
        // the list lookup.
        Structure s = levels().get(tier - 1);
        List<BlockPos> out = new ArrayList<>();
        for (int i = 0; i < s.pos().size(); i++) {
            BlockPos p = world(controller, f, s.pos().get(i), s.controller());
            // Only the block type is compared, so a right block in another orientation counts as
            // present; the result keeps template order.
            if (!level.getBlockState(p).is(s.blocks().get(i))) out.add(p);
        }
        return out;
    }

    /** Highest tier whose package is fully laid out, honouring the heart on Mk5. */
    static int formedLevel(Level level, BlockPos controller, Direction f) {
        // Counts upward and stops at the first incomplete tier, so tiers must be finished in
        // order: with Mk1 and Mk3 complete but Mk2 not, the result is 1. Returns 0 when Mk1 is
        // incomplete.
        int k = 0;
        while (k < maxLevel() && missing(level, controller, f, k + 1).isEmpty()) {
            // k + 1 is the tier under test; the heart is checked only after its blocks were found
            // complete, so a fully built Mk5 without a heart rates 4. This order is what lets
            // useWithoutItem read an empty missing list as a missing heart.
            if (k + 1 >= 5 && !hasHeart(level, controller)) break;
            k++;
        }
        return k;
    }

    static boolean hasHeart(Level level, BlockPos controller) {
        // False when no ControllerEntity stands at the position.
        return level.getBlockEntity(controller) instanceof ControllerEntity be && be.heart;
    }

    /** The Nexus controller: right-click highlights and reports what's missing. */
    public static final class ControllerBlock extends BaseEntityBlock {
        /**
         * Codec required by BaseEntityBlock; rebuilds the block from its Properties alone.
         */
        public static final com.mojang.serialization.MapCodec<ControllerBlock> CODEC = simpleCodec(ControllerBlock::new);

        ControllerBlock(Properties props) {
            super(props);
            // Default is north-facing and unformed; placement overrides the facing.
            registerDefaultState(defaultBlockState()
                    .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH)
                    .setValue(FORMED, false));
        }

        @Override protected com.mojang.serialization.MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<net.minecraft.world.level.block.Block,
                net.minecraft.world.level.block.state.BlockState> b) {
            // Both properties are registered here because the constructor's default state sets
            // both.
            b.add(HorizontalDirectionalBlock.FACING, FORMED);
        }

        @Override
        public net.minecraft.world.level.block.state.BlockState getStateForPlacement(BlockPlaceContext ctx) {
            // The structure is anchored to this facing.
            return defaultBlockState().setValue(HorizontalDirectionalBlock.FACING,
                    ctx.getHorizontalDirection().getOpposite());
        }

        /**
         * BaseEntityBlock defaults to an invisible render shape, so the model shape is requested
         * explicitly.
         */
        @Override protected RenderShape getRenderShape(net.minecraft.world.level.block.state.BlockState state) { return RenderShape.MODEL; }

        @Override public BlockEntity newBlockEntity(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
            return new ControllerEntity(pos, state);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level,
                net.minecraft.world.level.block.state.BlockState state, BlockEntityType<T> type) {
            // No ticker on the client; on the server createTickerHelper yields one only when the
            // type is the Nexus entity type, and it calls serverTick every tick, which throttles
            // itself to once a second.
            return level.isClientSide ? null
                    : createTickerHelper(type, Content.NEXUS_BE.get(), (l, p, s, be) -> be.serverTick());
        }

        @Override
        protected void onRemove(net.minecraft.world.level.block.state.BlockState state, Level level,
                BlockPos pos, net.minecraft.world.level.block.state.BlockState newState, boolean moved) {
            // Breaking the controller drops the heart and overclocks and releases the claim.
            if (!state.is(newState.getBlock()) && level instanceof ServerLevel sl) {
                // onRemove also runs for state-only changes such as setFormed flipping FORMED; the
                // same-block check above keeps those from dropping items or releasing the claim.
                // The entity is read before super.onRemove, which is where a block entity is
                // removed.
                if (level.getBlockEntity(pos) instanceof ControllerEntity be) {
                    if (be.heart)
                        net.minecraft.world.Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), new ItemStack(Content.NEXUS_HEART.get()));
                    // All inserted modules drop together in one stack of that count.
                    if (be.overclock > 0)
                        net.minecraft.world.Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), new ItemStack(Content.OVERCLOCK_MODULE.get(), be.overclock));
                }
                // Every team whose claim position equals this one is released with the same
                // sentinel values register uses for an unformed controller.
                Rooms.Data d = Rooms.data(sl.getServer());
                for (Rooms.TeamData td : d.teams.values()) {
                    if (td.nexus == pos.asLong()) { td.nexus = Long.MIN_VALUE; td.nexusMk = 0; d.setDirty(); }
                }
            }
            super.onRemove(state, level, pos, newState, moved);
        }

        @Override
        protected ItemInteractionResult useItemOn(ItemStack stack, net.minecraft.world.level.block.state.BlockState state,
                Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            boolean heart = stack.is(Content.NEXUS_HEART.get());
            boolean oc = stack.is(Content.OVERCLOCK_MODULE.get());
            // Only the heart and overclock items are handled here; any other item falls through to
            // the default interaction, which reaches useWithoutItem.
            if (!heart && !oc) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
            if (!(player instanceof ServerPlayer sp) || !(level.getBlockEntity(pos) instanceof ControllerEntity be))
                return ItemInteractionResult.sidedSuccess(level.isClientSide);
            Direction f = state.getValue(HorizontalDirectionalBlock.FACING);
            if (heart) {
                // A second heart is refused and the held stack kept.
                if (be.heart) { sp.displayClientMessage(Component.translatable("pfmicroverse.nexus.heart_already").withStyle(ChatFormatting.GOLD), true); return ItemInteractionResult.CONSUME; }
                be.heart = true;
            } else {
                // Overclocks need a rated Mk5, which in turn needs the heart, and are capped at
                // MAX_OC; each refusal keeps the stack.
                if (formedLevel(level, pos, f) < 5) { sp.displayClientMessage(Component.translatable("pfmicroverse.nexus.oc_needmk").withStyle(ChatFormatting.GOLD), true); return ItemInteractionResult.CONSUME; }
                if (be.overclock >= MAX_OC) { sp.displayClientMessage(Component.translatable("pfmicroverse.nexus.oc_full", MAX_OC).withStyle(ChatFormatting.GOLD), true); return ItemInteractionResult.CONSUME; }
                be.overclock++;
            }
            // Creative players keep the item.
            if (!sp.isCreative()) stack.shrink(1);
            be.setChanged();
            level.playSound(null, pos, heart ? SoundEvents.BEACON_ACTIVATE : SoundEvents.RESPAWN_ANCHOR_CHARGE,
                    SoundSource.BLOCKS, 1f, heart ? 0.6f : 1.4f);
            if (oc) {
                // The third argument is the resulting rate multiplier, 1 << overclock: two modules
                // report ×4.
                sp.displayClientMessage(Component.translatable("pfmicroverse.nexus.oc_added",
                        be.overclock, MAX_OC, 1 << be.overclock).withStyle(ChatFormatting.LIGHT_PURPLE), true);
            }
            // Re-rated after the change because a new heart can lift a complete Mk5 structure from
            // 4 to 5.
            int mk = formedLevel(level, pos, f);
            setFormed(level, pos, state, mk);
            register(sp, pos, mk);
            Net.sendNexus(sp, pos, info(sp, pos, mk));
            return ItemInteractionResult.CONSUME;
        }

        @Override
        protected InteractionResult useWithoutItem(net.minecraft.world.level.block.state.BlockState state, Level level,
                BlockPos pos, Player player, BlockHitResult hit) {
            if (!(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel sl))
                return InteractionResult.sidedSuccess(level.isClientSide);
            Direction f = state.getValue(HorizontalDirectionalBlock.FACING);
            // Every right-click re-rates the structure and corrects the FORMED flag, so blocks
            // added or broken by hand are picked up here.
            int mk = formedLevel(level, pos, f);
            setFormed(level, pos, state, mk);
            // At the top tier there is nothing further to report; otherwise the next tier, mk + 1,
            // is checked.
            if (mk < maxLevel()) {
                List<BlockPos> miss = missing(level, pos, f, mk + 1);
                DustParticleOptions dust = new DustParticleOptions(new org.joml.Vector3f(0.2f, 0.9f, 1f), 1.2f);
                // At most 60 missing positions are highlighted, 4 particles each, sent only to
                // this player and forced so they show at long range.
                for (int i = 0; i < Math.min(60, miss.size()); i++) {
                    BlockPos m = miss.get(i);
                    sl.sendParticles(sp, dust, true, m.getX() + .5, m.getY() + .5, m.getZ() + .5, 4, 0.25, 0.25, 0.25, 0);
                }
                // An empty list means the next tier's blocks are all present, and formedLevel
                // stops there only for a missing heart.
                if (miss.isEmpty())
                    sp.displayClientMessage(Component.translatable("pfmicroverse.nexus.heart_needed").withStyle(ChatFormatting.GOLD), false);
                else {
                    BlockPos first = miss.get(0);
                    // levels().get(mk) is tier mk + 1, so missing and total counts refer to the
                    // same tier, followed by the first missing position.
                    sp.displayClientMessage(Component.translatable("pfmicroverse.nexus.missing",
                            mk + 1, miss.size(), levels().get(mk).pos().size(),
                            first.getX(), first.getY(), first.getZ()).withStyle(ChatFormatting.AQUA), false);
                }
            }
            // The claim is written even at mk 0, which releases it if it pointed here.
            register(sp, pos, mk);
            Net.sendNexus(sp, pos, info(sp, pos, mk));
            return InteractionResult.CONSUME;
        }
    }

    /** The controller's block entity: holds the heart, overclocks and stored energy. */
    public static final class ControllerEntity extends BlockEntity {
        /**
         * Both are saved with the entity, changed here only through useItemOn, and turned back
         * into items by onRemove.
         */
        boolean heart;
        int overclock;
        /** FE stored in the integral capacitor. */
        long energy;
        /** Last evaluated upkeep and generator count, for the UI. */
        int upkeep, generators;

        /**
         * One million FE per tier of the claiming team, with tier 0 or no claim counted as 1: Mk3
         * holds 3,000,000, an unclaimed controller 1,000,000.
         */
        long capacity() { var td = team(); return 1_000_000L * Math.max(1, td == null ? 1 : td.nexusMk); }

        /** The team whose claimed Nexus this is, if any. */
        Rooms.TeamData team() {
            // Only resolves on the server; returns the first team whose claim position and
            // dimension both match.
            if (!(level instanceof ServerLevel sl)) return null;
            for (Rooms.TeamData td : Rooms.data(sl.getServer()).teams.values())
                if (td.nexus == worldPosition.asLong() && td.nexusDim.equals(level.dimension().location().toString()))
                    return td;
            return null;
        }

        /**
         * Insert-only storage that never gives energy out; amounts above int range are reported as
         * Integer.MAX_VALUE.
         */
        final IEnergyStorage energyHandler = new IEnergyStorage() {
            @Override public int receiveEnergy(int max, boolean sim) {
                // Accepts up to the free space; if the tier dropped and energy now exceeds
                // capacity, the negative free space is clamped to 0. Example: capacity 1,000,000,
                // energy 999,900 and an offer of 500 accept 100.
                int n = (int) Math.max(0, Math.min(max, capacity() - energy));
                if (!sim && n > 0) { energy += n; setChanged(); }
                return n;
            }
            @Override public int extractEnergy(int max, boolean sim) { return 0; }
            @Override public int getEnergyStored() { return (int) Math.min(Integer.MAX_VALUE, energy); }
            @Override public int getMaxEnergyStored() { return (int) Math.min(Integer.MAX_VALUE, capacity()); }
            @Override public boolean canExtract() { return false; }
            @Override public boolean canReceive() { return true; }
        };

        /** Every second: draw upkeep energy and update team stability. */
        void serverTick() {
            // Acts only on game ticks divisible by 20; upkeep below is per tick, so each run
            // charges 20 ticks' worth.
            if (!(level instanceof ServerLevel sl) || sl.getGameTime() % 20 != 0) return;
            // Aggregate every team claim pointing at this controller.
            List<Rooms.TeamData> teams = new ArrayList<>();
            // Several teams can claim the same controller; they then share one drain and receive
            // one stability value.
            for (Rooms.TeamData td : Rooms.data(sl.getServer()).teams.values())
                if (td.nexus == worldPosition.asLong() && td.nexusDim.equals(level.dimension().location().toString()))
                    teams.add(td);
            // An unclaimed controller neither drains energy nor refreshes upkeep and generators.
            if (teams.isEmpty()) return;
            int rooms = 0, mk = 1;
            // Rooms are summed over all claiming teams, and the highest claimed tier, at least 1,
            // sets the per-room price.
            for (Rooms.TeamData td : teams) { rooms += NexusLink.active(td).size(); mk = Math.max(mk, td.nexusMk); }
            generators = NexusStorage.generators(level, worldPosition);
            // Example: tier 2 with 3 active rooms costs 64 × 2 × 3 = 384 FE per tick before the
            // generator term.
            upkeep = UPKEEP_PER_ROOM * mk * rooms + NexusStorage.GENERATOR_UPKEEP * generators;
            long need = (long) upkeep * 20L;
            // power is the share of this second's need actually in store: 2,000 FE against a need
            // of 8,000 gives 0.25, and the store then empties to 0 rather than going negative.
            double power = need == 0 ? 1.0 : Math.min(1.0, (double) energy / need);
            energy = Math.max(0, energy - need);
            // Each linked room needs coverage; one generator carries 4 rooms.
            double cover = rooms == 0 ? 1.0 : Math.min(1.0, (double) generators * NexusStorage.ROOMS_PER_GENERATOR / rooms);
            // Stability is a percentage: power 0.5 with full coverage gives 50, while zero
            // generators with any active room give 0.
            int st = (int) Math.round(100 * power * cover);
            // Save data is marked dirty only for teams whose value changed.
            for (Rooms.TeamData td : teams)
                if (st != td.stability) { td.stability = st; Rooms.data(sl.getServer()).setDirty(); }
            setChanged();
        }

        public ControllerEntity(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
            super(Content.NEXUS_BE.get(), pos, state);
        }

        @Override
        protected void saveAdditional(CompoundTag tag, HolderLookup.Provider reg) {
            // upkeep and generators are not saved; the next claimed serverTick recomputes them.
            super.saveAdditional(tag, reg);
            tag.putBoolean("heart", heart);
            tag.putInt("overclock", overclock);
            tag.putLong("energy", energy);
        }

        @Override
        protected void loadAdditional(CompoundTag tag, HolderLookup.Provider reg) {
            super.loadAdditional(tag, reg);
            // Missing keys read as false and 0.
            heart = tag.getBoolean("heart");
            overclock = tag.getInt("overclock");
            energy = tag.getLong("energy");
        }
    }

    /** Place every missing block up to the next tier, paid from the player's inventory (creative: free). */
    static void build(ServerPlayer p, BlockPos pos) {
        Level level = p.level();
        // Reach limit is 64 blocks, compared as squared distance, before a far chunk is looked up.
        if (p.distanceToSqr(pos.getCenter()) > 64 * 64) return;
        var st = level.getBlockState(pos);
        if (!st.is(Content.NEXUS_CONTROLLER.get())) return;
        Direction f = st.getValue(HorizontalDirectionalBlock.FACING);
        // Aims one tier above the current rating, capped at maxLevel; at the top tier it only
        // refills gaps.
        int target = Math.min(maxLevel(), formedLevel(level, pos, f) + 1);
        int placed = 0, blocked = 0, lacking = 0;
        // Every tier from 1 to the target is walked, so gaps in lower tiers are filled along with
        // the new tier.
        for (int k = 1; k <= target; k++) {
            Structure s = levels().get(k - 1);
            for (int i = 0; i < s.pos().size(); i++) {
                BlockPos w = world(pos, f, s.pos().get(i), s.controller());
                net.minecraft.world.level.block.Block want = s.blocks().get(i);
                var cur = level.getBlockState(w);
                // Correct blocks are skipped; other non-replaceable blocks stay in place and are
                // counted as blocked instead of being broken.
                if (cur.is(want)) continue;
                if (!cur.canBeReplaced()) { blocked++; continue; }
                // Survival: each block is taken from the player's inventory.
                if (!p.isCreative() && !take(p, want)) { lacking++; continue; }
                // The block's default state is placed; no orientation comes from the template.
                level.setBlock(w, want.defaultBlockState(), Block.UPDATE_ALL);
                placed++;
            }
        }
        if (placed > 0)
            level.playSound(null, pos, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 0.8f, 1.2f);
        // Re-rated after placing: lacking items, blocked spots or a missing Mk5 heart can leave it
        // below target, which turns the report aqua instead of green.
        int mk = formedLevel(level, pos, f);
        setFormed(level, pos, level.getBlockState(pos), mk);
        register(p, pos, mk);
        p.displayClientMessage(Component.translatable("pfmicroverse.nexus.built", placed, lacking, blocked)
                .withStyle(mk >= target ? ChatFormatting.GREEN : ChatFormatting.AQUA), false);
        Net.sendNexus(p, pos, info(p, pos, mk));
    }

    /** Flip the FORMED state, playing a sound when it becomes formed. */
    static void setFormed(Level level, BlockPos pos, net.minecraft.world.level.block.state.BlockState state, int mk) {
        // Any tier of 1 or more counts as formed.
        boolean formed = mk >= 1;
        // Writes only on change, so repeated ratings send no block updates; the caller's state
        // must be the controller's current state, since it is written back with FORMED changed.
        if (state.getValue(FORMED) != formed) {
            level.setBlock(pos, state.setValue(FORMED, formed), Block.UPDATE_ALL);
            if (formed)
                level.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1f, 1f);
        }
    }

    /** Keep the Nexus claim in the team save data. */
    static void register(ServerPlayer p, BlockPos pos, int mk) {
        // The claim belongs to the player's team, whoever built the controller.
        Rooms.Data d = Rooms.data(p.server);
        Rooms.TeamData td = d.team(Rooms.teamOf(p));
        if (mk >= 1) {
            // Level-up feedback only when this same controller was already the claim and its tier
            // rose; a first claim, or moving the claim from another controller, is silent.
            if (td.nexusMk < mk && td.nexus == pos.asLong()) {
                p.displayClientMessage(Component.translatable("pfmicroverse.nexus.levelup", mk).withStyle(ChatFormatting.GOLD), false);
                p.level().playSound(null, pos, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.BLOCKS, 0.8f, 1f);
            }
            // Each team holds a single claim, so registering a formed controller moves the claim
            // here from wherever it was.
            td.nexus = pos.asLong();
            td.nexusDim = p.level().dimension().location().toString();
            td.nexusMk = mk;
            // The overclock count is copied into the claim, or 0 without an entity.
            td.nexusOc = p.level().getBlockEntity(pos) instanceof ControllerEntity be ? be.overclock : 0;
            // One advancement per tier, granted cumulatively as it is reached.
            for (int k = 1; k <= mk; k++) {
                // Every tier up to mk is awarded, so reaching Mk3 directly still grants Mk1 and
                // Mk2; advancements that don't exist are skipped.
                var adv = p.server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("pfmicroverse", "nexus_mk" + k));
                if (adv != null) p.getAdvancements().award(adv, "done");
            }
        } else if (td.nexus == pos.asLong()) {
            td.nexus = Long.MIN_VALUE;
            td.nexusMk = 0;
        }
        d.setDirty();
    }

    /**
     * Removes one item from the first inventory slot, in slot order, holding the block's item
     * form; returns false and changes nothing when no slot matches.
     */
    private static boolean take(ServerPlayer p, net.minecraft.world.level.block.Block want) {
        var inv = p.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (!s.isEmpty() && s.getItem() == want.asItem()) { s.shrink(1); return true; }
        }
        return false;
    }

    /** JSON status for the controller UI. */
    static String info(ServerPlayer p, BlockPos pos, int mk) {
        JsonObject o = new JsonObject();
        o.addProperty("pos", pos.asLong());
        boolean formed = mk >= 1;
        // Per-material shopping list: what an operator still has to bring.
        JsonObject needs = new JsonObject();
        // missing and total describe the next tier only, and stay 0 at the top tier or when the
        // position no longer holds a controller.
        int missing = 0, total = 0;
        var st = p.level().getBlockState(pos);
        if (st.is(Content.NEXUS_CONTROLLER.get()) && mk < maxLevel()) {
            Direction f = st.getValue(HorizontalDirectionalBlock.FACING);
            Structure s = levels().get(mk);
            total = s.pos().size();
            for (int i = 0; i < s.pos().size(); i++) {
                net.minecraft.world.level.block.Block want = s.blocks().get(i);
                if (p.level().getBlockState(world(pos, f, s.pos().get(i), s.controller())).is(want)) continue;
                String id = BuiltInRegistries.BLOCK.getKey(want).toString();
                // Counts per block id: two absent stone blocks give "minecraft:stone": 2.
                needs.addProperty(id, (needs.has(id) ? needs.get(id).getAsInt() : 0) + 1);
                missing++;
            }
        }
        o.add("needs", needs);
        o.addProperty("formed", formed);
        o.addProperty("mk", mk);
        o.addProperty("max", maxLevel());
        o.addProperty("missing", missing);
        o.addProperty("total", total);
        var ce = p.level().getBlockEntity(pos) instanceof ControllerEntity c ? c : null;
        // Overclock only takes effect from Mk5.
        int oc = ce == null || mk < 5 ? 0 : Math.min(ce.overclock, MAX_OC);
        o.addProperty("heart", ce != null && ce.heart);
        // The raw module count is reported, while the rates below use the effective oc.
        o.addProperty("oc", ce == null ? 0 : ce.overclock);
        o.addProperty("maxOc", MAX_OC);
        o.addProperty("fe", ce == null ? 0 : ce.energy);
        o.addProperty("feMax", ce == null ? 0 : ce.capacity());
        o.addProperty("upkeep", ce == null ? 0 : ce.upkeep);
        o.addProperty("gens", ce == null ? 0 : ce.generators);
        // Stability is read from the viewing player's team, not from the team holding the claim.
        o.addProperty("stability", formed ? Rooms.data(p.server).team(Rooms.teamOf(p)).stability : 0);
        // Transfer rates, doubled per effective overclock module.
        o.addProperty("fluid", NexusLink.fluidRate(mk) << oc);
        o.addProperty("energy", NexusLink.energyRate(mk) << oc);
        Rooms.Data d = Rooms.data(p.server); String team = Rooms.teamOf(p); Rooms.TeamData td = d.team(team);
        int cap = NexusLink.cap(mk);
        // An unlimited cap, Integer.MAX_VALUE, is sent as 999 for display.
        o.addProperty("links", cap == Integer.MAX_VALUE ? 999 : cap);
        o.addProperty("rate", NexusLink.rate(mk) << oc);
        // Only the first links up to the tier's cap are active.
        List<long[]> active = formed ? td.links.subList(0, Math.min(td.links.size(), cap)) : List.of();
        // Active links are a view over the team's list in its stored order; when unformed, none
        // are active.
        JsonArray rooms = new JsonArray();
        // Lists every room owned by the player's team, whether linked or not.
        for (Rooms.Room r : d.rooms) {
            if (!team.equals(r.team)) continue;
            JsonObject j = new JsonObject();
            j.addProperty("id", r.id);
            Themes.Size size = Themes.get().sizes().get(r.size);
            // Unknown size or theme keys are shown raw; theme names are localised by the client's
            // reported language.
            j.addProperty("size", size == null ? r.size : size.x() + "×" + size.y() + "×" + size.z());
            Themes.Theme theme = Themes.get().themes().get(r.theme);
            j.addProperty("theme", theme == null ? r.theme : Themes.name(theme.name(), p.clientInformation().language()));
            // "linked": the room contains an active link.
            j.addProperty("linked", active.stream().anyMatch(l -> r.contains(BlockPos.of(l[0]))));
            if (mk >= 4) {
                // From Mk4 the room's contents and traffic come from the first active link inside
                // it; that link's index c in the active list is what NexusLogistics.room is given.
                for (int c = 0; c < active.size(); c++) if (r.contains(BlockPos.of(active.get(c)[0]))) {
                    int[] content = NexusLogistics.content(NexusLogistics.room((ServerLevel) p.level(), team, td, c));
                    j.addProperty("stored", content[0]);
                    j.addProperty("kinds", content[1]);
                    // Traffic is keyed by the link's first packed position and defaults to 0.
                    j.addProperty("traffic", NexusLink.TRAFFIC.getOrDefault(active.get(c)[0], 0L));
                    break;
                }
            }
            rooms.add(j);
        }
        o.add("rooms", rooms);
        return o.toString();
    }

    /**
     * Builds the block entity type bound to the supplied block, with no data-fixer type.
     */
    static BlockEntityType<ControllerEntity> type(java.util.function.Supplier<? extends net.minecraft.world.level.block.Block> b) {
        return BlockEntityType.Builder.of(ControllerEntity::new, b.get()).build(null);
    }
}
