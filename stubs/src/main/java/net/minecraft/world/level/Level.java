// Stand-in for Minecraft: a level keeping block states in a map (absent = air), block entities per chunk, entities and time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.capabilities.BlockCapability;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld"), NETHER = key("the_nether"), END = key("the_end");

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    protected final RandomSource random;
    protected long gameTime;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private int topY = Integer.MIN_VALUE;
    private BlockPos spawnPos = new BlockPos(0, 64, 0);

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, long seed) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.random = RandomSource.create(seed);
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() { return dimension; }
    /**
     * Always null in this base class, so getRecipeManager throws unless a subclass overrides
     * getServer; Minecraft's server levels return their server.
     */
    public MinecraftServer getServer() { return null; }
    public abstract List<? extends Player> players();
    @Override public RandomSource getRandom() { return random; }
    @Override public long getGameTime() { return gameTime; }
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }
    public RecipeManager getRecipeManager() { return getServer().getRecipeManager(); }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Every unset position reads as air here, even outside the build height, where Minecraft
        // gives void air.
        BlockState s = blocks.get(pos.asLong());
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    /**
     * Sets the state; the old state's onRemove runs (dropping its block entity when the block changes), then the new one's
     * onPlace, then an entity block gets its block entity. False when nothing changed.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        // Positions outside the build height are stored like any other here, while Minecraft's
        // setBlock returns false for them.
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(pos.asLong());
        else {
            blocks.put(pos.asLong(), state);
            topY = Math.max(topY, pos.getY());
        }
        // Only the piston bit of flags is read, so the neighbor, client and shape updates that
        // Minecraft makes for the other bits never happen here.
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        // onRemove here, and onPlace below, run on the client side too, while Minecraft calls them
        // only on the server.
        old.onRemove(this, pos, state, moved);
        if (getBlockState(pos).getBlock() != state.getBlock()) return false;
        state.onPlace(this, pos, old, moved);
        if (state.hasBlockEntity()) {
            BlockEntity be = getBlockEntity(pos);
            if (be != null && !be.getType().isValid(state)) {
                removeBlockEntity(pos);
                be = null;
            }
            if (be == null) {
                be = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (be != null) setBlockEntity(be);
            } else be.setBlockState(state);
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }

    public boolean removeBlock(BlockPos pos, boolean moved) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL | (moved ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    public boolean destroyBlock(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, null); }

    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        // No break effect or game event fires here, unlike Minecraft.
        if (drop) Block.dropResources(state, this, pos, getBlockEntity(pos), breaker, ItemStack.EMPTY);
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL);
    }

    /** The top non-air (for the heightmap's kind) block of the column, plus one; the bottom of the world when there is none. */
    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = topY; y >= getMinBuildHeight(); y--)
            if (type.isOpaque().test(getBlockState(p.set(x, y, z)))) return y + 1;
        return getMinBuildHeight();
    }

    public BlockPos getSharedSpawnPos() { return spawnPos; }
    public void setDefaultSpawnPos(BlockPos pos, float angle) { spawnPos = pos.immutable(); }

    // ---- block entities ----

    public LevelChunk getChunk(int cx, int cz) {
        return chunks.computeIfAbsent(((long) cx << 32) | (cz & 0xFFFFFFFFL), k -> new LevelChunk(this, cx, cz));
    }

    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos.asLong()); }

    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        BlockEntity old = blockEntities.put(pos.asLong(), be);
        if (old != null && old != be) old.setRemoved();
        getChunkAt(pos).getBlockEntities().put(pos, be);
        be.setLevel(this);
        be.clearRemoved();
        be.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos.asLong());
        if (be == null) return;
        getChunkAt(pos).getBlockEntities().remove(pos);
        be.setRemoved();
    }

    /** Runs the ticker of every block entity whose block gives one for its type. */
    public void tickBlockEntities() {
        for (BlockEntity be : List.copyOf(blockEntities.values())) {
            if (be.isRemoved()) continue;
            BlockState state = getBlockState(be.getBlockPos());
            if (state.getBlock() instanceof EntityBlock eb) tick(eb, state, be.getType(), be);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tick(EntityBlock block, BlockState state, BlockEntityType<T> type, BlockEntity be) {
        BlockEntityTicker<T> ticker = block.getTicker(this, state, type);
        if (ticker != null) ticker.tick(this, be.getBlockPos(), state, (T) be);
    }

    /**
     * Does nothing here, while Minecraft marks the chunk as needing a save.
     */
    public void blockEntityChanged(BlockPos pos) {}

    public <T, C> T getCapability(BlockCapability<T, C> cap, BlockPos pos, C context) {
        return getCapability(cap, pos, null, null, context);
    }

    public <T, C> T getCapability(BlockCapability<T, C> cap, BlockPos pos, BlockState state, BlockEntity be, C context) {
        if (state == null) state = getBlockState(pos);
        if (be == null) be = getBlockEntity(pos);
        return cap.getCapability(this, pos, state, be, context);
    }

    // ---- entities, sound, particles ----

    public boolean addFreshEntity(Entity entity) { return entities.add(entity); }
    public List<Entity> getAllEntities() { return entities; }

    // No sound plays and no particle shows here.
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {}
}
