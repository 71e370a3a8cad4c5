/*
 * Builds the endgame machines by hand and runs them on the server: the ore processor, the
 * singularity reactor feeding a resource generator, the infinite energy core and the generator's
 * template copying. Each test starts from the setup that NexusSiteTest.fresh provides, and each
 * uses its own site from at. Multiblock controllers need the shell that shell lays out before they
 * will run. Energy, ticks and output counts are asserted as exact numbers.
 */
package dev.zalvadex.microverse;

import static dev.zalvadex.microverse.Game.*;
import static dev.zalvadex.microverse.NexusSiteTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J38: the ore processor, the singularity reactor, the infinite energy core and the universal resource generator. */
class NexusEndgameTest {
    @BeforeEach
    void fresh() { new NexusSiteTest().fresh(); }

    /**
     * Sites sit 100 blocks apart along x, e.g. at(2) is (9200, 120, -30000).
     */
    static BlockPos at(int n) { return new BlockPos(9000 + 100 * n, 120, -30000); }

    static NexusEndgame.MachineEntity machine(BlockPos p) { return (NexusEndgame.MachineEntity) mv().getBlockEntity(p); }

    /** The 5×5×5 shell behind a north-facing controller: reinforced edges, casing faces, the reactor core in the middle. */
    static void shell(BlockPos ctrl, Block casing, boolean core) {
        // Precondition: the controller faces north, and the shell grows toward +z (d = 0 to 4).
        assertEquals(Direction.NORTH, mv().getBlockState(ctrl).getValue(HorizontalDirectionalBlock.FACING));
        for (int d = 0; d <= 4; d++) for (int y = -2; y <= 2; y++) for (int x = -2; x <= 2; x++) {
            // Counts how many of |x| = 2, |y| = 2 and d in {0, 4} hold. Two or three make a
            // reinforced edge and one makes a casing face. None means the 3×3×3 inside, which is
            // left empty except for the core at (0, 0, 2).
            int edges = (Math.abs(x) == 2 ? 1 : 0) + (Math.abs(y) == 2 ? 1 : 0) + (d % 4 == 0 ? 1 : 0);
            Block b = edges >= 2 ? Content.REINFORCED_NEXUS_CASING.get() : edges == 1 ? casing
                : core && x == 0 && y == 0 && d == 2 ? Content.REACTOR_CORE.get() : null;
            // Skips the controller's own cell at the centre of the front face.
            if (b != null && !(d == 0 && x == 0 && y == 0)) place(ctrl.offset(x, y, d), b);
        }
    }

    @Test
    void j38_oreProcessorNeedsItsShellAndSmeltsFourfoldEightfoldOverclockedWithDustEveryEighth() {
        BlockPos p = at(0);
        place(p, Content.ORE_PROCESSOR.get());
        use(p, ItemStack.EMPTY);
        // 97 = 125 cells minus the 27 inside, minus the controller's cell.
        assertTrue(last(PLAYER.messages).startsWith("Structure: 97 blocks missing"));
        shell(p, Content.ORE_PROCESSOR_CASING.get(), false);
        charge(p, 1_000_000);
        fill(p, of(vanilla("raw_iron"), 7), of(vanilla("iron_ore"), 1));
        use(p, ItemStack.EMPTY);
        assertTrue(MC.screen instanceof ClientPrimitive.MachineScreen);
        // Eight crafts of 40 ticks plus one. Seven raw iron and one ore at four ingots each give
        // 32 ingots.
        tick(8 * 40 + 1);
        var m = machine(p);
        assertTrue(m.inv.getStackInSlot(3).is(vanilla("iron_ingot")));
        assertEquals(32, m.inv.getStackInSlot(3).getCount());
        assertTrue(m.inv.getStackInSlot(4).is(Content.SINGULARITY_DUST.get()), "the eighth craft adds a dust");
        assertEquals(1, m.inv.getStackInSlot(4).getCount());
        use(p, new ItemStack(Content.OVERCLOCK_MODULE.get()));
        fill(p, of(vanilla("raw_iron"), 1));
        tick(40);
        // With the module, one more raw iron adds 8 ingots within 40 ticks.
        assertEquals(40, m.inv.getStackInSlot(3).getCount());
        // Nine crafts at 20 000 FE each.
        assertEquals(1_000_000 - 9 * 20_000, m.energy);
    }

    @Test
    void reactorBurnsDustIntoItsNeighbourAndTheCoreFeedsWithoutEnd() {
        BlockPos r = at(1), gen = r.offset(0, 0, -1), core = r.offset(0, 0, -2);
        place(r, Content.SINGULARITY_REACTOR.get());
        shell(r, Content.REACTOR_CASING.get(), true);
        place(gen, Content.RESOURCE_GENERATOR.get());
        fill(r, of(Content.SINGULARITY_DUST.get(), 1));
        tick(110);
        // The reactor keeps nothing; its whole output ends up in the generator next to it.
        assertEquals(5_000_000, machine(gen).energy, "one dust: 100 ticks of 50 000 FE, all handed on");
        assertEquals(0, machine(r).energy);
        place(core, Content.INFINITE_ENERGY_CORE.get());
        tick(2);
        // The core adds 200 000 000 FE to the generator over the two ticks.
        assertEquals(205_000_000, machine(gen).energy);
    }

    @Test
    void generatorCopiesItsTemplateForEnergy() {
        BlockPos g = at(2);
        place(g, Content.RESOURCE_GENERATOR.get());
        use(g, ItemStack.EMPTY);
        PLAYER.getInventory().setItem(0, of(vanilla("iron_ingot"), 64));
        var screen = (AbstractContainerScreen<?>) MC.screen;
        // Index 37 assumes that 10 machine slots and the 27 main inventory slots come before the
        // hotbar.
        var slot = screen.getMenu().slots.get(10 + 27); // the hotbar's first slot
        MC.holdKey(InputConstants.KEY_LSHIFT, true);
        screen.mouseClicked(screen.getGuiLeft() + slot.x + 1, screen.getGuiTop() + slot.y + 1, 0);
        MC.holdKey(InputConstants.KEY_LSHIFT, false);
        // A shift-click moves the stack, yet only one ingredient leaves the player.
        assertEquals(63, PLAYER.getInventory().getItem(0).getCount(), "one iron ingot is the template");
        charge(g, 250_000);
        tick(100);
        var m = machine(g);
        assertEquals(1, m.inv.getStackInSlot(0).getCount());
        assertEquals(2, m.inv.getStackInSlot(1).getCount());
        // Two copies used 200 000 of the 250 000 FE charged.
        assertEquals(50_000, m.energy);
        tick(1);
        // With 50 000 FE left, the next tick shows the shortage on screen.
        assertTrue(drawn().contains("Not enough energy"));
    }
}
