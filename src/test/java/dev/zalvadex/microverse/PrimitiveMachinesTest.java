/*
 * Builds each primitive machine by having the player place its block, then checks behaviour
 * through the item, fluid and energy capabilities the level returns for a side. Every test gets
 * its own spot in the realm dimension, 40 blocks further along z than the previous one, with a
 * stone block as an anchor and the player two blocks north of it. place() asserts that each block
 * really landed. Tests that write recipe JSON over the machines' files delete it in a finally
 * block, so later tests read the files as they were.
 */
package dev.zalvadex.microverse;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock.HeatLevel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J22-J28: the primitive machines, built by placing blocks and fed through the capabilities the level answers. */
class PrimitiveMachinesTest {
    /**
     * This is static because JUnit builds a new instance for every test. The count keeps growing
     * across tests, so no two tests build on the same blocks.
     */
    private static int spots;
    private BlockPos base;

    @BeforeEach
    void fresh() {
        Minecraft.getInstance().setScreen(null);
        Game.PLAYER.closeContainer();
        Game.PLAYER.setGameMode(GameType.SURVIVAL);
        Game.PLAYER.getInventory().clearContent();
        // The post-increment gives the first test z = -310000, the next -309960, and so on.
        base = new BlockPos(-310_000, 100, -310_000 + 40 * spots++);
        // Two blocks north keeps the anchor and everything stacked on it in reach for Game.use.
        Game.moveTo(level(), base.relative(Direction.NORTH, 2));
        stone(base);
    }

    private static ServerLevel level() {
        return Game.SERVER.getLevel(Rooms.DIM);
    }

    private static void stone(BlockPos p) {
        level().setBlock(p, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** The player sneaks and uses the block's item on a face of a block; it lands against that face. */
    private static BlockPos place(BlockPos against, Direction face, Supplier<? extends Block> block) {
        // Sneaking with an item in hand skips the target block's own use action, so the item is
        // placed even against a machine that would open a screen.
        Game.PLAYER.setShiftKeyDown(true);
        Game.use(against, new ItemStack(block.get()), face);
        Game.PLAYER.setShiftKeyDown(false);
        BlockPos at = against.relative(face);
        // Fails at the placement itself, rather than in a later step that reads a missing block
        // entity.
        assertSame(block.get(), level().getBlockState(at).getBlock());
        return at;
    }

    @SuppressWarnings("unchecked")
    private static <T> T be(BlockPos p) {
        // The cast is unchecked. A wrong type only fails, with ClassCastException, where the
        // result is assigned to a typed variable.
        return (T) level().getBlockEntity(p);
    }

    private static IItemHandler items(BlockPos p, Direction side) {
        return level().getCapability(Capabilities.ItemHandler.BLOCK, p, side);
    }

    private static IFluidHandler fluids(BlockPos p, Direction side) {
        return level().getCapability(Capabilities.FluidHandler.BLOCK, p, side);
    }

    private static IEnergyStorage energy(BlockPos p, Direction side) {
        return level().getCapability(Capabilities.EnergyStorage.BLOCK, p, side);
    }

    private static Item item(String vanilla) {
        // Looks the name up in the minecraft namespace. An unknown name gives the item registry's
        // default, air, rather than null.
        return BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(vanilla));
    }

    private static ItemStack stack(ItemLike item, int n) {
        return new ItemStack(item, n);
    }

    /** Clicks the index-th button of the open screen (the synthesizer's mode buttons carry only an icon). */
    private static void button(int index) {
        // Buttons are counted in the screen's child order, so index 0 is the first Button added.
        var b = Minecraft.getInstance().screen.children().stream().filter(Button.class::isInstance)
            .map(Button.class::cast).toList().get(index);
        // Presses mouse button 0 one pixel inside the button's top-left corner.
        Minecraft.getInstance().screen.mouseClicked(b.getX() + 1, b.getY() + 1, 0);
    }

    /** What the open machine screen draws with the mouse at (x, y) of its panel. */
    private static List<String> drawnAt(int x, int y) {
        var s = (AbstractContainerScreen<?>) Minecraft.getInstance().screen;
        // (x, y) is relative to the panel's top-left, so the same numbers hit the same spot
        // whatever the window size.
        return Minecraft.getInstance().render(s.getGuiLeft() + x, s.getGuiTop() + y).strings;
    }

    /** Writes a recipe file over the shipped one, as a pack maker does; the machines reload it. */
    static Path recipes(String name, String json) throws Exception {
        // The file goes to microverse/<name> under PFMicroverse.root(). Missing folders are
        // created first, and Files.writeString replaces any file already there.
        Path f = PFMicroverse.root().resolve("microverse").resolve(name);
        Files.createDirectories(f.getParent());
        Files.writeString(f, json);
        return f;
    }

    /** A steam fluid and its bucket, registered as the mod that adds steam would. */
    private static Fluid steam() {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("steammod", "steam");
        // Registers only on the first call. Later calls in the same run find the id already
        // present and return the registered fluid.
        if (!BuiltInRegistries.FLUID.containsKey(id)) {
            Fluid steam = Registry.register(BuiltInRegistries.FLUID, id, new Fluid() {
                @Override protected boolean isSourceFluid() { return true; }
            });
            Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("steammod", "steam_bucket"),
                new BucketItem(steam, new Item.Properties().stacksTo(1)));
        }
        return BuiltInRegistries.FLUID.get(id);
    }

    @Test
    void j22_manualSynthesizerPutsItsModeItemBelowElseInItsSlotElseOut() {
        BlockPos synth = base.above(2);
        stone(synth.relative(Direction.WEST, 2));
        BlockPos crucible = place(base, Direction.UP, Content.CRUCIBLE);
        // The inner place puts the motor directly west of synth. The outer place puts the
        // synthesizer on the motor's east face, which is synth itself.
        place(place(synth.relative(Direction.WEST, 2), Direction.EAST, Content.MOTOR), Direction.EAST, Content.SYNTH);
        // Using the synthesizer with an empty hand opens its screen for the mode buttons.
        Game.use(synth, ItemStack.EMPTY);
        button(2); // raw stone: 6 cranks, 12 s at the motor's 16 RPM
        Game.tick(250);
        // The crucible sits on base, right below the synthesizer at base.above(2), so the finished
        // raw stone goes into its input.
        Crucible.CrucibleEntity below = be(crucible);
        assertTrue(below.input.getItem(0).is(Content.RAW_STONE.get()));
        Primitive.SynthEntity s = be(synth);
        assertTrue(s.out.isEmpty());
        // With the crucible gone there is nothing below, so the next product has to stay in the
        // synthesizer's own slot.
        Game.PLAYER.gameMode.destroyBlock(crucible);
        Game.tick(245);
        assertEquals(1, s.out.getItem(0).getCount());
        button(0); // mineral dust cannot join the raw stone in the slot: it pops out
        Game.tick(125);
        // A dust item entity within 2 blocks of the synthesizer (squared distance at most 4) shows
        // the dust was dropped there.
        assertTrue(level().getAllEntities().stream().anyMatch(e -> e instanceof ItemEntity i
            && i.getItem().is(Content.MINERAL_DUST.get()) && e.blockPosition().distSqr(synth) <= 4));
        // Inserting from above returns the whole stack, so automation cannot add to this slot.
        assertEquals(1, items(synth, Direction.UP).insertItem(0, stack(Content.RAW_STONE.get(), 1), false).getCount());
        // Pulling from below does empty it.
        assertTrue(items(synth, Direction.DOWN).extractItem(0, 64, false).is(Content.RAW_STONE.get()));
    }

    @Test
    void j23_motorTurnsMachinesOnItsAxisUpToItsCapacity() {
        BlockPos motor = place(base, Direction.EAST, Content.MOTOR);
        BlockPos synth = place(motor, Direction.EAST, Content.SYNTH);
        // Placed above the motor, the combiner is off the motor's east–west axis, so it gets no
        // rotation.
        BlockPos offAxis = place(motor, Direction.UP, Content.COMBINER);
        Game.tick(2);
        // The synthesizer sits on the axis and turns at the motor's 16 RPM.
        assertEquals(16f, this.<Primitive.SynthEntity>be(synth).getSpeed());
        assertEquals(0f, this.<Combiner.CombinerEntity>be(offAxis).getSpeed());
        BlockPos second = place(synth, Direction.EAST, Content.COMBINER); // stress 8 on a capacity of 4
        Game.tick(2);
        // Once the chain's stress is more than the motor can carry, every machine on it stops,
        // including the one that ran before.
        assertEquals(0f, this.<Primitive.SynthEntity>be(synth).getSpeed());
        assertEquals(0f, this.<Combiner.CombinerEntity>be(second).getSpeed());
    }

    @Test
    void j24_combinerMakesTheChosenRecipeFromInputsInEitherOrder() {
        BlockPos c = place(place(base, Direction.UP, Content.MOTOR), Direction.UP, Content.COMBINER);
        // These inputs arrive from the north side, as a pipe would deliver them.
        IItemHandler pipe = items(c, Direction.NORTH);
        assertTrue(pipe.insertItem(0, stack(Content.MINERAL_DUST.get(), 2), false).isEmpty());
        assertTrue(pipe.insertItem(1, stack(Content.RAW_STONE.get(), 3), false).isEmpty());
        Game.use(c, ItemStack.EMPTY);
        Game.tick(1);
        Game.drawn();
        Game.click("\u27F3"); // stone and gravel share these inputs: pick gravel
        Game.tick(250); // 6 turns at 16 RPM
        ItemStack out = items(c, Direction.DOWN).extractItem(Combiner.OUT, 64, false);
        // A single craft gives 2 gravel from 1 dust and 2 raw stone. The leftover counts below
        // show that only one craft ran in 250 ticks.
        assertTrue(out.is(item("gravel")) && out.getCount() == 2, out.toString());
        Combiner.CombinerEntity be = be(c);
        assertEquals(1, be.inv.getItem(0).getCount()); // one dust used
        assertEquals(1, be.inv.getItem(1).getCount()); // two raw stone used
    }

    @Test
    void j25_heaterBurnsItsFuelThenLavaAndGlows() {
        BlockPos h = place(base, Direction.UP, Content.HEATER);
        // A stick goes in as fuel first, so the heater starts lit before it touches any lava.
        assertTrue(items(h, Direction.NORTH).insertItem(0, stack(item("stick"), 1), false).isEmpty());
        Game.use(h, new ItemStack(Items.LAVA_BUCKET));
        // Using a lava bucket empties it into the heater and leaves an empty bucket in the hand.
        assertTrue(Game.PLAYER.getMainHandItem().is(Items.BUCKET));
        Game.tick(1);
        assertNotEquals(HeatLevel.NONE, level().getBlockState(h).getValue(BlazeBurnerBlock.HEAT_LEVEL));
        assertEquals(13, level().getBlockState(h).getLightEmission());
        // A stick is 100 ticks of furnace fuel, so after 110 ticks the heater is running on its
        // tank.
        Game.tick(110); // the stick is spent: the tank's lava keeps it lit
        assertEquals(13, level().getBlockState(h).getLightEmission());
        // 1000 mB came from the bucket, so burning has taken 1 mB once the stick ran out.
        assertEquals(999, this.<Heater.HeaterEntity>be(h).tank.getFluidAmount());
        Game.use(h, ItemStack.EMPTY);
        Game.tick(1);
        List<String> shown = drawnAt(105, 30);
        // The tooltip at this spot on the panel shows the burning state and the tank against its
        // 4000 mB capacity.
        assertTrue(shown.contains("Burning") && shown.stream().anyMatch(s -> s.endsWith("999 / 4000 mB")), shown.toString());
    }

    @Test
    void j26_crucibleMeltsIntoItsTankAndABucketDrainsIt() {
        BlockPos c = place(base, Direction.UP, Content.CRUCIBLE);
        assertTrue(items(c, Direction.UP).insertItem(0, stack(Content.ORGANIC_MATTER.get(), 4), false).isEmpty());
        Game.use(c, ItemStack.EMPTY);
        Game.tick(90); // 60 ticks an item, unheated
        // After 90 ticks one item is done, and each item is worth 250 mB.
        assertTrue(drawnAt(115, 30).stream().anyMatch(s -> s.endsWith("250 / 4000 mB")));
        Game.tick(150);
        // 240 ticks in all covers four items at 60 ticks each: 4 × 250 = 1000 mB.
        assertEquals(1000, this.<Crucible.CrucibleEntity>be(c).tank.getFluidAmount());
        Game.use(c, new ItemStack(Items.BUCKET));
        // A bucket takes all 1000 mB and comes back as a water bucket, so organic matter melts
        // into water.
        assertTrue(Game.PLAYER.getMainHandItem().is(Items.WATER_BUCKET));
        assertEquals(0, this.<Crucible.CrucibleEntity>be(c).tank.getFluidAmount());
    }

    @Test
    void j27_steamSynthesizerCraftsWithSteam() {
        Fluid steam = steam();
        BlockPos s = place(base, Direction.UP, Content.STEAM_SYNTH);
        // A steam bucket fills the tank with 1000 mB and leaves an empty bucket in the hand.
        Game.use(s, new ItemStack(steam.getBucket()));
        assertTrue(Game.PLAYER.getMainHandItem().is(Items.BUCKET));
        IFluidHandler pipe = fluids(s, Direction.NORTH);
        // The tank refuses water outright.
        assertEquals(0, pipe.fill(new FluidStack(Fluids.WATER, 1000), FluidAction.EXECUTE));
        // Of 9000 mB offered only 7000 fit on top of the 1000 already in, so the tank holds 8000.
        assertEquals(7000, pipe.fill(new FluidStack(steam, 9000), FluidAction.EXECUTE));
        IItemHandler items = items(s, Direction.NORTH);
        assertTrue(items.insertItem(0, stack(item("iron_ingot"), 1), false).isEmpty());
        assertTrue(items.insertItem(2, stack(Content.RAW_STONE.get(), 4), false).isEmpty());
        Game.tick(101); // 500 mB over 100 ticks
        ItemStack out = items.extractItem(SteamSynth.OUT, 64, false);
        assertTrue(out.is(Content.NEXUS_CASING.get().asItem()) && out.getCount() == 2, out.toString());
        // 8000 mB less the 500 mB one craft uses leaves 7500.
        assertEquals(7500, this.<SteamSynth.SteamSynthEntity>be(s).tank.getFluidAmount());
    }

    @Test
    void j28_electricSynthesizerCraftsWithEnergy() {
        BlockPos e = place(base, Direction.UP, Content.ELECTRIC_SYNTH);
        IItemHandler items = items(e, Direction.EAST);
        items.insertItem(0, stack(Content.RAW_CARBON.get(), 2), false);
        items.insertItem(1, stack(item("redstone"), 1), false);
        items.insertItem(3, stack(item("iron_ingot"), 1), false);
        Game.tick(20);
        // Inputs alone do not start progress. With no stored energy, progress stays at 0 after 20
        // ticks.
        assertEquals(0, this.<ElectricSynth.ElectricSynthEntity>be(e).progress, "no FE, no work");
        IEnergyStorage cable = energy(e, Direction.WEST);
        // Each call accepts 4000 of the 10000 offered, so five calls store 20000 FE.
        for (int i = 0; i < 5; i++) assertEquals(4000, cable.receiveEnergy(10_000, false));
        Game.tick(100); // 20 000 FE over 100 ticks
        assertTrue(items.extractItem(ElectricSynth.OUT, 64, false).is(Content.NEXUS_ALLOY_INGOT.get()));
        // The craft used exactly the 20000 FE that was stored.
        assertEquals(0, cable.getEnergyStored());
    }

    /** Issue 10: a stall longer than the battery covers must not leave an energy debt the battery can never pay. */
    @Test
    void j28_electricSynthesizerRunsAgainAfterALongStall() throws Exception {
        // This recipe turns one flint into a full stack of 64 gravel, so one craft fills the
        // output slot.
        Path f = recipes("electric_synth.json", "{\"recipes\": [{\"inputs\": [{\"item\": \"minecraft:flint\"}],"
            + " \"result\": {\"id\": \"minecraft:gravel\", \"count\": 64}, \"energy\": 20000, \"ticks\": 100}]}");
        try {
            BlockPos e = place(base, Direction.UP, Content.ELECTRIC_SYNTH);
            IEnergyStorage cable = energy(e, Direction.WEST);
            IItemHandler items = items(e, Direction.EAST);
            items.insertItem(0, stack(item("flint"), 2), false);
            while (cable.receiveEnergy(4000, false) > 0) Game.tick(1);
            Game.tick(100);
            assertEquals(64, items.getStackInSlot(ElectricSynth.OUT).getCount());
            Game.tick(2100); // output full; 200 FE a tick would now be 420 000, more than the battery holds
            while (cable.receiveEnergy(4000, false) > 0) Game.tick(1);
            // After the stall the battery refills to 400000, its full capacity, so the stall left
            // it nothing it cannot take back.
            assertEquals(400_000, cable.getEnergyStored());
            assertEquals(64, items.extractItem(ElectricSynth.OUT, 64, false).getCount());
            Game.tick(100);
            // With the output emptied, the second flint crafts within 100 ticks.
            assertEquals(64, items.getStackInSlot(ElectricSynth.OUT).getCount());
        } finally {
            Files.delete(f);
        }
    }

    @Test
    void recipesMatchTagsAndInputsInAnyOrder() throws Exception {
        // This recipe has energy 0 and 1 tick, so only input matching decides whether it runs.
        Path e = recipes("electric_synth.json", "{\"recipes\": [{\"inputs\": [{\"tag\": \"c:raw_materials\"},"
            + " {\"item\": \"minecraft:raw_iron\", \"count\": 2}], \"result\": {\"id\": \"minecraft:gold_ingot\"},"
            + " \"energy\": 0, \"ticks\": 1}]}");
        // Charcoal belongs to the minecraft:coals tag, which this crucible recipe names instead of
        // a single item.
        Path c = recipes("crucible.json", "{\"recipes\": [{\"tag\": \"minecraft:coals\", \"fluid\": \"minecraft:lava\","
            + " \"amount\": 100, \"ticks\": 1}]}");
        try {
            stone(base.relative(Direction.EAST));
            BlockPos synth = place(base, Direction.UP, Content.ELECTRIC_SYNTH);
            BlockPos crucible = place(base.relative(Direction.EAST), Direction.UP, Content.CRUCIBLE);
            IItemHandler items = items(synth, Direction.NORTH);
            // the tag could take either slot: only raw copper for it leaves the two raw iron to the other input
            assertTrue(items.insertItem(0, stack(item("raw_iron"), 2), false).isEmpty());
            assertTrue(items.insertItem(1, stack(item("raw_copper"), 1), false).isEmpty());
            assertTrue(items(crucible, Direction.UP).insertItem(0, stack(item("charcoal"), 1), false).isEmpty());
            // Both recipes take one tick, so two ticks finish both.
            Game.tick(2);
            assertTrue(items.extractItem(ElectricSynth.OUT, 64, false).is(item("gold_ingot")));
            // Both input slots are emptied: the 2 raw iron and the 1 raw copper were all used.
            assertTrue(items.getStackInSlot(0).isEmpty() && items.getStackInSlot(1).isEmpty());
            assertEquals(100, this.<Crucible.CrucibleEntity>be(crucible).tank.getFluidAmount());
        } finally {
            Files.delete(e);
            Files.delete(c);
        }
    }

    @Test
    void automationKeepsEachMachinesSidesAndSlots() {
        ItemStack dust = stack(Content.MINERAL_DUST.get(), 4);
        // The same checks run on each item machine. Each one is built 3 blocks further east on a
        // fresh stone anchor.
        for (var block : List.of(Content.COMBINER, Content.STEAM_SYNTH, Content.ELECTRIC_SYNTH)) {
            stone(base);
            BlockPos m = place(base, Direction.UP, block);
            IItemHandler side = items(m, Direction.NORTH);
            // The output is the last slot of the side handler.
            int out = side.getSlots() - 1;
            // Every refused insert returns all 4 items, so getCount() == 4 means nothing was
            // accepted.
            assertEquals(4, items(m, Direction.DOWN).insertItem(0, dust, false).getCount(), "not from below");
            assertEquals(4, side.insertItem(out, dust, false).getCount(), "not into the output");
            assertEquals(4, side.insertItem(0, stack(item("diamond"), 4), false).getCount(), "no recipe uses it");
            assertTrue(side.insertItem(0, dust, false).isEmpty());
            // Dust already fills slot 0, so a second slot refuses the same item.
            assertEquals(4, side.insertItem(1, dust, false).getCount(), "one input a kind");
            assertTrue(side.extractItem(0, 4, false).isEmpty(), "inputs stay in");
            base = base.relative(Direction.EAST, 3);
        }
        stone(base);
        BlockPos heater = place(base, Direction.UP, Content.HEATER);
        // Mineral dust is not a fuel, so the heater takes none of it.
        assertEquals(4, items(heater, Direction.UP).insertItem(0, dust, false).getCount(), "fuel only");
        assertTrue(items(heater, Direction.UP).insertItem(0, stack(item("coal"), 1), false).isEmpty());
        // Fuel cannot be pulled back out from below.
        assertTrue(items(heater, Direction.DOWN).extractItem(0, 1, false).isEmpty());
        BlockPos crucible = place(heater, Direction.UP, Content.CRUCIBLE);
        assertEquals(4, items(crucible, Direction.UP).insertItem(0, dust, false).getCount(), "melting inputs only");
        assertTrue(items(crucible, Direction.UP).insertItem(0, stack(Content.RAW_STONE.get(), 1), false).isEmpty());
        assertTrue(items(crucible, Direction.DOWN).extractItem(0, 1, false).isEmpty());
        // The crucible's tank accepts no fluid from outside.
        assertEquals(0, fluids(crucible, Direction.UP).fill(new FluidStack(Fluids.LAVA, 1000), FluidAction.EXECUTE));
    }

    @Test
    void crucibleHeatRecipesNeedALitHeaterAndHeatDoublesTheSpeed() {
        // The heater gets no fuel at first, so the crucible above it starts cold.
        BlockPos heater = place(base, Direction.UP, Content.HEATER);
        BlockPos c = place(heater, Direction.UP, Content.CRUCIBLE);
        Crucible.CrucibleEntity be = be(c);
        IItemHandler in = items(c, Direction.NORTH);
        in.insertItem(0, stack(Content.ORGANIC_MATTER.get(), 1), false);
        Game.tick(40);
        // After 40 of the 60 cold ticks nothing has melted yet.
        assertTrue(be.tank.isEmpty(), "cold: 60 ticks an item");
        Game.tick(25);
        assertEquals(250, be.tank.getFluidAmount());
        // The water is drained so the next melt shows as lava in an empty tank.
        fluids(c, Direction.DOWN).drain(1000, FluidAction.EXECUTE);
        in.insertItem(0, stack(Content.RAW_STONE.get(), 1), false);
        Game.use(c, ItemStack.EMPTY);
        Game.tick(150);
        // Raw stone needs heat: after 150 cold ticks no lava has appeared and the screen says so.
        assertTrue(be.tank.isEmpty() && Game.drawn().contains("Needs heat"));
        items(heater, Direction.NORTH).insertItem(0, stack(item("coal"), 1), false);
        Game.tick(10);
        assertTrue(Game.drawn().contains("Heated"));
        // At double speed the 100 ticks of melting take 50, which are done 10 + 45 = 55 ticks
        // after the coal went in.
        Game.tick(45); // 100 ticks of melting done twice as fast
        assertTrue(be.tank.getFluid().is(Fluids.LAVA) && be.tank.getFluidAmount() == 100);
        fluids(c, Direction.DOWN).drain(1000, FluidAction.EXECUTE);
        in.insertItem(0, stack(Content.ORGANIC_MATTER.get(), 1), false);
        Game.tick(32);
        // Heat halves organic matter's 60 ticks to 30, so 250 mB is there after 32 ticks.
        assertEquals(250, be.tank.getFluidAmount());
    }
}
