/*
 * Checks that the mod starts up correctly, in two ways. The first test launches a separate JVM
 * running host.ExampleHost in a fresh temporary directory and expects it to refuse to load the mod
 * without a licence and exit with status 1. The second test uses the shared server and helpers
 * imported statically from Game. It checks that every registry holder in Content resolves and that
 * each mod block has an item. It also checks the creative tab's contents and order, the block
 * capabilities of each placed machine, and the Create stress values.
 */
package dev.zalvadex.microverse;

import static dev.zalvadex.microverse.Game.*;
import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.api.stress.BlockStressValues;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.registries.DeferredHolder;
import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void j01_hostRefusesWithoutLicenceAndExitsNonZero() throws Exception {
        // The child runs with the same java binary and classpath as this test, in a new empty
        // working directory, so it finds nothing left over from earlier runs.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), "host.ExampleHost")
            .directory(Files.createTempDirectory("host").toFile()).redirectErrorStream(true).start();
        // All output is read before waitFor so the child cannot stall on a full pipe;
        // redirectErrorStream has merged stderr into this stream.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The host's captured output is the failure message, so a wrong exit code shows what the
        // host printed.
        assertEquals(1, p.waitFor(), out);
        assertTrue(out.contains("The mod pfmicroverse did not load: ZalvaDex Microverse: no licence"), out);
        assertFalse(out.contains("pfmicroverse loaded"), out);
    }

    @Test
    void j02_contentTabCapabilitiesAndStressAreRegistered() throws Exception {
        ServerLevel level = SERVER.getLevel(Rooms.DIM);
        // Only static fields typed as DeferredHolder are picked up; calling get() on each checks
        // that it resolves to a registered entry.
        for (Field f : Content.class.getDeclaredFields())
            if (Modifier.isStatic(f.getModifiers()) && DeferredHolder.class.isAssignableFrom(f.getType()))
                assertNotNull(((DeferredHolder<?, ?>) f.get(null)).get(), f.getName());
        // KEYS and MODULES are walked on their own because the field scan above skips any field
        // not typed as DeferredHolder.
        Content.KEYS.forEach(Supplier::get);
        Content.MODULES.forEach(Supplier::get);
        List<String> items = BuiltInRegistries.ITEM.keySet().stream()
            .filter(k -> k.getNamespace().equals(PFMicroverse.MOD_ID)).map(k -> k.getPath()).toList();
        // Each block in the mod namespace must have an item whose registry path is the same.
        BuiltInRegistries.BLOCK.keySet().stream().filter(k -> k.getNamespace().equals(PFMicroverse.MOD_ID))
            .forEach(k -> assertTrue(items.contains(k.getPath()), "no item for " + k));

        CreativeModeTab tab = Content.TAB.get();
        // buildContents fills the tab's display list, which getDisplayItems reads next, using the
        // default feature flags and operator items enabled.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, true, SERVER.registryAccess()));
        List<String> shown = tab.getDisplayItems().stream()
            .map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).toList();
        assertEquals(List.of("key_1", "key_2", "key_3", "key_4", "key_5", "key_6", "key_7"), shown.subList(0, 7));
        assertEquals("door", shown.get(shown.size() - 1));
        // The tab shows as many stacks as the mod has registered items.
        assertEquals(items.size(), shown.size());

        // Each machine placed by its item answers, through the level, the capabilities init gives it.
        var item = Capabilities.ItemHandler.BLOCK;
        var fluid = Capabilities.FluidHandler.BLOCK;
        var energy = Capabilities.EnergyStorage.BLOCK;
        Map<DeferredHolder<?, ?>, List<BlockCapability<?, Direction>>> caps = Map.ofEntries(
            Map.entry(Content.SYNTH, List.of(item)), Map.entry(Content.COMBINER, List.of(item)),
            Map.entry(Content.HEATER, List.of(item, fluid)), Map.entry(Content.CRUCIBLE, List.of(item, fluid)),
            Map.entry(Content.STEAM_SYNTH, List.of(item, fluid)), Map.entry(Content.ELECTRIC_SYNTH, List.of(item, energy)),
            Map.entry(Content.NEXUS_PORT, List.of(item, fluid, energy)), Map.entry(Content.NEXUS_CONTROLLER, List.of(energy)),
            Map.entry(Content.DIMENSIONAL_STORAGE, List.of(item)), Map.entry(Content.NEXUS_FABRICATOR, List.of(item)),
            Map.entry(Content.DIVINE_FORGE, List.of(item, energy)), Map.entry(Content.ORE_PROCESSOR, List.of(item, energy)));
        // Machines are set 4 blocks apart along x from here; each item is used on a fresh stone
        // block, so the machine is expected one block above it.
        BlockPos at = new BlockPos(-300_000, 100, 0);
        moveTo(level, at);
        for (var e : caps.entrySet()) {
            at = at.offset(4, 0, 0);
            level.setBlock(at, Blocks.STONE.defaultBlockState(), 3);
            use(at, new ItemStack((net.minecraft.world.level.block.Block) e.getKey().get()));
            // Each listed capability is looked up from the north side; a null result fails with
            // the holder and capability named.
            for (var cap : e.getValue())
                assertNotNull(level.getCapability(cap, at.above(), Direction.NORTH), e.getKey() + " " + cap);
        }

        // Create stress values: 4 impact each for SYNTH and COMBINER, 4 capacity for MOTOR and 16
        // rpm.
        assertEquals(4.0, BlockStressValues.getImpact(Content.SYNTH.get()));
        assertEquals(4.0, BlockStressValues.getImpact(Content.COMBINER.get()));
        assertEquals(4.0, BlockStressValues.getCapacity(Content.MOTOR.get()));
        assertEquals(16, BlockStressValues.RPM.get(Content.MOTOR.get()).value());
    }
}
