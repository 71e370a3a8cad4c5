/*
 * Runs a powered machine that turns up to four input stacks into one output stack, using recipes
 * read from a JSON file that is reloaded whenever its modification time changes. The block opens
 * the menu and supplies a server-only ticker. On each tick the block entity finds the matching
 * recipes, draws energy from its battery and advances progress. When a recipe completes, it crafts
 * into slot 4 and pushes the result into an item handler below. The menu reads progress, energy, a
 * preview item and the recipe count from the entity's ContainerData, and its button cycles the
 * chosen recipe. Automation goes through handler(), which only fills inputs and only drains the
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
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/** Synthétiseur électrique : réalise lentement, sous énergie, les recettes de
 *  electric_synth.json ; le résultat sort sur le slot 4. */
public final class ElectricSynth {

  /** 4 slots d'entrée (0..3) ; la sortie est le slot 4 */
  static final int IN = 4, OUT = 4;
  /**
   * ENERGY is the battery capacity and IO its receive limit per call; Battery passes both to
   * EnergyStorage.
   */
  static final int ENERGY = 400_000, IO = 4000;

  /** recette : 1 à 4 ingrédients, sortie, énergie et temps de synthèse */
  public record Recipe(List<Combiner.Ingredient> inputs, String result, int count,
                       int energy, int ticks) {
    /**
     * Builds a fresh stack on each call, so callers can place or grow it without affecting later
     * outputs.
     */
    public ItemStack output() {
      return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(result)), count);
    }

    /** placement distinct des ingrédients d'entrée (0..3) ; null si l'arrangement échoue */
    int[] slots(Container box) {
      // Each ingredient must land on its own input slot; the taken array marks slots already used
      // by earlier ingredients.
      return assign(0, new int[inputs.size()], new boolean[IN], box);
    }

    /**
     * Backtracking search: ingredient i tries each free slot whose stack passes its test, recurses
     * for i + 1, and frees the slot again if the rest cannot be placed. Example: ingredients A and
     * B, where slot 0 passes both and slot 1 passes only A. A first takes 0 and B finds nothing,
     * so A moves to 1 and B takes 0, giving {1, 0}.
     */
    private int[] assign(int i, int[] got, boolean[] taken, Container box) {
      // All ingredients are placed; a copy is returned because got is shared and overwritten as
      // the search backtracks.
      if (i == inputs.size()) return got.clone();
      for (int s = 0; s < IN; s++) {
        if (taken[s] || !inputs.get(i).test(box.getItem(s))) continue;
        taken[s] = true; got[i] = s;
        int[] r = assign(i + 1, got, taken, box);
        // Released before the result is checked, so the shared taken array is correct for the next
        // candidate slot.
        taken[s] = false;
        if (r != null) return r;
      }
      return null;
    }
  }

  private ElectricSynth() {}

  /**
   * Last parsed recipe list, paired with stamp, the file's modification time when it was parsed.
   */
  private static List<Recipe> cached;
  private static long stamp = -1L;

  /** Recettes actuelles, rechargées si electric_synth.json a été modifié. */
  public static List<Recipe> recipes() {
    Path f = PFMicroverse.root().resolve("microverse").resolve("electric_synth.json");
    // A missing or unreadable file yields time 0, so the bundled default is parsed once and parsed
    // again only after the file appears or changes; stamp starts at -1, so the first call always
    // parses.
    long s = 0L;
    try { s = Files.exists(f) ? Files.getLastModifiedTime(f).toMillis() : 0L; } catch (Exception ignored) {}
    if (cached == null || s != stamp) {
      stamp = s;
      cached = parse(read(f));
    }
    return cached;
  }

  /**
   * Reads the config file when present. A read or parse error is logged and falls through to the
   * copy bundled in the jar; only a missing or broken bundled copy throws.
   */
  private static JsonObject read(Path f) {
    try {
      if (Files.exists(f)) {
        return JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8)).getAsJsonObject();
      }
    } catch (Exception e) {
      PFMicroverse.LOGGER.error("ZalvaDex Microverse : electric_synth.json illisible, recettes par défaut", e);
    }
    try (InputStream in = ElectricSynth.class.getResourceAsStream("/data/pfmicroverse/microverse/electric_synth.json")) {
      return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    } catch (Exception e) {
      throw new IllegalStateException("electric_synth.json manquant dans le jar", e);
    }
  }

  /**
   * Each entry in "recipes" becomes one Recipe; any exception inside an entry, such as a missing
   * key or a wrong type, logs a warning and skips only that entry.
   */
  private static List<Recipe> parse(JsonObject root) {
    List<Recipe> out = new ArrayList<>();
    for (JsonElement e : root.getAsJsonArray("recipes")) {
      try {
        JsonObject r = e.getAsJsonObject();
        List<Combiner.Ingredient> ins = new ArrayList<>();
        for (JsonElement ie : r.getAsJsonArray("inputs")) {
          JsonObject o = ie.getAsJsonObject();
          // A tag input is stored with a leading "#", so one id string can carry either an item or
          // a tag.
          String id = o.has("tag") ? "#" + o.get("tag").getAsString() : o.get("item").getAsString();
          ins.add(new Combiner.Ingredient(id, o.has("count") ? Math.max(1, o.get("count").getAsInt()) : 1));
        }
        // Recipes with no inputs, or with more inputs than the four input slots, can never match
        // and are dropped.
        if (ins.isEmpty() || ins.size() > IN) continue;
        JsonObject res = r.getAsJsonObject("result");
        // Missing values default to 1 result item, 20000 energy and 200 ticks. Energy is floored
        // at 0 and ticks at 1, which keeps the per-tick division in serverTick from dividing by
        // zero.
        out.add(new Recipe(ins, res.get("id").getAsString(),
            res.has("count") ? res.get("count").getAsInt() : 1,
            r.has("energy") ? Math.max(0, r.get("energy").getAsInt()) : 20000,
            r.has("ticks") ? Math.max(1, r.get("ticks").getAsInt()) : 200));
      } catch (Exception ex) {
        PFMicroverse.LOGGER.warn("ZalvaDex Microverse : recette du synthétiseur électrique ignorée : {}", e);
      }
    }
    return out;
  }

  /** recettes réalisables avec ce contenu de table */
  static List<Recipe> matches(Container box) {
    // Matches keep the order of the JSON file, so the first listed recipe is the default in
    // current().
    List<Recipe> out = new ArrayList<>();
    for (Recipe r : recipes()) if (r.slots(box) != null) out.add(r);
    return out;
  }

  /** l'objet entre-t-il dans au moins une recette */
  static boolean usable(ItemStack s) {
    // Raised to 64 so that the offered stack's own size is not what fails an ingredient test.
    ItemStack big = s.copyWithCount(64);
    for (Recipe r : recipes())
      for (Combiner.Ingredient i : r.inputs())
        if (i.test(big)) return true;
    return false;
  }

  public static final class ElectricSynthBlock extends BaseEntityBlock {
    public static final MapCodec<ElectricSynthBlock> CODEC = simpleCodec(ElectricSynthBlock::new);

    ElectricSynthBlock(BlockBehaviour.Properties props) { super(props); }

    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }
    @Override protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
      return new ElectricSynthEntity(pos, state);
    }

    @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
      // Ticks only on the server; the client learns the working state through block updates.
      return level.isClientSide ? null : createTickerHelper(type, Content.ELECTRIC_SYNTH_BE.get(),
          (l, p, s, be) -> be.serverTick());
    }

    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                                         Player player, BlockHitResult hit) {
      // Opened on the server with the entity's live inventory and data, so the data values sync to
      // the client menu.
      if (!level.isClientSide && level.getBlockEntity(pos) instanceof ElectricSynthEntity be) {
        player.openMenu(new SimpleMenuProvider(
            (id, inv, p) -> new ElectricSynthMenu(id, inv, be.inv, be.data,
                ContainerLevelAccess.create(level, pos), be),
            Component.translatable("block.pfmicroverse.electric_synthesizer")));
      }
      return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState,
                                       boolean moved) {
      // Drops the contents only when the block itself is replaced, not when only its state
      // changes.
      if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ElectricSynthEntity be) {
        Containers.dropContents(level, pos, be.inv);
      }
      super.onRemove(state, level, pos, newState, moved);
    }

    @Override public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource rnd) {
      // On the client, working comes from the update tag sent when it flips in serverTick; about
      // one frame in six shows a spark.
      if (rnd.nextInt(6) == 0 && level.getBlockEntity(pos) instanceof ElectricSynthEntity be && be.working) {
        level.addParticle(ParticleTypes.ELECTRIC_SPARK,
            pos.getX() + 0.5, pos.getY() + 1.05, pos.getZ() + 0.5, 0, 0.05, 0);
      }
    }
  }

  public static final class ElectricSynthEntity extends BlockEntity {
    /**
     * Forwards item changes to the block entity so that it is marked for saving.
     */
    final SimpleContainer inv = new SimpleContainer(IN + 1) {
      @Override public void setChanged() { super.setChanged(); ElectricSynthEntity.this.setChanged(); }
    };
    final Battery energy = new Battery();
    /**
     * progress counts ticks toward the current recipe and ticks is that recipe's length. shown is
     * the preview item's registry id, or -1 when nothing matches, and choices is the number of
     * matching recipes.
     */
    int progress, ticks, shown = -1, choices;
    /**
     * Result id of the recipe the player chose with the button.
     */
    String pick = "";
    boolean working;

    /**
     * Read-only view for the menu: 0 progress, 1 recipe length, 2 energy divided by 100, 3 preview
     * id, 4 choice count. set does nothing, so values only flow out of this entity.
     */
    final ContainerData data = new ContainerData() {
      @Override public int get(int i) {
        return switch (i) {
          case 0 -> progress;
          case 1 -> ticks;
          // Dividing by 100 brings the 400000 capacity down to 4000, which fits the 16-bit values
          // vanilla uses to sync container data.
          case 2 -> energy.getEnergyStored() / 100;
          case 3 -> shown;
          default -> choices;
        };
      }
      @Override public void set(int i, int v) {}
      @Override public int getCount() { return 5; }
    };

    public ElectricSynthEntity(BlockPos pos, BlockState state) {
      super(Content.ELECTRIC_SYNTH_BE.get(), pos, state);
    }

    /** recette en cours : la première, ou celle que le joueur a choisie via le bouton */
    Recipe current() {
      // Also refreshes choices as a side effect, which keeps the menu's count current every tick.
      List<Recipe> list = matches(inv);
      choices = list.size();
      if (list.isEmpty()) return null;
      // Falls back to the first match when the picked result no longer matches, for example after
      // the inputs change.
      return list.stream().filter(r -> r.result().equals(pick)).findFirst().orElse(list.get(0));
    }

    /** bouton du menu : passe à la recette possible suivante */
    void nextChoice() {
      List<Recipe> list = matches(inv);
      if (list.size() < 2) return;
      // Advances cyclically from the current recipe: with three matches and the current one at
      // index 2, (2 + 1) % 3 gives index 0.
      pick = list.get((list.indexOf(current()) + 1) % list.size()).result();
      // Reset so that work done on the previous recipe does not carry over to the new one.
      progress = 0;
      setChanged();
    }

    /** Énergie due accumulée par tick, fractions comprises. */
    private float energyDebt;

    /**
     * Per tick, the method resolves the recipe, publishes its length and preview, checks that the
     * output has room, and charges energy. It advances progress only when both room and energy are
     * available.
     */
    void serverTick() {
      if (!(level instanceof ServerLevel sl)) return;
      boolean was = working;
      working = false;
      Recipe r = current();
      if (r == null) { progress = 0; ticks = 0; shown = -1; }
      else {
        ticks = r.ticks();
        ItemStack result = r.output();
        shown = BuiltInRegistries.ITEM.getId(result.getItem());
        // ne tourne que si le résultat loge dans la sortie
        ItemStack out = inv.getItem(OUT);
        // Output slot empty, or the same item with room: 60 in a 64-stack plus a result of 4 fits,
        // plus 5 does not.
        boolean fits = out.isEmpty() || ItemStack.isSameItemSameComponents(out, result)
            && out.getCount() + result.getCount() <= out.getMaxStackSize();
        // Energy per tick can be fractional, so the share is accumulated and only whole units are
        // drawn. For 1000 energy over 300 ticks, 3.33 is added per tick: 3, then 3, then 4 are
        // drawn, with no remainder after the third tick.
        energyDebt += (float) r.energy() / r.ticks();
        int need = (int) energyDebt;
        if (fits && energy.getEnergyStored() >= need) {
          if (need > 0) { energy.use(need); energyDebt -= need; }
          working = true;
          // Progress restarts at 0 before the craft on the recipe's last tick.
          if (++progress >= r.ticks()) { progress = 0; craft(sl, r); }
        } else energyDebt -= (float) r.energy() / r.ticks(); // stalled: this tick's share is taken back
      }
      // A block update is sent only when working flips, so clients update the spark effect without
      // a packet every tick.
      if (was != working) sl.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
      setChanged();
    }

    private void craft(ServerLevel level, Recipe r) {
      // Slots are resolved again at craft time because the input stacks may have changed since
      // work started.
      int[] s = r.slots(inv);
      if (s == null) return;
      // Ingredient i takes its count from slot s[i].
      for (int i = 0; i < s.length; i++) inv.getItem(s[i]).shrink(r.inputs().get(i).count());
      ItemStack result = r.output();
      ItemStack out = inv.getItem(OUT);
      if (out.isEmpty()) inv.setItem(OUT, result);
      else out.grow(result.getCount());
      IItemHandler below = level.getCapability(Capabilities.ItemHandler.BLOCK,
          worldPosition.below(), Direction.UP);
      // Pushes the output into an item handler on the block below, entered through its top face;
      // whatever it cannot accept is put back into slot 4.
      if (below != null) inv.setItem(OUT, ItemHandlerHelper.insertItemStacked(below, inv.getItem(OUT), false));
      inv.setChanged();
      level.playSound(null, worldPosition, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 0.15F, 1.8F);
    }

    @Override public CompoundTag getUpdateTag(HolderLookup.Provider reg) {
      // Adds working to the sync tag, which animateTick reads on the client.
      CompoundTag t = super.getUpdateTag(reg); t.putBoolean("working", working); return t;
    }
    @Override public Packet<ClientGamePacketListener> getUpdatePacket() {
      return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider reg) {
      super.saveAdditional(tag, reg);
      tag.putInt("progress", progress);
      tag.putString("pick", pick);
      tag.putBoolean("working", working);
      ContainerHelper.saveAllItems(tag, inv.getItems(), reg);
      tag.put("energy", energy.serializeNBT(reg));
    }

    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider reg) {
      super.loadAdditional(tag, reg);
      progress = tag.getInt("progress");
      pick = tag.getString("pick");
      working = tag.getBoolean("working");
      // Slots are emptied first because loadAllItems only writes the slots listed in the tag;
      // otherwise slots saved as empty would keep their old stacks.
      inv.getItems().replaceAll(s -> ItemStack.EMPTY);
      ContainerHelper.loadAllItems(tag, inv.getItems(), reg);
      // Energy is restored only when it was saved; otherwise the battery keeps its starting value.
      if (tag.contains("energy")) energy.deserializeNBT(reg, tag.get("energy"));
    }
  }

  /** Accès item du bloc : insertion dans les slots 0..3 par tout côté sauf le bas ;
   *  extraction du seul slot de sortie 4. */
  static IItemHandler handler(ElectricSynthEntity be, Direction side) {
    // Insertion from below is refused; extraction does not depend on the side.
    boolean bottom = side == Direction.DOWN;
    return new IItemHandler() {
      @Override public int getSlots() { return IN + 1; }
      @Override public ItemStack getStackInSlot(int slot) { return be.inv.getItem(slot); }
      @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (bottom || slot == OUT || stack.isEmpty() || !isItemValid(slot, stack)) return stack;
        ItemStack cur = be.inv.getItem(slot);
        // Moves as many items as fit: up to the incoming stack's maximum into an empty slot,
        // otherwise up to the free room. For example, with 50 in a 64-stack and 20 offered, 14 are
        // moved and 6 returned.
        int n = Math.min(cur.isEmpty() ? stack.getMaxStackSize()
            : cur.getMaxStackSize() - cur.getCount(), stack.getCount());
        if (n <= 0) return stack;
        if (!simulate) {
          if (cur.isEmpty()) be.inv.setItem(slot, stack.copyWithCount(n));
          else { cur.grow(n); be.inv.setChanged(); }
        }
        // Returns the remainder that did not fit, which is empty when everything was moved.
        return stack.copyWithCount(stack.getCount() - n);
      }
      @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (slot != OUT) return ItemStack.EMPTY;
        ItemStack cur = be.inv.getItem(OUT);
        int n = Math.min(amount, cur.getCount());
        if (n <= 0) return ItemStack.EMPTY;
        ItemStack out = cur.copyWithCount(n);
        // With simulate set, the slot is left untouched and only the copy is returned.
        if (!simulate) { cur.shrink(n); be.inv.setChanged(); }
        return out;
      }
      @Override public int getSlotLimit(int slot) { return 64; }
      @Override public boolean isItemValid(int slot, ItemStack stack) {
        // Only input slots accept items, and only items that some recipe uses.
        if (slot >= IN || !usable(stack)) return false;
        ItemStack cur = be.inv.getItem(slot);
        // An occupied slot accepts only the same item with the same components.
        if (!cur.isEmpty()) return ItemStack.isSameItemSameComponents(cur, stack);
        for (int o = 0; o < IN; o++) // un même objet n'occupe jamais deux slots d'entrée
          if (o != slot && ItemStack.isSameItemSameComponents(be.inv.getItem(o), stack)) return false;
        return true;
      }
    };
  }

  static IEnergyStorage energyHandler(ElectricSynthEntity be) {
    // The battery is exposed directly. Because it was built with an extract limit of 0, outside
    // handlers can charge it but not drain it.
    return be.energy;
  }

  public static final class ElectricSynthMenu extends AbstractContainerMenu {
    final ContainerData data;
    private final ContainerLevelAccess access;
    private final ElectricSynthEntity be;

    /**
     * Client-side constructor: the blank container and data are filled by server sync, and with no
     * entity the button does nothing.
     */
    public ElectricSynthMenu(int id, Inventory inv) {
      this(id, inv, new SimpleContainer(IN + 1), new SimpleContainerData(5),
          ContainerLevelAccess.NULL, null);
    }

    ElectricSynthMenu(int id, Inventory inv, Container box, ContainerData data,
                      ContainerLevelAccess access, ElectricSynthEntity be) {
      super(Content.ELECTRIC_SYNTH_MENU.get(), id);
      this.data = data;
      this.access = access;
      this.be = be;
      // Menu indices 0..3 are inputs, 4 is the output, 5..31 the player's main inventory and
      // 32..40 the hotbar; quickMoveStack depends on this order.
      for (int i = 0; i < IN; i++) addSlot(new Slot(box, i, 12 + i * 18, 35));
      addSlot(new Slot(box, OUT, 116, 35) {
        @Override public boolean mayPlace(ItemStack stack) { return false; }
      });
      for (int r = 0; r < 3; r++)
        for (int c = 0; c < 9; c++) addSlot(new Slot(inv, c + r * 9 + 9, 8 + c * 18, 84 + r * 18));
      for (int c = 0; c < 9; c++) addSlot(new Slot(inv, c, 8 + c * 18, 142));
      // Registers the five data values so they are synced to the client.
      addDataSlots(data);
    }

    public float progress() {
      // Fraction from 0 to 1 for the progress bar: 0 when no recipe runs, capped at 1.
      return data.get(1) <= 0 ? 0 : Math.min(1, (float) data.get(0) / data.get(1));
    }

    /**
     * Undoes the /100 scaling, so the displayed energy loses its last two digits.
     */
    public int energy() { return data.get(2) * 100; }

    public ItemStack shown() {
      int id = data.get(3);
      // -1 means no recipe matches; any other value is the registry id set in serverTick.
      return id < 0 ? ItemStack.EMPTY : new ItemStack(BuiltInRegistries.ITEM.byId(id));
    }

    /** nombre de recettes possibles */
    public int choices() { return data.get(4); }

    @Override public boolean clickMenuButton(Player p, int id) {
      // Button 0 makes the entity switch to the next matching recipe.
      if (be != null && id == 0) { be.nextChoice(); return true; }
      return false;
    }

    @Override public ItemStack quickMoveStack(Player p, int index) {
      Slot slot = slots.get(index);
      if (!slot.hasItem()) return ItemStack.EMPTY;
      ItemStack stack = slot.getItem();
      ItemStack copy = stack.copy();
      // Machine slots 0..4 move into the player inventory, filling from its end. Player items go
      // only to inputs 0..3, because the range end is exclusive and leaves out the output.
      if (index <= IN) { // slots machine → inventaire joueur
        if (!moveItemStackTo(stack, IN + 1, slots.size(), true)) return ItemStack.EMPTY;
      } else if (!moveItemStackTo(stack, 0, IN, false)) return ItemStack.EMPTY;
      if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
      return copy;
    }

    @Override public boolean stillValid(Player p) {
      // Checks that the block at the menu's position is still the synthesizer and that the player
      // is within reach.
      return stillValid(access, p, Content.ELECTRIC_SYNTH.get());
    }
  }

  static final class Battery extends EnergyStorage {
    /**
     * Capacity ENERGY, receive limit IO, extract limit 0.
     */
    Battery() { super(ENERGY, IO, 0); }
    /**
     * Works on the stored amount directly, bypassing the zero extract limit, and never drops below
     * zero.
     */
    void use(int n) { energy = Math.max(0, energy - n); }
  }

  static BlockEntityType<ElectricSynthEntity> type(Supplier<? extends Block> block) {
    // Builds the entity type for the supplied block, with no data fixer type.
    return BlockEntityType.Builder.of(ElectricSynthEntity::new, block.get()).build(null);
  }
}
