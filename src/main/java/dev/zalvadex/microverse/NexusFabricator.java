package dev.zalvadex.microverse;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * LE FABRICATOR DU NEXUS : assemble les recettes de son fichier en puisant de l'énergie à chaque tick.
 *
 * <p>Il a besoin du Nexus de son équipe : absent, dans une autre dimension, à plus de 24 blocs,
 * instable ou d'un Tier trop bas, il s'arrête.
 *
 * <p>La stabilité ne réduit pas le coût en énergie.
 */
public final class NexusFabricator {

    private NexusFabricator() {}

    /** Cases d'entrée, en grille 3x3. */
    static final int INPUTS = 9;
    /** Les statuts affichés par le menu, indexés par {@code status}. */
    static final String[] STATUS = {"idle", "working", "nonexus", "far", "unstable", "needmk", "noenergy", "full"};
    /** Case de sortie. */
    static final int OUT = 9;

    /** Une entrée : un item, ou un TAG entier. */
    public record Ing(String id, int count, boolean keep) {
        boolean test(ItemStack s) {
            // An empty slot never matches any ingredient.
            if (s.isEmpty()) return false;
            if (id.startsWith("#")) {
                var tag = net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM,
                    net.minecraft.resources.ResourceLocation.parse(id.substring(1)));
                return s.is(tag);
            }
            // Compares against the full registry key, so the id must be written as
            // "namespace:path" to match.
            return net.minecraft.core.registries.BuiltInRegistries.ITEM
                .getKey(s.getItem()).toString().equals(id);
        }

        /**
         * De quoi remplir une case pour montrer l'entrée. Le tag recette = #minecraft:logs est un nom, pas
         * une pile : on l'éclate en tous ses membres (ce qui se consomme reste validé par test()).
         */
        public List<ItemStack> stacks() {
            List<ItemStack> out = new ArrayList<>();
            if (id.startsWith("#")) {
                net.minecraft.tags.TagKey<net.minecraft.world.item.Item> key = net.minecraft.tags.TagKey.create(
                    net.minecraft.core.registries.Registries.ITEM,
                    net.minecraft.resources.ResourceLocation.parse(id.substring(1)));
                // A tag with no members gives an empty list.
                for (var h : net.minecraft.core.registries.BuiltInRegistries.ITEM.getTagOrEmpty(key))
                    out.add(new ItemStack(h.value(), count));
            } else {
                net.minecraft.world.item.Item it = net.minecraft.core.registries.BuiltInRegistries.ITEM
                    .get(net.minecraft.resources.ResourceLocation.parse(id));
                out.add(new ItemStack(it, count));
            }
            return out;
        }
    }

    /** @param mk le Tier minimum du Nexus pour CRAFTER. */
    public record Recipe(List<Ing> inputs, String output, int count, long energy, int ticks, int mk) {
        public ItemStack result() {
            return new ItemStack(net.minecraft.core.registries.BuiltInRegistries.ITEM
                .get(net.minecraft.resources.ResourceLocation.parse(output)), count);
        }

        public long perTick() {
            // Integer division drops the remainder and the result is never below 1. For example,
            // 1000 FE over 200 ticks costs 5 per tick, 1050 FE also costs 5 (1000 in all), and 150
            // FE costs 1 per tick (200 in all).
            return Math.max(1, energy / Math.max(1, ticks));
        }
    }

    /**
     * Un fichier de recettes par étage, indexé par {@code kind} : 0 Fabricator, 1 Forge Divine.
     * Celui du disque est relu quand il change ; à défaut, on lit celui du jar.
     */
    static final String[] FILES = {"fabricator.json", "divine_forge.json"};
    private static final List<List<Recipe>> cached = new ArrayList<>(java.util.List.of(List.of(), List.<Recipe>of()));
    private static final long[] stamp = {-1, -1};

    public static List<Recipe> recipes() {
        return recipes(0);
    }

    public static List<Recipe> recipes(int kind) {
        java.nio.file.Path f = PFMicroverse.root().resolve("microverse").resolve(FILES[kind]);
        long s = 0;
        // If reading the time fails, s stays 0, which counts the same as a missing file.
        try { s = java.nio.file.Files.exists(f) ? java.nio.file.Files.getLastModifiedTime(f).toMillis() : 0; }
        catch (Exception ignored) {}
        // A stamp of -1 means the file was never loaded. A missing or unreadable file gives 0, so
        // the jar copy is read once and the file is read again only when its modification time
        // changes.
        if (stamp[kind] == -1 || s != stamp[kind]) {
            stamp[kind] = s;
            cached.set(kind, parse(read(f, FILES[kind])));
        }
        return cached.get(kind);
    }

    private static JsonObject read(java.nio.file.Path f, String name) {
        try {
            if (java.nio.file.Files.exists(f))
                return JsonParser.parseString(java.nio.file.Files.readString(f, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            PFMicroverse.LOGGER.error("ZalvaDex Microverse : {} illisible, recettes par défaut", name, e);
        }
        // Fallback to the resource in the jar. If it is missing as well, the error thrown stops
        // loading instead of returning an empty list.
        try (var in = NexusFabricator.class.getResourceAsStream("/data/pfmicroverse/microverse/" + name)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(name + " manquant dans le jar", e);
        }
    }

    private static List<Recipe> parse(JsonObject root) {
        List<Recipe> out = new ArrayList<>();
        for (JsonElement e : root.getAsJsonArray("recipes")) {
            // A malformed recipe, including one without energy, is logged and skipped, and the
            // other recipes are still loaded.
            try {
                JsonObject r = e.getAsJsonObject();
                List<Ing> ins = new ArrayList<>();
                for (JsonElement i : r.getAsJsonArray("inputs")) {
                    JsonObject o = i.getAsJsonObject();
                    // Tag inputs are stored with a "#" prefix, which is how Ing tells a tag from
                    // an item.
                    ins.add(new Ing(o.has("tag") ? "#" + o.get("tag").getAsString() : o.get("item").getAsString(),
                        o.has("count") ? o.get("count").getAsInt() : 1,
                        o.has("keep") && o.get("keep").getAsBoolean()));
                }
                JsonObject res = r.getAsJsonObject("result");
                out.add(new Recipe(ins, res.get("item").getAsString(),
                    res.has("count") ? res.get("count").getAsInt() : 1,
                    r.get("energy").getAsLong(), r.has("ticks") ? Math.max(1, r.get("ticks").getAsInt()) : 200,
                    r.has("mk") ? r.get("mk").getAsInt() : 1));
            } catch (Exception ex) {
                PFMicroverse.LOGGER.warn("ZalvaDex Microverse : recette du Fabricator ignorée : {}", e);
            }
        }
        return out;
    }

    /** Un item qui n'est l'entrée d'aucune recette reste dehors. */
    static boolean usable(int kind, ItemStack s) {
        // This goes through recipes(), so every call also checks the file's modification time.
        for (Recipe r : recipes(kind)) for (Ing i : r.inputs()) if (i.test(s)) return true;
        return false;
    }

    /** La première recette dont toutes les entrées sont déjà dedans, ou null. */
    static Recipe find(int kind, ItemStackHandler inv) {
        // The first matching recipe wins, so the order of the file sets the priority.
        for (Recipe r : recipes(kind)) {
            boolean ok = true;
            // Each ingredient claims its items slot by slot, in the order the craft takes them, so
            // one item never counts toward two ingredients that both match it.
            int[] used = new int[INPUTS];
            for (Ing i : r.inputs()) {
                int n = 0;
                for (int s = 0; s < INPUTS && n < i.count(); s++) if (i.test(inv.getStackInSlot(s))) {
                    int take = Math.min(i.count() - n, inv.getStackInSlot(s).getCount() - used[s]);
                    used[s] += take; n += take;
                }
                if (n < i.count()) { ok = false; break; }
            }
            if (ok) return r;
        }
        return null;
    }

    // -------------------------------------------------------------------------
    // Le bloc. C'est lui qui connaît son étage : même BlockEntity, le `kind` dit quel fabricateur c'est.
    // -------------------------------------------------------------------------
    public static final class FabricatorBlock extends net.minecraft.world.level.block.BaseEntityBlock {
        /**
         * The codec uses the one-argument constructor, so a decoded block has kind 0.
         */
        public static final com.mojang.serialization.MapCodec<FabricatorBlock> CODEC = simpleCodec(FabricatorBlock::new);
        final int kind;

        FabricatorBlock(BlockBehaviour.Properties props) { this(props, 0); }

        FabricatorBlock(BlockBehaviour.Properties props, int kind) {
            super(props);
            this.kind = kind;
        }

        @Override protected com.mojang.serialization.MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }
        @Override protected net.minecraft.world.level.block.RenderShape getRenderShape(BlockState state) {
            return net.minecraft.world.level.block.RenderShape.MODEL;
        }
        @Override public net.minecraft.world.level.block.entity.BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new FabricatorEntity(pos, state);
        }

        @Override
        public <T extends net.minecraft.world.level.block.entity.BlockEntity> net.minecraft.world.level.block.entity.BlockEntityTicker<T> getTicker(
            Level level, BlockState state, net.minecraft.world.level.block.entity.BlockEntityType<T> type) {
            // Ticks only on the server.
            return level.isClientSide ? null : createTickerHelper(type, Content.FABRICATOR_BE.get(),
                (l, p, s, be) -> be.serverTick());
        }

        @Override
        public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                                net.minecraft.world.entity.LivingEntity placer, ItemStack stack) {
            if (placer instanceof ServerPlayer p && level.getBlockEntity(pos) instanceof FabricatorEntity be) {
                be.team = Rooms.teamOf(p);
                be.setChanged();
            }
        }

        @Override
        protected net.minecraft.world.InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, net.minecraft.world.phys.BlockHitResult hit) {
            if (player instanceof ServerPlayer sp && level.getBlockEntity(pos) instanceof FabricatorEntity be) {
                // A fabricator with no team takes the team of the first player who opens it.
                if (be.team.isEmpty()) { be.team = Rooms.teamOf(sp); be.setChanged(); }
                sp.openMenu(new net.minecraft.world.SimpleMenuProvider(
                    (id, inv, p) -> new FabricatorMenu(id, inv, be.inv, be.data,
                        ContainerLevelAccess.create(level, pos)),
                    state.getBlock().getName()));
            }
            return net.minecraft.world.InteractionResult.sidedSuccess(level.isClientSide);
        }

        @Override
        protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
            // Drops the contents only when the block itself changes, not on a change of state
            // within the same block.
            if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof FabricatorEntity be)
                for (int i = 0; i < be.inv.getSlots(); i++)
                    net.minecraft.world.Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), be.inv.getStackInSlot(i));
            super.onRemove(state, level, pos, newState, moved);
        }
    }

    // -------------------------------------------------------------------------
    // La machine. Paie chaque tick de craft avec l'énergie du Nexus, ou de sa réserve pour la Forge Divine.
    // -------------------------------------------------------------------------
    public static final class FabricatorEntity extends net.minecraft.world.level.block.entity.BlockEntity {
        String team = "";
        int progress, status, needMk;

        int kind() {
            // Falls back to 0 (Fabricator) if the block is not a FabricatorBlock.
            return getBlockState().getBlock() instanceof FabricatorBlock b ? b.kind : 0;
        }
        /** 9 entrées + 1 sortie. */
        final ItemStackHandler inv = new ItemStackHandler(10) {
            @Override protected void onContentsChanged(int slot) { setChanged(); }
            @Override public boolean isItemValid(int slot, ItemStack stack) {
                // The output slot (9) rejects everything here, and inputs accept only items used
                // by some recipe of this kind. Crafting fills the output through setStackInSlot.
                return slot < INPUTS && usable(kind(), stack);
            }
        };

        /**
         * La réserve propre de la Forge Divine, en FE. Elle se remplit de l'extérieur par {@link #forgeEnergy}
         * et chaque tick de craft divin la vide.
         */
        long energy;
        static final long FORGE_CAPACITY = 4_000_000_000L;

        /** La réserve exposée en FE : elle accepte l'énergie jusqu'à sa capacité et n'en rend jamais. */
        final net.neoforged.neoforge.energy.IEnergyStorage forgeEnergy = new net.neoforged.neoforge.energy.IEnergyStorage() {
            @Override public int receiveEnergy(int max, boolean sim) {
                // Accepts only up to the room left. For example, with 3,999,999,000 stored and
                // 5000 offered, it takes 1000.
                int n = (int) Math.max(0, Math.min(max, FORGE_CAPACITY - energy));
                if (!sim && n > 0) { energy += n; setChanged(); }
                return n;
            }
            @Override public int extractEnergy(int max, boolean sim) { return 0; }
            // The capacity is above the int range, so the stored amount is capped at
            // Integer.MAX_VALUE, and the maximum is reported as that same value.
            @Override public int getEnergyStored() { return (int) Math.min(Integer.MAX_VALUE, energy); }
            @Override public int getMaxEnergyStored() { return Integer.MAX_VALUE; }
            @Override public boolean canExtract() { return false; }
            @Override public boolean canReceive() { return true; }
        };

        /** Pour le menu : progression, durée, statut, Tier requis, réserve en millièmes. */
        final net.minecraft.world.inventory.ContainerData data = new net.minecraft.world.inventory.ContainerData() {
            @Override public int get(int i) {
                // Sans recette trouvée, la durée vaut 0.
                Recipe r = find(kind(), inv);
                return switch (i) {
                    case 0 -> progress;
                    case 1 -> r == null ? 0 : r.ticks();
                    case 2 -> status;
                    case 3 -> needMk;
                    // Per mille of capacity. 1,000,000,000 FE gives 250. energy * 1000 stays
                    // within long for any stored value up to the capacity.
                    default -> (int) (energy * 1000L / FORGE_CAPACITY);
                };
            }
            @Override public void set(int i, int v) {}
            @Override public int getCount() { return 5; }
        };

        public FabricatorEntity(BlockPos pos, BlockState state) {
            super(Content.FABRICATOR_BE.get(), pos, state);
        }

        /**
         * Le Nexus connecté est OBLIGATOIRE et doit être à portée. Le Tier plafonne les deux étages.
         * Rend le contrôleur du Nexus, ou le code de statut qui bloque.
         */
        private Object nexus(Recipe r) {
            Rooms.TeamData td = Rooms.data(((ServerLevel) level).getServer()).teams.get(team);
            // Every return code here is an index into STATUS: 2 nonexus, 3 far, 4 unstable, 5
            // needmk. needMk is written only with code 5.
            if (td == null || td.nexus == Long.MIN_VALUE || td.nexusMk <= 0) return 2;
            if (!level.dimension().location().toString().equals(td.nexusDim)
                || BlockPos.of(td.nexus).distSqr(worldPosition) > 24 * 24) return 3;
            if (td.stability <= 0) return 4;
            // La Forge Divine exige au moins le Tier 5, en plus de celui de la recette.
            if (td.nexusMk < Math.max(r.mk(), kind() == 1 ? 5 : 0)) { needMk = Math.max(r.mk(), kind() == 1 ? 5 : 0); return 5; }
            if (td.nexusMk < r.mk()) { needMk = r.mk(); return 5; }
            // le bloc à la position enregistrée doit encore être un contrôleur de Nexus
            if (!(level.getBlockEntity(BlockPos.of(td.nexus)) instanceof Nexus.ControllerEntity ce)) return 2;
            return ce;
        }

        void serverTick() {
            Recipe r = find(kind(), inv);
            if (r == null) { progress = 0; status = 0; return; }

            // le résultat doit avoir où aller
            ItemStack out = r.result();
            ItemStack have = inv.getStackInSlot(OUT);
            // The output check runs before the Nexus and energy checks, so a full output reports
            // "full" and no energy is spent.
            if (!have.isEmpty() && (!ItemStack.isSameItemSameComponents(have, out)
                || have.getCount() + out.getCount() > have.getMaxStackSize())) { status = 7; return; }

            // Le Nexus doit être valide pour les deux étages, même quand la Forge Divine paie avec sa réserve.
            Object n = nexus(r);
            if (n instanceof Integer code) { status = code; return; }
            Nexus.ControllerEntity ce = (Nexus.ControllerEntity) n;

            // L'énergie se paie à chaque tick.
            long cost = r.perTick();
            if (kind() == 1) {
                // La Forge Divine tire de sa réserve ; le Fabricator, du Nexus.
                if (energy < cost) { status = 6; return; }
                energy -= cost;
            } else {
                if (ce.energy < cost) { status = 6; return; }
                ce.energy -= cost;
                ce.setChanged();
            }
            status = 1;

            // Progress is one counter, not tied to a recipe. It resets only on completion or when
            // no recipe matches, and a blocked tick keeps it as it is.
            if (++progress >= r.ticks()) {
                progress = 0;
                // On consomme seulement à la sortie. Une panne en plein travail ne mange pas les matières.
                for (Ing i : r.inputs()) {
                    if (i.keep()) continue;
                    int left = i.count();
                    for (int s = 0; s < INPUTS && left > 0; s++)
                        if (i.test(inv.getStackInSlot(s))) left -= inv.extractItem(s, left, false).getCount();
                }
                // have is the stack in the output slot. It is grown in place, then set back so the
                // handler records the change.
                if (have.isEmpty()) inv.setStackInSlot(OUT, out);
                else { have.grow(out.getCount()); inv.setStackInSlot(OUT, have); }
            }
            // Reached only on a tick that paid energy. Blocked ticks return earlier without
            // marking the entity changed.
            setChanged();
        }

        @Override
        protected void saveAdditional(net.minecraft.nbt.CompoundTag tag, HolderLookup.Provider reg) {
            super.saveAdditional(tag, reg);
            // status and needMk are not saved, because the next tick recomputes them. kind comes
            // from the block.
            tag.putString("team", team);
            tag.putInt("progress", progress);
            tag.putLong("energy", energy);
            tag.put("inv", inv.serializeNBT(reg));
        }

        @Override
        protected void loadAdditional(net.minecraft.nbt.CompoundTag tag, HolderLookup.Provider reg) {
            super.loadAdditional(tag, reg);
            team = tag.getString("team");
            progress = tag.getInt("progress");
            energy = tag.getLong("energy");
            inv.deserializeNBT(reg, tag.getCompound("inv"));
        }
    }

    /** Vue des cases pour l'automatisation : on n'insère que dans les entrées, on n'extrait que la sortie. */
    static net.neoforged.neoforge.items.IItemHandler handler(FabricatorEntity be) {
        return new net.neoforged.neoforge.items.IItemHandler() {
            public int getSlots() { return be.inv.getSlots(); }
            public ItemStack getStackInSlot(int s) { return be.inv.getStackInSlot(s); }
            public ItemStack insertItem(int s, ItemStack st, boolean sim) {
                // Automation inserts only into slots 0 to 8, and isItemValid still filters those.
                return s >= INPUTS ? st : be.inv.insertItem(s, st, sim);
            }
            public ItemStack extractItem(int s, int n, boolean sim) {
                // Automation extracts only from the output.
                return s == OUT ? be.inv.extractItem(s, n, sim) : ItemStack.EMPTY;
            }
            public int getSlotLimit(int s) { return be.inv.getSlotLimit(s); }
            public boolean isItemValid(int s, ItemStack st) { return be.inv.isItemValid(s, st); }
        };
    }

    public static final class FabricatorMenu extends AbstractContainerMenu {
        final net.minecraft.world.inventory.ContainerData data;
        private final ContainerLevelAccess access;
        private final int kind;

        public FabricatorMenu(int id, Inventory inv) {
            // Client-side constructor: an empty handler and blank data that the server fills
            // through the data slots. With NULL access, kind is 0.
            this(id, inv, new ItemStackHandler(10), new net.minecraft.world.inventory.SimpleContainerData(5),
                ContainerLevelAccess.NULL);
        }

        FabricatorMenu(int id, Inventory inv, ItemStackHandler box, net.minecraft.world.inventory.ContainerData data,
                       ContainerLevelAccess access) {
            super(Content.FABRICATOR_MENU.get(), id);
            this.data = data;
            this.access = access;
            this.kind = access.evaluate((l, p) -> l.getBlockState(p).getBlock() instanceof FabricatorBlock fb ? fb.kind : 0, 0);

            // 9 entrées en grille 3x3, la sortie à droite.
            for (int r = 0; r < 3; r++) for (int c = 0; c < 3; c++)
                addSlot(new net.neoforged.neoforge.items.SlotItemHandler(box, c + r * 3, 30 + c * 18, 17 + r * 18));
            // Menu slot 9 is the output, and players cannot place anything in it.
            addSlot(new net.neoforged.neoforge.items.SlotItemHandler(box, OUT, 124, 35) { @Override public boolean mayPlace(ItemStack s) { return false; } });

            // Menu slots 10 to 36 are the main inventory and 37 to 45 the hotbar.
            for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++)
                addSlot(new Slot(inv, c + r * 9 + 9, 8 + c * 18, 84 + r * 18));
            for (int c = 0; c < 9; c++) addSlot(new Slot(inv, c, 8 + c * 18, 142));

            addDataSlots(data);
        }

        public float progress() {
            // A duration of 0 means no recipe, and it shows as no progress instead of a division
            // by zero.
            return data.get(1) <= 0 ? 0 : Math.min(1f, data.get(0) / (float) data.get(1));
        }
        /**
         * Clamped so that any out-of-range code still selects a valid entry of STATUS.
         */
        public int status() { return Math.max(0, Math.min(STATUS.length - 1, data.get(2))); }
        public int needMk() { return data.get(3); }
        /** Remplissage de la réserve du DIVIN, de 0 à 1. */
        public float forgeEnergy() { return data.get(4) / 1000f; }

        @Override
        public ItemStack quickMoveStack(Player p, int index) {
            Slot slot = slots.get(index);
            if (!slot.hasItem()) return ItemStack.EMPTY;
            ItemStack stack = slot.getItem();
            ItemStack copy = stack.copy();
            // Slots 0 to 9 move to the player's slots, filling from the end. Anything else can
            // only go into the inputs, which apply isItemValid.
            if (index <= INPUTS) { // sortie, entrées → inventaire
                if (!moveItemStackTo(stack, 10, slots.size(), true)) return ItemStack.EMPTY;
            } else if (!moveItemStackTo(stack, 0, INPUTS, false)) { // seul ce qui est utilisable entre dans la boîte
                return ItemStack.EMPTY;
            }
            if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
            else slot.setChanged();
            return copy;
        }

        @Override
        public boolean stillValid(Player p) {
            // The same menu serves both blocks, so either one keeps it open.
            return stillValid(access, p, Content.NEXUS_FABRICATOR.get())
                || stillValid(access, p, Content.DIVINE_FORGE.get());
        }
    }

    /** Le type de BlockEntity du Fabricator, pour le bloc donné. */
    static BlockEntityType<FabricatorEntity> type(java.util.function.Supplier<? extends Block> block) {
        // Built with no data fixer type.
        return BlockEntityType.Builder.of(FabricatorEntity::new, block.get()).build(null);
    }
}
