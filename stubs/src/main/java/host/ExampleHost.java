// Stand-in host: plays NeoForge's loader, the Minecraft server and the client for this mod, in one JVM.
package host;

import dev.zalvadex.microverse.PFMicroverse;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.library.load.PluginLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ExampleHost {
    private ExampleHost() {}

    /** Loads the mod as NeoForge does: the licence check refuses, so the start ends there. */
    public static void main(String[] args) {
        FMLPaths.GAMEDIR.set(Path.of("run").toAbsolutePath());
        Bootstrap.bootStrap();
        try {
            new PFMicroverse(BusBuilder.builder().build());
        } catch (RuntimeException e) {
            System.err.println("The mod pfmicroverse did not load: " + e.getMessage());
            System.exit(1);
        }
        System.out.println("The mod pfmicroverse loaded.");
    }

    /** Everything the loader, the server and the client do once the mod's constructor has returned. */
    public static MinecraftServer start(IEventBus modBus) {
        if (FMLPaths.GAMEDIR.get() == null) FMLPaths.GAMEDIR.set(Path.of("run").toAbsolutePath());
        Bootstrap.bootStrap();
        List<Class<?>> classes = modClasses();
        for (Class<?> c : classes) {
            EventBusSubscriber s = c.getAnnotation(EventBusSubscriber.class);
            // The annotation's side is not checked here, so client-only subscribers register too;
            // NeoForge registers a subscriber only on the sides it names.
            if (s != null && s.modid().equals(PFMicroverse.MOD_ID))
                (s.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
        }
        RegisterEvent.postAll(modBus);
        modBus.post(new FMLCommonSetupEvent()).runEnqueued();
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new RegisterMenuScreensEvent());

        // The dimensions are a fixed list in this stub; a Minecraft server builds its levels from
        // the dimension registry, which data packs fill.
        MinecraftServer server = new MinecraftServer(FMLPaths.GAMEDIR.get(), List.of(Level.OVERWORLD, Level.NETHER,
            Level.END, ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath(PFMicroverse.MOD_ID, "microverse"))));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        ServerPlayer player = new ServerPlayer(server, server.overworld(), "Dev");
        player.setPermissionLevel(4);
        Minecraft mc = Minecraft.getInstance();
        // The server player doubles as the client's player here; in the game the client holds its
        // own LocalPlayer.
        mc.player = player;
        mc.level = new ClientLevel(player);
        mc.gameMode = new MultiPlayerGameMode(mc);
        server.getPlayerList().placeNewPlayer(player);

        // JEI itself finds @JeiPlugin classes and runs them on the client once recipes and tags
        // have arrived, not at server start.
        for (Class<?> c : classes)
            if (c.isAnnotationPresent(JeiPlugin.class)) {
                try {
                    PluginLoader.load((IModPlugin) c.getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        return server;
    }

    /** The mod's classes, found where PFMicroverse was loaded from (a folder or a jar). */
    private static List<Class<?>> modClasses() {
        List<Class<?>> out = new ArrayList<>();
        try {
            Path root = Path.of(PFMicroverse.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            FileSystem jar = Files.isDirectory(root) ? null : FileSystems.newFileSystem(root);
            Path base = jar == null ? root : jar.getPath("/");
            Path pkg = base.resolve(PFMicroverse.class.getPackageName().replace('.', '/'));
            try (Stream<Path> files = Files.walk(pkg)) {
                for (Path f : (Iterable<Path>) files::iterator) {
                    String name = base.relativize(f).toString();
                    if (name.endsWith(".class"))
                        out.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.')));
                }
            }
            if (jar != null) jar.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
