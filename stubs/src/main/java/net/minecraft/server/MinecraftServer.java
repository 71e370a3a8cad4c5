// Stand-in for Minecraft: the integrated server (its levels, players, commands, queued tasks and tick).
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    /** Stand-in: every message sent to the console, in order, for tests to read. */
    public final List<Component> messages = new ArrayList<>();
    private final Path serverDirectory;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final RecipeManager recipeManager = new RecipeManager();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private int tickCount;

    /** The server over the game folder, with one level per key (the first is the overworld). */
    public MinecraftServer(Path serverDirectory, Collection<ResourceKey<Level>> levelKeys) {
        this.serverDirectory = serverDirectory;
        for (ResourceKey<Level> k : levelKeys) levels.put(k, new ServerLevel(this, k));
    }

    public Path getServerDirectory() { return serverDirectory; }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public RecipeManager getRecipeManager() { return recipeManager; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }
    public int getTickCount() { return tickCount; }

    /** Queues the task to run in the next tick's task phase. */
    public void execute(Runnable task) { tasks.add(task); }

    /** The console's command source (permission 4). */
    public CommandSourceStack createCommandSourceStack() {
        ServerLevel ow = overworld();
        return new CommandSourceStack(this, ow, Vec3.atLowerCornerOf(ow.getSharedSpawnPos()), null, 4);
    }

    public void sendSystemMessage(Component message) { messages.add(message); }

    /**
     * One tick: each level's block entity tickers, then each player (tick and PlayerTickEvent.Post), ServerTickEvent.Post,
     * the queued tasks, the open menus copied to the client and ClientTickEvent.Post.
     */
    public void tick() {
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick();
        for (ServerPlayer p : List.copyOf(playerList.getPlayers())) {
            p.tick();
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
        for (ServerPlayer p : playerList.getPlayers()) p.syncMenuToClient();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Saves every level's dirty SavedData into the tags kept for it and drops the loaded objects. */
    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean force) {
        for (ServerLevel level : levels.values()) level.getDataStorage().save();
        return true;
    }
}
