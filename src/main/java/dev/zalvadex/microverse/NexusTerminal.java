/*
 * Gives players an AE2 crafting terminal that joins the grid of a node they chose with the item.
 * Shift-using the item on a grid node host stores a dimension string and a packed position in the
 * stack's custom data. Placing the block copies that link, and the placer's team, into the block
 * entity. The entity owns its own managed grid node. Every 40 server ticks it tries to connect
 * that node to the linked one and asks AE2 to re-read mounted storage. That storage is the team
 * room inventory seen through a facade, which turns empty whenever the room checks fail. A
 * right-click connects once more and opens the crafting terminal menu, whose 3x3 grid is stored in
 * the entity and dropped when the block is broken.
 */
package dev.zalvadex.microverse;

import appeng.api.config.Settings;
import appeng.api.config.SortDir;
import appeng.api.config.SortOrder;
import appeng.api.config.ViewItems;
import appeng.api.inventories.ISegmentedInventory;
import appeng.api.inventories.InternalInventory;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.api.storage.ILinkStatus;
import appeng.api.storage.IStorageMounts;
import appeng.api.storage.IStorageProvider;
import appeng.api.storage.ITerminalHost;
import appeng.api.storage.MEStorage;
import appeng.api.util.IConfigManager;
import appeng.me.storage.ExternalStorageFacade;
import appeng.me.storage.NullInventory;
import appeng.menu.ISubMenu;
import appeng.menu.MenuOpener;
import appeng.menu.locator.MenuLocators;
import appeng.menu.me.items.CraftingTermMenu;
import appeng.parts.reporting.CraftingTerminalPart;
import appeng.util.inv.AppEngInternalInventory;
import appeng.util.inv.InternalInventoryHost;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Terminal de crafting AE2 relié au réseau d'un nœud AE2 choisi (shift-clic avec l'objet).
 *
 * <p>Le terminal est lui-même un nœud AE2 (consomme sa propre énergie) et monte en
 * stockage ME l'inventaire de la room de l'équipe, tant que le nexus est actif, stable
 * et à moins de 24 blocs dans la même dimension.
 */
public final class NexusTerminal {
	/**
	 * Holds only the nested types and the block entity type factory, so it is never instantiated.
	 */
	private NexusTerminal() {}

	/** L'objet du terminal, qui mémorise la liaison vers un nœud AE2. */
	public static final class TerminalItem extends BlockItem {
		public TerminalItem(Block block, Item.Properties props) {
			super(block, props);
		}

		/** Shift-clic sur un nœud AE2 : lie ce terminal à ce nœud. */
		@Override
		public InteractionResult useOn(UseOnContext ctx) {
			Player p = ctx.getPlayer();
			// Only a sneaking use links; a plain use falls through to normal block placement.
			if (p != null && p.isShiftKeyDown()) {
				Level level = ctx.getLevel();
				// A block with no grid node host gets ordinary placement, so shift-clicking plain
				// ground still places the terminal.
				if (GridHelper.getNodeHost(level, ctx.getClickedPos()) == null) {
					return super.useOn(ctx);
				}
				// Only the server writes the link, but both sides return success, so no placement
				// happens on either side.
				if (!level.isClientSide) {
					CompoundTag tag = new CompoundTag();
					tag.putString("linkDim", level.dimension().location().toString());
					tag.putLong("linkPos", ctx.getClickedPos().asLong());
					// Merging keeps other custom data keys and overwrites any earlier linkDim and
					// linkPos, so relinking replaces the old target.
					CustomData.update(DataComponents.CUSTOM_DATA, ctx.getItemInHand(), t -> t.merge(tag));
					p.displayClientMessage(Component.translatable("pfmicroverse.terminal.linked",
						ctx.getClickedPos().toShortString()).withStyle(ChatFormatting.AQUA), true);
				}
				return InteractionResult.sidedSuccess(level.isClientSide);
			}
			return super.useOn(ctx);
		}

		@Override
		public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
			// A stack without custom data yields an empty tag here, which shows the gray unlinked
			// line.
			CompoundTag t = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
			tip.add(t.contains("linkPos")
				? Component.translatable("pfmicroverse.terminal.tip_linked",
					BlockPos.of(t.getLong("linkPos")).toShortString()).withStyle(ChatFormatting.AQUA)
				: Component.translatable("pfmicroverse.terminal.tip_unlinked").withStyle(ChatFormatting.GRAY));
		}
	}

	/** Le bloc : clic droit = ouvre le menu de crafting AE2 (liaison requise). */
	public static final class TerminalBlock extends BaseEntityBlock {
		public static final MapCodec<TerminalBlock> CODEC = simpleCodec(TerminalBlock::new);

		TerminalBlock(BlockBehaviour.Properties props) {
			super(props);
		}

		@Override
		protected MapCodec<? extends BaseEntityBlock> codec() {
			return CODEC;
		}

		@Override
		protected RenderShape getRenderShape(BlockState state) {
			return RenderShape.MODEL;
		}

		@Override
		public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
			return new TerminalEntity(pos, state);
		}

		@Override
		public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
			// Ticks run only on the server; the helper returns null unless the type is the
			// terminal's, which lets be.serverTick() be called without a cast.
			return level.isClientSide ? null : createTickerHelper(type, Content.TERMINAL_BE.get(),
				(l, p, s, be) -> be.serverTick());
		}

		/** Team = celle de celui qui a posé ; la liaison est reprise de l'objet. */
		@Override
		public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
			if (level.getBlockEntity(pos) instanceof TerminalEntity be) {
				// Non-player placers leave the team empty and the node without an owner; the team
				// is then filled in on the first right-click.
				if (placer instanceof ServerPlayer p) {
					be.team = Rooms.teamOf(p);
					be.node.setOwningPlayer(p);
				}
				CompoundTag t = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
				// Copied only when the item is linked, so an unlinked stack leaves linkPos at its
				// Long.MIN_VALUE "no link" marker.
				if (t.contains("linkPos")) {
					be.linkDim = t.getString("linkDim");
					be.linkPos = t.getLong("linkPos");
				}
				be.setChanged();
			}
		}

		@Override
		protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
			if (player instanceof ServerPlayer sp && level.getBlockEntity(pos) instanceof TerminalEntity be) {
				if (be.team.isEmpty()) {
					be.team = Rooms.teamOf(sp);
					be.setChanged();
				}
				// The same Long.MIN_VALUE marker is tested in getLinkStatus and target. CONSUME
				// ends the click without opening the menu.
				if (be.linkPos == Long.MIN_VALUE) {
					sp.displayClientMessage(Component.translatable("pfmicroverse.terminal.unlinked")
						.withStyle(ChatFormatting.RED), false);
					return InteractionResult.CONSUME;
				}
				// Connecting here makes the grid contents available at once, instead of after the
				// next 40-tick pass.
				be.connect();
				MenuOpener.open(CraftingTermMenu.TYPE, sp, MenuLocators.forBlockEntity(be));
			}
			return InteractionResult.sidedSuccess(level.isClientSide);
		}

		@Override
		protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
			// Only a real block change drops the 9 crafting slots; a state change that keeps the
			// same block keeps them.
			if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof TerminalEntity be) {
				for (int i = 0; i < be.craft.size(); i++) {
					Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), be.craft.getStackInSlot(i));
				}
			}
			super.onRemove(state, level, pos, newState, moved);
		}
	}

	public static final class TerminalEntity extends BlockEntity
		implements ITerminalHost, ISegmentedInventory, IActionHost, IInWorldGridNodeHost, InternalInventoryHost {
		/**
		 * Key into the Rooms team data; empty until set by placement or by the first use.
		 */
		String team = "";
		String linkDim = "";
		/**
		 * Long.MIN_VALUE means unlinked; linkDim is parsed as a resource location only when this
		 * is set.
		 */
		long linkPos = Long.MIN_VALUE;

		/**
		 * Nine slots form the 3x3 crafting grid; with this entity as host, slot changes reach
		 * saveChangedInventory and mark the entity dirty.
		 */
		final AppEngInternalInventory craft = new AppEngInternalInventory(this, 9);
		private final IConfigManager config = IConfigManager.builder(this::setChanged)
			.registerSetting(Settings.SORT_BY, SortOrder.NAME)
			.registerSetting(Settings.VIEW_MODE, ViewItems.ALL)
			.registerSetting(Settings.SORT_DIRECTION, SortDir.ASCENDING)
			.build();
		/** Façade ME : l'inventaire de la room, vu comme stockage ME. */
		private final MEStorage rooms = ExternalStorageFacade.of(new RoomsHandler());

		/**
		 * No side is exposed, so neighbouring cables never join this node; only the explicit link
		 * made in connect puts it on a grid. Its idle power is drawn from that grid, and its
		 * storage provider mounts the room facade there.
		 */
		final IManagedGridNode node = GridHelper.createManagedNode(this, new IGridNodeListener<TerminalEntity>() {
				@Override
				public void onSaveChanges(TerminalEntity be, IGridNode n) {
					be.setChanged();
				}
			})
			.setInWorldNode(true)
			.setExposedOnSides(Set.of())
			.setIdlePowerUsage(1.0) // coûte sa propre énergie
			.setVisualRepresentation(new ItemStack(Content.NEXUS_TERMINAL.get()))
			.addService(IStorageProvider.class, new IStorageProvider() {
				@Override
				public void mountInventories(IStorageMounts mounts) {
					mounts.mount(rooms);
				}
			});

		private int ticks;

		public TerminalEntity(BlockPos pos, BlockState state) {
			super(Content.TERMINAL_BE.get(), pos, state);
		}

		/** Inventaire de la room de l'équipe — null si le nexus est absent, inactif ou trop loin. */
		IItemHandler roomsHandler() {
			// On the client there is no room inventory, so the facade sees none.
			if (!(level instanceof ServerLevel sl)) return null;
			Rooms.TeamData td = Rooms.data(sl.getServer()).teams.get(team);
			// Requires team data, a placed nexus, a positive nexusMk and stability, and the same
			// dimension. The squared distance must be at most 576 (24²): a nexus 24 blocks away on
			// one axis gives 576 and passes, while 25 gives 625 and fails.
			if (td == null || td.nexus == Long.MIN_VALUE || td.nexusMk <= 0 || td.stability <= 0
				|| !sl.dimension().location().toString().equals(td.nexusDim)
				|| BlockPos.of(td.nexus).distSqr(worldPosition) > 576) return null;
			ServerLevel mv = sl.getServer().getLevel(Rooms.DIM);
			// The inventory comes from the Rooms.DIM level, looked up by team and
			// NexusLink.active(td); an unloaded level also gives null.
			return mv == null ? null : NexusRoom.all(mv, team, NexusLink.active(td)).items;
		}

		/** Handler qui délègue à l'inventaire courant de la room. */
		private final class RoomsHandler implements IItemHandler {
			private IItemHandler h() {
				return roomsHandler();
			}

			@Override
			public int getSlots() {
				IItemHandler h = h();
				return h == null ? 0 : h.getSlots();
			}

			@Override
			public ItemStack getStackInSlot(int slot) {
				IItemHandler h = h();
				// The slot count can change between calls, so each slot is checked against the
				// current handler before delegating.
				return h == null || slot >= h.getSlots() ? ItemStack.EMPTY : h.getStackInSlot(slot);
			}

			@Override
			public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
				IItemHandler h = h();
				// Returning the whole stack means nothing was inserted.
				return h == null || slot >= h.getSlots() ? stack : h.insertItem(slot, stack, simulate);
			}

			@Override
			public ItemStack extractItem(int slot, int amount, boolean simulate) {
				IItemHandler h = h();
				return h == null || slot >= h.getSlots() ? ItemStack.EMPTY : h.extractItem(slot, amount, simulate);
			}

			@Override
			public int getSlotLimit(int slot) {
				IItemHandler h = h();
				return h == null || slot >= h.getSlots() ? 0 : h.getSlotLimit(slot);
			}

			@Override
			public boolean isItemValid(int slot, ItemStack stack) {
				IItemHandler h = h();
				return h != null && slot < h.getSlots() && h.isItemValid(slot, stack);
			}
		}

		/** Le nœud AE2 lié (n'importe laquelle de ses faces), si son chunk est chargé. */
		private IGridNode target() {
			if (linkPos == Long.MIN_VALUE || !(level instanceof ServerLevel sl)) return null;
			// A missing level or an unloaded position gives null, so this lookup never forces a
			// chunk load.
			ServerLevel tl = sl.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(linkDim)));
			BlockPos p = BlockPos.of(linkPos);
			if (tl == null || !tl.isLoaded(p)) return null;
			IInWorldGridNodeHost host = GridHelper.getNodeHost(tl, p);
			if (host == null) return null;
			// Tries the side-less node first, then each of the six directions, and keeps the first
			// non-null node.
			IGridNode n = host.getGridNode(null);
			for (Direction d : Direction.values()) {
				if (n != null) break;
				n = host.getGridNode(d);
			}
			return n;
		}

		/** Connecte au réseau lié (rien si déjà sur la même grille ; un échec est seulement journalisé). */
		void connect() {
			IGridNode mine = node.getNode();
			IGridNode other = target();
			// Skips when either node is missing or both are already on one grid, so the 40-tick
			// retry does not stack duplicate connections.
			if (mine == null || other == null || mine.getGrid() == other.getGrid()) return;
			try {
				GridHelper.createConnection(mine, other);
			} catch (RuntimeException e) {
				// A failed attempt is only logged at debug level; the next tick pass or
				// right-click tries again.
				PFMicroverse.LOGGER.debug("Nexus Terminal : connexion AE2 impossible", e);
			}
		}

		void serverTick() {
			// For example, connect runs at ticks 40, 80, 120 and so on.
			if (++ticks % 40 == 0) {
				connect();
				// Makes the grid remount the facade, so room availability changes show up in the
				// terminal.
				IStorageProvider.requestUpdate(node); // rafraîchit le stockage monté
			}
		}

		@Override
		public void onLoad() {
			super.onLoad();
			// Node creation waits for the first tick; setRemoved and onChunkUnloaded destroy it
			// again.
			GridHelper.onFirstTick(this, be -> be.node.create(be.level, be.worldPosition));
		}

		@Override
		public void setRemoved() {
			super.setRemoved();
			node.destroy();
		}

		@Override
		public void onChunkUnloaded() {
			super.onChunkUnloaded();
			node.destroy();
		}

		// ---- ITerminalHost ----
		@Override
		public MEStorage getInventory() {
			IGrid g = node.getGrid();
			// Shows the whole grid's storage, room mount included, or an empty inventory while the
			// node has no grid.
			return g == null ? NullInventory.of() : g.getStorageService().getInventory();
		}

		@Override
		public ILinkStatus getLinkStatus() {
			// Unlinked terminals report a disconnected status with the same message as the block;
			// otherwise the status follows the managed node.
			if (linkPos == Long.MIN_VALUE) return ILinkStatus.ofDisconnected(Component.translatable("pfmicroverse.terminal.unlinked"));
			return ILinkStatus.ofManagedNode(node);
		}

		@Override
		public IConfigManager getConfigManager() {
			return config;
		}

		@Override
		public void returnToMainMenu(Player player, ISubMenu sub) {
			MenuOpener.returnTo(CraftingTermMenu.TYPE, player, MenuLocators.forBlockEntity(this));
		}

		@Override
		public ItemStack getMainMenuIcon() {
			return new ItemStack(Content.NEXUS_TERMINAL.get());
		}

		// ---- ISegmentedInventory (grille de craft 3x3 du menu) ----
		@Override
		public InternalInventory getSubInventory(ResourceLocation id) {
			// Only AE2's crafting-grid id maps to the 3x3 inventory; any other id gives null.
			return CraftingTerminalPart.INV_CRAFTING.equals(id) ? craft : null;
		}

		// ---- IActionHost ----
		@Override
		public IGridNode getActionableNode() {
			return node.getNode();
		}

		// ---- IInWorldGridNodeHost ----
		@Override
		public IGridNode getGridNode(Direction dir) {
			// The same node is returned for every side, including null, even though no side is
			// exposed for cabling.
			return node.getNode();
		}

		@Override
		public void saveChangedInventory(AppEngInternalInventory inv) {
			setChanged();
		}

		@Override
		public boolean isClientSide() {
			// With no level yet, the entity counts as client side.
			return level == null || level.isClientSide;
		}

		// ---- persistance ----
		@Override
		protected void saveAdditional(CompoundTag tag, HolderLookup.Provider reg) {
			super.saveAdditional(tag, reg);
			tag.putString("team", team);
			tag.putString("linkDim", linkDim);
			tag.putLong("linkPos", linkPos);
			// The keys here mirror loadAdditional; the node, crafting grid and settings each write
			// their own data into the same tag.
			node.saveToNBT(tag);
			craft.writeToNBT(tag, "craft", reg);
			config.writeToNBT(tag, reg);
		}

		@Override
		protected void loadAdditional(CompoundTag tag, HolderLookup.Provider reg) {
			super.loadAdditional(tag, reg);
			team = tag.getString("team");
			linkDim = tag.getString("linkDim");
			// A tag without linkPos loads as unlinked; missing team or linkDim strings load as
			// empty.
			linkPos = tag.contains("linkPos") ? tag.getLong("linkPos") : Long.MIN_VALUE;
			node.loadFromNBT(tag);
			craft.readFromNBT(tag, "craft", reg);
			config.readFromNBT(tag, reg);
		}
	}

	static BlockEntityType<TerminalEntity> type(Supplier<? extends Block> block) {
		// Builds the type with a null data fixer type, for the given block supplier.
		return BlockEntityType.Builder.of(TerminalEntity::new, block.get()).build(null);
	}
}
