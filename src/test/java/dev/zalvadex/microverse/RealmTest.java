/*
 * Checks the realm dimension: rooms built over several ticks, nodes that grow back, locked
 * dimensions on join, respawn and travel, and realm data that survives a save. Each test joins its
 * own named player as a solo team. Tests then act through microverse commands and check the
 * Rooms.Data they produce together with the blocks in the level. Every joined player is removed
 * after each test.
 */
package dev.zalvadex.microverse;

import static dev.zalvadex.microverse.Game.SERVER;
import static dev.zalvadex.microverse.Game.last;
import static dev.zalvadex.microverse.Game.tick;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J14-J17: room generation, node regeneration, dimension rules, the saved realm. */
class RealmTest {
    /**
     * Players are collected here so leave() can remove them and later tests do not meet them.
     */
    private final List<ServerPlayer> joined = new ArrayList<>();
    private final ServerLevel mv = SERVER.getLevel(Rooms.DIM);

    /** A second player (its own solo team) joins in that dimension. */
    private ServerPlayer join(String name, ResourceKey<Level> dim) {
        ServerPlayer p = new ServerPlayer(SERVER, SERVER.getLevel(dim), name);
        // Permission level 2 is the usual gamemaster level, so the commands these tests issue run
        // with it.
        p.setPermissionLevel(2);
        joined.add(p);
        SERVER.getPlayerList().placeNewPlayer(p);
        return p;
    }

    @AfterEach
    void leave() {
        joined.forEach(SERVER.getPlayerList()::remove);
    }

    private static void run(ServerPlayer p, String command) {
        SERVER.getCommands().performPrefixedCommand(p.createCommandSourceStack(), command);
    }

    private static Rooms.TeamData team(ServerPlayer p) {
        // Teams are keyed by the player's UUID as a string. Map.get returns null for a player
        // without a team, and home() would then fail on it.
        return Rooms.data(SERVER).teams.get(p.getUUID().toString());
    }

    private static Rooms.Room home(ServerPlayer p) {
        return Rooms.data(SERVER).room(team(p).home);
    }

    static void untilReady(Rooms.Room r) {
        // Polls one tick at a time for at most 200 ticks and stops as soon as the room is ready.
        for (int i = 0; i < 200 && !r.ready; i++) tick(1);
        assertTrue(r.ready, "room " + r.id + " never got ready");
    }

    private void assertAtHome(ServerPlayer p) {
        Rooms.Room h = home(p);
        assertEquals(Rooms.DIM, p.level().dimension());
        // "Home" means the middle of the centre block, at x + 0.5 and z + 0.5, standing at WALK_Y.
        assertEquals(new Vec3(h.center().getX() + 0.5, Rooms.WALK_Y, h.center().getZ() + 0.5), p.position());
    }

    private boolean is(BlockPos p, String block) {
        // An unknown id resolves to the block registry's default, air, so the check fails rather
        // than throwing.
        return mv.getBlockState(p).is(BuiltInRegistries.BLOCK.get(ResourceLocation.parse(block)));
    }

    @Test
    void j14_roomGenerationRunsOverTicks() {
        ServerPlayer p = join("Gen14", Rooms.DIM);
        run(p, "microverse home");
        Rooms.Room r = home(p);
        // The corner is one block outside the room's lower bounds, where the shell's wall goes.
        BlockPos corner = new BlockPos(r.x0 - 1, r.y0 - 1, r.z0 - 1), c = r.center();
        assertFalse(r.ready);
        // Air here before any tick shows that the command only queues generation.
        assertTrue(mv.getBlockState(corner).isAir(), "built before any tick");
        untilReady(r);
        assertTrue(is(corner, "pfmicroverse:wall") && is(new BlockPos(r.x1, r.y1 - 1, r.z1), "pfmicroverse:wall"));
        assertTrue(is(c.atY(r.y1), "pfmicroverse:sky"));
        assertTrue(is(c.atY(Rooms.WALK_Y - 1), "minecraft:grass_block") && is(c.atY(r.y0), "minecraft:dirt"));
        Rooms.Data d = Rooms.data(SERVER);
        assertTrue(r.nodePos.length >= 4);
        for (int i = 0; i < r.nodePos.length; i++)
            assertSame(d.palette.get(r.nodeState[i]), mv.getBlockState(BlockPos.of(r.nodePos[i])), "node " + i);
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos door = Rooms.doorOf(r, side);
            assertTrue(is(door, "pfmicroverse:door") && is(door.above(), "pfmicroverse:door"), side.toString());
        }
        assertEquals("Room ready", last(p.messages));
    }

    /** Gen: nodes keep the way in from every doorway clear (compact rooms: the whole centre lines). */
    @Test
    void doorLanesStayClearOfNodes() {
        ServerPlayer p = join("Lanes", Rooms.DIM);
        run(p, "microverse home");
        Rooms.Room home = home(p);
        // Opens extra rooms off home's east and west sides. The sublist below assumes they take
        // the next two ids after home.
        run(p, "microverse test open " + home.id + " east dunes start");
        run(p, "microverse test open " + home.id + " west quarry large");
        List<Rooms.Room> rooms = Rooms.data(SERVER).rooms.subList(home.id, home.id + 3);
        assertEquals(List.of("start", "start", "large"), rooms.stream().map(r -> r.size).toList());
        rooms.forEach(RealmTest::untilReady);
        for (Rooms.Room r : rooms)
            for (Direction side : Direction.Plane.HORIZONTAL)
                for (int k = 1; k <= (r.size.equals("start") ? 6 : 4); k++) {
                    BlockPos cell = Rooms.doorOf(r, side).relative(side, -k);
                    String where = r.theme + " " + side + " lane at " + k;
                    assertTrue(mv.getBlockState(cell).isAir() && mv.getBlockState(cell.above()).isAir(), where);
                    assertTrue(is(cell.below(), Themes.get().themes().get(r.theme).floor()), where);
                }
    }

    /** A broken node grows back after its regen time; a player's block in a node cell stays. */
    @Test
    void j15_nodeRegrowsButNeverOverPlayerBuilds() {
        ServerPlayer p = join("Regen15", Rooms.DIM);
        run(p, "microverse home");
        Rooms.Room r = home(p);
        untilReady(r);
        List<BlockPos> stones = new ArrayList<>();
        int regen = 0;
        for (int i = 0; i < r.nodePos.length; i++)
            if (Rooms.data(SERVER).palette.get(r.nodeState[i]).is(Blocks.STONE) && BlockPos.of(r.nodePos[i]).getY() == Rooms.WALK_Y) {
                stones.add(BlockPos.of(r.nodePos[i]));
                regen = r.nodeRegen[i];
            }
        BlockPos a = stones.get(0), b = stones.get(1);
        assertTrue(p.gameMode.destroyBlock(a) && p.gameMode.destroyBlock(b));
        ItemStack dirt = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:dirt")));
        // Dirt is placed on the block below b, which fills b's node cell with a player block.
        Game.use(p, b.below(), dirt, Direction.UP);
        assertTrue(is(b, "minecraft:dirt"));
        // For example, a 30-second regen gives 580 ticks here, one second short.
        tick(regen * 20 - 20);
        assertTrue(mv.getBlockState(a).isAir(), "back before its regen time");
        // The 40 more ticks run one second past the regen time.
        tick(40);
        assertTrue(mv.getBlockState(a).is(Blocks.STONE), "not back after its regen time");
        assertTrue(is(b, "minecraft:dirt"), "player build overwritten");
    }

    @Test
    void j16_joiningInALockedDimensionGoesHome() {
        ServerPlayer p = join("Login16", Level.NETHER);
        tick(1);
        assertAtHome(p);
    }

    /** Respawn in a locked dimension goes home; travel there is cancelled; other entities travel. */
    @Test
    void j16_respawnAndTravelRules() {
        ServerPlayer p = join("Travel16", Rooms.DIM);
        // Sets the player's location to the overworld respawn point.
        SERVER.getPlayerList().respawn(p, false); // the respawn point is the (locked) overworld spawn
        assertAtHome(p);
        for (var dim : List.of(Level.NETHER, Level.END)) {
            // A refused teleport returns false and leaves the player in the realm.
            assertFalse(p.teleportTo(SERVER.getLevel(dim), 0, 80, 0, Set.of(), 0, 0));
            assertEquals(Rooms.DIM, p.level().dimension());
            assertEquals(dim == Level.NETHER ? "The Nether is locked" : "The End is locked", last(p.messages));
            // The refusal message is shown in red.
            assertEquals(ChatFormatting.RED, p.messages.get(p.messages.size() - 1).getStyle().color());
        }
        p.teleportTo(mv, home(p).x0 + 1.5, Rooms.WALK_Y, home(p).z0 + 1.5, 0, 0);
        // Even from inside the realm, travel to the locked overworld is refused, and the next tick
        // brings the player home.
        assertFalse(p.teleportTo(SERVER.overworld(), 0, 80, 0, Set.of(), 0, 0));
        tick(1);
        assertAtHome(p);
        ItemEntity item = new ItemEntity(mv, 0, 80, 0, new ItemStack(Items.BUCKET));
        // The lock applies only to players: an item entity still crosses into the Nether.
        assertTrue(item.teleportTo(SERVER.getLevel(Level.NETHER), 0, 80, 0, Set.of(), 0, 0));
        assertEquals(Level.NETHER, item.level().dimension());
        // After unlock, travel to all three dimensions succeeds.
        run(p, "microverse unlock");
        for (var dim : List.of(Level.NETHER, Level.END, Level.OVERWORLD))
            assertTrue(p.teleportTo(SERVER.getLevel(dim), 0, 80, 0, Set.of(), 0, 0), "unlocked " + dim.location());
    }

    @Test
    void j17_realmSurvivesSaveAndLoad() {
        ServerPlayer p = join("Save17", Rooms.DIM);
        String id = p.getUUID().toString();
        run(p, "microverse home");
        run(p, "microverse unlock");
        run(p, "microverse test nexuslink " + id + " 10 70 -20 11 71 -21 storage");
        run(p, "microverse test nexusmk " + id + " 3");
        Rooms.Data before = Rooms.data(SERVER);
        Rooms.TeamData t = team(p);
        Rooms.Room r = home(p);
        untilReady(r);
        SERVER.saveEverything(false, false, false);
        Rooms.Data after = Rooms.data(SERVER);
        // After the save, Rooms.data returns a different object from before, so the checks below
        // compare a reloaded copy with the earlier one.
        assertNotSame(before, after);
        Rooms.TeamData u = team(p);
        assertEquals(List.of(t.index, t.home, t.nexus, t.nexusDim, t.nexusMk), List.of(u.index, u.home, u.nexus, u.nexusDim, u.nexusMk));
        assertTrue(u.worlds && u.nether && u.end);
        assertEquals(1, u.links.size());
        // The link is stored as the second position given to the command, packed as a long, plus
        // one further number.
        assertArrayEquals(new long[]{new BlockPos(11, 71, -21).asLong(), 6}, u.links.get(0));
        assertEquals(before.rooms.size(), after.rooms.size());
        Rooms.Room s = home(p);
        assertEquals(List.of(r.team, r.theme, r.size, r.x0, r.y0, r.z0, r.x1, r.y1, r.z1),
            List.of(s.team, s.theme, s.size, s.x0, s.y0, s.z0, s.x1, s.y1, s.z1));
        assertArrayEquals(r.nodePos, s.nodePos);
        assertArrayEquals(r.nodeRegen, s.nodeRegen);
        for (int i = 0; i < r.nodePos.length; i++)
            assertSame(before.palette.get(r.nodeState[i]), after.palette.get(s.nodeState[i]));
        assertTrue(s.ready);
    }

    @Test
    void savedPaletteKeepsItsIdsWhenABlockIsGone() {
        Rooms.Data d = new Rooms.Data();
        // The states get ids in insertion order: air 0, stone 1, obsidian 2.
        for (var b : List.of(Blocks.AIR, Blocks.STONE, Blocks.OBSIDIAN)) d.stateId(b.defaultBlockState());
        var tag = d.save(new net.minecraft.nbt.CompoundTag(), SERVER.registryAccess());
        tag.getList("palette", net.minecraft.nbt.Tag.TAG_COMPOUND).getCompound(1).putString("Name", "gonemod:gone"); // reads back as air
        Rooms.Data after = Rooms.Data.load(tag, SERVER.registryAccess());
        // The unknown entry still takes a slot, so obsidian stays at index 2 and saved node ids
        // keep pointing at the right state.
        assertEquals(3, after.palette.size());
        assertSame(Blocks.OBSIDIAN.defaultBlockState(), after.palette.get(2));
    }
}
