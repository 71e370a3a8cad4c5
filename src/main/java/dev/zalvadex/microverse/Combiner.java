/*
 * Runs a powered machine that combines two input stacks into one result, using recipes read from a
 * JSON file under the game root. If that file is missing or unreadable, it falls back to a copy
 * packed in the jar, and it keeps the parsed list until the file's modification time changes. On
 * each server tick the block entity matches both input slots against the recipes and selects one
 * by the stored result id. It then advances a progress counter at a rate set by the shaft speed;
 * on completion it consumes the inputs, fills the output slot and pushes the output into an item
 * handler below. An automation handler and a menu both act on the same three-slot container, and
 * the menu receives five synced values plus a button to cycle between recipes that share the same
 * inputs.
 */
package dev.zalvadex.microverse;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.foundation.block.IBE;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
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
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/**
 * <strong>Combineur</strong> : automate alimenté, il prend <em>deux</em> matières et les
 * combine en un résultat. Définition modifiable dans {@code microverse/combiner.json},
 * relue quand le fichier change.
 */
public final class Combiner {

    /**
     * Holds only static members and nested types, so it is never instantiated.
     */
    private Combiner() {}

    /** Slots (côté automatisation) : A, B, puis sortie. */
    static final int IN_A = 0, IN_B = 1, OUT = 2;

    /** Un ingrédient : un item précis, ou une étiquette (préfixe {@code #}). */
    public record Ingredient(String id, int count) {

        /**
         * The count acts as a minimum, not an exact amount: a stack of 5 passes an ingredient
         * needing 3, and an empty stack always fails.
         */
        boolean test(ItemStack s) {
            if (s.isEmpty() || s.getCount() < count) return false;
            if (id.startsWith("#")) {
                return s.is(TagKey.create(Registries.ITEM,
                        ResourceLocation.parse(id.substring(1))));
            }
            // Compares the full namespaced key string, so an id written without a namespace, such
            // as "iron_ingot", never equals "minecraft:iron_ingot".
            return BuiltInRegistries.ITEM.getKey(s.getItem()).toString().equals(id);
        }

        /** Les stacks correspondants : un tag donne chacun de ses items. */
        public List<ItemStack> stacks() {
            // An unknown tag adds nothing, leaving the list empty.
            List<ItemStack> out = new ArrayList<>();
            if (id.startsWith("#")) {
                BuiltInRegistries.ITEM.getTag(TagKey.create(Registries.ITEM,
                        ResourceLocation.parse(id.substring(1)))).ifPresent(set ->
                        set.forEach(h -> out.add(new ItemStack(h.value(), count))));
            } else {
                Item it = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
                // The item registry returns air for an unknown id, so this check drops ids that
                // resolve to nothing.
                if (it != Items.AIR) out.add(new ItemStack(it, count));
            }
            return out;
        }
    }

    /**
     * Une recette. {@code a} et {@code b} sont interchangeables (l'ordre
     * n'a pas d'importance) ; {@code turns} est le nombre de tours d'arbre à
     * dépenser.
     */
    public record Recipe(Ingredient a, Ingredient b, String result, int count, int turns) {

        public ItemStack output() {
            // An unknown result id resolves to air, which gives an empty stack.
            return new ItemStack(BuiltInRegistries.ITEM.get(
                    ResourceLocation.parse(result)), count);
        }

        /** Quels slots d'entrée (0 ou 1) portent {@code a} et {@code b}, dans un sens ou dans l'autre. */
        int[] slots(ItemStack s0, ItemStack s1) {
            // Returns the slot holding a, then the slot holding b; the straight order wins when
            // both orders fit. For example, with a in slot 1 and b in slot 0 it returns {1, 0}.
            if (a.test(s0) && b.test(s1)) return new int[]{IN_A, IN_B};
            if (a.test(s1) && b.test(s0)) return new int[]{IN_B, IN_A};
            return null;
        }
    }

    // --- cache, relu quand le fichier change ---
    private static long stamp = -1;
    /**
     * Works with stamp, which starts at -1 so the first call always parses; stamp then holds the
     * file's modification millis, or 0 when there is no file.
     */
    private static List<Recipe> cached;

    static Path file() {
        // Resolves microverse/combiner.json under the directory given by PFMicroverse.root().
        return PFMicroverse.root().resolve("microverse").resolve("combiner.json");
    }

    public static List<Recipe> recipes() {
        Path f = file();
        long t = 0;
        // A missing file and a failed time lookup both give 0. Creating, editing or deleting the
        // file therefore changes the value and forces a reparse on the next call.
        try { t = Files.exists(f) ? Files.getLastModifiedTime(f).toMillis() : 0; }
        catch (Exception ignored) {}
        // Uses != rather than a greater-than test, so a file restored with an older timestamp is
        // reloaded too.
        if (cached == null || t != stamp) {
            stamp = t;
            cached = parse(read(f));
        }
        return cached;
    }

    private static JsonObject read(Path f) {
        try {
            // A file that fails to parse, or whose root is not an object, falls through to the
            // bundled copy after logging. A file that does not exist falls through silently.
            if (Files.exists(f))
                return JsonParser.parseString(
                        Files.readString(f, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            PFMicroverse.LOGGER.error("ZalvaDex Microverse : combiner.json illisible, recettes par défaut", e);
        }
        // A missing resource yields a null stream; the reader then fails, and the failure is
        // rethrown, so recipes() itself throws.
        try (var in = Combiner.class.getResourceAsStream(
                "/data/pfmicroverse/microverse/combiner.json")) {
            return JsonParser.parseReader(new java.io.InputStreamReader(
                    in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("combiner.json manquant dans le jar", e);
        }
    }

    private static Ingredient ingredient(JsonObject o) {
        // "tag" takes precedence over "item" when both are present. If neither is present, get
        // returns null and the exception makes parse skip the whole recipe.
        String id = o.has("tag") ? "#" + o.get("tag").getAsString() : o.get("item").getAsString();
        // The count is clamped to at least 1. For example, {"tag":"minecraft:logs","count":0}
        // gives Ingredient("#minecraft:logs", 1).
        return new Ingredient(id, o.has("count") ? Math.max(1, o.get("count").getAsInt()) : 1);
    }

    private static List<Recipe> parse(JsonObject root) {
        List<Recipe> out = new ArrayList<>();
        // A root without a "recipes" array fails here rather than inside the per-entry guard.
        for (JsonElement e : root.getAsJsonArray("recipes")) {
            try {
                JsonObject r = e.getAsJsonObject();
                JsonObject res = r.getAsJsonObject("result");
                // The result count is taken as written, defaulting to 1. Turns default to 10 and
                // are clamped to at least 1, so progress can always reach the target.
                out.add(new Recipe(
                        ingredient(r.getAsJsonObject("a")),
                        ingredient(r.getAsJsonObject("b")),
                        res.get("id").getAsString(),
                        res.has("count") ? res.get("count").getAsInt() : 1,
                        r.has("turns") ? Math.max(1, r.get("turns").getAsInt()) : 10));
            } catch (Exception ex) {
                // Logs the offending JSON element rather than the exception, then moves on to the
                // next entry.
                PFMicroverse.LOGGER.warn("ZalvaDex Microverse : recette du combineur ignorée : {}", e);
            }
        }
        return out;
    }

    /** Les recettes compatibles avec deux stacks. Une liste : deux recettes peuvent
     *  partager les mêmes entrées. */
    static List<Recipe> matches(ItemStack s0, ItemStack s1) {
        List<Recipe> out = new ArrayList<>();
        // Keeps the file order, which matters because current() falls back to the first match and
        // nextChoice() cycles through the list in this order.
        for (Recipe r : recipes()) if (r.slots(s0, s1) != null) out.add(r);
        return out;
    }

    /** Vrai si cet item peut entrer dans une recette, d'un côté ou de l'autre. */
    static boolean usable(ItemStack s) {
        // Raising the count to 64 bypasses the count minimum in test, so only item or tag identity
        // decides. A single item is then accepted even when a recipe needs 4 of it.
        ItemStack big = s.copyWithCount(64);
        for (Recipe r : recipes()) if (r.a().test(big) || r.b().test(big)) return true;
        return false;
    }

    // =====================================================================
    // BLOC
    // =====================================================================

    /** Le combineur : un bloc cinétique à axe, deux entrées, une sortie. */
    public static final class CombinerBlock extends RotatedPillarKineticBlock implements IBE<CombinerEntity> {

        CombinerBlock(Properties props) { super(props); }

        /**
         * The rotation axis is the pillar's AXIS property.
         */
        @Override
        public Direction.Axis getRotationAxis(BlockState state) { return state.getValue(AXIS); }

        /** L'arbre ne passe que par les faces dans le sens de l'axe. */
        @Override
        public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
            // For example, with AXIS = X only the EAST and WEST faces connect to a shaft.
            return face.getAxis() == state.getValue(AXIS);
        }

        @Override public Class<CombinerEntity> getBlockEntityClass() { return CombinerEntity.class; }
        @Override public BlockEntityType<? extends CombinerEntity> getBlockEntityType() {
            return Content.COMBINER_BE.get();
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level,
                                                   BlockPos pos, Player player, BlockHitResult hit) {
            // Opens the menu on the server only. The menu receives the entity's live container and
            // data, so slot clicks act directly on the block entity.
            if (!level.isClientSide && level.getBlockEntity(pos) instanceof CombinerEntity be) {
                player.openMenu(new SimpleMenuProvider(
                        (id, inv, p) -> new CombinerMenu(id, inv, be.inv, be.data,
                                ContainerLevelAccess.create(level, pos), be),
                        Component.translatable("block.pfmicroverse.mechanical_combiner")));
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        @Override
        public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
            // Drops contents only when the block itself is replaced, not when only its state
            // changes, such as an axis change. This runs before super.onRemove so the entity is
            // still present.
            if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof CombinerEntity be) {
                Containers.dropContents(level, pos, be.inv);
            }
            super.onRemove(state, level, pos, newState, moved);
        }
    }

    // =====================================================================
    // ENTITÉ
    // =====================================================================

    /**
     * L'entité du combineur. Elle étend {@link KineticBlockEntity} : cela lui donne
     * le réseau d'arbres de Create — on lit {@link #getSpeed()}, rien de plus.
     */
    public static final class CombinerEntity extends KineticBlockEntity {

        /** A, B, sortie (le même contrat que l'automatisation). */
        final SimpleContainer inv = new SimpleContainer(3) {
            // Forwards every container change to the block entity so that it is marked for saving.
            @Override public void setChanged() { super.setChanged(); CombinerEntity.this.setChanged(); }
        };

        /**
         * progress counts completed turns toward the current recipe's turns; turns mirrors that
         * target for the menu.
         */
        int progress, turns;
        /**
         * Holds the fractional part of a turn between ticks. write does not store it, so a partial
         * turn is lost on reload.
         */
        private float spin;
        /** Résultat visé quand deux recettes se partagent les mêmes entrées. */
        String pick = "";

        /** Identifiant registre du résultat, pour le menu client (-1 : aucun). */
        int shown = -1;
        /** Combien de recettes se partagent les entrées présentes (0 : aucune). */
        int choices;

        /**
         * Five values are computed on the server and synced to the menu. set ignores client
         * writes, and the default branch serves index 4.
         */
        final ContainerData data = new ContainerData() {
            @Override public int get(int i) {
                return switch (i) {
                    case 0 -> progress;
                    case 1 -> turns;
                    case 2 -> Math.round(Math.abs(getSpeed()));
                    case 3 -> shown;
                    default -> choices;
                };
            }
            @Override public void set(int i, int v) {}
            @Override public int getCount() { return 5; }
        };

        public CombinerEntity(BlockPos pos, BlockState state) {
            super(Content.COMBINER_BE.get(), pos, state);
        }

        @Override public void addBehaviours(List<BlockEntityBehaviour> behaviours) {}

        @Override
        public void tick() {
            super.tick();
            // Only the server runs the crafting logic; on the client, tick stops after super.tick.
            if (!(level instanceof ServerLevel sl)) return;

            Recipe r = current();
            // With no matching recipe, everything resets, so taking out an input discards the
            // progress made so far.
            if (r == null) { progress = 0; turns = 0; shown = -1; choices = 0; return; }
            shown = BuiltInRegistries.ITEM.getId(r.output().getItem());
            turns = r.turns();

            ItemStack result = r.output();
            ItemStack out = inv.getItem(OUT);
            // The output fits only if the result stacks on what is there. For example, 60 items
            // plus a result of 8 exceeds a maximum of 64, so crafting waits.
            boolean fits = out.isEmpty() || (ItemStack.isSameItemSameComponents(out, result)
                    && out.getCount() + result.getCount() <= out.getMaxStackSize());
            // A full output or missing power pauses crafting without resetting progress.
            if (!fits || getSpeed() == 0 || !isSpeedRequirementFulfilled()) return;

            // la vitesse de l'arbre fait avancer le curseur à chaque tick
            spin += (Math.abs(getSpeed()) / 32f) / 20f;
            // The rate is |speed| / 32 turns per second, divided by 20 ticks. At 64 RPM that adds
            // 0.1 per tick, so a 10-turn recipe takes 100 ticks. At speeds above 640 several turns
            // can pass in one tick, but the break limits it to one craft per tick and keeps the
            // leftover spin.
            while (spin >= 1) {
                spin -= 1;
                if (++progress >= r.turns()) { progress = 0; craft(sl, r); break; }
            }
            // Marks the entity changed on every powered tick so progress is saved.
            setChanged();
        }

        /** La recette active : celle dont le résultat est visé, parmi celles possibles. */
        Recipe current() {
            // Also refreshes choices as a side effect, which keeps the menu's count current each
            // tick.
            List<Recipe> list = matches(inv.getItem(IN_A), inv.getItem(IN_B));
            choices = list.size();
            if (list.isEmpty()) return null;
            // The stored pick is only a result id. If no match produces it, the first match is
            // used, and among matches with the same result the earlier one always wins.
            return list.stream().filter(r -> r.result().equals(pick))
                    .findFirst().orElse(list.get(0));
        }

        /** Bouton du menu : passe à l'autre recette croisant les mêmes entrées. */
        void nextChoice() {
            // Matches fewer than two recipes leaves nothing to switch to, so the call does
            // nothing.
            List<Recipe> list = matches(inv.getItem(IN_A), inv.getItem(IN_B));
            if (list.size() < 2) return;
            Recipe cur = current();
            // Steps to the next match in file order, wrapping around. With three matches and the
            // current one at index 2, the next pick is index 0's result.
            pick = list.get((list.indexOf(cur) + 1) % list.size()).result();
            progress = 0;
            setChanged();
        }

        private void craft(ServerLevel level, Recipe r) {
            // Slots are recomputed at craft time because a and b may sit in either input. A null
            // result aborts the craft without consuming anything.
            int[] s = r.slots(inv.getItem(IN_A), inv.getItem(IN_B));
            if (s == null) return;
            inv.getItem(s[0]).shrink(r.a().count());
            inv.getItem(s[1]).shrink(r.b().count());
            ItemStack result = r.output();
            ItemStack out = inv.getItem(OUT);
            // tick has already checked that the result fits, so growing the existing stack stays
            // within the stack limit.
            if (out.isEmpty()) inv.setItem(OUT, result);
            else out.grow(result.getCount());

            // pousse la sortie dans un conteneur juste en dessous, s'il y en a un
            IItemHandler below = level.getCapability(Capabilities.ItemHandler.BLOCK,
                    worldPosition.below(), Direction.UP);
            // Inserts into the handler exposed on the top face of the block below. Whatever that
            // handler does not accept stays in the output slot.
            if (below != null) inv.setItem(OUT, ItemHandlerHelper.insertItemStacked(
                    below, inv.getItem(OUT), false));

            // Required because shrink and grow change the stacks in place without notifying the
            // container.
            inv.setChanged();
            level.playSound(null, worldPosition, SoundEvents.ITEM_PICKUP,
                    SoundSource.BLOCKS, 0.2f, 1.2f);
        }

        @Override
        protected void write(CompoundTag tag, HolderLookup.Provider reg, boolean clientPacket) {
            // Stores only progress, pick and the items; turns, shown and choices are recomputed on
            // every tick.
            super.write(tag, reg, clientPacket);
            tag.putInt("progress", progress);
            tag.putString("pick", pick);
            net.minecraft.world.ContainerHelper.saveAllItems(tag, inv.getItems(), reg);
        }

        @Override
        protected void read(CompoundTag tag, HolderLookup.Provider reg, boolean clientPacket) {
            super.read(tag, reg, clientPacket);
            progress = tag.getInt("progress");
            pick = tag.getString("pick");
            // Clears every slot first, because the saved tag omits empty slots and loading only
            // sets the slots it lists. Without this, a slot emptied on the server would keep its
            // old item on the client.
            inv.getItems().replaceAll(s -> ItemStack.EMPTY);
            net.minecraft.world.ContainerHelper.loadAllItems(tag, inv.getItems(), reg);
        }
    }

    /**
     * Accès automatisation : A et B s'insèrent (pas par le bas), seule la sortie s'extrait.
     */
    static IItemHandler handler(CombinerEntity be, Direction side) {
        // A null side is treated as not the bottom, so insertion is allowed.
        boolean bottom = side == Direction.DOWN;
        return new IItemHandler() {
            @Override public int getSlots() { return 3; }
            @Override public ItemStack getStackInSlot(int slot) { return be.inv.getItem(slot); }

            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                // Returning the stack unchanged signals that nothing was inserted; the output slot
                // and the bottom face never accept items.
                if (bottom || slot == OUT || stack.isEmpty() || !isItemValid(slot, stack)) return stack;
                ItemStack cur = be.inv.getItem(slot);
                // An empty slot takes up to the incoming item's stack size. For example, with 40
                // of 64 present, inserting 30 gives room 24, moves 24 and returns 6.
                int room = cur.isEmpty() ? stack.getMaxStackSize() : cur.getMaxStackSize() - cur.getCount();
                int n = Math.min(room, stack.getCount());
                if (n <= 0) return stack;
                if (!simulate) {
                    if (cur.isEmpty()) be.inv.setItem(slot, stack.copyWithCount(n));
                    else { cur.grow(n); be.inv.setChanged(); }
                }
                return stack.copyWithCount(stack.getCount() - n);
            }

            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                // Only the output slot can be extracted, and from any side, including the bottom.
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
                // Only items that fit some recipe pass. For example, with iron in A and B empty,
                // more iron is refused into B but accepted into A, so identical items cannot fill
                // both inputs through automation.
                if (slot == OUT || !usable(stack)) return false;
                ItemStack cur = be.inv.getItem(slot);
                ItemStack other = be.inv.getItem(slot == IN_A ? IN_B : IN_A);
                return cur.isEmpty()
                        // un slot vide refuse l'item déjà présent dans l'autre entrée
                        ? other.isEmpty() || !ItemStack.isSameItemSameComponents(other, stack)
                        : ItemStack.isSameItemSameComponents(cur, stack);
            }
        };
    }

    // =====================================================================
    // MENU
    // =====================================================================

    public static final class CombinerMenu extends AbstractContainerMenu {

        final ContainerData data;
        private final ContainerLevelAccess access;

        /** Côté client (reconstruit par l'écran). */
        public CombinerMenu(int id, Inventory inv) {
            // Builds the client menu with an empty local container and data, which server sync
            // then fills. The null entity makes button clicks a no-op on the client.
            this(id, inv, new SimpleContainer(3), new SimpleContainerData(5), ContainerLevelAccess.NULL, null);
        }

        CombinerMenu(int id, Inventory inv, Container box, ContainerData data,
                     ContainerLevelAccess access, CombinerEntity be) {
            super(Content.COMBINER_MENU.get(), id);
            this.data = data;
            this.access = access;
            this.be = be;

            // Menu indices 0 to 2 match IN_A, IN_B and OUT, which lets quickMoveStack use those
            // constants as slot indices; the player inventory follows at 3 to 38.
            addSlot(new Slot(box, IN_A, 30, 35));
            addSlot(new Slot(box, IN_B, 52, 35));
            addSlot(new Slot(box, OUT, 128, 35) {
                @Override public boolean mayPlace(ItemStack s) { return false; }
            });

            // Main inventory rows use inventory indices 9 to 35, and the hotbar (0 to 8) sits
            // below at y 142.
            for (int r = 0; r < 3; r++)
                for (int c = 0; c < 9; c++)
                    addSlot(new Slot(inv, c + r * 9 + 9, 8 + c * 18, 84 + r * 18));
            for (int c = 0; c < 9; c++)
                addSlot(new Slot(inv, c, 8 + c * 18, 142));

            // Registers the five data values so the container keeps them synced to the client.
            addDataSlots(data);
        }

        public int progress() { return data.get(0); }
        public int turns() { return data.get(1); }
        public int rpm() { return data.get(2); }
        /** Le résultat visé (vide si aucune recette ne croise les entrées). */
        public ItemStack shown() {
            int id = data.get(3);
            // -1 means no recipe matches; any other value is looked up by numeric registry id.
            return id < 0 ? ItemStack.EMPTY
                    : new ItemStack(BuiltInRegistries.ITEM.byId(id));
        }
        /** Combien de recettes partagent les entrées : le bouton bascule de l'une à l'autre. */
        public int choices() { return data.get(4); }

        private final CombinerEntity be;

        @Override
        public boolean clickMenuButton(Player p, int id) {
            // Button 0 is the only button, and it acts only on the server copy, where the entity
            // is set.
            if (be != null && id == 0) { be.nextChoice(); return true; }
            return false;
        }

        @Override
        public ItemStack quickMoveStack(Player p, int index) {
            Slot slot = slots.get(index);
            if (!slot.hasItem()) return ItemStack.EMPTY;
            ItemStack stack = slot.getItem();
            ItemStack copy = stack.copy();
            // Machine slots move into the player inventory, filling from the end. Player slots
            // move into A or B only, since the end index IN_B + 1 is exclusive. Returning EMPTY
            // when nothing moves stops repeated shift-click attempts.
            if (index <= OUT) {
                if (!moveItemStackTo(stack, 3, slots.size(), true)) return ItemStack.EMPTY;
            } else if (!moveItemStackTo(stack, IN_A, IN_B + 1, false)) {
                return ItemStack.EMPTY;
            }
            // A fully moved stack empties the source slot; a partial move only marks it changed.
            if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
            else slot.setChanged();
            return copy;
        }

        @Override
        public boolean stillValid(Player p) {
            // Closes the menu once the block at the position is no longer a combiner or the player
            // is out of reach.
            return stillValid(access, p, Content.COMBINER.get());
        }
    }

    /** Type d'entité du combineur, lié à son bloc. */
    static BlockEntityType<CombinerEntity> type(Supplier<? extends Block> block) {
        // Passing null skips the data-fixer type when building the block entity type.
        return BlockEntityType.Builder.of(CombinerEntity::new, block.get()).build(null);
    }
}
