/*
 * Runs four machines that share one block class, one block entity and one menu, each picked by an
 * int kind. The ore processor and reactor work only inside a 5x5x5 casing structure that missing()
 * checks. The core hands out energy without storing any, and the generator turns stored energy
 * into copies of a template item. The block checks the structure and opens the menu on use, and
 * the entity runs its per-kind tick on the server. Five synced values carry progress, status, fill
 * and overclock state to the menu, and handler() gives automation a restricted view of the slots.
 */
package dev.zalvadex.microverse;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.joml.Vector3f;

public final class NexusEndgame {
	/**
	 * Kind codes are stored in MachineBlock.kind and MachineEntity.kind, and they pick slot
	 * counts, capacity and tick logic.
	 */
	static final int ORE = 0, REACTOR = 1, CORE = 2, GENERATOR = 3;
	/**
	 * Indexed by MachineEntity.status: 0 idle, 1 working, 2 unformed, 3 no energy, 4 output or
	 * buffer full, 5 bad template, 6 no fuel.
	 */
	static final String[] STATUS = {"idle", "working", "unformed", "noenergy", "full", "badtemplate", "nofuel"};
	static final TagKey<Item> GENERATOR_BLACKLIST = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("pfmicroverse", "generator_blacklist"));
	/**
	 * ORE_FE is the cost of one whole operation, spent evenly over ORE_TICKS, so 500 FE per tick.
	 * REACTOR_FE is added per burn tick, so one dust over 100 ticks yields 5,000,000 FE.
	 */
	static final int ORE_FE = 20_000, ORE_TICKS = 40, ORE_MULT = 4, DUST_EVERY = 8, REACTOR_TICKS = 100, REACTOR_FE = 50_000, REACTOR_PUSH = 1_000_000;
	static final long REACTOR_CAPACITY = 100_000_000L, ORE_CAPACITY = 10_000_000L, GENERATOR_CAPACITY = 2_000_000_000L;
	/**
	 * Budget the core offers across all six neighbours on every tick.
	 */
	static final int CORE_PUSH = 100_000_000;

	private NexusEndgame() {}

	// Positions of the 5x5x5 structure behind the controller that hold the wrong block:
	// edges need reinforced casing, faces need casing or glass, the reactor needs a core in the centre.
	static List<BlockPos> missing(Level level, BlockPos ctrl, Direction facing, int kind) {
		// Face casing depends on kind. Only ORE and REACTOR reach this method.
		Block casing = kind == ORE ? Content.ORE_PROCESSOR_CASING.get() : Content.REACTOR_CASING.get();
		Direction back = facing.getOpposite(), right = facing.getClockWise();
		List<BlockPos> out = new ArrayList<>();
		// The controller sits in the centre of the front plane (d = 0), with lx and ly running
		// -2..2 around it and d counting planes backwards.
		for (int d = 0; d <= 4; d++) for (int ly = -2; ly <= 2; ly++) for (int lx = -2; lx <= 2; lx++) {
			if (d == 0 && lx == 0 && ly == 0) continue;
			BlockPos p = ctrl.relative(right, lx).relative(Direction.UP, ly).relative(back, d);
			// Counts how many outer planes the position lies on: 3 is a corner, 2 an edge, 1 a
			// face, 0 the interior. For example, lx = 2, ly = -2, d = 1 gives 2, so it needs
			// reinforced casing.
			int borders = (Math.abs(lx) == 2 ? 1 : 0) + (Math.abs(ly) == 2 ? 1 : 0) + ((d == 0 || d == 4) ? 1 : 0);
			BlockState st = level.getBlockState(p);
			boolean ok;
			if (borders >= 2) ok = st.is(Content.REINFORCED_NEXUS_CASING.get());
			else if (borders == 1) ok = st.is(casing) || st.is(Content.NEXUS_GLASS.get());
			else ok = kind != REACTOR || lx != 0 || ly != 0 || d != 2 || st.is(Content.REACTOR_CORE.get());
			if (!ok) out.add(p);
		}
		return out;
	}

	public static final class MachineBlock extends BaseEntityBlock {
		public static final MapCodec<MachineBlock> CODEC = simpleCodec(p -> new MachineBlock(p, ORE));
		final int kind;
		/**
		 * Kind is fixed per block instance, and placement gives a horizontal facing that defaults
		 * to north.
		 */
		MachineBlock(BlockBehaviour.Properties props, int kind) { super(props); this.kind = kind; registerDefaultState(defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH)); }
		@Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }
		@Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(HorizontalDirectionalBlock.FACING); }
		/**
		 * Faces the placing player, which puts the structure on the far side of the controller.
		 */
		@Override public BlockState getStateForPlacement(BlockPlaceContext ctx) { return defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, ctx.getHorizontalDirection().getOpposite()); }
		@Override protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }
		@Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new MachineEntity(pos, state); }

		@Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
			// Ticking happens only on the server, and createTickerHelper yields no ticker if the
			// type does not match MACHINE_BE.
			return level.isClientSide ? null : createTickerHelper(type, Content.MACHINE_BE.get(), (l, p, s, be) -> be.serverTick());
		}

		@Override protected ItemInteractionResult useItemOn(final ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
			// An overclock module applies only to the ore processor. Once it is applied, further
			// clicks still succeed but consume nothing.
			if (kind == ORE && stack.is(Content.OVERCLOCK_MODULE.get()) && level.getBlockEntity(pos) instanceof MachineEntity be) {
				if (!level.isClientSide && !be.overclocked) {
					be.overclocked = true;
					if (!player.isCreative()) stack.shrink(1);
					be.setChanged();
					player.displayClientMessage(Component.translatable("pfmicroverse.machine.overclocked", 8).withStyle(ChatFormatting.LIGHT_PURPLE), true);
				}
				return ItemInteractionResult.sidedSuccess(level.isClientSide);
			}
			return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
		}

		@Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
			// The core shows its push rate and never opens a menu. The ore processor and reactor
			// re-check the structure on every click, so formed updates at once instead of waiting
			// for the 40-tick check.
			if (player instanceof ServerPlayer sp && level.getBlockEntity(pos) instanceof MachineEntity be) {
				if (kind == CORE) {
					sp.displayClientMessage(Component.translatable("pfmicroverse.machine.core_info", String.format("%,d", CORE_PUSH)).withStyle(ChatFormatting.GOLD), true);
					return InteractionResult.CONSUME;
				}
				if (kind == ORE || kind == REACTOR) {
					List<BlockPos> miss = NexusEndgame.missing(level, pos, state.getValue(HorizontalDirectionalBlock.FACING), kind);
					be.formed = miss.isEmpty();
					if (!miss.isEmpty()) {
						DustParticleOptions dust = new DustParticleOptions(new Vector3f(1.0F, 0.6F, 0.1F), 1.2F);
						// Particles go only to this player and are capped at 60 positions. The
						// chat message gives the full count and the first position.
						for (int i = 0; i < Math.min(60, miss.size()); i++) {
							BlockPos m = miss.get(i);
							((ServerLevel) level).sendParticles(sp, dust, true, m.getX() + 0.5, m.getY() + 0.5, m.getZ() + 0.5, 4, 0.25, 0.25, 0.25, 0.0);
						}
						BlockPos first = miss.get(0);
						sp.displayClientMessage(Component.translatable("pfmicroverse.machine.missing", miss.size(), first.getX(), first.getY(), first.getZ()).withStyle(ChatFormatting.GOLD), false);
						return InteractionResult.CONSUME;
					}
				}
				// The kind is written to the buffer so the client constructor can rebuild the same
				// slot layout.
				sp.openMenu(new SimpleMenuProvider((id, inv, p) -> new MachineMenu(id, inv, be.inv, be.data, ContainerLevelAccess.create(level, pos), kind), state.getBlock().getName()), buf -> buf.writeVarInt(kind));
				return InteractionResult.CONSUME;
			}
			return InteractionResult.sidedSuccess(level.isClientSide);
		}

		@Override protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
			// Drops happen only when the block itself changes, not on a state change such as
			// facing. An applied overclock module is returned as an item.
			if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof MachineEntity be) {
				for (int i = 0; i < be.inv.getSlots(); i++) Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), be.inv.getStackInSlot(i));
				if (be.overclocked) Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), new ItemStack(Content.OVERCLOCK_MODULE.get()));
			}
			super.onRemove(state, level, pos, newState, moved);
		}
	}

	/**
	 * Slot layout is inputs then outputs: ORE 3+9, REACTOR 1+0, GENERATOR 1 template + 9, CORE
	 * 0+0.
	 */
	static int inputs(int kind) { return kind == ORE ? 3 : kind == CORE ? 0 : 1; }
	static int outputs(int kind) { return kind == ORE || kind == GENERATOR ? 9 : 0; }
	/**
	 * Long.MAX_VALUE marks the core as unlimited, and the synced fill then reports 1000.
	 */
	static long capacity(int kind) { return kind == ORE ? ORE_CAPACITY : kind == REACTOR ? REACTOR_CAPACITY : kind == GENERATOR ? GENERATOR_CAPACITY : Long.MAX_VALUE; }
	static long generatorCost(ItemStack s) {
		// Returns -1 for an empty stack, an item in the blacklist tag, or an item whose registry
		// path contains "creative".
		if (s.isEmpty() || s.is(GENERATOR_BLACKLIST) || s.getItem().builtInRegistryHolder().key().location().getPath().contains("creative")) return -1;
		Rarity r = s.getRarity();
		// Cost per copy is 100,000 FE for common, 500,000 FE for uncommon and 2,000,000 FE for
		// rare, and -1 for any other rarity. A full 2,000,000,000 FE buffer therefore pays for
		// 1,000 rare copies.
		return r == Rarity.COMMON ? 100_000L : r == Rarity.UNCOMMON ? 500_000L : r == Rarity.RARE ? 2_000_000L : -1;
	}

	public static final class MachineEntity extends BlockEntity {
		final int kind;
		long energy;
		int progress, status, dustCounter;
		boolean formed, overclocked;
		/**
		 * Drives the periodic structure check and is not saved, so the check also runs on the
		 * first tick after loading.
		 */
		private int ticks;
		final ItemStackHandler inv;
		final ContainerData data;

		public MachineEntity(BlockPos pos, BlockState state) {
			super(Content.MACHINE_BE.get(), pos, state);
			kind = state.getBlock() instanceof MachineBlock b ? b.kind : ORE;
			// At least one slot is created even for the core, whose layout has none.
			inv = new ItemStackHandler(Math.max(1, inputs(kind) + outputs(kind))) {
				@Override protected void onContentsChanged(int slot) { setChanged(); }
				// Only input slots take inserts, and only items that pass accepts(). Outputs are
				// filled through setStackInSlot in store().
				@Override public boolean isItemValid(int slot, ItemStack stack) { return slot < inputs(kind) && accepts(stack); }
				@Override public int getSlotLimit(int slot) { return kind == GENERATOR && slot == 0 ? 1 : 64; }
			};
			data = new ContainerData() {
				// Synced values: 0 progress, 1 ticks per operation, 2 status, 3 fill in per-mille,
				// 4 overclock flag. For example, 5,000,000 of 10,000,000 FE gives 500, and the
				// long math keeps energy * 1000 from overflowing.
				@Override public int get(int i) { return switch (i) { case 0 -> progress; case 1 -> kind == ORE ? ORE_TICKS : kind == REACTOR ? REACTOR_TICKS : 20; case 2 -> status; case 3 -> capacity(kind) == Long.MAX_VALUE ? 1000 : (int) (energy * 1000 / capacity(kind)); default -> overclocked ? 1 : 0; }; }
				// Writes are ignored because the server is the only source, and the client menu
				// uses SimpleContainerData filled by sync.
				@Override public void set(int i, int v) {}
				@Override public int getCount() { return 5; }
			};
		}

		boolean accepts(ItemStack s) { return switch (kind) { case ORE -> smelted(s) != null; case REACTOR -> s.is(Content.SINGULARITY_DUST.get()); case GENERATOR -> generatorCost(s) > 0; default -> false; }; }
		ItemStack smelted(ItemStack s) {
			// Only items in the ores or raw-materials tags qualify. The method returns null with
			// no level, an empty stack, no smelting recipe or an empty result.
			if (level == null || s.isEmpty() || !(s.is(Tags.Items.ORES) || s.is(Tags.Items.RAW_MATERIALS))) return null;
			Optional<RecipeHolder<SmeltingRecipe>> r = level.getRecipeManager().getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(s), level);
			if (r.isEmpty()) return null;
			ItemStack out = r.get().value().getResultItem(level.registryAccess()); return out.isEmpty() ? null : out;
		}

		final IEnergyStorage energyHandler = new IEnergyStorage() {
			// Only ORE and GENERATOR accept energy, up to the space left, clamped to int. For
			// example, capacity 10,000,000 with 9,999,000 stored and 5,000 offered accepts 1,000.
			@Override public int receiveEnergy(int max, boolean simulate) { if (kind == REACTOR || kind == CORE) return 0; int n = (int) Math.max(0L, Math.min(max, capacity(kind) - energy)); if (!simulate && n > 0) { energy += n; setChanged(); } return n; }
			// The core reports every requested amount as extracted without holding anything. The
			// reactor gives up to its stored energy, and other kinds give nothing.
			@Override public int extractEnergy(int max, boolean simulate) { if (kind == CORE) return max; if (kind != REACTOR) return 0; int n = (int) Math.min(max, energy); if (!simulate && n > 0) { energy -= n; setChanged(); } return n; }
			@Override public int getEnergyStored() { return kind == CORE ? Integer.MAX_VALUE : (int) Math.min(Integer.MAX_VALUE, energy); }
			@Override public int getMaxEnergyStored() { return (int) Math.min(Integer.MAX_VALUE, capacity(kind)); }
			@Override public boolean canExtract() { return kind == REACTOR || kind == CORE; }
			@Override public boolean canReceive() { return kind == ORE || kind == GENERATOR; }
		};

		private void push(long max) {
			// Offers the remaining budget to neighbours in Direction order and stops once it is
			// spent. Only the reactor deducts what was sent from its own store.
			for (Direction d : Direction.values()) {
				if (max <= 0) return;
				IEnergyStorage t = level.getCapability(Capabilities.EnergyStorage.BLOCK, worldPosition.relative(d), d.getOpposite());
				if (t != null && t.canReceive()) { int n = t.receiveEnergy((int) Math.min(Integer.MAX_VALUE, max), false); max -= n; if (kind == REACTOR) energy -= n; }
			}
		}

		// Inserts all outputs into a copy of the output slots first, so nothing is stored unless everything fits.
		private boolean store(List<ItemStack> outs) {
			// A plain handler is used, so the copy accepts any item in any slot, and
			// insertItemStacked merges into matching stacks first.
			ItemStackHandler copy = new ItemStackHandler(outputs(kind));
			for (int i = 0; i < outputs(kind); i++) copy.setStackInSlot(i, inv.getStackInSlot(inputs(kind) + i).copy());
			for (ItemStack o : outs) if (!ItemHandlerHelper.insertItemStacked(copy, o.copy(), false).isEmpty()) return false;
			for (int i = 0; i < outputs(kind); i++) inv.setStackInSlot(inputs(kind) + i, copy.getStackInSlot(i));
			return true;
		}

		void serverTick() {
			// The core has no state and pushes its fixed budget every tick.
			if (kind == CORE) { push(CORE_PUSH); return; }
			// ticks starts at 0, so the first tick checks the structure and then every 40th tick
			// does.
			if ((kind == ORE || kind == REACTOR) && (ticks++ % 40 == 0))
				formed = NexusEndgame.missing(level, worldPosition, getBlockState().getValue(HorizontalDirectionalBlock.FACING), kind).isEmpty();
			// An unformed structure resets progress and skips the tick, which also stops reactor
			// output.
			if ((kind == ORE || kind == REACTOR) && !formed) { status = 2; progress = 0; return; }
			switch (kind) { case ORE -> tickOre(); case REACTOR -> tickReactor(); case GENERATOR -> tickGenerator(); default -> {} }
			setChanged();
		}

		private void tickOre() {
			int slot = -1; ItemStack res = null;
			// The loop stops at the first input slot that smelts, leaving slot pointing at it.
			for (int i = 0; i < 3 && res == null; i++) { res = smelted(inv.getStackInSlot(i)); slot = i; }
			if (res == null) { status = 0; progress = 0; return; }
			// With too little energy the operation pauses and progress is kept.
			if (energy < ORE_FE / ORE_TICKS) { status = 3; return; }
			energy -= ORE_FE / ORE_TICKS; status = 1;
			if (++progress < ORE_TICKS) return;
			progress = 0;
			List<ItemStack> outs = new ArrayList<>();
			// The smelting result is multiplied by 4, or by 8 when overclocked, so one raw item
			// giving one ingot yields 4 or 8 ingots.
			outs.add(res.copyWithCount(res.getCount() * ORE_MULT * (overclocked ? 2 : 1)));
			// Dust comes on every 8th successful operation. dustCounter advances only after a
			// successful store, so a full output does not skip the dust.
			boolean dust = (dustCounter + 1) % DUST_EVERY == 0;
			if (dust) outs.add(new ItemStack(Content.SINGULARITY_DUST.get()));
			// Holding progress at ORE_TICKS makes the next tick retry the store at once, and each
			// retry still costs 500 FE.
			if (!store(outs)) { status = 4; progress = ORE_TICKS; return; }
			// The input is consumed only after outputs are stored.
			dustCounter++; inv.extractItem(slot, 1, false);
		}

		private void tickReactor() {
			// progress counts the burn ticks left. When the buffer has no room for another 50,000
			// FE, burning pauses without losing fuel.
			if (progress > 0) { if (energy + REACTOR_FE <= REACTOR_CAPACITY) { energy += REACTOR_FE; progress--; } status = 1; }
			else if (!inv.getStackInSlot(0).isEmpty() && energy + REACTOR_FE <= REACTOR_CAPACITY) { inv.extractItem(0, 1, false); progress = REACTOR_TICKS; status = 1; }
			else status = inv.getStackInSlot(0).isEmpty() ? 6 : 4;
			// Pushes up to 1,000,000 FE per tick while formed, whatever the burn state.
			push(Math.min(REACTOR_PUSH, energy));
		}

		private void tickGenerator() {
			// The template in slot 0 is never consumed. Each cycle adds one copy of its item to
			// the outputs.
			ItemStack t = inv.getStackInSlot(0); long cost = generatorCost(t);
			if (t.isEmpty()) { status = 0; progress = 0; return; }
			if (cost < 0) { status = 5; return; }
			if (energy < cost) { status = 3; return; }
			status = 1;
			// One copy is made every 20 ticks, and energy is checked on each of those ticks.
			if (++progress < 20) return;
			progress = 0;
			// Energy is paid only when the copy fits. A full output keeps status 4 while progress
			// restarts from zero.
			if (store(List.of(new ItemStack(t.getItem())))) energy -= cost; else status = 4;
		}

		/**
		 * Formed, status and ticks are not saved, and the tick recomputes them.
		 */
		@Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider reg) { super.saveAdditional(tag, reg); tag.putLong("energy", energy); tag.putInt("progress", progress); tag.putInt("dust", dustCounter); tag.putBoolean("oc", overclocked); tag.put("inv", inv.serializeNBT(reg)); }
		/**
		 * Missing keys load as 0 or false, and the inventory is replaced only when present.
		 */
		@Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider reg) { super.loadAdditional(tag, reg); energy = tag.getLong("energy"); progress = tag.getInt("progress"); dustCounter = tag.getInt("dust"); overclocked = tag.getBoolean("oc"); if (tag.contains("inv")) inv.deserializeNBT(reg, tag.getCompound("inv")); }
	}

	/**
	 * Automation view: inserts go only into input slots and never into the generator's template
	 * slot, and extraction is allowed only from output slots.
	 */
	static IItemHandler handler(MachineEntity be) {
		int in = inputs(be.kind);
		return new IItemHandler() {
			public int getSlots() { return be.inv.getSlots(); }
			public ItemStack getStackInSlot(int slot) { return be.inv.getStackInSlot(slot); }
			public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return slot < in && be.kind != GENERATOR ? be.inv.insertItem(slot, stack, simulate) : stack; }
			public ItemStack extractItem(int slot, int amount, boolean simulate) { return slot >= in ? be.inv.extractItem(slot, amount, simulate) : ItemStack.EMPTY; }
			public int getSlotLimit(int slot) { return be.inv.getSlotLimit(slot); }
			public boolean isItemValid(int slot, ItemStack stack) { return slot < in && be.kind != GENERATOR && be.inv.isItemValid(slot, stack); }
		};
	}

	public static final class MachineMenu extends AbstractContainerMenu {
		final ContainerData data;
		final int kind;
		private final ContainerLevelAccess access;

		/**
		 * Client-side constructor: it reads the kind from the buffer and uses an empty handler and
		 * data holder that sync fills.
		 */
		public MachineMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) { this(id, inv, null, new SimpleContainerData(5), ContainerLevelAccess.NULL, buf.readVarInt()); }
		MachineMenu(int id, Inventory inv, ItemStackHandler box, ContainerData data, ContainerLevelAccess access, int kind) {
			super(Content.MACHINE_MENU.get(), id); this.data = data; this.access = access; this.kind = kind;
			if (box == null) box = new ItemStackHandler(Math.max(1, inputs(kind) + outputs(kind)));
			int in = inputs(kind);
			// Machine slots come first (inputs, then outputs), followed by 27 inventory and 9
			// hotbar slots. quickMoveStack relies on this order.
			if (kind == ORE) for (int i = 0; i < 3; i++) addSlot(new SlotItemHandler(box, i, 30, 17 + i * 18));
			else if (in == 1) addSlot(new SlotItemHandler(box, 0, kind == REACTOR ? 80 : 44, 35));
			// Outputs form a 3x3 grid that the player can take from but not place into.
			for (int i = 0; i < outputs(kind); i++) addSlot(new SlotItemHandler(box, in + i, 98 + (i % 3) * 18, 17 + (i / 3) * 18) { @Override public boolean mayPlace(ItemStack stack) { return false; } });
			for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++) addSlot(new Slot(inv, c + r * 9 + 9, 8 + c * 18, 84 + r * 18));
			for (int c = 0; c < 9; c++) addSlot(new Slot(inv, c, 8 + c * 18, 142));
			addDataSlots(data);
		}

		int machineSlots() { return inputs(kind) + outputs(kind); }
		/**
		 * A fraction of the operation done, or 0 when the synced maximum is not positive.
		 */
		public float progress() { return data.get(1) <= 0 ? 0 : Math.min(1, (float) data.get(0) / data.get(1)); }
		/**
		 * Clamped so an unexpected synced value still indexes STATUS.
		 */
		public int status() { return Math.max(0, Math.min(STATUS.length - 1, data.get(2))); }
		public float energy() { return data.get(3) / 1000f; }
		public boolean overclocked() { return data.get(4) == 1; }
		/**
		 * Shift-click moves machine slots to the player inventory, filling from the hotbar end
		 * first, and moves player items into input slots. Returning an empty stack when nothing
		 * moves ends the repeat loop.
		 */
		@Override public ItemStack quickMoveStack(Player p, int index) {
			Slot slot = slots.get(index); if (!slot.hasItem()) return ItemStack.EMPTY;
			ItemStack stack = slot.getItem(), copy = stack.copy(); int n = machineSlots();
			if (index < n) { if (!moveItemStackTo(stack, n, slots.size(), true)) return ItemStack.EMPTY; }
			else if (inputs(kind) == 0 || !moveItemStackTo(stack, 0, inputs(kind), false)) return ItemStack.EMPTY;
			if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
			return copy;
		}
		/**
		 * Valid while the block is still a MachineBlock and the player is within 8 blocks (64
		 * squared). The client's NULL access always passes.
		 */
		@Override public boolean stillValid(Player p) { return access.evaluate((l, pos) -> l.getBlockState(pos).getBlock() instanceof MachineBlock && p.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64, true); }
	}

	/**
	 * Builds one block entity type shared by all given blocks, with no data fixer.
	 */
	static BlockEntityType<MachineEntity> type(Supplier<? extends Block>... blocks) { Block[] b = new Block[blocks.length]; for (int i = 0; i < blocks.length; i++) b[i] = blocks[i].get(); return BlockEntityType.Builder.of(MachineEntity::new, b).build(null); }
}
