/*
 * Runs two ways of producing basic resources. Per-player hand jobs live in a static in-memory map
 * keyed by player UUID. `start` records a job, the server tick hook `tick` completes due jobs, and
 * `sync` pushes the current job to that player's client after every change. The Manual Synthesizer
 * block entity turns shaft rotation into cranks, and each crank advances the selected action's
 * progress. A finished item goes to the block below, then the one-slot output container, then out
 * of the top face. Its menu shows that slot plus three synced values, and menu buttons change the
 * mode.
 */
package dev.zalvadex.microverse;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.foundation.block.IBE;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

/**
 * Manual work: timed hand actions that give basic resources and cost exhaustion, plus the Manual Synthesizer,
 * a kinetic block that produces the same resources from rotation.
 *
 * Each finished hand job costs `seconds` x {@link #EXHAUSTION_PER_SECOND} exhaustion; work refuses to start
 * (and a repeating job stops) when a non-creative player's food level is at or below {@link #MIN_FOOD}.
 */
public final class Primitive {
    /**
     * Holds only static members and nested types, so it is never instantiated.
     */
    private Primitive() {}

    /** Actions in button order. hand == false: only the synthesizer can produce it. */
    public record Action(String id, int seconds, Supplier<? extends Item> item, int count, int cranks, boolean hand) {}

    /**
     * List indexes are the ids used everywhere: `start`'s action, `Job.action`, `SynthEntity.mode`
     * and menu button ids, so reordering changes saved modes. Example: fiber takes 15 s = 300
     * ticks by hand and costs 15 x 0.15 = 2.25 exhaustion. Carbon has `hand` false, so `start`
     * rejects it and only the synthesizer makes it.
     */
    public static final List<Action> ACTIONS = List.of(
            new Action("dust", 10, Content.MINERAL_DUST, 1, 3, true),
            new Action("fiber", 15, Content.PLANT_FIBER, 2, 4, true),
            new Action("stone", 20, Content.RAW_STONE, 1, 6, true),
            new Action("organic", 25, Content.ORGANIC_MATTER, 1, 8, true),
            new Action("carbon", 0, Content.RAW_CARBON, 1, 8, false));

    /** Exhaustion per second of hand work. */
    static final float EXHAUSTION_PER_SECOND = 0.15f;
    /** At or below this food level a non-creative player cannot work. */
    static final int MIN_FOOD = 3;

    /**
     * `start` and `end` are absolute game-time ticks, with `end` = `start` + `seconds` x 20;
     * `action` indexes `ACTIONS`.
     */
    record Job(int action, long start, long end, boolean repeat) {}

    /**
     * At most one job per player: a new `put` replaces the old job. The map is not written
     * anywhere, so jobs are lost when the server stops.
     */
    private static final Map<UUID, Job> JOBS = new HashMap<>();

    /* ---------- player side ---------- */

    /** Starts (or, with repeat, loops) a hand job; an invalid or non-hand action stops the current job. */
    static void start(ServerPlayer p, int action, boolean repeat) {
        // An out-of-range index such as -1, or the non-hand carbon entry (index 4), doubles as the
        // stop request.
        if (action < 0 || action >= ACTIONS.size() || !ACTIONS.get(action).hand()) {
            JOBS.remove(p.getUUID());
            sync(p);
            return;
        }
        // Returning here leaves any existing job untouched, because the `put` below is skipped.
        if (!p.isCreative() && p.getFoodData().getFoodLevel() <= MIN_FOOD) {
            p.displayClientMessage(Component.translatable("pfmicroverse.primitive.hungry")
                    .withStyle(ChatFormatting.RED), true);
            return; /* refuse to start */
        }
        long now = p.serverLevel().getGameTime();
        // The multiply is done in long; for dust at game time 1000 the job ends at 1000 + 200 =
        // 1200.
        JOBS.put(p.getUUID(), new Job(action, now, now + ACTIONS.get(action).seconds() * 20L, repeat));
        sync(p);
    }

    /**
     * With no job the client receives action -1 and zero times, which it can treat as idle.
     */
    static void sync(ServerPlayer p) {
        Job j = JOBS.get(p.getUUID());
        Net.sendPrimitive(p, j == null ? -1 : j.action(), j == null ? 0 : j.start(),
                j == null ? 0 : j.end(), j != null && j.repeat());
    }

    /**
     * Called with the server; it uses an explicit iterator so finished jobs can be removed
     * mid-loop with `it.remove()`. `setValue` replaces a job without changing the map's structure.
     */
    static void tick(MinecraftServer server) {
        if (JOBS.isEmpty()) return;
        java.util.Iterator<Map.Entry<UUID, Job>> it = JOBS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Job> entry = it.next();
            ServerPlayer p = server.getPlayerList().getPlayer(entry.getKey());
            // A UUID not in the player list means the player is offline, so the job is discarded
            // with nothing given.
            if (p == null) { it.remove(); continue; } /* logged out: drop silently */
            Job job = entry.getValue();
            long now = p.serverLevel().getGameTime();
            // Each player's own level game time is compared against the stored end tick.
            if (now < job.end()) continue;
            Action action = ACTIONS.get(job.action());
            give(p, new ItemStack(action.item().get(), action.count()));
            if (!p.isCreative()) {
                p.causeFoodExhaustion(action.seconds() * EXHAUSTION_PER_SECOND);
            }
            p.level().playSound(null, p.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.4f, 1.2f);
            // The food check runs after this job's exhaustion is applied, and the next job starts
            // at `now`, so late completions never build up a backlog of rewards.
            if (job.repeat() && (p.isCreative() || p.getFoodData().getFoodLevel() > MIN_FOOD)) {
                entry.setValue(new Job(job.action(), now, now + action.seconds() * 20L, true));
            } else {
                // Only repeating jobs stopped by hunger warn the player; a one-shot job just ends.
                if (job.repeat()) { /* worked until hungry, not told to stop */
                    p.displayClientMessage(Component.translatable("pfmicroverse.primitive.hungry")
                            .withStyle(ChatFormatting.RED), true);
                }
                it.remove();
            }
            // Runs in both branches so the client gets either the new timing or the cleared state.
            sync(p);
        }
    }

    /**
     * Whatever `Inventory.add` could not store is dropped at the player as an item entity.
     */
    static void give(Player p, ItemStack stack) {
        if (!p.getInventory().add(stack)) p.drop(stack, false);
    }

    /* ---------- the Manual Synthesizer ---------- */

    public static final class SynthBlock extends RotatedPillarKineticBlock implements IBE<SynthEntity> {
        SynthBlock(BlockBehaviour.Properties props) { super(props); }

        @Override
        public Direction.Axis getRotationAxis(BlockState state) { return state.getValue(AXIS); }

        /* shaft connections on both ends of its axis */
        @Override
        public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
            // Shafts attach on both faces along the block's axis and on no side face.
            return face.getAxis() == state.getValue(AXIS);
        }

        @Override
        public Class<SynthEntity> getBlockEntityClass() { return SynthEntity.class; }

        @Override
        public BlockEntityType<? extends SynthEntity> getBlockEntityType() { return Content.SYNTH_BE.get(); }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                                   Player player, BlockHitResult hit) {
            // The menu is opened only on the server, bound to the live block entity's container
            // and data. The client builds its own copy through the two-argument constructor.
            if (!level.isClientSide && level.getBlockEntity(pos) instanceof SynthEntity be) {
                player.openMenu(new SimpleMenuProvider(
                        (id, inv, p) -> new SynthMenu(id, inv, be.out, be.data,
                                ContainerLevelAccess.create(level, pos), be),
                        Component.translatable("block.pfmicroverse.manual_synthesizer")));
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        @Override
        public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
            // Contents drop only when the block itself is replaced, not when only its state
            // changes.
            if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof SynthEntity be) {
                Containers.dropContents(level, pos, be.out);
            }
            super.onRemove(state, level, pos, newState, moved);
        }
    }

    public static final class SynthEntity extends KineticBlockEntity {
        /** Rotation speed that gives one crank per second. */
        static final float RPM_PER_CRANK = 32f;

        /**
         * Index into `ACTIONS`, changed through `setMode`; `progress` counts cranks toward that
         * action's `cranks`.
         */
        int mode;
        int progress;
        /**
         * Fraction of a crank carried between ticks; it is not written to NBT.
         */
        private float spin;
        /**
         * Forwards slot changes to the block entity's `setChanged`, so items added by `output` or
         * taken through the menu mark the block for saving.
         */
        final SimpleContainer out = new SimpleContainer(1) {
            @Override public void setChanged() { super.setChanged(); Primitive.SynthEntity.this.setChanged(); }
        };

        /**
         * Read-only view for menu syncing: `set` ignores writes. Index 2 is the rounded absolute
         * shaft speed.
         */
        final ContainerData data = new ContainerData() {
            @Override public int get(int i) {
                return switch (i) {
                    case 0 -> mode;
                    case 1 -> progress;
                    default -> Math.round(Math.abs(getSpeed())); /* speedometer for the UI */
                };
            }
            @Override public void set(int i, int v) {}
            @Override public int getCount() { return 3; }
        };

        public SynthEntity(BlockPos pos, BlockState state) {
            super(Content.SYNTH_BE.get(), pos, state);
        }

        /**
         * Out-of-range or unchanged modes are ignored; a real switch zeroes `progress` so cranks
         * never carry over to another item.
         */
        void setMode(int m) {
            if (m >= 0 && m < ACTIONS.size() && m != mode) {
                mode = m;
                progress = 0;
                setChanged();
            }
        }

        @Override
        public void addBehaviours(List<BlockEntityBehaviour> behaviours) {}

        @Override
        public void tick() {
            super.tick();
            // Counting happens only on the server, and only while the shaft turns fast enough for
            // the kinetic network's requirement.
            if (!(level instanceof ServerLevel) || getSpeed() == 0 || !isSpeedRequirementFulfilled()) return;
            spin += Math.abs(getSpeed()) / RPM_PER_CRANK / 20f;
            // The loop lets speeds above 640 rpm, which add more than 1 per tick, yield several
            // cranks in one tick.
            while (spin >= 1f) {
                spin -= 1f;
                turn((ServerLevel) level);
            }
        }

        private void turn(ServerLevel level) {
            Action action = ACTIONS.get(mode);
            progress++;
            // Example: stone needs 6 cranks, so at 32 rpm one raw stone appears every 6 seconds.
            if (progress >= action.cranks()) {
                progress = 0;
                output(level, new ItemStack(action.item().get(), action.count()));
                level.playSound(null, worldPosition, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.2f, 1.4f);
            }
            setChanged();
        }

        /** Inserts into the item handler below first, then the local output slot; any rest pops out of the top face. */
        private void output(ServerLevel level, ItemStack stack) {
            // The neighbour's item handler is asked for through its top face, the face touching
            // this block.
            IItemHandler below = level.getCapability(Capabilities.ItemHandler.BLOCK, worldPosition.below(), Direction.UP);
            // `insertItemStacked` returns what did not fit, so only that remainder continues.
            if (below != null) stack = ItemHandlerHelper.insertItemStacked(below, stack, false);
            if (!stack.isEmpty()) {
                ItemStack cur = out.getItem(0);
                if (cur.isEmpty()) {
                    out.setItem(0, stack);
                    stack = ItemStack.EMPTY;
                } else if (ItemStack.isSameItemSameComponents(cur, stack)) {
                    int n = Math.min(stack.getCount(), cur.getMaxStackSize() - cur.getCount());
                    cur.grow(n);
                    stack.shrink(n);
                    out.setChanged();
                }
            }
            // Catches both a full slot and a slot holding a different item.
            if (!stack.isEmpty()) Block.popResourceFromFace(level, worldPosition, Direction.UP, stack);
        }

        @Override
        protected void write(CompoundTag tag, HolderLookup.Provider reg, boolean clientPacket) {
            super.write(tag, reg, clientPacket);
            tag.putInt("mode", mode);
            tag.putInt("progress", progress);
            // An empty slot writes no key, and `read` turns a missing key back into an empty
            // stack.
            if (!out.getItem(0).isEmpty()) tag.put("out", out.getItem(0).save(reg));
        }

        @Override
        protected void read(CompoundTag tag, HolderLookup.Provider reg, boolean clientPacket) {
            super.read(tag, reg, clientPacket);
            // The value is taken as stored, and `turn` indexes `ACTIONS` with it directly.
            mode = tag.getInt("mode");
            progress = tag.getInt("progress");
            out.setItem(0, tag.contains("out") ? ItemStack.parseOptional(reg, tag.getCompound("out")) : ItemStack.EMPTY);
        }
    }

    /**
     * The Manual Synthesizer menu: menu buttons pick the mode, and the single output slot is extraction-only.
     */
    public static final class SynthMenu extends AbstractContainerMenu {
        final ContainerData data;
        private final ContainerLevelAccess access;
        private final SynthEntity be;

        /** Client-side constructor. */
        public SynthMenu(int id, Inventory inv) {
            // Placeholder container and data are overwritten by server sync. `be` is null, so
            // button clicks return false on the client.
            this(id, inv, new SimpleContainer(1), new SimpleContainerData(3), ContainerLevelAccess.NULL, null);
        }

        SynthMenu(int id, Inventory inv, Container out, ContainerData data, ContainerLevelAccess access, SynthEntity be) {
            super(Content.SYNTH_MENU.get(), id);
            this.data = data;
            this.access = access;
            this.be = be;
            // Menu slot 0 is the output. Slots 1 to 27 map to inventory indexes 9 to 35, and slots
            // 28 to 36 map to hotbar indexes 0 to 8.
            addSlot(new Slot(out, 0, 138, 36) {
                @Override public boolean mayPlace(ItemStack stack) { return false; } /* extraction only */
            });
            for (int r = 0; r < 3; r++)
                for (int c = 0; c < 9; c++)
                    addSlot(new Slot(inv, c + r * 9 + 9, 8 + c * 18, 84 + r * 18));
            for (int c = 0; c < 9; c++) addSlot(new Slot(inv, c, 8 + c * 18, 142));
            addDataSlots(data); /* syncs mode, progress and rpm to the client */
        }

        /**
         * Clamped because synced data could be outside the list before or apart from a valid
         * update.
         */
        public int mode() { return Math.max(0, Math.min(Primitive.ACTIONS.size() - 1, data.get(0))); }
        public int progress() { return data.get(1); }
        public int rpm() { return data.get(2); }

        @Override
        public boolean clickMenuButton(Player p, int id) {
            // Button ids equal action indexes, so any entry, including carbon, can be selected
            // here.
            if (be == null || id < 0 || id >= Primitive.ACTIONS.size()) return false;
            be.setMode(id);
            return true;
        }

        @Override
        public ItemStack quickMoveStack(Player p, int index) {
            Slot slot = slots.get(index);
            // Only the output slot supports shift-click; with `true`, `moveItemStackTo` fills from
            // slot 36 backwards. If nothing moves, EMPTY is returned and the click ends.
            if (index == 0 && slot.hasItem()) { /* output -> inventory */
                ItemStack stack = slot.getItem();
                ItemStack copy = stack.copy();
                if (!moveItemStackTo(stack, 1, slots.size(), true)) return ItemStack.EMPTY;
                slot.setChanged();
                return copy;
            }
            return ItemStack.EMPTY;
        }

        @Override
        public boolean stillValid(Player p) {
            // Closes the menu once the synthesizer block is gone or the player is out of range.
            return stillValid(access, p, Content.SYNTH.get());
        }
    }

    /** The output port's handler face: extract-only, never an input. */
    static IItemHandler outputHandler(SynthEntity be) {
        // Inserts hand back the whole stack and no item is valid, so automation can only extract
        // through the wrapped container.
        return new InvWrapper(be.out) {
            @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return stack; }
            @Override public boolean isItemValid(int slot, ItemStack stack) { return false; }
        };
    }

    static BlockEntityType<SynthEntity> type(Supplier<? extends net.minecraft.world.level.block.Block> block) {
        // The builder ties the `SynthEntity` constructor to the single supplied block;
        // `build(null)` passes no data-fixer type.
        return BlockEntityType.Builder.of(SynthEntity::new, block.get()).build(null);
    }
}
