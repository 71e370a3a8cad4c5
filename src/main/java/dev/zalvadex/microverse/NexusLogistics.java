/*
 * Moves items between a team's rooms and its central storage on the server, once every 20 game
 * ticks, through two block kinds. Each block records its team when placed or first opened. Each
 * run resolves rooms by index through room(), where the index just past the active-room list means
 * central storage. The single-rule entity tops a destination up to a keep amount. The eight-rule
 * entity walks its rules in array order and draws every transfer from one budget per run taken
 * from the nexus rate. Players edit settings through handleSet, which delegates to each entity's
 * set() and sends back a fresh JSON snapshot.
 */
package dev.zalvadex.microverse;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Nexus Logistics: the Distributor (MK IV) tops up one filtered item in a target room from a
 * source room every 20 ticks, limited by the nexus rate. The Quantum Distributor (MK V) runs
 * 8 independent rules that share one budget per run.
 *
 * Rooms are addressed by their index in the active-room list; the index right after the
 * last active room is the central storage.
 */
public final class NexusLogistics {
    /**
     * Holds only static helpers and nested types, so it is never instantiated.
     */
    private NexusLogistics() {}

    /**
     * MK and QUANTUM_MK are the lowest team nexusMk at which each block kind runs. RULES fixes the
     * rule-array length, the modulus for the selected rule and the cap on rules read from saved
     * data.
     */
    static final int MK = 4, QUANTUM_MK = 5, RULES = 8;

    // --- room addressing -------------------------------------------------------------

    static int choices(Rooms.TeamData td) {
        // Counts every active room plus one slot for central storage. For example, 3 active rooms
        // give 4 choices: 0–2 are rooms and 3 is central. With no team data only the central slot
        // counts.
        return td == null ? 1 : NexusLink.active(td).size() + 1;
    }

    static String label(ServerPlayer p, Rooms.TeamData td, int i) {
        // Missing team data is treated as an empty room list, so index 0 then labels central
        // storage.
        var act = td == null ? java.util.List.<long[]>of() : NexusLink.active(td);
        // Indices past the central slot, which saved or unclamped values can hold, get a dash
        // instead of a name.
        return i < act.size() ? NexusLink.roomLabel(p, act.get(i))
                : i == act.size() ? "@pfmicroverse.storage.central" : "—";
    }

    static IItemHandler room(ServerLevel any, String team, Rooms.TeamData td, int i) {
        var act = NexusLink.active(td);
        // The central check comes first, so with no active rooms index 0 resolves to central
        // storage. Callers reach this only after confirming td is non-null.
        if (i == act.size()) return NexusStorage.central(team);
        if (act.isEmpty() || i < 0 || i >= act.size()) return null;
        // Room handlers belong to the Rooms.DIM level, so it is fetched from the server. If that
        // level is not loaded, the room counts as unavailable.
        ServerLevel mv = any.getServer().getLevel(Rooms.DIM);
        if (mv == null) return null;
        return NexusRoom.items(mv, act.get(i));
    }

    /**
     * Returns {total item count, number of distinct items} over all slots, and {0, 0} for a null
     * handler. Kinds are compared by Item only, so stacks of one item with different components
     * count as one kind.
     */
    static int[] content(IItemHandler h) {
        if (h == null) return new int[]{0, 0};
        int n = 0; java.util.Set<net.minecraft.world.item.Item> kinds = new java.util.HashSet<>();
        for (int i = 0; i < h.getSlots(); i++) {
            ItemStack s = h.getStackInSlot(i);
            if (!s.isEmpty()) { n += s.getCount(); kinds.add(s.getItem()); }
        }
        return new int[]{n, kinds.size()};
    }

    /** Moves matching items src→dst up to {@code limit}; returns how many actually moved. */
    static int move(IItemHandler src, IItemHandler dst, ItemStack filter, int limit) {
        int done = 0;
        for (int i = 0; i < src.getSlots() && done < limit; i++) {
            ItemStack s = src.getStackInSlot(i);
            // An empty filter matches any non-empty stack, which is how all mode with no filter
            // moves every item.
            if (s.isEmpty() || (!filter.isEmpty() && !ItemStack.isSameItemSameComponents(s, filter))) continue;
            // Each slot is simulated first: extract up to the remaining limit, then simulate
            // inserting into dst, so n is what dst will really accept.
            ItemStack take = src.extractItem(i, limit - done, true);
            ItemStack rest = net.neoforged.neoforge.items.ItemHandlerHelper.insertItemStacked(dst, take, true);
            int n = take.getCount() - rest.getCount();
            if (n > 0) {
                // Only the accepted amount is extracted for real. Any remainder from the real
                // insert is pushed back into src, and only what landed in dst counts toward done.
                // Example: limit 10, slot holds 16, dst accepts 6. Then take is 10, rest is 4, and
                // n is 6, so done becomes 6 and the next slot may supply the other 4.
                ItemStack real = src.extractItem(i, n, false);
                ItemStack back = net.neoforged.neoforge.items.ItemHandlerHelper.insertItemStacked(dst, real, false);
                if (!back.isEmpty()) net.neoforged.neoforge.items.ItemHandlerHelper.insertItemStacked(src, back, false);
                done += real.getCount() - back.getCount();
            }
        }
        return done;
    }

    /**
     * Sums stacks that match filter in both item and components. Callers pass a non-empty filter,
     * because the distributor checks for one first and all mode skips counting.
     */
    static int count(IItemHandler h, ItemStack filter) {
        int n = 0;
        for (int i = 0; i < h.getSlots(); i++) {
            ItemStack s = h.getStackInSlot(i);
            if (ItemStack.isSameItemSameComponents(s, filter)) n += s.getCount();
        }
        return n;
    }

    // =========================================================================
    // Distributor (MK IV)
    // =========================================================================

    public static final class DistributorBlock extends net.minecraft.world.level.block.BaseEntityBlock {
        DistributorBlock(BlockBehaviour.Properties p) { super(p); }
        /**
         * simpleCodec rebuilds the block from its properties alone, which is what
         * BaseEntityBlock.codec() expects.
         */
        public static final com.mojang.serialization.MapCodec<DistributorBlock> CODEC = simpleCodec(DistributorBlock::new);
        @Override protected com.mojang.serialization.MapCodec<? extends net.minecraft.world.level.block.BaseEntityBlock> codec() { return CODEC; }
        /**
         * BaseEntityBlock renders as invisible by default, so MODEL is returned for the block
         * model to draw.
         */
        @Override protected net.minecraft.world.level.block.RenderShape getRenderShape(BlockState s) { return net.minecraft.world.level.block.RenderShape.MODEL; }
        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new DistributorEntity(pos, state); }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
            // No ticker is given on the client, so transfers happen only on the server.
            // createTickerHelper yields null when the type is not DISTRIBUTOR_BE.
            return level.isClientSide ? null : createTickerHelper(type, Content.DISTRIBUTOR_BE.get(),
                    (l, p, s, be) -> be.serverTick());
        }

        @Override
        public void setPlacedBy(Level level, BlockPos pos, BlockState state, net.minecraft.world.entity.LivingEntity placer, ItemStack stack) {
            // Binds the entity to the placing player's team, which selects the TeamData used for
            // rooms, tier and rate. setChanged marks the entity for saving.
            if (placer instanceof ServerPlayer p && level.getBlockEntity(pos) instanceof DistributorEntity be) {
                be.team = dev.zalvadex.microverse.Rooms.teamOf(p);
                be.setChanged();
            }
        }

        @Override
        protected net.minecraft.world.ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                                                      Player player, net.minecraft.world.InteractionHand hand, BlockHitResult hit) {
            // Right-click with an item sets the filter; sneaking falls through to the default interaction.
            if (!player.isShiftKeyDown() && !stack.isEmpty()) {
                if (player instanceof ServerPlayer p && level.getBlockEntity(pos) instanceof DistributorEntity be) {
                    // Stores a single-count copy, so the held stack is left untouched and matching
                    // later depends only on item and components.
                    be.filter = stack.copyWithCount(1);
                    be.setChanged();
                    p.displayClientMessage(Component.translatable("pfmicroverse.distributor.filter", stack.getHoverName())
                            .withStyle(ChatFormatting.AQUA), true);
                    Net.sendDistributor(p, pos, be.json(p));
                }
                // Reports success even if the server branch did nothing, so the held item's own
                // use does not run.
                return net.minecraft.world.ItemInteractionResult.sidedSuccess(level.isClientSide);
            }
            return net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            if (player instanceof ServerPlayer p && level.getBlockEntity(pos) instanceof DistributorEntity be) {
                // An entity placed without a player has an empty team, and the first player to
                // open it claims it for their team.
                if (be.team.isEmpty()) be.team = dev.zalvadex.microverse.Rooms.teamOf(p);
                Net.sendDistributor(p, pos, be.json(p));
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    /**
     * Holds the single-rule distributor's state. Team, rooms, keep, enabled, moved and filter are
     * saved, while status is recomputed every run.
     */
    public static final class DistributorEntity extends BlockEntity {
        String team = "";
        /**
         * Both indices wrap modulo choices() when edited. The default 0→1 feeds the first active
         * room into the second, or into central storage when only one room is active.
         */
        int from = 0, to = 1;        // room indices (ring)
        /**
         * The target number of filter items in the destination. set() clamps it to 0..1,000,000.
         */
        int keep = 64;
        boolean enabled = true;
        ItemStack filter = ItemStack.EMPTY;
        /**
         * A translation key shown in the UI, and json() maps a null value to idle.
         */
        String status = "pfmicroverse.distributor.idle";
        /**
         * The running total of items moved; it is saved so it survives reloads.
         */
        int moved;

        public DistributorEntity(BlockPos pos, BlockState state) {
            super(Content.DISTRIBUTOR_BE.get(), pos, state);
        }

        void serverTick() {
            // Works only on ticks where game time is a multiple of 20, so every distributor fires
            // on the same tick.
            if (!(level instanceof ServerLevel sl) || sl.getGameTime() % 20 != 0) return;
            // An empty or unknown team gives null TeamData, which check() reports as needmk.
            Rooms.TeamData td = Rooms.data(sl.getServer()).teams.get(team);
            status = check(td, sl);
            if (status != null) return;
            IItemHandler src = room(sl, team, td, from), dst = room(sl, team, td, to);
            // need is how many filter items the destination lacks. Example: keep 64 with 40 in dst
            // gives need 24, and with a rate of 16 at most 16 move this run.
            int need = keep - count(dst, filter);
            int done = need <= 0 ? 0 : move(src, dst, filter, Math.min(need, NexusLink.rate(td)));
            moved += done;
            // Any movement reports working. Otherwise a met target is full, and a shortfall that
            // moved nothing is empty, whether the source lacked the item or dst had no room.
            status = done > 0 ? "pfmicroverse.distributor.working"
                    : need <= 0 ? "pfmicroverse.distributor.full" : "pfmicroverse.distributor.empty";
            setChanged();
        }

        /** Null when operational, else a status key. */
        private String check(Rooms.TeamData td, ServerLevel sl) {
            if (!enabled) return "pfmicroverse.distributor.off";
            // Long.MIN_VALUE in nexus marks a team without a nexus, and a tier below MK blocks
            // work the same way. The first failing check names the status.
            if (td == null || td.nexus == Long.MIN_VALUE || td.nexusMk < MK) return "pfmicroverse.distributor.needmk";
            if (td.stability <= 0) return "pfmicroverse.distributor.unstable";
            if (filter.isEmpty()) return "pfmicroverse.distributor.nofilter";
            // Equal indices would move items within one handler, so they are rejected before the
            // rooms are resolved.
            if (from == to || room(sl, team, td, from) == null || room(sl, team, td, to) == null)
                return "pfmicroverse.distributor.norooms";
            return null;
        }

        String json(ServerPlayer p) {
            com.google.gson.JsonObject o = new com.google.gson.JsonObject();
            o.addProperty("pos", worldPosition.asLong());
            Rooms.TeamData td = Rooms.data(p.server).teams.get(team);
            // rooms tells the client how many indices the ring has, and the names come from
            // label() so they follow the current active-room list.
            o.addProperty("rooms", choices(td));
            o.addProperty("from", from);
            o.addProperty("to", to);
            o.addProperty("fromName", label(p, td, from));
            o.addProperty("toName", label(p, td, to));
            o.addProperty("keep", keep);
            o.addProperty("enabled", enabled);
            // Only the filter's registry id is sent, so its components are not shown.
            o.addProperty("filter", filter.isEmpty() ? "" : net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(filter.getItem()).toString());
            o.addProperty("status", status == null ? "pfmicroverse.distributor.idle" : status);
            o.addProperty("moved", moved);
            return o.toString();
        }

        void set(String key, int value, int rooms) {
            switch (key) {
                // value is a delta for from, to and keep, and is ignored for the toggles. Example:
                // from 0 with 4 choices and value -1 gives floorMod(-1, 4) = 3, the central slot.
                // Math.max(1, rooms) keeps the modulus non-zero.
                case "from" -> from = Math.floorMod(from + value, Math.max(1, rooms));
                case "to" -> to = Math.floorMod(to + value, Math.max(1, rooms));
                case "keep" -> keep = Math.max(0, Math.min(1_000_000, keep + value));
                case "enabled" -> enabled = !enabled;
                case "clear" -> filter = ItemStack.EMPTY;
                // Unknown keys return here without marking the entity changed.
                default -> { return; }
            }
            setChanged();
        }

        @Override
        protected void saveAdditional(CompoundTag tag, HolderLookup.Provider reg) {
            super.saveAdditional(tag, reg);
            tag.putString("team", team);
            tag.putInt("from", from);
            tag.putInt("to", to);
            tag.putInt("keep", keep);
            tag.putBoolean("enabled", enabled);
            tag.putInt("moved", moved);
            // The filter is written only when one is set, and loading treats a missing key as
            // empty.
            if (!filter.isEmpty()) tag.put("filter", filter.save(reg));
        }

        @Override
        protected void loadAdditional(CompoundTag tag, HolderLookup.Provider reg) {
            super.loadAdditional(tag, reg);
            team = tag.getString("team");
            from = tag.getInt("from");
            to = tag.getInt("to");
            keep = tag.getInt("keep");
            // A tag without the key loads as enabled, matching the field default. Missing int keys
            // read as 0, so keep would then be 0 rather than 64.
            enabled = !tag.contains("enabled") || tag.getBoolean("enabled");
            moved = tag.getInt("moved");
            filter = tag.contains("filter") ? ItemStack.parseOptional(reg, tag.getCompound("filter")) : ItemStack.EMPTY;
        }
    }

    static void handleSet(ServerPlayer p, BlockPos pos, String key, int value) {
        // Ignores players more than 8 blocks from the block centre, measured as squared distance
        // 64.
        if (p.distanceToSqr(pos.getCenter()) > 64) return;
        // Dispatches to whichever distributor kind sits at pos in the player's level. It passes
        // the team's current choices() so index wrapping matches what the UI shows.
        if (p.level().getBlockEntity(pos) instanceof DistributorEntity be) {
            be.set(key, value, choices(Rooms.data(p.server).teams.get(be.team)));
            Net.sendDistributor(p, pos, be.json(p));
        } else if (p.level().getBlockEntity(pos) instanceof QuantumEntity be) {
            be.set(key, value, choices(Rooms.data(p.server).teams.get(be.team)));
            Net.sendDistributor(p, pos, be.json(p));
        }
    }

    // =========================================================================
    // Quantum Distributor (MK V)
    // =========================================================================

    static final class Rule {
        /**
         * One Quantum rule. It has the distributor's fields plus all, which lifts the keep limit.
         */
        int from = 0, to = 1, keep = 64;
        int moved;
        /**
         * With all set, keep is ignored and the rule moves as much as the budget allows, matching
         * every item when the filter is empty.
         */
        boolean all, enabled = true;
        ItemStack filter = ItemStack.EMPTY;
        String status = "pfmicroverse.distributor.idle";

        /**
         * Status is not written, because it is recomputed on the next run.
         */
        CompoundTag save(HolderLookup.Provider reg) {
            CompoundTag t = new CompoundTag();
            t.putInt("from", from); t.putInt("to", to); t.putInt("keep", keep);
            t.putInt("moved", moved); t.putBoolean("all", all); t.putBoolean("enabled", enabled);
            if (!filter.isEmpty()) t.put("filter", filter.save(reg));
            return t;
        }

        void load(CompoundTag t, HolderLookup.Provider reg) {
            from = t.getInt("from"); to = t.getInt("to"); keep = t.getInt("keep");
            moved = t.getInt("moved"); all = t.getBoolean("all");
            // A missing enabled key loads as enabled, although fresh rules start disabled. Other
            // missing ints read as 0.
            enabled = !t.contains("enabled") || t.getBoolean("enabled");
            filter = t.contains("filter") ? ItemStack.parseOptional(reg, t.getCompound("filter")) : ItemStack.EMPTY;
        }
    }

    public static final class QuantumBlock extends net.minecraft.world.level.block.BaseEntityBlock {
        QuantumBlock(BlockBehaviour.Properties p) { super(p); }
        public static final com.mojang.serialization.MapCodec<QuantumBlock> CODEC = simpleCodec(QuantumBlock::new);
        @Override protected com.mojang.serialization.MapCodec<? extends net.minecraft.world.level.block.BaseEntityBlock> codec() { return CODEC; }
        @Override protected net.minecraft.world.level.block.RenderShape getRenderShape(BlockState s) { return net.minecraft.world.level.block.RenderShape.MODEL; }
        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new QuantumEntity(pos, state); }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
            return level.isClientSide ? null : createTickerHelper(type, Content.QUANTUM_BE.get(),
                    (l, p, s, be) -> be.serverTick());
        }

        @Override
        public void setPlacedBy(Level level, BlockPos pos, BlockState state, net.minecraft.world.entity.LivingEntity placer, ItemStack stack) {
            if (placer instanceof ServerPlayer p && level.getBlockEntity(pos) instanceof QuantumEntity be) {
                be.team = dev.zalvadex.microverse.Rooms.teamOf(p);
                be.setChanged();
            }
        }

        @Override
        protected net.minecraft.world.ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                                                      Player player, net.minecraft.world.InteractionHand hand, BlockHitResult hit) {
            if (!player.isShiftKeyDown() && !stack.isEmpty()) {
                if (player instanceof ServerPlayer p && level.getBlockEntity(pos) instanceof QuantumEntity be) {
                    // Only the currently selected rule gets the filter, and the message numbers
                    // rules from 1.
                    be.rules[be.selected].filter = stack.copyWithCount(1);
                    be.setChanged();
                    p.displayClientMessage(Component.translatable("pfmicroverse.quantum.filter",
                            be.selected + 1, stack.getHoverName()).withStyle(ChatFormatting.AQUA), true);
                    Net.sendDistributor(p, pos, be.json(p));
                }
                return net.minecraft.world.ItemInteractionResult.sidedSuccess(level.isClientSide);
            }
            return net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            if (player instanceof ServerPlayer p && level.getBlockEntity(pos) instanceof QuantumEntity be) {
                if (be.team.isEmpty()) be.team = dev.zalvadex.microverse.Rooms.teamOf(p);
                Net.sendDistributor(p, pos, be.json(p));
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    public static final class QuantumEntity extends BlockEntity {
        String team = "";
        /**
         * Filled in the constructor and never replaced, so load() only overwrites the existing
         * Rule objects.
         */
        final Rule[] rules = new Rule[RULES];
        /**
         * The index of the rule that set() and item clicks edit. floorMod keeps it within
         * 0..RULES-1.
         */
        int selected;

        public QuantumEntity(BlockPos pos, BlockState state) {
            super(Content.QUANTUM_BE.get(), pos, state);
            // Fresh rules start disabled, unlike Rule's own default, so a newly placed block does
            // nothing until a rule is switched on.
            for (int i = 0; i < RULES; i++) { rules[i] = new Rule(); rules[i].enabled = false; }
        }

        void serverTick() {
            if (!(level instanceof ServerLevel sl) || sl.getGameTime() % 20 != 0) return;
            Rooms.TeamData td = Rooms.data(sl.getServer()).teams.get(team);
            // The global gate is a missing nexus, a tier below QUANTUM_MK, or stability at or
            // below zero. It stops every enabled rule and leaves the budget at 0.
            String global = (td == null || td.nexus == Long.MIN_VALUE || td.nexusMk < QUANTUM_MK)
                    ? "pfmicroverse.quantum.needmk" : td.stability <= 0 ? "pfmicroverse.distributor.unstable" : null;
            int budget = global == null ? NexusLink.rate(td) : 0; // shared by all rules
            // Rules run in array order, and each one subtracts its transfer from budget. Example:
            // with rate 32, rule 0 moves 20 and rule 1 can move at most 12. A later rule that
            // still needs items then reports budget.
            for (Rule r : rules) {
                // Disabled rules are marked off even when the global gate is closed.
                if (!r.enabled) { r.status = "pfmicroverse.distributor.off"; continue; }
                if (global != null) { r.status = global; continue; }
                IItemHandler src = room(sl, team, td, r.from), dst = room(sl, team, td, r.to);
                if (r.from == r.to || src == null || dst == null) { r.status = "pfmicroverse.distributor.norooms"; continue; }
                if (!r.all && r.filter.isEmpty()) { r.status = "pfmicroverse.distributor.nofilter"; continue; }
                // In all mode need is Integer.MAX_VALUE, so the limit is just the remaining budget
                // and count() is skipped.
                int need = r.all ? Integer.MAX_VALUE : r.keep - count(dst, r.filter);
                int done = need <= 0 || budget <= 0 ? 0 : move(src, dst, r.filter, Math.min(need, budget));
                budget -= done;
                r.moved += done;
                // A shortfall that moved nothing is blamed on the budget once it is used up, and
                // otherwise on an empty source or a full destination.
                r.status = done > 0 ? "pfmicroverse.distributor.working"
                        : need <= 0 ? "pfmicroverse.distributor.full"
                        : budget <= 0 ? "pfmicroverse.quantum.budget" : "pfmicroverse.distributor.empty";
            }
            // Marks the entity changed on every run past the tick check, so moved totals are
            // saved.
            setChanged();
        }

        String json(ServerPlayer p) {
            com.google.gson.JsonObject o = new com.google.gson.JsonObject();
            // Lets the client tell this payload apart from the single distributor's. Here rooms
            // are sent only as labels, without a room count or raw indices.
            o.addProperty("type", "quantum");
            o.addProperty("pos", worldPosition.asLong());
            Rooms.TeamData td = Rooms.data(p.server).teams.get(team);
            o.addProperty("selected", selected);
            com.google.gson.JsonArray arr = new com.google.gson.JsonArray();
            for (Rule r : rules) {
                com.google.gson.JsonObject j = new com.google.gson.JsonObject();
                j.addProperty("fromName", label(p, td, r.from));
                j.addProperty("toName", label(p, td, r.to));
                j.addProperty("keep", r.keep);
                j.addProperty("all", r.all);
                j.addProperty("enabled", r.enabled);
                j.addProperty("filter", r.filter.isEmpty() ? "" : net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(r.filter.getItem()).toString());
                j.addProperty("status", r.status);
                j.addProperty("moved", r.moved);
                arr.add(j);
            }
            o.add("rules", arr);
            return o.toString();
        }

        /**
         * Room, keep, mode, enabled and clear edits apply to the rule selected before this call.
         */
        void set(String key, int value, int rooms) {
            Rule r = rules[selected];
            switch (key) {
                // sel sets the index directly rather than by delta. For example, value 9 selects
                // rule 1.
                case "sel" -> selected = Math.floorMod(value, RULES);
                case "from" -> r.from = Math.floorMod(r.from + value, Math.max(1, rooms));
                case "to" -> r.to = Math.floorMod(r.to + value, Math.max(1, rooms));
                case "keep" -> r.keep = Math.max(0, Math.min(1_000_000, r.keep + value));
                // Toggles between topping up to keep and moving without a keep limit.
                case "mode" -> r.all = !r.all;
                case "enabled" -> r.enabled = !r.enabled;
                case "clear" -> r.filter = ItemStack.EMPTY;
                default -> { return; }
            }
            setChanged();
        }

        @Override
        protected void saveAdditional(CompoundTag tag, HolderLookup.Provider reg) {
            super.saveAdditional(tag, reg);
            tag.putString("team", team);
            tag.putInt("selected", selected);
            net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
            // All RULES rules are written in array order, and load() reads them back by position.
            for (Rule r : rules) list.add(r.save(reg));
            tag.put("rules", list);
        }

        @Override
        protected void loadAdditional(CompoundTag tag, HolderLookup.Provider reg) {
            super.loadAdditional(tag, reg);
            team = tag.getString("team");
            // floorMod keeps an out-of-range saved index inside the array.
            selected = Math.floorMod(tag.getInt("selected"), RULES);
            var list = tag.getList("rules", Tag.TAG_COMPOUND);
            // Extra saved entries are ignored, and rules without an entry keep their constructor
            // defaults, disabled.
            for (int i = 0; i < Math.min(RULES, list.size()); i++) rules[i].load(list.getCompound(i), reg);
        }
    }

    static BlockEntityType<DistributorEntity> type(java.util.function.Supplier<? extends net.minecraft.world.level.block.Block> b) {
        // Builds the block entity type bound to the supplied block, and build(null) registers no
        // data-fixer type.
        return BlockEntityType.Builder.of(DistributorEntity::new, b.get()).build(null);
    }

    static BlockEntityType<QuantumEntity> quantumType(java.util.function.Supplier<? extends net.minecraft.world.level.block.Block> b) {
        // Builds the same kind of type for the Quantum block, also with no data-fixer type.
        return BlockEntityType.Builder.of(QuantumEntity::new, b.get()).build(null);
    }
}
