package dev.zalvadex.microverse;

import host.ExampleHost;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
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

    /** The player uses what is in its main hand on the top face of pos (a block item places above it). */
    static InteractionResult use(BlockPos pos, ItemStack hand) {
        return use(pos, hand, Direction.UP);
    }

    static InteractionResult use(BlockPos pos, ItemStack hand, Direction face) {
        return use(PLAYER, pos, hand, face);
    }

    /** That player uses the stack, put in its main hand, on the face of pos. */
    static InteractionResult use(ServerPlayer p, BlockPos pos, ItemStack hand, Direction face) {
        p.setItemInHand(InteractionHand.MAIN_HAND, hand);
        return p.gameMode.useItemOn(p, p.level(), hand, InteractionHand.MAIN_HAND,
            new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    static void moveTo(ServerLevel level, BlockPos pos) {
        PLAYER.teleportTo(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
    }

    /** Clicks the widget of the open screen whose text is label. */
    static void click(String label) {
        for (var w : Minecraft.getInstance().screen.children())
            if (w instanceof AbstractWidget b && b.visible && b.getMessage().getString().equals(label)) {
                Minecraft.getInstance().screen.mouseClicked(b.getX() + 1, b.getY() + 1, 0);
                return;
            }
        throw new AssertionError("no widget " + label);
    }

    /** Every string the open screen draws in one frame. */
    static List<String> drawn() {
        return Minecraft.getInstance().render(0, 0).strings;
    }
}
