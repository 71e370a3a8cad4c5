/*
 * In-game tests of the Nexus: building and claiming tiers, heart and overclock, upkeep and
 * stability, room links and forced chunks, the port, the resource distributor, quantum logistics
 * rules and storage anchors. Each test gets a fresh controller spot c from a static counter, after
 * setUp waits for pending room jobs, resets the player and clears the team's links. tearDown
 * clears the links again and removes every anchor the test recorded. The nexus(mk, heart) helper
 * lays all tiers with the build command and then cuts the structure back to the wanted tier before
 * claiming it. Items are made through item(), which tags each stack with a per-test mark so counts
 * in the shared central storage see only that test's items.
 */
package dev.zalvadex.microverse;

import static dev.zalvadex.microverse.Game.PLAYER;
import static dev.zalvadex.microverse.Game.SERVER;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J29-J34: the Nexus, links, port, distributor, quantum logistics, stability and storage. */
class NexusTest {
    /**
     * Static because JUnit makes a new instance per test; each setUp takes the next value, so
     * tests never reuse a site.
     */
    private static int areas;
    /**
     * Anchors placed through anchor(), removed again in tearDown.
     */
    private final List<BlockPos> anchors = new ArrayList<>();
    /**
     * c is this test's controller spot; central is the team's anchor set by logistics().
     */
    private BlockPos c, central;

    @BeforeEach
    void setUp() {
        // Waits up to 4000 ticks for queued room jobs to finish, so work started by an earlier
        // test does not run into this one.
        for (int i = 0; i < 4000 && !Rooms.JOBS.isEmpty(); i++) Game.tick(1);
        // Sites are 64 blocks apart along x, e.g. the third test gets (-61128, 100, 23456).
        c = new BlockPos(-61_000 - 64 * areas++, 100, 23_456);
        Game.moveTo(mv(), c.offset(0, 0, -4));
        PLAYER.setGameMode(GameType.SURVIVAL);
        PLAYER.setShiftKeyDown(false);
        PLAYER.getInventory().clearContent();
        clearLinks();
    }

    @AfterEach
    void tearDown() {
        clearLinks();
        for (BlockPos p : anchors) mv().removeBlock(p, false);
    }

    @Test
    void j29_controllerReportsBuildsAndClaims() {
        place(c, Content.NEXUS_CONTROLLER.get());
        Game.use(c, ItemStack.EMPTY);
        // An unbuilt MK1 reports all nine of its structure blocks as missing.
        assertTrue(Game.last(PLAYER.messages).startsWith("MK1: 9 of 9 blocks missing"), Game.last(PLAYER.messages));
        assertInstanceOf(ClientNexus.NexusScreen.class, Minecraft.getInstance().screen);
        assertTrue(Game.drawn().contains("Offline"));
        PLAYER.getInventory().add(new ItemStack(Content.NEXUS_CASING.get(), 12));
        Game.click("Build");
        // Twelve casings minus the nine the MK1 structure needs leaves three.
        assertEquals(3, PLAYER.getInventory().items.stream()
            .filter(x -> x.is(Content.NEXUS_CASING.get().asItem())).mapToInt(ItemStack::getCount).sum());
        assertEquals(1, td().nexusMk);
        assertEquals(c.asLong(), td().nexus);
        assertTrue(mv().getBlockState(c).getValue(Nexus.FORMED));
        assertTrue(Game.drawn().contains("MK1"));
        assertTrue(tierDone(PLAYER, 1));
        // a newcomer who uses this MK1 controller is granted its tier and none above, whatever PLAYER reached elsewhere
        ServerPlayer alt = new ServerPlayer(SERVER, mv(), "Newcomer");
        SERVER.getPlayerList().placeNewPlayer(alt);
        try {
            alt.teleportTo(mv(), c.getX() + 0.5, c.getY(), c.getZ() - 3.5, 0, 0);
            Game.use(alt, c, ItemStack.EMPTY, Direction.UP);
            assertTrue(tierDone(alt, 1));
            for (int k = 2; k <= 5; k++) assertFalse(tierDone(alt, k), "nexus_mk" + k);
        } finally {
            SERVER.getPlayerList().remove(alt);
        }
    }

    private static boolean tierDone(ServerPlayer p, int k) {
        // Reads the pfmicroverse:nexus_mkK advancement and asks whether the player has completed
        // it.
        var adv = SERVER.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("pfmicroverse", "nexus_mk" + k));
        return p.getAdvancements().getOrStartProgress(adv).isDone();
    }

    @Test
    void j29_tierClimbHeartAndOverclock() {
        nexus(4, false);
        assertEquals("Insert the Nexus Heart to reach MK5", Game.last(PLAYER.messages));
        assertEquals(4, td().nexusMk);
        ItemStack oc = new ItemStack(Content.OVERCLOCK_MODULE.get(), 5);
        // The refused overclock leaves the held stack untouched, as the count check shows.
        Game.use(c, oc);
        assertEquals("Overclock modules need a Nexus MK5", Game.last(PLAYER.messages));
        assertEquals(5, oc.getCount());
        // a gap in tier 2 stops the climb at 1 although tiers 3 and 4 are whole
        mv().removeBlock(c.offset(1, 1, 3), false);
        Game.use(c, ItemStack.EMPTY);
        assertEquals(1, td().nexusMk);
        PLAYER.setGameMode(GameType.CREATIVE);
        // In creative mode Build fills the gap without taking items, and the climb goes back to
        // MK4.
        Game.click("Build");
        assertEquals(4, td().nexusMk);
        assertTrue(PLAYER.messages.stream().anyMatch(m -> m.getString().equals("Nexus reached MK4")));
        PLAYER.setGameMode(GameType.SURVIVAL);
        ItemStack heart = new ItemStack(Content.NEXUS_HEART.get(), 2);
        // One of the two hearts is taken, and the claim climbs to MK5.
        Game.use(c, heart);
        assertEquals(5, td().nexusMk);
        Game.use(c, heart);
        assertEquals("The Nexus Heart is already installed", Game.last(PLAYER.messages));
        assertEquals(1, heart.getCount());
        // Five uses: four modules go in and the fifth is refused, leaving 5 - 4 = 1 in the stack.
        for (int i = 0; i < 5; i++) Game.use(c, oc);
        assertEquals("At most 4 overclock modules", Game.last(PLAYER.messages));
        assertEquals(1, oc.getCount());
        assertEquals(4, td().nexusOc);
        assertTrue(Game.drawn().stream().anyMatch(s -> s.startsWith("131072 obj/s")));
        // Breaking the controller drops the heart and the four modules and clears the team's claim
        // back to Long.MIN_VALUE and MK0.
        PLAYER.gameMode.destroyBlock(c);
        assertEquals(1, dropped(c, Content.NEXUS_HEART.get()));
        assertEquals(4, dropped(c, Content.OVERCLOCK_MODULE.get()));
        assertEquals(Long.MIN_VALUE, td().nexus);
        assertEquals(0, td().nexusMk);
    }

    @Test
    void j29_upkeepDrainsEnergyAndGeneratorsRaiseStability() {
        nexus(1, false);
        roomLink(0);
        // The controller takes only 1_000_000 of the 2_000_000 offered.
        assertEquals(1_000_000, energy(c).receiveEnergy(2_000_000, false));
        second();
        assertEquals(0, td().stability); // a linked room and no generator
        // One second at 64 FE/t draws 1280 FE, leaving 998_720.
        assertEquals(1_000_000 - 64 * 20, energy(c).getEnergyStored());
        place(c.offset(4, 0, 0), Content.STABILITY_GENERATOR.get());
        second();
        assertEquals(100, td().stability);
        // With the generator the draw is (64 + 256) FE/t, so the next second takes 6400 more,
        // leaving 992_320.
        assertEquals(1_000_000 - 64 * 20 - (64 + 256) * 20, energy(c).getEnergyStored());
    }

    @Test
    void j30_linkInRoomLinksTeamAndPinsChunks() {
        nexus(1, false);
        Rooms.Room r = Rooms.home(SERVER, team());
        // Packs the room corner's chunk x into the low 32 bits and chunk z into the high 32, the
        // key form getForcedChunks holds.
        long chunk = (r.x0 >> 4 & 0xFFFFFFFFL) | ((long) (r.z0 >> 4) << 32);
        BlockPos l = roomLink(0);
        assertEquals("Room linked (up to 2 links)", Game.last(PLAYER.messages));
        assertEquals(l.asLong(), td().links.get(0)[0]);
        assertTrue(mv().getForcedChunks().contains(chunk));
        // Removing the link block unlinks the room and releases its forced chunk.
        mv().removeBlock(l, false);
        assertTrue(td().links.isEmpty());
        assertFalse(mv().getForcedChunks().contains(chunk));
    }

    @Test
    void j30_linksBeyondTheTierCapWaitInPairingOrder() {
        nexus(1, false);
        BlockPos first = roomLink(0);
        roomLink(1);
        BlockPos third = roomLink(2);
        assertEquals("Linked, but inactive: the Nexus tier allows 2 links", Game.last(PLAYER.messages));
        assertEquals(2, NexusLink.active(td()).size());
        mv().removeBlock(first, false);
        // After the first link goes, the waiting third link moves up to the second active place.
        assertEquals(third.asLong(), NexusLink.active(td()).get(1)[0]);
        // With the controller broken the team has no Nexus, and a new link reports that.
        PLAYER.gameMode.destroyBlock(c);
        roomLink(3);
        assertEquals("Linked, but your team has no Nexus", Game.last(PLAYER.messages));
    }

    @Test
    void j31_portBindsStepsChannelAndMovesItems() {
        nexus(1, false);
        roomLink(0);
        place(c.offset(4, 0, 0), Content.STABILITY_GENERATOR.get());
        energy(c).receiveEnergy(1_000_000, false);
        anchor(c.offset(6, 0, -6));
        BlockPos port = c.offset(-4, 0, 0);
        place(port, Content.NEXUS_PORT.get());
        Game.tick(100); // stability, and a fresh view of the team's rooms
        Game.use(port, ItemStack.EMPTY);
        // MK1 gives 32 items/s, and the default channel sends to all rooms.
        assertEquals("Channel 2 / 2: all rooms (32 items/s)", Game.last(PLAYER.messages));
        IItemHandler pipe = mv().getCapability(Capabilities.ItemHandler.BLOCK, port, Direction.UP);
        // Only 32 of 64 are accepted, the port's budget for one second.
        assertEquals(32, ItemHandlerHelper.insertItemStacked(pipe, item("amethyst_shard", "j31", 64), false).getCount());
        assertEquals(32, NexusLogistics.count(NexusStorage.central(team()), item("amethyst_shard", "j31", 1)));
        // Half a second refills half the budget: 16 more go in, so 48 of 64 come back.
        Game.tick(10);
        assertEquals(48, ItemHandlerHelper.insertItemStacked(pipe, item("amethyst_shard", "j31", 64), false).getCount());
        Game.use(port, ItemStack.EMPTY);
        // Using the port again steps to channel 1, the home room.
        assertTrue(Game.last(PLAYER.messages).startsWith("Channel 1 / 2: #" + Rooms.home(SERVER, team()).id), Game.last(PLAYER.messages));
    }

    @Test
    void j31_portRefusesFarUnlinkedOrUnstable() {
        nexus(1, false);
        // The far port stands 25 blocks away, one past the 24-block limit.
        BlockPos near = c.offset(-4, 0, 0), far = c.offset(-25, 0, 0);
        place(near, Content.NEXUS_PORT.get());
        place(far, Content.NEXUS_PORT.get());
        Game.use(far, ItemStack.EMPTY);
        assertEquals("The Nexus must be within 24 blocks", Game.last(PLAYER.messages));
        Game.use(near, ItemStack.EMPTY);
        assertEquals("No linked rooms", Game.last(PLAYER.messages));
        roomLink(0);
        second(); // no energy for the room's upkeep
        Game.use(near, ItemStack.EMPTY);
        assertEquals("The Nexus is unstable", Game.last(PLAYER.messages));
        IItemHandler pipe = mv().getCapability(Capabilities.ItemHandler.BLOCK, near, Direction.UP);
        // An unstable port exposes no item slots to pipes.
        assertEquals(0, pipe.getSlots());
    }

    @Test
    void j31_portFluidAndEnergyOpenAtMk2WithinTheirRates() {
        BlockPos heater = c.offset(11, 0, 0), cell = c.offset(11, 0, 2);
        // The heater and a controller block are set directly and reached through side links at x +
        // 10 facing east.
        mv().setBlock(heater, Content.HEATER.get().defaultBlockState(), 3);
        mv().setBlock(cell, Content.NEXUS_CONTROLLER.get().defaultBlockState(), 3);
        sideLink(c.offset(10, 0, 0));
        sideLink(c.offset(10, 0, 2));
        nexus(1, false);
        place(c.offset(4, 0, 0), Content.STABILITY_GENERATOR.get());
        energy(c).receiveEnergy(1_000_000, false);
        BlockPos port = c.offset(-4, 0, 0);
        place(port, Content.NEXUS_PORT.get());
        second();
        var fluids = mv().getCapability(Capabilities.FluidHandler.BLOCK, port, Direction.UP);
        // At MK1 the port refuses fluid entirely.
        assertEquals(0, fluids.fill(new FluidStack(Fluids.LAVA, 4000), FluidAction.EXECUTE));
        // Filling tier 2 while removing a tier-3 block makes the climb stop at MK2.
        place(c.offset(1, 1, 3), Content.REINFORCED_NEXUS_CASING.get());
        mv().removeBlock(c.offset(1, 2, 3), false);
        Game.use(c, ItemStack.EMPTY);
        assertEquals(2, td().nexusMk);
        second();
        // One second's fluid budget is 2000 mB.
        assertEquals(2000, fluids.fill(new FluidStack(Fluids.LAVA, 4000), FluidAction.EXECUTE));
        Game.tick(5);
        // Five ticks refill a quarter of it: 2000 * 5 / 20 = 500 mB.
        assertEquals(500, fluids.fill(new FluidStack(Fluids.LAVA, 4000), FluidAction.EXECUTE));
        Game.use(port, ItemStack.EMPTY);
        assertTrue(Game.last(PLAYER.messages).endsWith("(128 items/s, 2000 mB/s, 4096 FE/t)"), Game.last(PLAYER.messages));
        IEnergyStorage cable = mv().getCapability(Capabilities.EnergyStorage.BLOCK, port, Direction.UP);
        // Energy is capped at 4096 FE per tick: a second call in the same tick gets nothing, and
        // the next tick gets another 4096.
        assertEquals(4096, cable.receiveEnergy(10_000, false));
        assertEquals(0, cable.receiveEnergy(10_000, false));
        Game.tick(1);
        assertEquals(4096, cable.receiveEnergy(10_000, false));
        // Both transfers reached the side-linked cell: 2 * 4096 = 8192 FE.
        assertEquals(8192, energy(cell).getEnergyStored());
    }

    @Test
    void j32_distributorFilterScreenAndTopUp() {
        BlockPos a = logistics(false, 1_000_000);
        // 200 marked shards are put into the team's central storage.
        ItemHandlerHelper.insertItemStacked(items(central), item("amethyst_shard", "j32", 200), false);
        BlockPos d = c.offset(0, 0, -6);
        place(d, Content.RESOURCE_DISTRIBUTOR.get());
        // Using the distributor with the shard sets it as the filter and opens its screen.
        Game.use(d, item("amethyst_shard", "j32", 1));
        assertInstanceOf(ClientNexus.DistributorScreen.class, Minecraft.getInstance().screen);
        route();
        // Lowers the keep amount from 64 to 63, which the screen then draws.
        Game.click("-1");
        assertTrue(Game.drawn().contains("63"));
        second();
        assertEquals(63, items(a).getStackInSlot(0).getCount());
    }

    @Test
    void j32_distributorKeepsOnlyUpToKeepAndObeysOffAndClear() {
        BlockPos a = logistics(false, 1_000_000);
        items(a).insertItem(0, item("amethyst_shard", "keep", 20), false);
        ItemHandlerHelper.insertItemStacked(items(central), item("amethyst_shard", "keep", 200), false);
        BlockPos d = c.offset(0, 0, -6);
        place(d, Content.RESOURCE_DISTRIBUTOR.get());
        Game.use(d, item("amethyst_shard", "keep", 1));
        route();
        second();
        // Topped up from 20 to the keep amount of 64; the next second adds nothing more.
        assertEquals(64, items(a).getStackInSlot(0).getCount());
        second();
        assertEquals(64, items(a).getStackInSlot(0).getCount());
        // Clicking the "On" label switches the distributor off, so the 34 left after taking 30 out
        // is not refilled.
        Game.click("On");
        items(a).extractItem(0, 30, false);
        second();
        assertEquals(34, items(a).getStackInSlot(0).getCount());
        Game.click("Off");
        // Turning it back on with the filter cleared still moves nothing.
        Game.click("Clear");
        assertTrue(Game.drawn().contains("No filter"));
        second();
        assertEquals(34, items(a).getStackInSlot(0).getCount());
    }

    @Test
    void j33_quantumRuleInAllModeMovesEverythingMatching() {
        BlockPos a = logistics(true, 1_000_000);
        ItemHandlerHelper.insertItemStacked(items(a), item("amethyst_shard", "j33", 50), false);
        ItemHandlerHelper.insertItemStacked(items(a), item("nether_star", "j33", 30), false);
        BlockPos q = quantum();
        // Rule index 2, the third row, is set to the shards in All mode.
        rule(q, 2, item("amethyst_shard", "j33", 1));
        second();
        // All 50 shards left the anchor; the stars remain in slot 0 beside one free slot.
        assertEquals(2, items(a).getSlots());
        assertEquals(30, items(a).getStackInSlot(0).getCount());
        assertEquals(50, NexusLogistics.count(NexusStorage.central(team()), item("amethyst_shard", "j33", 1)));
    }

    @Test
    void j33_quantumRulesShareOneBudgetScaledByStability() {
        BlockPos a = logistics(true, 0);
        ItemHandlerHelper.insertItemStacked(items(a), item("amethyst_shard", "budget", 64), false);
        ItemHandlerHelper.insertItemStacked(items(a), item("nether_star", "budget", 64), false);
        BlockPos q = quantum();
        rule(q, 0, item("amethyst_shard", "budget", 1));
        rule(q, 1, item("nether_star", "budget", 1));
        // MK5, one room, one generator: 576 FE/t, 11 520 a second; 115 FE gives stability 1
        energy(c).receiveEnergy(115, false);
        second();
        assertEquals(1, td().stability);
        // 8192 items/s at 1 % is 81: the first rule takes 64, the second the 17 left
        assertEquals(2, items(a).getSlots());
        // The shards are gone, so slot 0 now holds the stars, 47 of them.
        assertEquals(64 - 17, items(a).getStackInSlot(0).getCount());
    }

    @Test
    void j34_storageAnchorShowsContentAndSpillsOnBreak() {
        BlockPos s = anchor(c.offset(6, 0, -6));
        ItemHandlerHelper.insertItemStacked(items(s), item("amethyst_shard", "j34", 100), false);
        ItemHandlerHelper.insertItemStacked(items(s), item("nether_star", "j34", 10), false);
        // The placed anchor counts as the team's central storage.
        assertEquals(100, NexusLogistics.count(NexusStorage.central(team()), item("amethyst_shard", "j34", 1)));
        Game.use(s, ItemStack.EMPTY);
        assertEquals("2 / 128 kinds, 110 items", Game.last(PLAYER.messages));
        PLAYER.gameMode.destroyBlock(s);
        // Only drops carrying custom data, the marked items, are counted at the anchor's position.
        List<Integer> stacks = mv().getAllEntities().stream()
            .filter(e -> e instanceof ItemEntity ie && e.blockPosition().equals(s) && ie.getItem().has(DataComponents.CUSTOM_DATA))
            .map(e -> ((ItemEntity) e).getItem().getCount()).sorted().toList();
        // 100 shards drop as 64 and 36, beside the 10 stars, sorted by count.
        assertEquals(List.of(10, 36, 64), stacks);
    }

    @Test
    void j34_storageAnchorHoldsAtMost128KindsOf65536() {
        BlockPos s = anchor(c.offset(6, 0, -6));
        IItemHandler h = items(s);
        // One kind holds 65_536 items, so 10 of 65_546 come back and one more is refused.
        assertEquals(10, h.insertItem(0, item("amethyst_shard", "k0", 65_546), false).getCount());
        assertEquals(1, h.insertItem(0, item("amethyst_shard", "k0", 1), false).getCount());
        // Each new mark is a new kind, inserted into the last slot, which is always the free one.
        for (int i = 1; i < 128; i++)
            assertTrue(h.insertItem(h.getSlots() - 1, item("quartz", "k" + i, 1), false).isEmpty());
        assertEquals(128, h.getSlots());
        // A 129th kind is refused.
        assertEquals(1, ItemHandlerHelper.insertItemStacked(h, item("quartz", "k128", 1), false).getCount());
    }

    // ---- helpers ----

    private static ServerLevel mv() { return SERVER.getLevel(Rooms.DIM); }
    private static String team() { return Rooms.teamOf(PLAYER); }
    private static Rooms.TeamData td() { return Rooms.data(SERVER).team(team()); }
    private static void second() { Game.tick(20); }
    private static String xyz(BlockPos p) { return p.getX() + " " + p.getY() + " " + p.getZ(); }

    /** The player places the block item at the (empty) cell p. */
    private static void place(BlockPos p, ItemLike block) {
        Game.use(p, new ItemStack(block));
        // The cast fails for an item that is not a block item.
        assertTrue(mv().getBlockState(p).is(((net.minecraft.world.item.BlockItem) block.asItem()).getBlock()), "not placed at " + p);
    }

    private static ItemStack item(String id, String mark, int n) {
        Item it = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(id));
        ItemStack s = new ItemStack(it, n);
        CompoundTag t = new CompoundTag();
        // The mark makes stacks of the same item distinct kinds, so each test counts only what it
        // inserted.
        t.putString("t4", mark);
        s.set(DataComponents.CUSTOM_DATA, CustomData.of(t));
        return s;
    }

    private static IItemHandler items(BlockPos p) { return mv().getCapability(Capabilities.ItemHandler.BLOCK, p, Direction.UP); }
    private static IEnergyStorage energy(BlockPos p) { return mv().getCapability(Capabilities.EnergyStorage.BLOCK, p, Direction.UP); }

    private static int dropped(BlockPos p, Item item) {
        // Sums the counts of item entities of this item standing at p.
        return mv().getAllEntities().stream().filter(e -> e instanceof ItemEntity ie && e.blockPosition().equals(p)
            && ie.getItem().is(item)).mapToInt(e -> ((ItemEntity) e).getItem().getCount()).sum();
    }

    /**
     * Breaks every link of the player's team so each test starts with none; links the test
     * command added have no block to break, so the list is emptied after.
     */
    private static void clearLinks() {
        for (long[] l : List.copyOf(td().links)) mv().removeBlock(BlockPos.of(l[0]), false);
        td().links.clear();
    }

    /** A controller at c (facing north), every tier laid by the build command, cut back to tier mk, claimed by use. */
    private void nexus(int mk, boolean heart) {
        place(c, Content.NEXUS_CONTROLLER.get());
        assertEquals(1, Game.run("microverse nexus build " + xyz(c)));
        // Removing (1, mk, 3) takes a block out of tier mk + 1, so the climb stops at mk; e.g. mk
        // 1 removes (1, 1, 3), and mk 4 keeps everything.
        if (mk < 4) mv().removeBlock(c.offset(1, mk, 3), false);
        if (heart) Game.use(c, new ItemStack(Content.NEXUS_HEART.get()));
        Game.use(c, ItemStack.EMPTY);
        // The claiming use must have reached exactly tier mk.
        assertEquals(mk, td().nexusMk);
    }

    /** The player places a dimensional link in its home room. */
    private static BlockPos roomLink(int i) {
        Rooms.Room r = Rooms.home(SERVER, team());
        // Links sit two blocks below the room's top, two blocks apart along x, e.g. i = 2 at x0 +
        // 7.
        BlockPos l = new BlockPos(r.x0 + 3 + 2 * i, r.y1 - 2, r.z0 + 3);
        BlockPos back = PLAYER.blockPosition();
        // Clears the cell first, since place() needs it empty.
        mv().removeBlock(l, false);
        place(l, Content.DIMENSIONAL_LINK.get());
        // Puts the player back where it stood before the placement.
        Game.moveTo(mv(), back);
        return l;
    }

    /** A link facing east onto the block next to it, added by the operator's test command. */
    private void sideLink(BlockPos l) {
        // Arguments are the team, the controller, the link and its facing; the command must return
        // 1.
        assertEquals(1, Game.run("microverse test nexuslink " + team() + " " + xyz(c) + " " + xyz(l) + " east"));
    }

    /** A storage anchor the player places: part of the team's central storage. */
    private BlockPos anchor(BlockPos p) {
        place(p, Content.DIMENSIONAL_STORAGE.get());
        anchors.add(p);
        return p;
    }

    /**
     * Logistics ground: an anchor of no team (room 0, behind a side link), the team's own anchor
     * (central storage, room 1), a claimed Nexus MK4 (MK5 with the heart), a generator and energy.
     */
    private BlockPos logistics(boolean heart, int fe) {
        BlockPos a = c.offset(11, 0, 0);
        mv().setBlock(a, Content.DIMENSIONAL_STORAGE.get().defaultBlockState(), 3);
        sideLink(c.offset(10, 0, 0));
        central = anchor(c.offset(6, 0, -6));
        // The heart is needed to reach MK5.
        nexus(heart ? 5 : 4, heart);
        place(c.offset(4, 0, 0), Content.STABILITY_GENERATOR.get());
        energy(c).receiveEnergy(fe, false);
        return a;
    }

    /** On the distributor screen: from central storage (room 1) to the side-linked anchor (room 0). */
    private static void route() {
        Game.click("<");
        clickNth("<", 1);
    }

    private static void clickNth(String label, int n) {
        var w = Minecraft.getInstance().screen.children().stream()
            .filter(x -> x instanceof net.minecraft.client.gui.components.AbstractWidget b && b.getMessage().getString().equals(label))
            .map(x -> (net.minecraft.client.gui.components.AbstractWidget) x).toList().get(n);
        // Clicks one pixel inside the top-left corner of the nth widget with that label; get(n)
        // throws if there are fewer.
        Minecraft.getInstance().screen.mouseClicked(w.getX() + 1, w.getY() + 1, 0);
    }

    private BlockPos quantum() {
        BlockPos q = c.offset(0, 0, -6);
        place(q, Content.QUANTUM_LOGISTICS.get());
        Game.use(q, ItemStack.EMPTY);
        assertInstanceOf(ClientNexus.QuantumScreen.class, Minecraft.getInstance().screen);
        return q;
    }

    /** Selects rule i by its row, sets its filter with the item, switches it to All and on. */
    private static void rule(BlockPos q, int i, ItemStack filter) {
        var s = Minecraft.getInstance().screen;
        // Rows start 24 pixels below the centred 300 by 236 panel and are 15 apart, so rule 1 is
        // 39 pixels below its top.
        s.mouseClicked((s.width - 300) / 2 + 10, (s.height - 236) / 2 + 24 + i * 15, 0);
        Game.use(q, filter);
        Game.click("Keep");
        Game.click("Off");
        // The screen must now show the selected rule's number, i + 1.
        assertTrue(Game.drawn().contains("Rule " + (i + 1)));
    }
}
