/*
 * In-game tests that drive the running client and server through the static Game helpers to check
 * the machines that work around a formed Nexus. The covered machines are the teleporter screen
 * (listing, renaming and travelling to rooms), the terminal joining a node's grid, and the
 * fabricator and divine forge crafting, paying energy and reporting status codes. Each test builds
 * at its own area(n), reached by standing two blocks north of a cell and using an item on it.
 * Energy and items go in through block capabilities, as cables and pipes would. PLAYER, SERVER and
 * the team's room data persist between tests, so fresh() resets the player and nexus() breaks
 * leftover room links before building.
 */
package dev.zalvadex.microverse;

import static dev.zalvadex.microverse.Game.*;
import static org.junit.jupiter.api.Assertions.*;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.KeyCounter;
import appeng.menu.MenuOpener;
import appeng.menu.me.items.CraftingTermMenu;
import com.mojang.blaze3d.platform.InputConstants;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.ItemStackHandler;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J35-J37: teleporter, terminal, fabricator and divine forge around a formed Nexus of the player's team. */
class NexusSiteTest {
    static final Minecraft MC = Minecraft.getInstance();

    @BeforeEach
    void fresh() {
        // Resets the shared player before each test, so a screen, creative mode, items or chat
        // lines left by an earlier test cannot leak into the next one's assertions.
        MC.setScreen(null);
        PLAYER.setGameMode(GameType.SURVIVAL);
        PLAYER.getInventory().clearContent();
        PLAYER.messages.clear();
    }

    /**
     * Every block these tests touch lives in the Rooms.DIM level.
     */
    static ServerLevel mv() { return SERVER.getLevel(Rooms.DIM); }

    /**
     * Sites are 200 blocks apart along x, e.g. area(3) is (7600, 120, -30000), which leaves room
     * for the offsets up to 40 blocks the tests use around a site.
     */
    static BlockPos area(int n) { return new BlockPos(7000 + 200 * n, 120, -30000); }

    /** Places a block by using its item on the (air) cell, the player standing two blocks north facing south. */
    static void place(BlockPos p, ItemLike item) {
        // Standing at z - 2 puts the target cell in front of the player; the assertion then checks
        // that the cell now holds the item's block.
        moveTo(mv(), p.offset(0, 0, -2));
        use(p, new ItemStack(item));
        assertTrue(mv().getBlockState(p).is(item.asItem() instanceof net.minecraft.world.item.BlockItem b ? b.getBlock() : null));
    }

    /** A controller at c (facing north), every tier built around it, the heart put in or not, used: the team's claim. */
    static Nexus.ControllerEntity nexus(BlockPos c, boolean heart) {
        // Room links left by other tests would cost upkeep and want generators: the player breaks them.
        var td = Rooms.data(SERVER).teams.get(PLAYER.getUUID().toString());
        // The links are copied first, since breaking a link block removes its entry from td.links
        // during the loop.
        if (td != null) for (long[] l : List.copyOf(td.links)) breakBlock(BlockPos.of(l[0]));
        place(c, Content.NEXUS_CONTROLLER.get());
        run("microverse nexus build " + c.getX() + " " + c.getY() + " " + c.getZ());
        // The heart goes in before the claiming use, so the claim is made at the heart's tier.
        if (heart) use(c, new ItemStack(Content.NEXUS_HEART.get()));
        // An empty-handed use claims the built Nexus for the player's team; the screen it opens is
        // closed after the upkeep second.
        use(c, ItemStack.EMPTY);
        tick(20); // one upkeep second sets the stability
        MC.setScreen(null);
        return (Nexus.ControllerEntity) mv().getBlockEntity(c);
    }

    /** The player breaks the block with a pickaxe. */
    static void breakBlock(BlockPos p) {
        moveTo(mv(), p.offset(0, 0, -2));
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(vanilla("iron_pickaxe")));
        PLAYER.gameMode.destroyBlock(p);
    }

    static void charge(BlockPos p, int fe) {
        // Fails unless the block takes the whole amount in this one call.
        assertEquals(fe, mv().getCapability(Capabilities.EnergyStorage.BLOCK, p, Direction.UP).receiveEnergy(fe, false));
    }

    /** Puts stacks in through the block's item capability, as a pipe would. */
    static void fill(BlockPos p, ItemStack... stacks) {
        var h = mv().getCapability(Capabilities.ItemHandler.BLOCK, p, Direction.UP);
        // stacks[i] goes into slot i, and each must fit completely, leaving no remainder.
        for (int i = 0; i < stacks.length; i++) assertTrue(h.insertItem(i, stacks[i], false).isEmpty());
    }

    static ItemStack of(ItemLike item, int n) { return new ItemStack(item, n); }

    static Item vanilla(String id) { return BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(id)); }

    static Rooms.Room firstRoom() {
        // Picks the first room whose team string equals the player's UUID; throws if the team owns
        // none.
        return Rooms.data(SERVER).rooms.stream().filter(r -> r.team.equals(PLAYER.getUUID().toString())).findFirst().orElseThrow();
    }

    static boolean shown(String label) {
        // Matches a widget only on its exact message text.
        return MC.screen.children().stream().anyMatch(w -> w instanceof AbstractWidget b && b.getMessage().getString().equals(label));
    }

    @Test
    void j35_teleporterListsRoomsRenamesOneAndGoesThere() {
        BlockPos tp = area(0);
        place(tp, Content.QUANTUM_TELEPORTER.get());
        use(tp, ItemStack.EMPTY);
        assertInstanceOf(ClientNexus.TeleporterScreen.class, MC.screen);
        Rooms.Room room = firstRoom();
        String label = NexusTeleporter.label(room);
        assertTrue(shown(label));
        click("\u270E");
        click(""); // into the name box
        // The typed name carries surrounding spaces; the next assertions expect "Lab", so the
        // stored name is trimmed.
        for (char ch : "  Lab  ".toCharArray()) MC.screen.charTyped(ch, 0);
        click("Rename");
        assertEquals("Lab", room.name);
        assertTrue(shown("Lab"), "the refreshed list shows the new name");
        click("\u270E");
        click("");
        // Three backspaces erase "Lab", and renaming with the empty box stores "".
        for (int i = 0; i < 3; i++) MC.screen.keyPressed(InputConstants.KEY_BACKSPACE, 0, 0);
        click("Rename");
        assertEquals("", room.name);
        // With the name cleared, the row again shows the label computed at the start; clicking it
        // closes the screen and leaves the player inside the room.
        click(label);
        assertNull(MC.screen);
        assertTrue(room.contains(PLAYER.blockPosition()));
    }

    @Test
    void j35_nexusDestinationLandsBeforeTheAnchorAndLockedWorldsAreNotListed() {
        run("microverse unlock");
        BlockPos c = area(1);
        PLAYER.teleportTo(mv(), c.getX() - 1.5, c.getY(), c.getZ() + 0.5, 90, 0); // looking west: the controller faces east
        use(c, new ItemStack(Content.NEXUS_CONTROLLER.get()));
        assertEquals(Direction.EAST, mv().getBlockState(c).getValue(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING));
        run("microverse nexus build " + c.getX() + " " + c.getY() + " " + c.getZ());
        use(c, ItemStack.EMPTY);
        BlockPos tp = c.offset(0, 0, -6);
        place(tp, Content.QUANTUM_TELEPORTER.get());
        use(tp, ItemStack.EMPTY);
        // Scrolls at most 99 steps until the Nexus entry is visible, so a long room list cannot
        // loop forever.
        for (int i = 0; i < 99 && !shown("Nexus"); i++) MC.screen.mouseScrolled(0, 0, 0, -1);
        click("Nexus");
        // The landing spot is three blocks east of the east-facing controller at the block centre,
        // e.g. x 7200 gives 7203.5.
        assertEquals(new Vec3(c.getX() + 3.5, c.getY(), c.getZ() + 0.5), PLAYER.position());
        assertEquals(90f, PLAYER.getYRot()); // turned west, back at the anchor

        ServerPlayer alt = new ServerPlayer(SERVER, SERVER.overworld(), "Alt");
        SERVER.getPlayerList().placeNewPlayer(alt);
        try {
            tick(1);
            alt.teleportTo(mv(), tp.getX() + 0.5, tp.getY(), tp.getZ() - 1.5, 0, 0);
            use(alt, tp, ItemStack.EMPTY, Direction.UP);
            assertInstanceOf(ClientNexus.TeleporterScreen.class, MC.screen);
            assertFalse(shown("Nether") || shown("End") || shown("Nexus"), "a team with locked worlds and no nexus");
        } finally {
            // The extra player is removed even when an assertion fails, so later tests see only
            // PLAYER.
            SERVER.getPlayerList().remove(alt);
        }
    }

    @Test
    void j36_terminalLinksToANodeJoinsItsGridMountsRoomStorageAndOpensCraftingTerminal() {
        BlockPos c = area(2);
        nexus(c, false);
        BlockPos node = c.offset(40, 0, 0); // out of the nexus's reach: it mounts nothing itself
        place(node, Content.NEXUS_TERMINAL.get());
        tick(1);
        use(node, ItemStack.EMPTY);
        assertEquals("Terminal not linked", last(PLAYER.messages));
        ItemStack term = new ItemStack(Content.NEXUS_TERMINAL.get());
        // Sneaking while using the terminal item on the node links the item to that node instead
        // of placing a block.
        PLAYER.setShiftKeyDown(true);
        use(node, term);
        PLAYER.setShiftKeyDown(false);
        assertTrue(mv().getBlockState(node.above()).isAir(), "linking places nothing");
        BlockPos t = c.offset(-4, 0, 0), anchor = c.offset(-6, 0, 0);
        moveTo(mv(), t.offset(0, 0, -2));
        use(t, term); // the linked item placed
        place(anchor, Content.DIMENSIONAL_STORAGE.get());
        fill(anchor, of(vanilla("nether_star"), 5));
        // Six seconds of ticks pass before the grids and the mounted storage are read.
        tick(120);
        var grid = ((NexusTerminal.TerminalEntity) mv().getBlockEntity(node)).node.getGrid();
        var mine = (NexusTerminal.TerminalEntity) mv().getBlockEntity(t);
        // The terminal placed from the linked item shares the node's grid object.
        assertSame(grid, mine.node.getGrid());
        KeyCounter seen = new KeyCounter();
        grid.getStorageService().getInventory().getAvailableStacks(seen);
        // The five stars held in the room's storage anchor appear in the grid's storage.
        assertEquals(5, seen.get(AEItemKey.of(new ItemStack(vanilla("nether_star")))));
        use(t, ItemStack.EMPTY);
        var opened = MenuOpener.OPENED.get(PLAYER.getUUID());
        // Using the placed terminal opens the crafting terminal menu with that terminal's entity
        // as host.
        assertSame(CraftingTermMenu.TYPE, opened.type());
        assertSame(mine, opened.host());
    }

    @Test
    void j37_fabricatorPaysFromTheNexusAndTheForgeFromItsReserve() {
        BlockPos c = area(3), fab = c.offset(-4, 0, 0), forge = c.offset(-6, 0, 0);
        // Claimed with the heart, so the forge's recipe has a Nexus of the tier it needs.
        Nexus.ControllerEntity ce = nexus(c, true);
        charge(c, 1_000_000);
        place(fab, Content.NEXUS_FABRICATOR.get());
        fill(fab, of(Content.KEYS.get(2).get(), 1), of(Content.NEXUS_ALLOY_INGOT.get(), 2), of(Content.QUANTUM_CIRCUIT.get(), 1));
        place(forge, Content.DIVINE_FORGE.get());
        charge(forge, 50_000_000);
        fill(forge, of(Content.NEXUS_OMEGA.get(), 1), of(Content.MAGIC_CORE.get(), 1), of(Content.DIMENSIONAL_MATRIX.get(), 4));
        use(fab, ItemStack.EMPTY);
        assertInstanceOf(ClientPrimitive.FabricatorScreen.class, MC.screen);
        // The controller's energy before the crafts, to measure what the fabricator draws.
        long before = ce.energy;
        tick(200);
        var f = (NexusFabricator.FabricatorEntity) mv().getBlockEntity(fab);
        var g = (NexusFabricator.FabricatorEntity) mv().getBlockEntity(forge);
        assertTrue(f.inv.getStackInSlot(NexusFabricator.OUT).is(Content.KEYS.get(3).get()));
        assertTrue(g.inv.getStackInSlot(NexusFabricator.OUT).is(Content.MODULES.get(1).get()));
        assertTrue(g.inv.getStackInSlot(0).is(Content.NEXUS_OMEGA.get()), "a kept input stays");
        // All three fabricator inputs are used up; on the forge only slots 1 and 2 are, slot 0
        // being checked above.
        for (int i = 0; i < 3; i++) assertTrue(f.inv.getStackInSlot(i).isEmpty() && (i == 0 || g.inv.getStackInSlot(i).isEmpty()));
        // The fabricator's craft cost 100_000 FE from the Nexus, while the forge emptied its own
        // 50_000_000 FE buffer.
        assertEquals(before - 100_000, ce.energy);
        assertEquals(0, g.energy);
    }

    @Test
    void fabricatorCountsAStackForOneIngredientOnly() throws Exception {
        // Writes a one-recipe fabricator file whose two inputs, a c:ores tag and iron ore, can
        // both match one iron ore stack; the file is deleted in finally.
        Path f = PrimitiveMachinesTest.recipes("fabricator.json", "{\"recipes\": [{\"inputs\": [{\"tag\": \"c:ores\"}, {\"item\": \"minecraft:iron_ore\"}],"
            + " \"result\": {\"item\": \"minecraft:obsidian\"}, \"energy\": 200}]}");
        try {
            var inv = new ItemStackHandler(10);
            inv.setStackInSlot(0, of(vanilla("iron_ore"), 1));
            // A single ore stack is not counted for both inputs, so no recipe is found.
            assertNull(NexusFabricator.find(0, inv), "one ore cannot serve both the tag and the item");
            // A second stack lets each ingredient take its own, and the recipe is found.
            inv.setStackInSlot(1, of(vanilla("iron_ore"), 1));
            assertNotNull(NexusFabricator.find(0, inv));
        } finally {
            Files.delete(f);
        }
    }

    /** Opens the machine's menu and gives the status text its screen draws. */
    static List<String> status(BlockPos p) {
        moveTo(mv(), p.offset(0, 0, -2));
        use(p, ItemStack.EMPTY);
        // One tick lets the opened screen draw the status text read by drawn().
        tick(1);
        return drawn();
    }

    @Test
    void fabricatorStatusCodesShowInItsMenu() {
        BlockPos c = area(4), fab = c.offset(-4, 0, 0), forge = c.offset(-6, 0, 0), far = c.offset(-30, 0, 0);
        nexus(c, false); // MK4, no energy
        ItemStack[] key4 = {of(Content.KEYS.get(2).get(), 1), of(Content.NEXUS_ALLOY_INGOT.get(), 2), of(Content.QUANTUM_CIRCUIT.get(), 1)};
        // The same key inputs go into a fabricator near the Nexus and one 30 blocks west of it.
        for (BlockPos p : List.of(fab, far)) {
            place(p, Content.NEXUS_FABRICATOR.get());
            fill(p, key4[0].copy(), key4[1].copy(), key4[2].copy());
        }
        place(forge, Content.DIVINE_FORGE.get());
        charge(forge, 10_000_000);
        fill(forge, of(Content.KEYS.get(5).get(), 1), of(Content.POWER_CORE.get(), 1), of(Content.SINGULARITY_DUST.get(), 8));
        // The MK4 Nexus has no energy, so the near fabricator reports that first.
        assertTrue(status(fab).contains("Not enough energy"));
        // The forge's inputs ask for MK5, which the heartless Nexus lacks.
        assertTrue(status(forge).contains("Needs Nexus MK5"));
        assertTrue(status(far).contains("Nexus too far"));
        place(c.offset(0, 3, -3), Content.DIMENSIONAL_LINK.get()); // a linked room and no generator
        tick(20);
        assertTrue(status(fab).contains("Nexus unstable"));
        breakBlock(c.offset(0, 3, -3));
        charge(c, 1_000_000);
        // The first second restores stability and the remaining ticks let one craft finish.
        tick(220); // stable again within a second, then one craft
        // New inputs go in while the crafted key still sits in the output slot.
        fill(fab, of(Content.NEXUS_ALLOY_INGOT.get(), 2), of(Content.NEXUS_GLASS.get(), 2));
        assertTrue(status(fab).contains("Output full"));
        breakBlock(c);
        assertTrue(status(fab).contains("Output full"), "the output is checked first");
        // Pulls the key out of the output slot from below, as a pipe would.
        var out = mv().getCapability(Capabilities.ItemHandler.BLOCK, fab, Direction.DOWN).extractItem(NexusFabricator.OUT, 64, false);
        assertTrue(out.is(Content.KEYS.get(3).get()));
        // With the output empty, the broken controller is the status reported.
        assertTrue(status(fab).contains("No Nexus"));
    }
}
