/*
 * Checks door, picker and key behaviour in the microverse, working from the client screen through
 * Minecraft.getInstance and asserting on rooms, key counts and chat. door() places a north-facing
 * door at its own x on the strip at z −300 000, and row() clicks a size row of the open picker by
 * its layout coordinates. The dimension-key tests give each case a fresh joined player, then
 * alternate key uses with 60-tick waits. They check where the player lands and what the team has
 * unlocked. leave() removes the joined players, restores the off hand, game mode and screen, so
 * one test's picker or creative mode cannot leak into the next.
 */
package dev.zalvadex.microverse;

import static dev.zalvadex.microverse.Game.PLAYER;
import static dev.zalvadex.microverse.Game.SERVER;
import static dev.zalvadex.microverse.Game.last;
import static dev.zalvadex.microverse.Game.tick;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J18-J20: the key door and its picker, the nether and end keys, the world key. */
class DoorKeysTest {
    private static final int Z = -300_000; // door tests' own strip of the microverse
    private final List<ServerPlayer> joined = new ArrayList<>();
    private final ServerLevel mv = SERVER.getLevel(Rooms.DIM);

    @AfterEach
    void leave() {
        joined.forEach(SERVER.getPlayerList()::remove);
        PLAYER.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        PLAYER.setGameMode(GameType.SURVIVAL);
        Minecraft.getInstance().setScreen(null);
    }

    private static ItemStack key(int tier) {
        // Tiers count from 1, while Content.KEYS is indexed from 0.
        return new ItemStack(Content.KEYS.get(tier - 1).get());
    }

    /** Dev stands in the microverse by a door it places (facing north) on a block it places in the air. */
    private BlockPos door(int x) {
        PLAYER.setGameMode(GameType.SURVIVAL);
        Game.moveTo(mv, new BlockPos(x, 65, Z + 3));
        BlockPos base = new BlockPos(x, 64, Z);
        // The first use puts stone bricks in the air at y 64. The second places the door on top of
        // them, at y 65.
        Game.use(base, new ItemStack(Blocks.STONE_BRICKS));
        Game.use(base, new ItemStack(Content.DOOR.get()));
        assertTrue(mv.getBlockState(base.above()).is(Content.DOOR.get()));
        return base.above();
    }

    /** Clicks the picker's size row i. */
    private static void row(int i) {
        Screen s = Minecraft.getInstance().screen;
        // Clicks the centre of row i in a 250-pixel-high panel centred on screen. For height 480
        // and i = 1, y = 115 + 34 + 18 + 9 = 176.
        s.mouseClicked(s.width / 2.0, (s.height - 250) / 2 + 34 + 18 * i + 9, 0);
    }

    private static int rooms() {
        return Rooms.data(SERVER).rooms.size();
    }

    private static void assertRed(String text, ServerPlayer p) {
        assertEquals(text, last(p.messages));
        // Checks the colour of the last message as well as its text.
        assertEquals(ChatFormatting.RED, p.messages.get(p.messages.size() - 1).getStyle().color());
    }

    @Test
    void j18_keyOpensPickerAndTheChosenRoomIsBuilt() {
        BlockPos door = door(0);
        Game.use(door, ItemStack.EMPTY);
        // Using the door with an empty hand only prints a hint and opens no picker.
        assertEquals("Use a key on the door to open a new room", last(PLAYER.messages));
        ItemStack key = key(3);
        // Two keys, so consuming one leaves a visible count of 1.
        key.setCount(2);
        Game.use(door, key);
        assertInstanceOf(ClientMicroverse.DoorScreen.class, Minecraft.getInstance().screen);
        List<String> drawn = Game.drawn();
        assertTrue(drawn.containsAll(List.of("Key tier 3", "Small  16×10×16", "Medium  24×12×24", "T5")), drawn.toString());
        // Starter sizes never appear in the picker.
        assertTrue(drawn.stream().noneMatch(s -> s.startsWith("Starter")), "hidden size shown");
        int before = rooms();
        row(1); // Medium (tier 3)
        row(2); // Large (tier 5): greyed, the choice stays Medium
        Game.click("Open");
        assertNull(Minecraft.getInstance().screen);
        assertEquals(before + 1, rooms());
        Rooms.Room r = Rooms.data(SERVER).rooms.get(before);
        assertEquals(List.of("meadow", "medium", Rooms.teamOf(PLAYER)), List.of(r.theme, r.size, r.team));
        // Exactly one key was spent from the stack of two.
        assertEquals(1, key.getCount());
        assertEquals("Opening a Meadow room (Medium)…", last(PLAYER.messages));
        RealmTest.untilReady(r);
        // the corridor runs from the (now open) door to the room's south wall, lined with walls
        assertTrue(mv.getBlockState(door).isAir() && mv.getBlockState(door.above()).isAir());
        assertTrue(mv.getBlockState(door.relative(Direction.NORTH, 2).below()).is(Content.WALL.get()) && mv.getBlockState(door.relative(Direction.NORTH, 2).relative(Direction.EAST)).is(Content.WALL.get()));
        // The corridor reaches the room's south wall at z1.
        assertTrue(mv.getBlockState(new BlockPos(door.getX(), 65, r.z1)).isAir());
        assertTrue(mv.getBlockState(Rooms.doorOf(r, Direction.NORTH)).is(Content.DOOR.get()));
        assertEquals("Room ready", last(PLAYER.messages));
    }

    /** The server re-checks at Open: too low a key, too far, no space left; nothing is used up. */
    @Test
    void j18_refusalsCostNothing() {
        BlockPos door = door(1000);
        int before = rooms();
        ItemStack k3 = key(3), k1 = key(1);
        Game.use(door, k3);
        row(1);
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, k1); // the hand changed while the picker was open
        Game.click("Open");
        assertRed("You need a key of tier 3 or higher", PLAYER);
        // The tier-1 key now in hand is too low at Open, and it is not consumed.
        assertEquals(1, k1.getCount());

        Game.use(door, k3);
        // Nine blocks away from the door, Open creates no room and keeps the key.
        Game.moveTo(mv, door.relative(Direction.SOUTH, 9));
        Game.click("Open");
        assertEquals(before, rooms());
        assertEquals(1, k3.getCount());

        Game.moveTo(mv, door.relative(Direction.SOUTH, 2));
        Game.use(door, k3);
        // The first picker is kept aside so it can be reopened after another picker has used up
        // the space.
        Screen stale = Minecraft.getInstance().screen;
        Game.use(door, k3);
        ItemStack k3b = key(3);
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, k3b);
        Game.click("Open"); // this picker opens a room behind the door...
        assertEquals(before + 1, rooms());
        // The newer picker consumed the key in hand at the moment of Open.
        assertEquals(0, k3b.getCount());
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, k3);
        Minecraft.getInstance().setScreen(stale);
        Game.click("Open"); // ...so the older one finds no space left
        assertRed("No space behind this door", PLAYER);
        assertEquals(before + 1, rooms());
        assertEquals(1, k3.getCount());
        RealmTest.untilReady(Rooms.data(SERVER).rooms.get(before));
    }

    @Test
    void j18_lowestSufficientKeyOfEitherHandIsUsedExceptInCreative() {
        BlockPos door = door(2000);
        ItemStack k5 = key(5), k3 = key(3), k7 = key(7);
        PLAYER.setItemInHand(InteractionHand.OFF_HAND, k3);
        Game.use(door, k5);
        row(1); // Medium needs tier 3
        Game.click("Open");
        // Tier 5 is in the main hand and tier 3 in the off hand. Medium needs tier 3, so the
        // off-hand tier 3 is spent and the tier 5 is kept.
        assertEquals(List.of(1, 0), List.of(k5.getCount(), k3.getCount()));

        door = door(3000);
        PLAYER.setItemInHand(InteractionHand.OFF_HAND, k5);
        PLAYER.setGameMode(GameType.CREATIVE);
        int before = rooms();
        Game.use(door, k7);
        Game.click("Open");
        assertEquals(before + 1, rooms());
        // In creative mode the room opens and neither key is consumed.
        assertEquals(List.of(1, 1), List.of(k7.getCount(), k5.getCount()));
        RealmTest.untilReady(Rooms.data(SERVER).rooms.get(before));
    }

    // ---------- dimension keys ----------

    private ServerPlayer join(String name) {
        ServerPlayer p = new ServerPlayer(SERVER, mv, name);
        joined.add(p);
        SERVER.getPlayerList().placeNewPlayer(p);
        return p;
    }

    private static void use(ServerPlayer p, ItemStack stack) {
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Uses the item in the air from the main hand, as the dimension keys are used.
        p.gameMode.useItem(p, p.level(), stack, InteractionHand.MAIN_HAND);
    }

    private static void assertAt(ServerPlayer p, net.minecraft.resources.ResourceKey<Level> dim, double x, double y, double z) {
        assertEquals(dim, p.level().dimension());
        assertEquals(new Vec3(x, y, z), p.position());
    }

    private static Rooms.TeamData team(ServerPlayer p) {
        return Rooms.data(SERVER).teams.get(p.getUUID().toString());
    }

    @Test
    void j19_netherKeyUnlocksAndMovesBetweenRememberedSpots() {
        ServerPlayer p = join("Key19");
        ServerLevel nether = SERVER.getLevel(Level.NETHER);
        // This microverse spot is where the key brings the player back later.
        p.teleportTo(mv, 7.5, 80, 7.5, 0, 0);
        ItemStack key = new ItemStack(Content.NETHER_KEY.get());
        use(p, key);
        assertEquals("The Nether is unlocked", last(p.messages));
        assertTrue(team(p).nether && !team(p).end);
        BlockPos at = p.blockPosition();
        assertEquals(Level.NETHER, p.level().dimension());
        // The first trip lands within 24 blocks of the nether origin, on a sturdy floor with air
        // at the feet.
        assertTrue(Math.abs(at.getX()) <= 24 && Math.abs(at.getZ()) <= 24);
        assertTrue(nether.getBlockState(at.below()).isFaceSturdy(nether, at.below(), Direction.UP) && nether.getBlockState(at).isAir());
        p.teleportTo(nether, at.getX() + 1.5, at.getY(), at.getZ() + 0.5, 0, 0);
        tick(60);
        use(p, key);
        assertAt(p, Rooms.DIM, 7.5, 80, 7.5);
        tick(60);
        use(p, key);
        // Each direction remembers its last spot, so the player returns to the shifted nether
        // position.
        assertAt(p, Level.NETHER, at.getX() + 1.5, at.getY(), at.getZ() + 0.5);
        assertEquals(1, key.getCount());
        // The unlock message appears only on the first use, and the key is never consumed.
        assertEquals(1, p.messages.stream().filter(m -> m.getString().equals("The Nether is unlocked")).count());
    }

    /** The 60-tick cooldown; the end's platform; a remembered spot that got built over is not reused. */
    @Test
    void j19_cooldownEndPlatformAndBlockedSpot() {
        ServerPlayer p = join("Key19b");
        ServerLevel end = SERVER.getLevel(Level.END);
        ItemStack key = new ItemStack(Content.END_KEY.get());
        use(p, key);
        BlockPos spawn = ServerLevel.END_SPAWN_POINT;
        assertOnPlatform(p);
        int top = end.getHeight(Heightmap.Types.MOTION_BLOCKING, spawn.getX(), spawn.getZ());
        assertTrue(top == spawn.getY() && end.getBlockState(spawn.atY(top - 1)).is(Blocks.OBSIDIAN), "no platform under the spawn");
        assertTrue(team(p).end && !team(p).nether);
        BlockPos spot = spawn.atY(top).relative(Direction.EAST);
        p.teleportTo(end, spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, 0, 0);
        // 59 ticks is one short of the 60-tick cooldown, so this use does nothing.
        tick(59);
        use(p, key);
        assertEquals(Level.END, p.level().dimension(), "used during the cooldown");
        tick(1);
        ItemStack bricks = new ItemStack(Blocks.STONE_BRICKS);
        // Stone bricks placed onto the remembered end spot block it.
        Game.use(p, spot.below(), bricks, Direction.UP); // the spot gets built over
        assertTrue(end.getBlockState(spot).is(Blocks.STONE_BRICKS));
        use(p, key);
        assertEquals(Rooms.DIM, p.level().dimension());
        tick(60);
        use(p, key);
        // With the spot blocked, the key falls back to the obsidian platform at the end spawn.
        assertOnPlatform(p);
    }

    private static void assertOnPlatform(ServerPlayer p) {
        BlockPos s = ServerLevel.END_SPAWN_POINT;
        assertEquals(Level.END, p.level().dimension());
        assertEquals(List.of(s.getX() + 0.5, (double) s.getY(), s.getZ() + 0.5), List.of(p.getX(), p.getY(), p.getZ()));
    }

    @Test
    void j20_worldKeyUnlocksAllAndReturnsToTheLastOutsideSpot() {
        ServerPlayer p = join("Key20");
        p.teleportTo(mv, 5.5, 90, 5.5, 0, 0);
        ItemStack key = new ItemStack(Content.WORLD_KEY.get());
        use(p, key);
        assertEquals("The Overworld, the Nether and the End are unlocked", last(p.messages));
        assertTrue(team(p).worlds && team(p).nether && team(p).end);
        BlockPos s = SERVER.overworld().getSharedSpawnPos();
        assertEquals(Level.OVERWORLD, p.level().dimension());
        assertEquals(List.of(s.getX() + 0.5, s.getZ() + 0.5), List.of(p.getX(), p.getZ()));
        // The world key sends the player to the overworld spawn's x and z on solid ground.
        assertFalse(SERVER.overworld().getBlockState(p.blockPosition().below()).isAir(), "no pad under the spawn");
        assertTrue(p.teleportTo(SERVER.getLevel(Level.NETHER), 3.5, 100, 3.5, java.util.Set.of(), 0, 0));
        tick(60);
        use(p, key);
        assertAt(p, Rooms.DIM, 5.5, 90, 5.5);
        tick(60);
        use(p, key);
        // The last outside spot is the nether position reached by teleport, not the overworld
        // arrival point.
        assertAt(p, Level.NETHER, 3.5, 100, 3.5);
        assertEquals(1, key.getCount());
    }
}
