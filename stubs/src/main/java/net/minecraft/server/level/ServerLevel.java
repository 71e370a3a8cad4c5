// Stand-in for Minecraft: a server level (its server, players, saved data, forced chunks and tick).
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    public static final BlockPos END_SPAWN_POINT = new BlockPos(100, 50, 0);

    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final Set<Long> forcedChunks = new LinkedHashSet<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, dimension.location().toString().hashCode());
        this.server = server;
        this.dataStorage = new DimensionDataStorage(registryAccess());
    }

    @Override public MinecraftServer getServer() { return server; }

    @Override
    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(p -> p.level() == this).toList();
    }

    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public ServerChunkCache getChunkSource() { return chunkSource; }

    /** Records (or drops) a forced chunk; true when that changed anything. */
    public boolean setChunkForced(int x, int z, boolean add) {
        long key = (x & 0xFFFFFFFFL) | ((z & 0xFFFFFFFFL) << 32);
        return add ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    /** Forced chunks as ChunkPos longs (x in the low 32 bits, z in the high ones). */
    public Set<Long> getForcedChunks() { return forcedChunks; }

    public void tick() {
        gameTime++;
        tickBlockEntities();
    }

    // No particles show here.
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) { return 0; }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean force, double x, double y,
            double z, int count, double dx, double dy, double dz, double speed) { return false; }
}
