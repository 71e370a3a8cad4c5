/*
 * Defines stability generator and dimensional storage anchor blocks with their block entities,
 * plus a static per-team registry of the anchors that are currently loaded. A storage entity joins
 * LOADED when it is loaded on the server with a non-empty team, and leaves it when it is removed,
 * unloaded or given a new team, so central and centralEntries only see loaded anchors. Each anchor
 * keeps a list of Kind records, one template stack plus a count, and exposes them through an
 * IItemHandler whose slot indices follow list order. generators counts generator entities near a
 * controller position for use elsewhere.
 */
package dev.zalvadex.microverse;

/**
 * Stability generators and per-team dimensional storage anchors.
 * <p>
 * STORAGE: every storage anchor of a team that is currently loaded forms one shared central
 * inventory. Slots grow with distinct item kinds; each anchor holds at most TYPES kinds of up
 * to PER_TYPE items each.
 */
public final class NexusStorage {
	static final int ROOMS_PER_GENERATOR = 4;
	static final int GENERATOR_UPKEEP = 256;
	static final int TYPES = 128;     // distinct item kinds per anchor
	/**
	 * Cap on the count of one kind in one anchor; insertItem clamps to it and getSlotLimit reports
	 * it.
	 */
	static final int PER_TYPE = 65536;
	private NexusStorage() {}

	public static final class GeneratorBlock extends net.minecraft.world.level.block.BaseEntityBlock {
		public static final com.mojang.serialization.MapCodec<GeneratorBlock> CODEC = simpleCodec(GeneratorBlock::new);
		GeneratorBlock(Properties props) { super(props); }
		@Override protected com.mojang.serialization.MapCodec<? extends net.minecraft.world.level.block.BaseEntityBlock> codec() { return CODEC; }
		@Override protected net.minecraft.world.level.block.RenderShape getRenderShape(net.minecraft.world.level.block.state.BlockState state) { return net.minecraft.world.level.block.RenderShape.MODEL; }
		@Override public net.minecraft.world.level.block.entity.BlockEntity newBlockEntity(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
			return new GeneratorEntity(pos, state);
		}
	}

	/**
	 * Holds no data of its own; generators detects a generator by finding this entity type among
	 * the block entities of loaded chunks.
	 */
	public static final class GeneratorEntity extends net.minecraft.world.level.block.entity.BlockEntity {
		public GeneratorEntity(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
			super(Content.STABILITY_GENERATOR_BE.get(), pos, state);
		}
	}

	/** How many stability generators stand within 24 blocks of the controller, scanning only
	 *  chunks already loaded in the controller's level. */
	static int generators(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos controller) {
		int range = 24;
		int n = 0;
		// Chunk coordinates are block coordinates shifted right by 4, so for a controller at x =
		// 100 the scan covers chunks 76>>4 = 4 through 124>>4 = 7.
		for (int cx = (controller.getX() - range) >> 4; cx <= (controller.getX() + range) >> 4; cx++)
			for (int cz = (controller.getZ() - range) >> 4; cz <= (controller.getZ() + range) >> 4; cz++) {
				// getChunkNow returns only chunks that are already loaded, so the scan never loads
				// any; on a client level c is null for every chunk and the count is 0.
				net.minecraft.world.level.chunk.LevelChunk c = level instanceof net.minecraft.server.level.ServerLevel s ? s.getChunkSource().getChunkNow(cx, cz) : null;
				if (c == null) continue;
				// The chunk box is square, so the distance check also drops generators in its
				// corners that lie beyond 24 blocks (576 squared).
				for (net.minecraft.world.level.block.entity.BlockEntity be : c.getBlockEntities().values())
					if (be instanceof GeneratorEntity && !be.isRemoved() && be.getBlockPos().distSqr(controller) <= (long) range * range) n++;
			}
		return n;
	}

	public static final class StorageBlock extends net.minecraft.world.level.block.BaseEntityBlock {
		public static final com.mojang.serialization.MapCodec<StorageBlock> CODEC = simpleCodec(StorageBlock::new);
		StorageBlock(Properties props) { super(props); }
		@Override protected com.mojang.serialization.MapCodec<? extends net.minecraft.world.level.block.BaseEntityBlock> codec() { return CODEC; }
		@Override protected net.minecraft.world.level.block.RenderShape getRenderShape(net.minecraft.world.level.block.state.BlockState state) { return net.minecraft.world.level.block.RenderShape.MODEL; }
		@Override public net.minecraft.world.level.block.entity.BlockEntity newBlockEntity(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
			return new StorageEntity(pos, state);
		}
		@Override public void setPlacedBy(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.entity.LivingEntity placer, net.minecraft.world.item.ItemStack stack) {
			// Assigning the placing player's team also registers the anchor in LOADED.
			if (placer instanceof net.minecraft.server.level.ServerPlayer sp && level.getBlockEntity(pos) instanceof StorageEntity se) se.setTeam(Rooms.teamOf(sp));
		}
		@Override protected net.minecraft.world.InteractionResult useWithoutItem(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hit) {
			if (player instanceof net.minecraft.server.level.ServerPlayer sp && level.getBlockEntity(pos) instanceof StorageEntity se) {
				// An anchor without a team, for example one not placed by a server player, adopts
				// the team of the first server player who uses it.
				if (se.team.isEmpty()) se.setTeam(Rooms.teamOf(sp));
				long total = 0;
				for (Kind k : se.kinds) total += k.count;
				// Shows the kinds in use out of TYPES and the summed item count across all kinds
				// in the action bar.
				sp.displayClientMessage(net.minecraft.network.chat.Component.translatable("pfmicroverse.storage.info", se.kinds.size(), TYPES, total).withStyle(net.minecraft.ChatFormatting.AQUA), true);
			}
			return net.minecraft.world.InteractionResult.sidedSuccess(level.isClientSide);
		}
		@Override protected void onRemove(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState newState, boolean moving) {
			// Runs only when the block is replaced by a different block, not on a state change of
			// the same block; contents drop in stacks no larger than the item's max size, so 200
			// of a 64-stack item drops as 64, 64, 64 and 8.
			if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof StorageEntity se) {
				for (Kind k : se.kinds) {
					int left = k.count;
					while (left > 0) {
						int n = Math.min(left, k.item.getMaxStackSize());
						net.minecraft.world.Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), k.item.copyWithCount(n));
						left -= n;
					}
				}
				se.kinds.clear();
			}
			super.onRemove(state, level, pos, newState, moving);
		}
	}

	/** One item kind stored in an anchor. */
	static final class Kind {
		final net.minecraft.world.item.ItemStack item;
		int count;
		/**
		 * Keeps a one-item copy as the kind's template, so the size of the caller's stack does not
		 * matter; count carries the amount.
		 */
		Kind(net.minecraft.world.item.ItemStack item, int count) { this.item = item.copyWithCount(1); this.count = count; }
	}

	public static final class StorageEntity extends net.minecraft.world.level.block.entity.BlockEntity {
		/**
		 * Empty means no team; register skips such anchors, so they never appear in central.
		 */
		String team = "";
		final java.util.List<Kind> kinds = new java.util.ArrayList<>();

		public StorageEntity(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
			super(Content.DIMENSIONAL_STORAGE_BE.get(), pos, state);
		}

		void setTeam(String t) {
			// Unregistering under the old team before switching keeps the anchor out of two team
			// sets at once.
			unregister();
			team = t;
			register();
			setChanged();
		}

		private void register() {
			// Entities not yet in a level are skipped here; onLoad registers them once the level
			// is set.
			if (level == null || level.isClientSide || team.isEmpty()) return;
			LOADED.computeIfAbsent(team, k -> java.util.concurrent.ConcurrentHashMap.newKeySet()).add(this);
		}

		private void unregister() {
			java.util.Set<StorageEntity> set = LOADED.get(team);
			if (set != null) set.remove(this);
		}

		/**
		 * Load, removal and chunk unload keep LOADED in step with which anchors are loaded.
		 */
		@Override public void onLoad() { super.onLoad(); register(); }
		@Override public void setRemoved() { unregister(); super.setRemoved(); }
		@Override public void onChunkUnloaded() { unregister(); super.onChunkUnloaded(); }

		private int find(net.minecraft.world.item.ItemStack s) {
			// Compares item and components but not count; returns -1 when the kind is new.
			for (int i = 0; i < kinds.size(); i++) if (net.minecraft.world.item.ItemStack.isSameItemSameComponents(kinds.get(i).item, s)) return i;
			return -1;
		}

		// slot view over this anchor's kinds; one extra end slot accepts new kinds
		final net.neoforged.neoforge.items.IItemHandler handler = new net.neoforged.neoforge.items.IItemHandler() {
			// Below TYPES kinds there is one slot more than kinds; at 128 kinds there is no spare
			// slot, so only existing kinds accept items.
			@Override public int getSlots() { return Math.min(TYPES, kinds.size() + 1); }
			@Override public net.minecraft.world.item.ItemStack getStackInSlot(int slot) {
				return slot < kinds.size() ? kinds.get(slot).item.copyWithCount(kinds.get(slot).count) : net.minecraft.world.item.ItemStack.EMPTY;
			}
			@Override public net.minecraft.world.item.ItemStack insertItem(int slot, net.minecraft.world.item.ItemStack stack, boolean sim) {
				if (stack.isEmpty() || slot >= getSlots()) return stack;
				int idx = find(stack);
				// An existing slot accepts only its own kind, while the end slot accepts any kind;
				// a stack of an already stored kind sent to the end slot is merged into its
				// existing index.
				if (slot < kinds.size() && idx != slot) return stack; // only the end slot takes new kinds
				int have = idx < 0 ? 0 : kinds.get(idx).count;
				// Example: with 65000 stored, inserting 1000 takes 536 and hands back a remainder
				// of 464.
				int take = Math.min(stack.getCount(), PER_TYPE - have);
				// Fails when the kind is already full or when a new kind would exceed TYPES.
				if (take <= 0 || (idx < 0 && kinds.size() >= TYPES)) return stack;
				if (!sim) {
					if (idx < 0) kinds.add(new Kind(stack, take)); else kinds.get(idx).count += take;
					setChanged();
				}
				return stack.copyWithCount(stack.getCount() - take);
			}
			@Override public net.minecraft.world.item.ItemStack extractItem(int slot, int amount, boolean sim) {
				if (slot >= kinds.size() || amount <= 0) return net.minecraft.world.item.ItemStack.EMPTY;
				Kind k = kinds.get(slot);
				// At most one max stack per call, so a count of 100 of a 64-stack item yields 64.
				int take = Math.min(Math.min(amount, k.item.getMaxStackSize()), k.count);
				net.minecraft.world.item.ItemStack out = k.item.copyWithCount(take);
				if (!sim) {
					k.count -= take;
					// Removing a kind shifts every later slot index down by one.
					if (k.count <= 0) kinds.remove(slot);
					setChanged();
				}
				return out;
			}
			@Override public int getSlotLimit(int slot) { return PER_TYPE; }
			@Override public boolean isItemValid(int slot, net.minecraft.world.item.ItemStack stack) { return true; }
		};

		@Override
		protected void saveAdditional(net.minecraft.nbt.CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
			super.saveAdditional(tag, registries);
			// Each kind is saved as its one-item template under item and its count under n.
			tag.putString("team", team);
			net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
			for (Kind k : kinds) {
				net.minecraft.nbt.CompoundTag e = new net.minecraft.nbt.CompoundTag();
				e.put("item", k.item.save(registries));
				e.putInt("n", k.count);
				list.add(e);
			}
			tag.put("kinds", list);
		}

		@Override
		protected void loadAdditional(net.minecraft.nbt.CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
			super.loadAdditional(tag, registries);
			// Leaves the old team's set before reading the new team, so a reload under another
			// team moves the anchor.
			unregister();
			team = tag.getString("team");
			register();
			kinds.clear();
			// Only compound entries are read, so other entry types are ignored.
			net.minecraft.nbt.ListTag list = tag.getList("kinds", net.minecraft.nbt.Tag.TAG_COMPOUND);
			for (int i = 0; i < list.size(); i++) {
				net.minecraft.nbt.CompoundTag e = list.getCompound(i);
				// Stacks that parse as empty are dropped; counts are read as stored, without
				// clamping to PER_TYPE.
				net.minecraft.world.item.ItemStack s = net.minecraft.world.item.ItemStack.parseOptional(registries, e.getCompound("item"));
				if (!s.isEmpty()) kinds.add(new Kind(s, e.getInt("n")));
			}
		}
	}

	/** team id -> every storage anchor currently loaded in the world, across dimensions. */
	private static final java.util.Map<String, java.util.Set<StorageEntity>> LOADED = new java.util.concurrent.ConcurrentHashMap<>();

	/** The team's central inventory as one IItemHandler view, or null if none of its anchors is loaded. */
	static net.neoforged.neoforge.items.IItemHandler central(String team) {
		// Returns null rather than an empty view so callers can tell that no anchor is loaded;
		// each anchor is paired with its handler and the entries are joined in NexusRoom.Items.
		java.util.Set<StorageEntity> set = LOADED.get(team);
		if (set == null || set.isEmpty()) return null;
		java.util.List<NexusRoom.Entry> entries = new java.util.ArrayList<>();
		for (StorageEntity se : set) entries.add(new NexusRoom.Entry(se, se.handler, null, null));
		return new NexusRoom.Items(entries);
	}

	/** Per-anchor entries (block + slot view) for every loaded anchor of the team. */
	static java.util.List<NexusRoom.Entry> centralEntries(String team) {
		// Unlike central, this gives an empty list instead of null when no anchor is loaded.
		java.util.Set<StorageEntity> set = LOADED.get(team);
		java.util.List<NexusRoom.Entry> entries = new java.util.ArrayList<>();
		if (set != null) for (StorageEntity se : set) entries.add(new NexusRoom.Entry(se, se.handler, null, null));
		return entries;
	}

	static net.minecraft.world.level.block.entity.BlockEntityType<GeneratorEntity> generatorType(java.util.function.Supplier<? extends net.minecraft.world.level.block.Block> block) {
		// Binds the generator block to its entity factory; build(null) registers no data-fixer
		// type.
		return net.minecraft.world.level.block.entity.BlockEntityType.Builder.of(GeneratorEntity::new, block.get()).build(null);
	}

	static net.minecraft.world.level.block.entity.BlockEntityType<StorageEntity> storageType(java.util.function.Supplier<? extends net.minecraft.world.level.block.Block> block) {
		// Same construction for the storage anchor block and its entity.
		return net.minecraft.world.level.block.entity.BlockEntityType.Builder.of(StorageEntity::new, block.get()).build(null);
	}
}
