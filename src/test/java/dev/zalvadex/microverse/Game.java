package dev.zalvadex.microverse;

import host.ExampleHost;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLPaths;

/** One game per test JVM, started behind the licence check as the host does. */
final class Game {
    static final Path DIR;
    static final MinecraftServer SERVER;
    static final ServerPlayer PLAYER;

    static {
        try {
            DIR = Files.createTempDirectory("microverse-game");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        FMLPaths.GAMEDIR.set(DIR);
        IEventBus bus = BusBuilder.builder().build();
        PFMicroverse.init(bus);
        SERVER = ExampleHost.start(bus);
        PLAYER = SERVER.getPlayerList().getPlayers().get(0);
        tick(1);
    }

    private Game() {}

    static void tick(int n) {
        for (int i = 0; i < n; i++) SERVER.tick();
    }

    /** Runs a command typed by the player (op). */
    static int run(String command) {
        return SERVER.getCommands().performPrefixedCommand(PLAYER.createCommandSourceStack(), command);
    }

    static String last(List<Component> messages) {
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getString();
    }
}
