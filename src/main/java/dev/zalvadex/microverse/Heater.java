/*
 * Runs a fuel-burning heater block that other blocks read through Create's HEAT_LEVEL block-state
 * property. Each server tick, HeaterEntity.serverTick counts down the current burn. When the count
 * reaches zero, it takes one furnace-fuel item from the one-slot container, or failing that drains
 * 1 mB of lava from the tank. It then writes KINDLED or NONE into the block state. The block opens
 * HeaterMenu on the entity's own fuel container and four-value ContainerData, so slot edits go
 * straight to the entity. The menu syncs burn, total, tank amount and fluid id to the client
 * screen. fuelHandler exposes the same slot to automation as insert-only.
 */
package dev.zalvadex.microverse;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock.HeatLevel;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

/**
 * Primitive heater: burns furnace fuel from its slot, or else lava from its tank. While it burns,
 * its Create heat level is KINDLED, which heats a crucible standing on it.
 */
public final class Heater {

    /**
     * Tank capacity in mB. At LAVA_TICKS per mB, a full tank holds 4000 × 20 = 80 000 ticks of
     * heat.
     */
    static final int TANK = 4000;
    /** Ticks one mB of lava burns: a lava bucket's 20 000 ticks spread over its 1000 mB. */
    static final int LAVA_TICKS = 20;

    private Heater() {}

    /**
     * Single fuel test shared by the container's canPlaceItem, the menu slot, quickMoveStack and
     * serverTick, so all of them agree on what counts as fuel. An empty stack gives 0 without
     * querying its burn time.
     */
    static int burnTime(ItemStack s) {
        return s.isEmpty() ? 0 : s.getBurnTime(RecipeType.SMELTING);
    }

    public static final class HeaterBlock extends BaseEntityBlock {

        public static final MapCodec<HeaterBlock> CODEC = simpleCodec(HeaterBlock::new);

        HeaterBlock(BlockBehaviour.Properties props) {
            super(props);
            // A freshly placed heater is cold. setValue works here only because
            // createBlockStateDefinition adds HEAT_LEVEL to this block's states.
            registerDefaultState(defaultBlockState().setValue(BlazeBurnerBlock.HEAT_LEVEL, HeatLevel.NONE));
        }

        @Override
        protected MapCodec<? extends BaseEntityBlock> codec() {
            return CODEC;
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
            // HEAT_LEVEL is the only property, so any two states of this block differ only in
            // heat. onRemove relies on this to tell a heat change from a real replacement.
            b.add(BlazeBurnerBlock.HEAT_LEVEL);
        }

        @Override
        protected RenderShape getRenderShape(BlockState state) {
            return RenderShape.MODEL;
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new HeaterEntity(pos, state);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                      BlockEntityType<T> type) {
            // Ticks only on the logical server, where a null ticker leaves the client inert. The
            // client sees heat through the block state and burn figures through the menu data.
            // createTickerHelper yields null if the type is not HEATER_BE.
            return level.isClientSide ? null
                    : createTickerHelper(type, Content.HEATER_BE.get(),
                    (l, p, s, be) -> be.serverTick(s));
        }

        /** A fluid container in hand (a lava bucket...) exchanges with the tank. */
        @Override
        protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                                  Player player, InteractionHand hand, BlockHitResult hit) {
            // Succeeds only when the held stack has a fluid handler and the exchange actually
            // moved fluid. Otherwise, for example a non-lava fluid that the tank's validator
            // rejects, the click passes on to useWithoutItem and opens the menu.
            if (FluidUtil.getFluidHandler(stack).isPresent()
                    && FluidUtil.interactWithFluidHandler(player, hand, level, pos, hit.getDirection())) {
                return ItemInteractionResult.sidedSuccess(level.isClientSide);
            }
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                                   Player player, BlockHitResult hit) {
            if (!level.isClientSide && level.getBlockEntity(pos) instanceof HeaterEntity be) {
                // The menu is built on the server around the entity's own fuel container and data,
                // so moving items in the slot changes the entity directly. The client builds its
                // side through HeaterMenu's two-argument constructor.
                player.openMenu(new SimpleMenuProvider(
                        (id, inv, p) -> new HeaterMenu(id, inv, be.fuel, be.data, ContainerLevelAccess.create(level, pos)),
                        Component.translatable("block.pfmicroverse.primitive_heater")));
            }
            // Reports success on both sides even when no HeaterEntity is found, so the click is
            // consumed rather than passed on.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        @Override
        protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
            // A heat level change keeps the block; only a real replacement drops the fuel.
            if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof HeaterEntity be) {
                // Drops whatever item sits in the fuel slot when the heater is replaced by another
                // block.
                Containers.dropContents(level, pos, be.fuel);
            }
            super.onRemove(state, level, pos, newState, moved);
        }
    }

    public static final class HeaterEntity extends BlockEntity {

        /**
         * One slot. Every change is forwarded to the block entity's setChanged so edits made
         * through the menu or through fuelHandler mark the chunk for saving.
         */
        final SimpleContainer fuel = new SimpleContainer(1) {
            @Override
            public void setChanged() {
                super.setChanged();
                HeaterEntity.this.setChanged();
            }

            @Override
            public boolean canPlaceItem(int slot, ItemStack stack) {
                // Refuses anything with no smelting burn time. The container's automation wrapper
                // and other callers of canPlaceItem see the same rule.
                return burnTime(stack) > 0;
            }
        };

        /**
         * The validator accepts only fluids that are the same as lava, up to TANK mB. Each fill or
         * drain marks the entity dirty.
         */
        final FluidTank tank = new FluidTank(TANK, f -> f.getFluid().isSame(Fluids.LAVA)) {
            @Override
            protected void onContentsChanged() {
                HeaterEntity.this.setChanged();
            }
        };

        /** Ticks left of the current burn, and what it started with. */
        int burn, burnTotal;

        /**
         * Four read-only values for the menu, in this order: burn ticks left, burn total, tank
         * amount in mB, and fluid registry id. set is empty because the client-side copy is a
         * SimpleContainerData that addDataSlots fills.
         */
        final ContainerData data = new ContainerData() {
            @Override
            public int get(int i) {
                return switch (i) {
                    case 0 -> burn;
                    case 1 -> burnTotal;
                    case 2 -> tank.getFluidAmount();
                    // Index 3, and any index past it, sends -1 for an empty tank so
                    // HeaterMenu.fluid can map it back to FluidStack.EMPTY.
                    default -> tank.isEmpty() ? -1 : BuiltInRegistries.FLUID.getId(tank.getFluid().getFluid());
                };
            }

            @Override
            public void set(int i, int v) {
            }

            @Override
            public int getCount() {
                return 4;
            }
        };

        public HeaterEntity(BlockPos pos, BlockState state) {
            super(Content.HEATER_BE.get(), pos, state);
        }

        /**
         * Step order matters: the counter is decremented first, and a new fuel is lit on the same
         * tick it hits zero. With burn = 1 and coal in the slot, burn goes 1 → 0 → coal's burn
         * time within one tick, so the heat never drops to NONE between fuels.
         */
        void serverTick(BlockState state) {
            boolean was = burn > 0;
            if (burn > 0) burn--;
            if (burn == 0) {
                // Cleared before relighting, so with no fuel and no lava the menu's burnRatio
                // reads 0.
                burnTotal = 0;
                ItemStack s = fuel.getItem(0);
                int t = burnTime(s);
                if (t > 0) {
                    // The remainder is read before shrinking, while the stack still holds its
                    // item. A lava bucket burnt from the slot therefore leaves its empty bucket
                    // once the last one is used.
                    ItemStack rest = s.getCraftingRemainingItem();
                    s.shrink(1);
                    if (s.isEmpty()) fuel.setItem(0, rest);
                    fuel.setChanged();
                    burn = burnTotal = t;
                } else if (!tank.drain(1, IFluidHandler.FluidAction.EXECUTE).isEmpty()) {
                    burn = burnTotal = LAVA_TICKS;
                }
            }
            HeatLevel heat = burn > 0 ? HeatLevel.KINDLED : HeatLevel.NONE;
            // setBlock runs only when the heat actually changes, not every tick. UPDATE_ALL
            // notifies neighbours and clients, so a block standing on the heater sees the new
            // level.
            if (state.getValue(BlazeBurnerBlock.HEAT_LEVEL) != heat) {
                level.setBlock(worldPosition, state.setValue(BlazeBurnerBlock.HEAT_LEVEL, heat), Block.UPDATE_ALL);
            }
            // Marks the entity dirty while burning and on the tick the burn ends, so the saved
            // burn of 0 is persisted. A cold, idle heater does not dirty its chunk.
            if (was || burn > 0) setChanged();
        }

        @Override
        protected void saveAdditional(CompoundTag tag, HolderLookup.Provider reg) {
            super.saveAdditional(tag, reg);
            tag.putInt("burn", burn);
            tag.putInt("burnTotal", burnTotal);
            // The fuel key is written only for a non-empty slot. loadAdditional treats its absence
            // as empty.
            if (!fuel.getItem(0).isEmpty()) tag.put("fuel", fuel.getItem(0).save(reg));
            tag.put("tank", tank.writeToNBT(reg, new CompoundTag()));
        }

        @Override
        protected void loadAdditional(CompoundTag tag, HolderLookup.Provider reg) {
            super.loadAdditional(tag, reg);
            burn = tag.getInt("burn");
            burnTotal = tag.getInt("burnTotal");
            // A missing "fuel" key explicitly empties the slot rather than keeping whatever item
            // was there before the load.
            fuel.setItem(0, tag.contains("fuel") ? ItemStack.parseOptional(reg, tag.getCompound("fuel")) : ItemStack.EMPTY);
            // A save without a "tank" key yields an empty compound here.
            tank.readFromNBT(reg, tag.getCompound("tank"));
        }
    }

    /** Pipes and hoppers may only put fuel in, on every side. */
    static IItemHandler fuelHandler(HeaterEntity be) {
        // Insertions still pass InvWrapper's canPlaceItem check, so only fuel enters. Extraction
        // always returns EMPTY, so nothing can be pulled out from any side.
        return new InvWrapper(be.fuel) {
            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                return ItemStack.EMPTY;
            }
        };
    }

    /** The fuel slot under the flame, the player's inventory, and the burn and tank figures. */
    public static final class HeaterMenu extends AbstractContainerMenu {

        /**
         * Synced by addDataSlots. On the server it reads the entity live; on the client it holds
         * the last received values.
         */
        final ContainerData data;
        private final ContainerLevelAccess access;

        public HeaterMenu(int id, Inventory inv) {
            // Client-side constructor: a detached one-slot container and four blank data values,
            // both filled by menu sync. NULL access makes stillValid pass on the client.
            this(id, inv, new SimpleContainer(1), new SimpleContainerData(4), ContainerLevelAccess.NULL);
        }

        HeaterMenu(int id, Inventory inv, Container box, ContainerData data, ContainerLevelAccess access) {
            super(Content.HEATER_MENU.get(), id);
            this.data = data;
            this.access = access;
            // Slot order is fixed: index 0 is fuel, 1–27 are the main inventory and 28–36 the
            // hotbar. quickMoveStack's ranges depend on this.
            addSlot(new Slot(box, 0, 56, 53) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return burnTime(stack) > 0;
                }
            });
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 9; c++) {
                    // Main inventory rows map to player inventory indices 9–35. For example, r =
                    // 1, c = 2 is index 2 + 9 + 9 = 20, drawn at x = 44, y = 102.
                    addSlot(new Slot(inv, c + r * 9 + 9, 8 + c * 18, 84 + r * 18));
                }
            }
            for (int c = 0; c < 9; c++) {
                addSlot(new Slot(inv, c, 8 + c * 18, 142));
            }
            // Registers all four values for automatic server-to-client sync.
            addDataSlots(data);
        }

        /** Remaining burn over its total, 0 when cold. */
        public float burnRatio() {
            // Guards the division when cold (total 0). For example, 150 ticks left of a 300-tick
            // burn gives 0.5. The result is clamped so it never exceeds 1.
            return data.get(1) <= 0 ? 0 : Math.min(1f, data.get(0) / (float) data.get(1));
        }

        public int fluidAmount() {
            return data.get(2);
        }

        public FluidStack fluid() {
            int id = data.get(3);
            // The amount is floored at 1 because a FluidStack of amount 0 counts as empty, which
            // would hide the fluid whenever the id is known but the amount is not.
            return id < 0 ? FluidStack.EMPTY : new FluidStack(BuiltInRegistries.FLUID.byId(id), Math.max(1, data.get(2)));
        }

        @Override
        public ItemStack quickMoveStack(Player p, int index) {
            Slot slot = slots.get(index);
            if (!slot.hasItem()) {
                return ItemStack.EMPTY;
            }
            ItemStack stack = slot.getItem();
            ItemStack copy = stack.copy();
            if (index == 0) {
                // From the fuel slot to every player slot, filling from the end (hotbar first).
                if (!moveItemStackTo(stack, 1, slots.size(), true)) {
                    return ItemStack.EMPTY;
                }
            } else if (burnTime(stack) <= 0 || !moveItemStackTo(stack, 0, 1, false)) {
                return ItemStack.EMPTY;
            }
            if (stack.isEmpty()) {
                // A fully moved stack clears the slot through setByPlayer; a partly moved one just
                // marks the slot changed.
                slot.setByPlayer(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
            // Returns the pre-move copy. EMPTY tells the caller that nothing moved, which ends a
            // shift-click.
            return copy;
        }

        @Override
        public boolean stillValid(Player p) {
            // On the server, checks that the player is still in range and the block is still a
            // heater. With the client's NULL access, the check passes.
            return stillValid(access, p, Content.HEATER.get());
        }
    }

    static BlockEntityType<HeaterEntity> type(Supplier<? extends Block> block) {
        // Built with a null data-fixer type, as for a block entity that has no data-fixer schema.
        return BlockEntityType.Builder.of(HeaterEntity::new, block.get()).build(null);
    }
}
