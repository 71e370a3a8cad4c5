// Stand-in for Minecraft: a server level's chunks; every chunk counts as loaded.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) { this.level = level; }

    public LevelChunk getChunkNow(int x, int z) { return level.getChunk(x, z); }
    public ServerLevel getLevel() { return level; }
}
