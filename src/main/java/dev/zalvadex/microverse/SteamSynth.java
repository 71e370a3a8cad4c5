/*
 * Runs a steam-powered machine that turns up to three input stacks into one output, using recipes
 * from a JSON file in the game root's microverse folder or, failing that, the copy bundled in the
 * jar. On the server, the block entity ticks each game tick. It finds the matching recipes, drains
 * steam a fraction at a time through a running debt, and crafts when progress reaches the recipe's
 * duration. It then tries to push the output into an item handler below. The menu mirrors five
 * integers from the entity, and its button 0 cycles between recipes that are ready at once.
 * Automation inserts into the input slots from any side but the bottom and extracts only the
 * output.
 */
package dev.zalvadex.microverse;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.MapCodec;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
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
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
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
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/**
 * SYNTHÉTISEUR À VAPEUR : combine jusqu'à 3 items en consommant
 * de la vapeur. Recettes dans {@code microverse/steam_synth.json},
 * rechargées à chaud.
 */
public final class SteamSynth {

    /**
     * Number of input slots; they are slots 0 to IN-1.
     */
    static final int IN = 3;
    /**
     * Index of the output slot, which is the slot right after the inputs, not a slot count.
     */
    static final int OUT = 3;
    /**
     * Tank capacity in millibuckets.
     */
    static final int TANK = 8000;

    private SteamSynth() {}

    /**
     * Accepts any non-empty fluid whose registry path is "steam", whatever its namespace; the tank
     * uses it as its filter.
     */
    static boolean isSteam(FluidStack f) {
        return !f.isEmpty()
                && BuiltInRegistries.FLUID.getKey(f.getFluid()).getPath().equals("steam");
    }

    // ---------- Recettes (config hot-reload) ----------

    /** {@code inputs} permutables, {@code steam} : mB avalés sur {@code ticks}. */
    public record Recipe(List<Combiner.Ingredient> inputs, String result, int count,
                         int steam, int ticks) {

        /**
         * Builds a new stack on each call, so callers can store or change it without touching the
         * recipe.
         */
        public ItemStack output() {
            return new ItemStack(
                    BuiltInRegistries.ITEM.get(ResourceLocation.parse(result)), count);
        }

        /** Emplacement de chaque ingrédient (ordre libre), null sinon. */
        int[] slots(Container box) {
            // Returns an array whose index i holds the slot given to ingredient i, each slot used
            // at most once; for inputs [A, B] and slots [B, empty, A], A takes slot 2 and B slot
            // 0, giving [2, 0].
            return assign(0, new int[inputs.size()], new boolean[IN], box);
        }

        /**
         * Backtracking search: a slot is marked taken before recursing and freed afterwards, so a
         * failed branch does not block that slot for later ingredients.
         */
        private int[] assign(int i, int[] got, boolean[] taken, Container box) {
            if (i == inputs.size()) return got.clone();
            for (int s = 0; s < IN; s++) {
                if (!taken[s] && inputs.get(i).test(box.getItem(s))) {
                    taken[s] = true;
                    got[i] = s;
                    int[] r = assign(i + 1, got, taken, box);
                    taken[s] = false;
                    if (r != null) return r;
                }
            }
            return null;
        }
    }

    /**
     * Parsed recipes, kept until the file's modification time changes.
     */
    private static List<Recipe> cached;
    /**
     * Modification time of the last parse; 0 means the file was absent or its time unreadable.
     */
    private static long stamp = -1;

    public static List<Recipe> recipes() {
        Path f = PFMicroverse.root().resolve("microverse").resolve("steam_synth.json");
        long s;
        try {
            // A missing file counts as time 0, so deleting or creating the file also triggers a
            // reparse.
            s = Files.exists(f) ? Files.getLastModifiedTime(f).toMillis() : 0L;
        } catch (Exception e) {
            s = 0L;
        }
        // Reparses on the first call and whenever the stamp differs, so edits to the file take
        // effect on the next lookup without a restart.
        if (cached == null || s != stamp) {
            stamp = s;
            cached = parse(read(f));
        }
        return cached;
    }

    /**
     * Prefers the file in the game folder and falls back to the bundled resource when that file is
     * absent or fails to parse; only a failure on the bundled copy raises an exception.
     */
    private static JsonObject read(Path f) {
        try {
            if (Files.exists(f)) {
                return JsonParser.parseString(
                        Files.readString(f, StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            PFMicroverse.LOGGER.error(
                    "ZalvaDex Microverse : steam_synth.json illisible, recettes par défaut", e);
        }
        try (InputStream in = SteamSynth.class.getResourceAsStream(
                "/data/pfmicroverse/microverse/steam_synth.json")) {
            return JsonParser.parseReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("steam_synth.json manquant dans le jar", e);
        }
    }

    /**
     * Each recipe is parsed in its own try block, so one malformed entry is logged and skipped
     * while the rest still load.
     */
    private static List<Recipe> parse(JsonObject root) {
        List<Recipe> out = new ArrayList<>();
        for (JsonElement e : root.getAsJsonArray("recipes")) {
            try {
                JsonObject r = e.getAsJsonObject();
                List<Combiner.Ingredient> ins = new ArrayList<>();
                for (JsonElement ie : r.getAsJsonArray("inputs")) {
                    JsonObject o = ie.getAsJsonObject();
                    // Tag ingredients are passed on as the tag name prefixed with "#"; plain items
                    // pass their id as is.
                    String id = o.has("tag") ? "#" + o.get("tag").getAsString()
                            : o.get("item").getAsString();
                    ins.add(new Combiner.Ingredient(id,
                            o.has("count") ? Math.max(1, o.get("count").getAsInt()) : 1));
                }
                // Recipes with no inputs or more inputs than there are input slots could never
                // match, so they are dropped without a warning.
                if (ins.isEmpty() || ins.size() > IN) continue;
                JsonObject res = r.getAsJsonObject("result");
                // Defaults are 1000 mB of steam and 200 ticks; ticks are clamped to at least 1
                // because serverTick divides steam by ticks.
                out.add(new Recipe(ins, res.get("id").getAsString(),
                        res.has("count") ? res.get("count").getAsInt() : 1,
                        r.has("steam") ? Math.max(0, r.get("steam").getAsInt()) : 1000,
                        r.has("ticks") ? Math.max(1, r.get("ticks").getAsInt()) : 200));
            } catch (Exception ex) {
                PFMicroverse.LOGGER.warn(
                        "ZalvaDex Microverse : recette du synthétiseur à vapeur ignorée : {}", e);
            }
        }
        return out;
    }

    /**
     * Keeps file order, so the first ready recipe in the file becomes the default choice.
     */
    static List<Recipe> matches(Container box) {
        List<Recipe> out = new ArrayList<>();
        for (Recipe r : recipes()) if (r.slots(box) != null) out.add(r);
        return out;
    }

    /**
     * The stack is raised to 64 items before testing, so its own size plays no part; only whether
     * some recipe ingredient accepts the item matters.
     */
    static boolean usable(ItemStack s) {
        ItemStack big = s.copyWithCount(64);
        for (Recipe r : recipes()) for (Combiner.Ingredient i : r.inputs()) if (i.test(big)) return true;
        return false;
    }

    // ---------- Bloc ----------

    public static final class SteamSynthBlock extends BaseEntityBlock {

        /**
         * Codec that rebuilds the block from its properties alone.
         */
        public static final MapCodec<SteamSynthBlock> CODEC = simpleCodec(SteamSynthBlock::new);

        SteamSynthBlock(BlockBehaviour.Properties props) {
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
            return new SteamSynthEntity(pos, state);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
                Level level, BlockState state, BlockEntityType<T> type) {
            // The client gets no ticker; all crafting runs on the server.
            if (level.isClientSide) return null;
            // The helper only returns the ticker when the type is the synthesizer's block entity
            // type.
            return createTickerHelper(type, Content.STEAM_SYNTH_BE.get(),
                    (lvl, pos, st, be) -> be.serverTick());
        }

        @Override
        protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                                  BlockPos pos, Player player, InteractionHand hand,
                                                  BlockHitResult hit) {
            // A held fluid container tries to fill or empty through the block's fluid handler; any
            // other item, or a failed transfer, falls through to useWithoutItem.
            if (FluidUtil.getFluidHandler(stack).isPresent()) {
                if (FluidUtil.interactWithFluidHandler(
                        player, hand, level, pos, hit.getDirection())) {
                    return ItemInteractionResult.sidedSuccess(level.isClientSide);
                }
            }
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                                   Player player, BlockHitResult hit) {
            if (!level.isClientSide
                    && level.getBlockEntity(pos) instanceof SteamSynthEntity be) {
                // The server menu is bound to the entity's live inventory and data; the client
                // builds its own through the two-argument constructor.
                player.openMenu(new SimpleMenuProvider(
                        (id, inv, p) -> new SteamSynthMenu(id, inv, be.inv, be.data,
                                ContainerLevelAccess.create(level, pos), be),
                        Component.translatable("block.pfmicroverse.steam_synthesizer")));
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        @Override
        protected void onRemove(BlockState state, Level level, BlockPos pos,
                                BlockState newState, boolean moved) {
            // Items drop only when the block is replaced by a different block, not when its state
            // changes.
            if (!state.is(newState.getBlock())
                    && level.getBlockEntity(pos) instanceof SteamSynthEntity be) {
                Containers.dropContents(level, pos, be.inv);
            }
            super.onRemove(state, level, pos, newState, moved);
        }

        @Override
        public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource rnd) {
            // About one call in six emits a cloud, and only while the client copy of working is
            // true.
            if (rnd.nextInt(6) != 0) return;
            if (!(level.getBlockEntity(pos) instanceof SteamSynthEntity be) || !be.working) return;
            level.addParticle(ParticleTypes.CLOUD,
                    pos.getX() + 0.5, pos.getY() + 1.05, pos.getZ() + 0.5, 0.0, 0.04, 0.0);
        }
    }

    // ---------- Block entity ----------

    public static final class SteamSynthEntity extends BlockEntity {

        /**
         * Slots 0 to IN-1 are inputs and slot OUT is the output. Any change marks the block entity
         * dirty so it gets saved.
         */
        final SimpleContainer inv = new SimpleContainer(4) {
            @Override
            public void setChanged() {
                super.setChanged();
                SteamSynthEntity.this.setChanged();
            }
        };
        /**
         * Only steam is accepted; any change to the contents marks the entity for saving.
         */
        final FluidTank tank = new FluidTank(TANK, SteamSynth::isSteam) {
            @Override
            protected void onContentsChanged() {
                SteamSynthEntity.this.setChanged();
            }
        };

        /**
         * Ticks spent on the current craft.
         */
        int progress;
        /**
         * Duration of the current recipe, copied here for the menu.
         */
        int ticks;
        /**
         * Numeric registry id of the current output item, or -1 when nothing matches.
         */
        int shown = -1;
        /**
         * Number of recipes that currently match.
         */
        int choices;
        /**
         * Holds a result id, not a recipe, so of two ready recipes with the same result only the
         * first can be chosen.
         */
        String pick = "";     // recette choisie quand plusieurs sont prêtes
        /**
         * True only on ticks where progress advanced; synced to clients for particles.
         */
        boolean working;
        /**
         * Fractional steam owed but not yet drained, so rates below 1 mB per tick still add up to
         * whole millibuckets.
         */
        private float steamDebt;

        /**
         * Slots 0 to 4 are progress, duration, steam amount, shown item id and choice count,
         * matching the menu's accessors.
         */
        final ContainerData data = new ContainerData() {
            @Override
            public int get(int i) {
                return switch (i) {
                    case 0 -> progress;
                    case 1 -> ticks;
                    case 2 -> tank.getFluidAmount();
                    case 3 -> shown;
                    // Index 4 and anything beyond return the choice count.
                    default -> choices;
                };
            }

            // Writes are ignored: the server-side values come from the fields above and are only
            // read for syncing.
            @Override
            public void set(int i, int v) {
            }

            @Override
            public int getCount() {
                return 5;
            }
        };

        public SteamSynthEntity(BlockPos pos, BlockState state) {
            super(Content.STEAM_SYNTH_BE.get(), pos, state);
        }

        /** Recette courante : la choisie si elle est prête, sinon la 1re. */
        Recipe current() {
            // Side effect: refreshes choices on every call, including each tick.
            List<Recipe> list = matches(inv);
            choices = list.size();
            if (list.isEmpty()) return null;
            // Falls back to the first match when the picked result is no longer ready.
            return list.stream().filter(r -> r.result().equals(pick))
                    .findFirst().orElse(list.get(0));
        }

        /** Recette suivante (cycle). */
        void nextChoice() {
            List<Recipe> list = matches(inv);
            if (list.size() < 2) return;
            // Wraps around: with three matches and the current one at index 2, the pick moves to
            // index 0.
            int cur = list.indexOf(current());
            pick = list.get((cur + 1) % list.size()).result();
            // Progress restarts because it belonged to the previous recipe.
            progress = 0;
            setChanged();
        }

        void serverTick() {
            if (!(level instanceof ServerLevel sl)) return;
            // Remembers the previous working flag so clients are only updated when it flips.
            boolean was = working;
            working = false;
            Recipe r = current();
            if (r == null) {
                progress = 0;
                ticks = 0;
                shown = -1;
            } else {
                ticks = r.ticks();
                ItemStack result = r.output();
                // The raw numeric id fits into the int ContainerData used by the menu.
                shown = BuiltInRegistries.ITEM.getId(result.getItem());
                ItemStack out = inv.getItem(OUT);
                // && binds tighter than ||, so the output fits when it is empty or holds the same
                // item with room; 60 held plus 4 produced fits a 64-item stack, 61 does not.
                boolean fits = out.isEmpty() || ItemStack.isSameItemSameComponents(out, result)
                        && out.getCount() + result.getCount() <= out.getMaxStackSize();

                // Débit de vapeur étalé sur la cuisson (flotteur)
                steamDebt += (float) r.steam() / r.ticks();
                int need = (int) steamDebt;
                // When need is 0 the tick still counts as progress without draining anything.
                if (fits && tank.getFluidAmount() >= need) {
                    if (need > 0) {
                        tank.drain(need, IFluidHandler.FluidAction.EXECUTE);
                        steamDebt -= need;
                    }
                    working = true;
                    progress++;
                    if (progress >= r.ticks()) {
                        progress = 0;
                        craft(sl, r);
                    }
                } else {
                    // Pas de vapeur ou sortie pleine : la part de ce tick est annulée
                    // pour que la dette ne grossisse pas pendant l'arrêt.
                    steamDebt -= (float) r.steam() / r.ticks();
                }
            }
            // The block update resends the update tag so the client's working flag, and with it
            // the particles, follows the machine.
            if (was != working) sl.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            setChanged();
        }

        private void craft(ServerLevel level, Recipe r) {
            // Slots are resolved again at completion because the inputs may have moved or changed
            // since the craft began.
            int[] s = r.slots(inv);
            if (s == null) return;
            for (int i = 0; i < s.length; i++) {
                // Ingredient i's count is taken from the slot assigned to it.
                inv.getItem(s[i]).shrink(r.inputs().get(i).count());
            }
            ItemStack result = r.output();
            ItemStack out = inv.getItem(OUT);
            // The fits check in serverTick guarantees room for the grow.
            if (out.isEmpty()) inv.setItem(OUT, result);
            else out.grow(result.getCount());

            // The output slot is offered to the block below through its top face; whatever it
            // refuses stays in the output slot.
            IItemHandler below = level.getCapability(
                    Capabilities.ItemHandler.BLOCK, worldPosition.below(), Direction.UP);
            if (below != null) {
                inv.setItem(OUT, ItemHandlerHelper.insertItemStacked(
                        below, inv.getItem(OUT), false));
            }
            // grow and shrink change stacks in place without notifying the container, so the
            // change is signalled here.
            inv.setChanged();
            level.playSound(null, worldPosition,
                    SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.2f, 1.6f);
        }

        // ----- Sync (animation vapeur côté client) -----

        @Override
        public CompoundTag getUpdateTag(HolderLookup.Provider reg) {
            // Adds the working flag so the client can drive animateTick.
            CompoundTag t = super.getUpdateTag(reg);
            t.putBoolean("working", working);
            return t;
        }

        @Override
        public Packet<ClientGamePacketListener> getUpdatePacket() {
            // The packet carries the tag built by getUpdateTag.
            return ClientboundBlockEntityDataPacket.create(this);
        }

        // ----- Persistance -----

        @Override
        protected void saveAdditional(CompoundTag tag, HolderLookup.Provider reg) {
            // ticks, shown and choices are not saved because serverTick recomputes them on every
            // tick.
            super.saveAdditional(tag, reg);
            tag.putInt("progress", progress);
            tag.putString("pick", pick);
            tag.putBoolean("working", working);
            ContainerHelper.saveAllItems(tag, inv.getItems(), reg);
            tag.put("tank", tank.writeToNBT(reg, new CompoundTag()));
        }

        @Override
        protected void loadAdditional(CompoundTag tag, HolderLookup.Provider reg) {
            super.loadAdditional(tag, reg);
            progress = tag.getInt("progress");
            pick = tag.getString("pick");
            working = tag.getBoolean("working");
            // Slots are emptied first because empty stacks are not written by saveAllItems, so
            // loadAllItems would otherwise leave stale items in them.
            inv.getItems().replaceAll(s -> ItemStack.EMPTY);
            ContainerHelper.loadAllItems(tag, inv.getItems(), reg);
            tank.readFromNBT(reg, tag.getCompound("tank"));
        }
    }

    /**
     * The bottom face cannot insert, any face can extract, and extraction only ever returns items
     * from the output slot.
     */
    static IItemHandler handler(SteamSynthEntity be, Direction side) {
        boolean bottom = side == Direction.DOWN;
        return new IItemHandler() {
            @Override public int getSlots() { return 4; }

            @Override public ItemStack getStackInSlot(int slot) { return be.inv.getItem(slot); }

            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                // The output slot and items no recipe uses are refused, with the whole stack
                // returned unchanged.
                if (bottom || slot == OUT || stack.isEmpty() || !isItemValid(slot, stack)) return stack;
                ItemStack cur = be.inv.getItem(slot);
                // Room in the slot capped by the offered amount: 10 held of 64 with 60 offered
                // gives n = 54 and a remainder of 6.
                int n = Math.min(cur.isEmpty() ? stack.getMaxStackSize()
                        : cur.getMaxStackSize() - cur.getCount(), stack.getCount());
                if (n <= 0) return stack;
                if (!simulate) {
                    if (cur.isEmpty()) be.inv.setItem(slot, stack.copyWithCount(n));
                    else { cur.grow(n); be.inv.setChanged(); }
                }
                return stack.copyWithCount(stack.getCount() - n);
            }

            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                if (slot != OUT) return ItemStack.EMPTY;
                ItemStack cur = be.inv.getItem(OUT);
                int n = Math.min(amount, cur.getCount());
                if (n <= 0) return ItemStack.EMPTY;
                ItemStack out = cur.copyWithCount(n);
                if (!simulate) { cur.shrink(n); be.inv.setChanged(); }
                return out;
            }

            @Override public int getSlotLimit(int slot) { return 64; }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                // An empty input slot refuses an item already present in another input slot, so
                // automation spreads different items over the slots instead of splitting one item
                // across them.
                if (slot >= IN || !usable(stack)) return false;
                ItemStack cur = be.inv.getItem(slot);
                if (!cur.isEmpty()) return ItemStack.isSameItemSameComponents(cur, stack);
                for (int o = 0; o < IN; o++) {
                    if (o != slot && ItemStack.isSameItemSameComponents(be.inv.getItem(o), stack)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    /**
     * Returns the tank itself, so every face fills and drains the same steam.
     */
    static IFluidHandler fluidHandler(SteamSynthEntity be) {
        return be.tank;
    }

    // ---------- Menu ----------

    public static final class SteamSynthMenu extends AbstractContainerMenu {

        final ContainerData data;
        private final ContainerLevelAccess access;
        private final SteamSynthEntity be;

        /**
         * Client-side constructor: the container and data are placeholders filled by syncing, and
         * be is null, so the button does nothing here.
         */
        public SteamSynthMenu(int id, Inventory inv) {
            this(id, inv, new SimpleContainer(4), new SimpleContainerData(5),
                    ContainerLevelAccess.NULL, null);
        }

        SteamSynthMenu(int id, Inventory inv, Container box, ContainerData data,
                       ContainerLevelAccess access, SteamSynthEntity be) {
            super(Content.STEAM_SYNTH_MENU.get(), id);
            this.data = data;
            this.access = access;
            this.be = be;

            // Slots 0 to 2 are inputs, 3 is the output that refuses placement, 4 to 30 the main
            // inventory and 31 to 39 the hotbar.
            for (int i = 0; i < IN; i++) addSlot(new Slot(box, i, 20 + i * 18, 35));
            addSlot(new Slot(box, OUT, 116, 35) {
                @Override public boolean mayPlace(ItemStack stack) { return false; }
            });

            for (int r = 0; r < 3; r++)
                for (int c = 0; c < 9; c++)
                    addSlot(new Slot(inv, c + r * 9 + 9, 8 + c * 18, 84 + r * 18));
            for (int c = 0; c < 9; c++) addSlot(new Slot(inv, c, 8 + c * 18, 142));

            // Registers the five data values so the server sends them to the client each time they
            // change.
            addDataSlots(data);
        }

        public float progress() {
            // Returns 0 while the duration is 0; 50 of 200 ticks gives 0.25, capped at 1.
            return data.get(1) <= 0 ? 0f : Math.min(1f, data.get(0) / (float) data.get(1));
        }

        public int steam() { return data.get(2); }

        public ItemStack shown() {
            int id = data.get(3);
            // -1 means no recipe matches, shown as an empty stack.
            return id < 0 ? ItemStack.EMPTY : new ItemStack(BuiltInRegistries.ITEM.byId(id));
        }

        public int choices() { return data.get(4); }

        @Override
        public boolean clickMenuButton(Player p, int id) {
            // Button 0 cycles the ready recipes; any other id is rejected.
            if (be != null && id == 0) {
                be.nextChoice();
                return true;
            }
            return false;
        }

        /** Shift-clic entre la machine et l'inventaire du joueur. */
        @Override
        public ItemStack quickMoveStack(Player p, int index) {
            Slot slot = slots.get(index);
            if (!slot.hasItem()) return ItemStack.EMPTY;
            ItemStack stack = slot.getItem();
            ItemStack copy = stack.copy();
            // Machine slots 0 to 3 move to the player inventory, last slots first; player slots
            // move into the inputs only.
            if (index <= IN) {
                if (!moveItemStackTo(stack, 4, slots.size(), true)) return ItemStack.EMPTY;
            } else {
                if (!moveItemStackTo(stack, 0, IN, false)) return ItemStack.EMPTY;
            }
            // Clears the source slot once everything has moved; otherwise signals the reduced
            // stack.
            if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
            else slot.setChanged();
            return copy;
        }

        @Override
        public boolean stillValid(Player p) {
            // The menu closes when the player leaves reach or the block stops being the
            // synthesizer.
            return stillValid(access, p, Content.STEAM_SYNTH.get());
        }
    }

    static BlockEntityType<SteamSynthEntity> type(Supplier<? extends Block> block) {
        // Builds the block entity type for the given block, with no data fixer.
        return BlockEntityType.Builder.of(SteamSynthEntity::new, block.get()).build(null);
    }
}
