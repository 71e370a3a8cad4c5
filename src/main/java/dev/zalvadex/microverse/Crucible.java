/*
 * Melts items placed in a single input slot into fluid held in a 4000 mB tank, following recipes
 * read from a JSON file under the game root, with a bundled copy used as fallback. recipes()
 * parses the file and caches the result, keyed on its modification time; find() returns the first
 * matching recipe and is used by the input slot filter, the menu slot, shift-click and the server
 * tick. On the server the block's ticker calls CrucibleEntity.serverTick every tick: it checks the
 * heat below, advances progress, then consumes one item and fills the tank. The menu reads five
 * synced ContainerData values, automation may only insert items through inputHandler, and the tank
 * is exposed only for draining through output.
 */
package dev.zalvadex.microverse;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.MapCodec;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

/**
 * Creuset primitif : fond des items en fluides selon les recettes de {@code microverse/crucible.json}.
 *
 * {@code heat} dit si le creuset doit être chauffé par le bloc du dessous pour fondre.
 * Chauffé, il fond deux fois plus vite.
 */
public final class Crucible {

    /**
     * Capacity in mB, shared by the tank, the capacity the output view reports and the fit check
     * in serverTick.
     */
    static final int TANK = 4000;

    private Crucible() {
    }

    /**
     * input is either a full item id or a tag id prefixed with "#"; parse defaults ticks to 100
     * and raises it to at least 1; heat makes heat below mandatory.
     */
    public record Recipe(String input, String fluid, int amount, boolean heat, int ticks) {

        /** Regarde l'item d'entrée. Un input en `#` se lit comme une tag ; le reste, c'est un id pile. */
        boolean test(ItemStack stack) {
            if (stack.isEmpty()) {
                return false;
            }
            if (input.startsWith("#")) {
                return stack.is(net.minecraft.tags.TagKey.create(
                        net.minecraft.core.registries.Registries.ITEM,
                        ResourceLocation.parse(input.substring(1))));
            }
            // Exact string match on the registry key, so an input of "cobblestone" never matches,
            // because the key reads "minecraft:cobblestone".
            return net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals(input);
        }

        public Fluid fluidType() {
            return net.minecraft.core.registries.BuiltInRegistries.FLUID.get(ResourceLocation.parse(fluid));
        }

        public FluidStack output() {
            return new FluidStack(fluidType(), amount);
        }

        /** Les stacks acceptés par la recette. */
        public java.util.List<ItemStack> stacks() {
            // One count-1 stack per tag member, or the single item; an unbound tag gives an empty
            // list.
            java.util.List<ItemStack> out = new java.util.ArrayList<>();
            if (input.startsWith("#")) {
                net.minecraft.core.registries.BuiltInRegistries.ITEM.getTag(
                        net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM,
                                ResourceLocation.parse(input.substring(1)))
                ).ifPresent(set -> set.forEach(h -> out.add(new ItemStack(h.value()))));
            } else {
                net.minecraft.world.item.Item it = net.minecraft.core.registries.BuiltInRegistries.ITEM
                        .get(ResourceLocation.parse(input));
                // An id that resolves to air, as an unregistered id does in the defaulted item
                // registry, adds nothing.
                if (it != net.minecraft.world.item.Items.AIR) {
                    out.add(new ItemStack(it));
                }
            }
            return out;
        }
    }

    /**
     * Shared by every crucible; replaced as a whole on reload, never edited in place.
     */
    private static java.util.List<Recipe> cached;
    /**
     * Modification time of the file at the last parse, or 0 when it was absent; it starts at -1,
     * but the null check on cached already forces the first parse.
     */
    private static long stamp = -1;

    /**
     * Les recettes, lues dans {@code microverse/crucible.json} et relues quand le fichier change.
     * Fichier absent ou illisible : les recettes livrées dans le jar.
     */
    public static java.util.List<Recipe> recipes() {
        Path f = PFMicroverse.root().resolve("microverse").resolve("crucible.json");
        // Stays 0 when the file is missing or its time can't be read, so deleting the file
        // triggers one reload onto the bundled recipes.
        long s = 0;
        try {
            s = Files.exists(f) ? Files.getLastModifiedTime(f).toMillis() : 0;
        } catch (Exception ignored) {
        }
        // find calls this on every tick of every crucible, so with no change the cost is one stat
        // of the file; an edit that moves the time from 1000 to 2000 ms triggers a full reparse.
        if (cached == null || s != stamp) {
            stamp = s;
            cached = parse(read(f));
        }
        return cached;
    }

    private static JsonObject read(Path f) {
        try {
            if (Files.exists(f)) {
                // Any read or JSON error falls through to the log line and then to the bundled
                // resource.
                return JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            PFMicroverse.LOGGER.error("ZalvaDex Microverse : crucible.json illisible, recettes par défaut", e);
        }
        try (var in = Crucible.class.getResourceAsStream("/data/pfmicroverse/microverse/crucible.json")) {
            // A missing resource makes the reader constructor throw; that is caught and rethrown
            // as IllegalStateException, which propagates out of recipes().
            return JsonParser.parseReader(new java.io.InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("crucible.json manquant dans le jar", e);
        }
    }

    private static java.util.List<Recipe> parse(JsonObject root) {
        java.util.List<Recipe> out = new java.util.ArrayList<>();
        // Each entry is parsed on its own, so a bad entry is logged and skipped without dropping
        // the others.
        for (JsonElement e : root.getAsJsonArray("recipes")) {
            try {
                JsonObject r = e.getAsJsonObject();
                // Une recette par tag, sinon par id exact.
                String in = r.has("tag") ? "#" + r.get("tag").getAsString() : r.get("item").getAsString();
                out.add(new Recipe(in, r.get("fluid").getAsString(), r.get("amount").getAsInt(),
                        r.has("heat") && r.get("heat").getAsBoolean(),
                        r.has("ticks") ? Math.max(1, r.get("ticks").getAsInt()) : 100));
            } catch (Exception ex) {
                PFMicroverse.LOGGER.warn("ZalvaDex Microverse : recette du creuset ignorée : {}", e);
            }
        }
        return out;
    }

    /** La recette déclenchée par cet item, s'il y en a une. */
    static Recipe find(ItemStack s) {
        // Matches in file order, so when two recipes accept the same item the earlier one always
        // wins; an empty stack matches nothing, so the result is null.
        for (Recipe r : recipes()) {
            if (r.test(s)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Le creuset est chauffé si le bloc posé dessous donne un niveau de chaleur Create autre que NONE.
     */
    static boolean heated(Level level, BlockPos pos) {
        // Any Create heat level other than NONE counts as heated, whether or not the recipe needs
        // it.
        return com.simibubi.create.content.processing.basin.BasinBlockEntity
                .getHeatLevelOf(level.getBlockState(pos.below()))
                != com.simibubi.create.content.processing.burner.BlazeBurnerBlock.HeatLevel.NONE;
    }

    public static final class CrucibleBlock extends BaseEntityBlock {

        public static final MapCodec<CrucibleBlock> CODEC = simpleCodec(CrucibleBlock::new);

        CrucibleBlock(BlockBehaviour.Properties props) {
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
            return new CrucibleEntity(pos, state);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                      BlockEntityType<T> type) {
            // The ticker exists only on the server, and createTickerHelper yields nothing if the
            // requested type is not the crucible's.
            return level.isClientSide ? null
                    : createTickerHelper(type, Content.CRUCIBLE_BE.get(),
                    (l, p, s, be) -> be.serverTick());
        }

        /** Un contenant de fluide en main (seau…) échange avec le réservoir. */
        @Override
        protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                                  Player player, InteractionHand hand, BlockHitResult hit) {
            // Both conditions must hold; otherwise the vanilla fallback runs useWithoutItem, so
            // holding any other item also opens the menu.
            if (FluidUtil.getFluidHandler(stack).isPresent()
                    && FluidUtil.interactWithFluidHandler(player, hand, level, pos, hit.getDirection())) {
                return ItemInteractionResult.sidedSuccess(level.isClientSide);
            }
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        /** Main nue : ouvre le menu, l'input se pose à la main. */
        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                                   Player player, BlockHitResult hit) {
            if (!level.isClientSide && level.getBlockEntity(pos) instanceof CrucibleEntity be) {
                // The menu gets the entity's own container and data, so slot edits hit the entity
                // directly and the synced values are live; the client builds its menu with the
                // two-argument constructor.
                player.openMenu(new SimpleMenuProvider(
                        (id, inv, p) -> new CrucibleMenu(id, inv, be.input, be.data,
                                ContainerLevelAccess.create(level, pos)),
                        net.minecraft.network.chat.Component.translatable("block.pfmicroverse.primitive_crucible")));
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        @Override
        protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
            // Only the item slot drops, and only when the block itself is replaced, not when its
            // state changes; fluid in the tank is lost.
            if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof CrucibleEntity be) {
                net.minecraft.world.Containers.dropContents(level, pos, be.input);
            }
            super.onRemove(state, level, pos, newState, moved);
        }

        /** Chauffé, le creuset fume par le haut. */
        @Override
        public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource rnd) {
            // Two of the three values of nextInt(3) return early, so smoke appears on about a
            // third of the calls, and only while heated.
            if (rnd.nextInt(3) != 0 || !heated(level, pos)) {
                return;
            }
            // Spawns in the central 0.4 × 0.4 square just above the top face, drifting up at 0.02.
            level.addParticle(net.minecraft.core.particles.ParticleTypes.SMOKE,
                    pos.getX() + 0.3 + rnd.nextDouble() * 0.4, pos.getY() + 1.02,
                    pos.getZ() + 0.3 + rnd.nextDouble() * 0.4, 0, 0.02, 0);
        }
    }

    /**
     * Un slot d'entrée pour l'item à fondre et un réservoir pour le fluide produit.
     */
    public static final class CrucibleEntity extends BlockEntity {

        // Un seul slot d'entrée, qui n'accepte que les items d'une recette.
        final SimpleContainer input = new SimpleContainer(1) {
            // Forwarding to the entity marks the chunk dirty, so any change to the slot gets
            // saved.
            @Override
            public void setChanged() {
                super.setChanged();
                CrucibleEntity.this.setChanged();
            }

            @Override
            public boolean canPlaceItem(int slot, ItemStack stack) {
                // Hoppers and the vanilla container path use this filter: only recipe inputs fit.
                return Crucible.find(stack) != null;
            }
        };

        final FluidTank tank = new FluidTank(TANK) {
            @Override
            protected void onContentsChanged() {
                // Every fill or drain marks the entity dirty.
                CrucibleEntity.this.setChanged();
            }
        };

        // Vue du réservoir pour l'extérieur : on peut le vider, jamais le remplir.
        final IFluidHandler output = new IFluidHandler() {
            // Has a single tank, so every index argument is ignored.
            @Override
            public int getTanks() {
                return 1;
            }

            @Override
            public FluidStack getFluidInTank(int index) {
                return tank.getFluid();
            }

            @Override
            public int getTankCapacity(int index) {
                return TANK;
            }

            @Override
            public boolean isFluidValid(int index, FluidStack stack) {
                // Reporting nothing as valid and filling 0 means outside code can only drain.
                return false;
            }

            @Override
            public int fill(FluidStack stack, IFluidHandler.FluidAction action) {
                return 0;
            }

            @Override
            public FluidStack drain(FluidStack stack, IFluidHandler.FluidAction action) {
                // Draining goes straight to the real tank, so its change hook still fires.
                return tank.drain(stack, action);
            }

            @Override
            public FluidStack drain(int amount, IFluidHandler.FluidAction action) {
                return tank.drain(amount, action);
            }
        };

        /** Avancement de la fonte en cours. */
        int progress;
        /** Temps de fonte de l'item en cours, en ticks. 0 = rien à fondre. */
        int ticks;
        /**
         * 0 : pas de chauffe requise, 1 : chauffe requise et présente, 2 : chauffe requise mais absente.
         */
        int heatState;

        final ContainerData data = new ContainerData() {
            @Override
            public int get(int i) {
                // Index layout read by CrucibleMenu: 0 progress, 1 duration, 2 fluid amount, 3
                // fluid registry id, 4 heat state.
                return switch (i) {
                    case 0 -> progress;
                    case 1 -> ticks;
                    case 2 -> tank.getFluidAmount();
                    // -1 = vide : un id de fluide peut valoir 0.
                    case 3 -> tank.isEmpty() ? -1 : BuiltInRegistries.FLUID.getId(tank.getFluid().getFluid());
                    default -> heatState;
                };
            }

            // Writes are ignored, so the client can't alter server state through the menu.
            @Override
            public void set(int i, int v) {
            }

            @Override
            public int getCount() {
                // Must equal the SimpleContainerData(5) size in the client-side menu constructor.
                return 5;
            }
        };

        public CrucibleEntity(BlockPos pos, BlockState state) {
            super(Content.CRUCIBLE_BE.get(), pos, state);
        }

        /** Fait avancer la fonte de l'item en entrée, côté serveur. */
        void serverTick() {
            if (!(level instanceof ServerLevel sl)) {
                return;
            }
            boolean hot = heated(sl, worldPosition);
            Recipe r = find(input.getItem(0));
            // With no matching item, all three menu values reset, so a half-done melt is lost if
            // the item is taken out.
            if (r == null) {
                progress = 0;
                ticks = 0;
                heatState = 0;
                return;
            }
            // L'état de chauffe est transmis au menu.
            heatState = !r.heat() ? 0 : hot ? 1 : 2;
            // Swapping to another recipe's item keeps the current progress value.
            ticks = r.ticks();
            FluidStack out = r.output();
            // Plus de place, ou un autre fluide dans le réservoir ? L'item attend.
            boolean fits = (tank.isEmpty() || tank.getFluid().is(out.getFluid()))
                    && tank.getFluidAmount() + out.getAmount() <= TANK;
            if (!fits || (r.heat() && !hot)) {
                return;
            }

            // Chauffé, la fonte va deux fois plus vite.
            progress += hot ? 2 : 1;
            // Overshoot is discarded: at ticks 5 with heat, progress goes 2, 4, 6, then completes
            // and restarts at 0.
            if (progress >= r.ticks()) {
                progress = 0;
                // The stack is shrunk in place, so setChanged is needed to mark the container and
                // entity dirty.
                input.getItem(0).shrink(1);
                input.setChanged();
                tank.fill(out, IFluidHandler.FluidAction.EXECUTE);
            }
            setChanged();
        }

        @Override
        protected void saveAdditional(CompoundTag tag, HolderLookup.Provider reg) {
            super.saveAdditional(tag, reg);
            tag.putInt("progress", progress);
            // An empty slot writes no key; loadAdditional reads a missing key as an empty stack.
            if (!input.getItem(0).isEmpty()) {
                tag.put("input", input.getItem(0).save(reg));
            }
            tag.put("tank", tank.writeToNBT(reg, new CompoundTag()));
        }

        @Override
        protected void loadAdditional(CompoundTag tag, HolderLookup.Provider reg) {
            super.loadAdditional(tag, reg);
            progress = tag.getInt("progress");
            input.setItem(0, tag.contains("input")
                    ? ItemStack.parseOptional(reg, tag.getCompound("input"))
                    : ItemStack.EMPTY);
            // getCompound returns an empty tag when the key is absent, which readFromNBT reads as
            // an empty tank.
            tank.readFromNBT(reg, tag.getCompound("tank"));
        }
    }

    /**
     * Accès par automatisation : on déverse uniquement (l'extraction sort vide).
     */
    static IItemHandler inputHandler(CrucibleEntity be) {
        // Insertion is left to InvWrapper, which checks the container's canPlaceItem, so only
        // recipe inputs get in.
        return new InvWrapper(be.input) {
            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                return ItemStack.EMPTY;
            }
        };
    }

    /**
     * Le menu du creuset : le slot d'entrée et l'inventaire du joueur.
     */
    public static final class CrucibleMenu extends AbstractContainerMenu {

        final ContainerData data;
        private final ContainerLevelAccess access;

        public CrucibleMenu(int id, Inventory inv) {
            // Client-side constructor: a placeholder slot and five data values that the server
            // sync fills in.
            this(id, inv, new SimpleContainer(1), new SimpleContainerData(5), ContainerLevelAccess.NULL);
        }

        CrucibleMenu(int id, Inventory inv, Container box, ContainerData data, ContainerLevelAccess access) {
            super(Content.CRUCIBLE_MENU.get(), id);
            this.data = data;
            this.access = access;

            // Slot 0 is the input; slots 1 to 27 are the main inventory and slots 28 to 36 the
            // hotbar.
            addSlot(new Slot(box, 0, 44, 35) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return Crucible.find(stack) != null;
                }
            });

            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 9; c++) {
                    // Main inventory starts at player index 9, so row 0 column 0 maps to index 9
                    // and row 2 column 8 to index 35.
                    addSlot(new Slot(inv, c + r * 9 + 9, 8 + c * 18, 84 + r * 18));
                }
            }
            for (int c = 0; c < 9; c++) {
                addSlot(new Slot(inv, c, 8 + c * 18, 142));
            }
            // Registers the five values so the server sends changes to the client menu.
            addDataSlots(data);
        }

        /** Avancement de la fonte, de 0 à 1. */
        public float progress() {
            // Example: 50 of 100 gives 0.5; a duration of 0 (no recipe) gives 0 rather than
            // dividing by zero, and the result is capped at 1.
            return data.get(1) <= 0 ? 0 : Math.min(1f, data.get(0) / (float) data.get(1));
        }

        public int fluidAmount() {
            return data.get(2);
        }

        public FluidStack fluid() {
            int id = data.get(3);
            return id < 0 ? FluidStack.EMPTY
                    : new FluidStack(BuiltInRegistries.FLUID.byId(id), Math.max(1, data.get(2)));
        }

        /** 0 : pas de chauffe requise, 1 : chauffé, 2 : chauffe requise mais absente. */
        public int heatState() {
            return data.get(4);
        }

        /** Shift-clic : du slot d'entrée vers l'inventaire, et de l'inventaire vers l'entrée pour les items d'une recette. */
        @Override
        public ItemStack quickMoveStack(Player p, int index) {
            Slot slot = slots.get(index);
            if (!slot.hasItem()) {
                return ItemStack.EMPTY;
            }
            ItemStack stack = slot.getItem();
            ItemStack copy = stack.copy();

            if (index == 0) {
                // With reverse set, the move fills from the last slot backward, so the hotbar is
                // tried before the main inventory.
                if (!moveItemStackTo(stack, 1, slots.size(), true)) {
                    return ItemStack.EMPTY;
                }
            } else if (Crucible.find(stack) == null || !moveItemStackTo(stack, 0, 1, false)) {
                return ItemStack.EMPTY;
            }

            if (stack.isEmpty()) {
                slot.setByPlayer(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
            // A non-empty copy of the original stack tells the caller to try the move again.
            return copy;
        }

        @Override
        public boolean stillValid(Player p) {
            // On the client the access is NULL and the check passes; on the server it requires the
            // crucible block still in place and the player within reach.
            return stillValid(access, p, Content.CRUCIBLE.get());
        }
    }

    static boolean isLava(FluidStack f) {
        return f.getFluid().isSame(Fluids.LAVA);
    }

    static BlockEntityType<CrucibleEntity> type(java.util.function.Supplier<? extends Block> block) {
        // Built with a null data-fixer type, so the block entity's data has no fixer.
        return BlockEntityType.Builder.of(CrucibleEntity::new, block.get()).build(null);
    }
}
