/*
 * Drives the /microverse commands on a shared test server, checking return values, last chat
 * messages and the saved Rooms data. Most calls go through run(...) from Game, which runs as the
 * shared PLAYER. as(...) runs a command as a separate player created by join() with a chosen
 * permission level. Those players are listed in joined and removed after each test so later tests
 * start without them. Each test writes under its own team id (t1_j5, t1_j7 and so on) or at its
 * own coordinates, because Rooms data persists across tests on the shared server.
 */
package dev.zalvadex.microverse;

import static dev.zalvadex.microverse.Game.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The /microverse commands (J3-J13), their permission and their argument errors. */
class CommandsTest {
    private final List<ServerPlayer> joined = new ArrayList<>();

    /** A player joining the server through its player list, with that permission level. */
    private ServerPlayer join(String name, int permission) {
        // The player is placed in the overworld and given its permission level before joining, so
        // the level applies to its first commands.
        ServerPlayer p = new ServerPlayer(SERVER, SERVER.overworld(), name);
        p.setPermissionLevel(permission);
        SERVER.getPlayerList().placeNewPlayer(p);
        joined.add(p);
        return p;
    }

    @AfterEach
    void leave() {
        joined.forEach(SERVER.getPlayerList()::remove);
    }

    private static int as(ServerPlayer p, String command) {
        // The result is the command's int result. 0 means the command was refused or failed to
        // parse, which the permission and argument tests rely on.
        return SERVER.getCommands().performPrefixedCommand(p.createCommandSourceStack(), command);
    }

    private static Rooms.Room home(String team) {
        // Reads the home room back through the team's home id rather than the command's reply.
        run("microverse test home " + team);
        Rooms.Data d = Rooms.data(SERVER);
        return d.room(d.teams.get(team).home);
    }

    private static Rooms.Room lastRoom() {
        var rooms = Rooms.data(SERVER).rooms;
        // Relies on a newly opened room being appended at the end of the rooms list.
        return rooms.get(rooms.size() - 1);
    }

    private static String box(Rooms.Room r) {
        // Same text layout as the commands' room replies, so replies can be compared as whole
        // strings.
        return r.id + " " + r.x0 + "," + r.y0 + "," + r.z0 + " -> " + r.x1 + "," + r.y1 + "," + r.z1;
    }

    /** A controller placed by its item on stone, in an empty spot of the microverse. */
    private static BlockPos controller(int x, float yaw) {
        ServerLevel level = SERVER.getLevel(Rooms.DIM);
        // Stone at y = 100 and z = −400 000, in a strip of the microverse the other tests do not
        // use. The controller goes on top of it, hence the returned above().
        BlockPos ground = new BlockPos(x, 100, -400_000);
        level.setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
        // The yaw decides which way the placed controller faces: yaw 90 gives an east-facing
        // controller in j09.
        PLAYER.teleportTo(level, x + 0.5, 101, -400_002.5, yaw, 0);
        use(ground, new ItemStack(Content.NEXUS_CONTROLLER.get()));
        return ground.above();
    }

    @Test
    void j03_homeCreatesTheStarterRoomOnTheTeamParcelTeleportsAndSetsRespawn() {
        // From the console source there is no player, so home fails with 0 and says so.
        assertEquals(0, SERVER.getCommands().performPrefixedCommand(SERVER.createCommandSourceStack(), "microverse home"));
        assertTrue(last(SERVER.messages).contains("player is required"), last(SERVER.messages));

        ServerPlayer p = join("Newcomer", 0);
        Rooms.Data d = Rooms.data(SERVER);
        int rooms = d.rooms.size();
        assertEquals(1, as(p, "microverse home"));
        Rooms.TeamData td = d.teams.get(p.getUUID().toString());
        Rooms.Room r = d.room(td.home);
        // The new room takes the next id, equal to the room count before the call.
        assertEquals(rooms, r.id);
        assertEquals("start/start", r.theme + "/" + r.size);
        // Each team gets a parcel 50 000 blocks along x. For team index 2, cx = 100 000, the
        // starter room spans x 99 994 to 100 006, and the player lands at 100 000.5, 67, 0.5.
        int cx = td.index * 50_000;
        assertEquals(List.of(cx - 6, 64, -6, cx + 6, 75, 6), List.of(r.x0, r.y0, r.z0, r.x1, r.y1, r.z1));
        assertEquals(Rooms.DIM, p.level().dimension());
        assertEquals(new Vec3(cx + 0.5, 67, 0.5), p.position());
        assertEquals(Rooms.DIM, p.getRespawnDimension());
        assertEquals(new BlockPos(cx, 67, 0), p.getRespawnPosition());
        as(p, "microverse home");
        // A second home reuses the starter room: the count stays at rooms + 1, the value after the
        // first call.
        assertEquals(rooms + 1, d.rooms.size());
    }

    @Test
    void j04_unlockOpensTheThreeWorldsForTheTeam() {
        ServerPlayer p = join("Unlocker", 2);
        // A fresh player may not enter the overworld until unlock runs.
        assertFalse(Rooms.allowed(p, Level.OVERWORLD));
        assertEquals(1, as(p, "microverse unlock"));
        assertEquals("The Overworld, the Nether and the End are unlocked", last(p.messages));
        for (var dim : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) assertTrue(Rooms.allowed(p, dim), dim.toString());
    }

    @Test
    void j05_nexuslinkSetsTheNexusAppendsLinksAndForcesTheirChunk() {
        assertEquals(1, run("microverse test nexuslink t1_j5 10 64 20 1000 64 -2000 east"));
        assertEquals("nexus + link pour t1_j5", last(PLAYER.messages));
        run("microverse test nexuslink t1_j5 10 64 20 1040 64 -2000 storage");
        Rooms.TeamData td = Rooms.data(SERVER).teams.get("t1_j5");
        // The position is stored as a packed BlockPos long, the dimension as its id, and the tier
        // starts at 1.
        assertEquals(List.of(new BlockPos(10, 64, 20).asLong(), "minecraft:overworld", 1), List.of(td.nexus, td.nexusDim, td.nexusMk));
        assertArrayEquals(new long[]{new BlockPos(1000, 64, -2000).asLong(), 5}, td.links.get(0));
        assertArrayEquals(new long[]{new BlockPos(1040, 64, -2000).asLong(), 6}, td.links.get(1));
        // Forced-chunk key for x 1000, z −2000: chunk x = 1000 >> 4 = 62 and chunk z = −2000 >> 4
        // = −125, packed as x | z << 32.
        assertTrue(SERVER.getLevel(Rooms.DIM).getForcedChunks().contains((1000 >> 4) | ((-2000L >> 4) << 32)));
    }

    @Test
    void j06_nexusmkSetsTheTeamTier() {
        assertEquals(1, run("microverse test nexusmk t1_j6 3"));
        assertEquals("nexus MK3", last(PLAYER.messages));
        assertEquals(3, Rooms.data(SERVER).teams.get("t1_j6").nexusMk);
    }

    @Test
    void j07_testHomePrintsTheTeamHomeRoomOnce() {
        Rooms.Room r = home("t1_j7");
        String reply = last(PLAYER.messages);
        assertEquals("salle " + box(r), reply);
        int rooms = Rooms.data(SERVER).rooms.size();
        run("microverse test home t1_j7");
        // Repeating the command prints the same room and creates no new one.
        assertEquals(reply, last(PLAYER.messages));
        assertEquals(rooms, Rooms.data(SERVER).rooms.size());
    }

    @Test
    void j08_testOpenGeneratesBehindTheDoorOrSaysImpossible() {
        Rooms.Room h = home("t1_j8");
        run("microverse test open " + h.id + " east meadow small");
        Rooms.Room r = lastRoom();
        assertEquals("salle " + box(r) + " noeuds " + r.nodePos.length, last(PLAYER.messages));
        assertEquals("t1_j8 meadow small", r.team + " " + r.theme + " " + r.size);
        // The new room opens east of the home with a four-block gap and spans 17 blocks on each
        // horizontal axis. With h.x1 = 6, it runs from x 11 to 27, z −8 to 8, y 64 to 77.
        assertEquals(List.of(h.x1 + 5, 64, -8, h.x1 + 21, 77, 8), List.of(r.x0, r.y0, r.z0, r.x1, r.y1, r.z1));
        int rooms = Rooms.data(SERVER).rooms.size();
        for (String bad : List.of("999999 east", h.id + " sideways")) {
            // An unknown room id and an unknown direction both still return 1 but print the
            // refusal and add no room.
            assertEquals(1, run("microverse test open " + bad + " meadow small"), bad);
            assertEquals("impossible (pas de place ?)", last(PLAYER.messages), bad);
        }
        assertEquals(rooms, Rooms.data(SERVER).rooms.size());
    }

    @Test
    void j09_nexusBuildPlacesEveryTierAroundTheFacingController() {
        BlockPos pos = controller(-400_000, 90);
        assertEquals(1, run("microverse nexus build " + pos.getX() + " " + pos.getY() + " " + pos.getZ()));
        // One build command places every tier up to MK5.
        assertEquals("Nexus MK5 : 45 blocs posés", last(PLAYER.messages));
        ServerLevel level = SERVER.getLevel(Rooms.DIM);
        var facing = level.getBlockState(pos).getValue(HorizontalDirectionalBlock.FACING);
        assertEquals("east", facing.toString());
        // Each tier from MK1 to MK5 must report no missing blocks.
        for (int k = 1; k <= 5; k++) assertEquals(List.of(), Nexus.missing(level, pos, facing, k), "MK" + k);
    }

    @Test
    void j10_nexusCheckReportsTheFormedTierAndTheNextMissingBlock() {
        BlockPos pos = controller(-400_100, 0);
        String at = pos.getX() + " " + pos.getY() + " " + pos.getZ();
        run("microverse nexus build " + at);
        ServerLevel level = SERVER.getLevel(Rooms.DIM);
        // The command returns the number of the highest formed tier, and the controller's FORMED
        // flag follows it.
        assertEquals(4, run("microverse nexus check " + at));
        assertEquals("Nexus MK4", last(PLAYER.messages));
        assertTrue(level.getBlockState(pos).getValue(Nexus.FORMED));
        // The first listed MK2 position, converted to world coordinates for this controller's
        // facing.
        BlockPos mk2 = Nexus.world(pos, level.getBlockState(pos).getValue(HorizontalDirectionalBlock.FACING),
            Nexus.levels().get(1).pos().get(0), Nexus.levels().get(1).controller());
        PLAYER.gameMode.destroyBlock(mk2);
        assertEquals(1, run("microverse nexus check " + at));
        assertEquals("Nexus MK1, MK2 : manque 1 (premier : " + mk2.toShortString() + ")", last(PLAYER.messages));
        // Breaking the block just south of the controller takes the structure down to tier 0 and
        // clears FORMED.
        PLAYER.gameMode.destroyBlock(pos.offset(0, 0, 1));
        assertEquals(0, run("microverse nexus check " + at));
        assertFalse(level.getBlockState(pos).getValue(Nexus.FORMED));
    }

    @Test
    void j11_growUsesTheModTreeWhenCrampedAndVanillaWhenRoomy() {
        ServerLevel level = SERVER.getLevel(Rooms.DIM);
        var log = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("minecraft:oak_log"));
        var leaves = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("minecraft:oak_leaves"));
        // Two sapling spots 20 blocks apart, so the trees cannot touch. Only the first is cramped.
        for (int x : new int[]{-500_000, -500_020}) {
            BlockPos ground = new BlockPos(x, 100, 0), sapling = ground.above();
            level.setBlock(ground, BuiltInRegistries.BLOCK.get(ResourceLocation.parse("minecraft:dirt")).defaultBlockState(), 3);
            boolean cramped = x == -500_000;
            // Stone six blocks above the sapling leaves too little height, which the cramped case
            // uses to force the mod's tree.
            if (cramped) level.setBlock(sapling.above(6), Blocks.STONE.defaultBlockState(), 3);
            moveTo(level, ground.offset(3, 1, 0));
            use(ground, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:oak_sapling"))));
            assertEquals(1, run("microverse grow " + sapling.getX() + " " + sapling.getY() + " " + sapling.getZ()));
            assertTrue(last(PLAYER.messages).startsWith("pousse : Block{minecraft:oak_log}"), last(PLAYER.messages));
            assertTrue(level.getBlockState(sapling.above(3)).is(log));
            // Leaves at four above the sapling, and one block sideways at three above, appear only
            // in the cramped case. Both cases have a log at three above.
            assertEquals(cramped, level.getBlockState(sapling.above(4)).is(leaves));
            assertEquals(cramped, level.getBlockState(sapling.offset(1, 3, 0)).is(leaves));
        }
    }

    @Test
    void j12_nodeBreaksAResourceNodeAndABadIndexGivesZero() {
        Rooms.Room r = home("t1_j12");
        // Waits up to 400 ticks for the home room's generation to finish before reading its nodes.
        for (int i = 0; i < 400 && !r.ready; i++) tick(1);
        assertTrue(r.ready);
        BlockPos pos = BlockPos.of(r.nodePos[0]);
        var state = Rooms.data(SERVER).palette.get(r.nodeState[0]);
        assertEquals(state, SERVER.getLevel(Rooms.DIM).getBlockState(pos));
        assertEquals(1, run("microverse node " + r.id + " 0"));
        assertTrue(SERVER.getLevel(Rooms.DIM).getBlockState(pos).isAir());
        // The reply names the block that was broken and its regrowth time in seconds.
        assertEquals("cassé " + pos.toShortString() + " = " + state + " repousse " + r.nodeRegen[0] + " s", last(PLAYER.messages));
        int said = PLAYER.messages.size();
        // An index equal to the node count is one past the end. Together with an unknown room, it
        // returns 0 without printing anything.
        assertEquals(0, run("microverse node " + r.id + " " + r.nodePos.length));
        assertEquals(0, run("microverse node 999999 0"));
        assertEquals(said, PLAYER.messages.size());
    }

    @Test
    void j13_infoCountsTeamsRoomsAndJobsWithoutPermission() {
        ServerPlayer p = join("Curious", 0);
        // Permission 0 is enough for info.
        assertEquals(1, as(p, "microverse info"));
        Rooms.Data d = Rooms.data(SERVER);
        assertEquals("Microverse : " + d.teams.size() + " équipe(s), " + d.rooms.size() + " salle(s), "
            + Rooms.JOBS.size() + " génération(s) en cours", last(p.messages));
    }

    @Test
    void opCommandsRefuseOtherPlayersAndBadArgumentsChangeNothing() {
        ServerPlayer p = join("Guest", 0);
        // Every operator command returns 0 for a level-0 player, and none of them unlocks
        // anything.
        for (String c : List.of("unlock", "test nexusmk t1_guest 1", "nexus build 0 100 0", "grow 0 100 0", "node 0 0"))
            assertEquals(0, as(p, "microverse " + c), c);
        assertFalse(Rooms.allowed(p, Level.OVERWORLD));
        // Tier 6 is out of the argument's range of at most 5, so Brigadier rejects it at parse
        // time.
        assertEquals(0, run("microverse test nexusmk t1_args 6"));
        assertTrue(last(PLAYER.messages).startsWith("Integer must not be more than 5"), last(PLAYER.messages));
        // Too few coordinates, a negative node index and a missing coordinate each fail to parse,
        // returning 0.
        for (String c : List.of("test nexuslink t1_args 1 2 3 4 5 6", "node 0 -1", "grow 1 2"))
            assertEquals(0, run("microverse " + c), c);
        assertFalse(Rooms.data(SERVER).teams.containsKey("t1_guest"));
        assertFalse(Rooms.data(SERVER).teams.containsKey("t1_args"));
    }
}
