package dev.zalvadex.microverse;

import static dev.zalvadex.microverse.Game.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import org.junit.jupiter.api.Test;

/** The rules under /microverse home and test open: themes.json, the box search and the compact planter. */
class RoomRulesTest {
    private static final String NO_ROOM = "impossible (pas de place ?)";

    private static Rooms.Room home(String team) {
        run("microverse test home " + team);
        Rooms.Data d = Rooms.data(SERVER);
        return d.room(d.teams.get(team).home);
    }

    private static Rooms.Room open(Rooms.Room from, String side, String theme, String size) {
        run("microverse test open " + from.id + " " + side + " " + theme + " " + size);
        var rooms = Rooms.data(SERVER).rooms;
        if (last(PLAYER.messages).equals(NO_ROOM)) return null;
        assertTrue(last(PLAYER.messages).startsWith("salle " + (rooms.size() - 1) + " "), last(PLAYER.messages));
        return rooms.get(rooms.size() - 1);
    }

    @Test
    void themesFileOnDiskWinsWithItsDefaultsAndClampsAndABrokenOneFallsBackToTheJar() throws Exception {
        Path f = DIR.resolve("zalvadex/microverse/themes.json");
        Files.createDirectories(f.getParent());
        Files.writeString(f, """
            {"themes": [{"id": "bare", "name": "Nu", "nodes": [{"block": "minecraft:coal_ore"}]}],
             "sizes": [{"id": "flat", "x": 8, "y": 1, "z": 8, "tier": 1},
                       {"id": "tall", "x": 8, "y": 5000, "z": 8, "tier": 1}]}""");
        try {
            // No startSize and no "start" theme: the first of each; depth 3 by default, y raised to 2.
            Rooms.Room h = home("t1_disk");
            assertEquals("bare flat", h.theme + " " + h.size);
            assertEquals(List.of(8, 5), List.of(h.x1 - h.x0, h.y1 - h.y0));
            // A node with only a block: a one-block mound that regrows in 300 s.
            assertEquals(1, h.nodePos.length);
            run("microverse node " + h.id + " 0");
            assertTrue(last(PLAYER.messages).endsWith(" = Block{minecraft:coal_ore} repousse 300 s"), last(PLAYER.messages));
            // y is cut to 1000, which still leaves no vertical room above the door.
            assertNull(open(h, "east", "bare", "tall"));

            Files.writeString(f, "{");
            Files.setLastModifiedTime(f, FileTime.fromMillis(1_000));
            assertNotNull(open(h, "east", "meadow", "small"));
        } finally {
            Files.delete(f);
        }
    }

    @Test
    void boxSearchSlidesPastRoomsButNeverDigsItsCorridorThroughOne() {
        Rooms.Room h = home("t1_slide");
        assertNotNull(open(h, "north", "meadow", "medium"));
        // At the shortest corridor the large room would touch the northern one; 4 blocks further it fits.
        Rooms.Room b = open(h, "east", "meadow", "large");
        assertEquals(h.x1 + 7 + 2, b.x0);
        // Free space lies past it, but the corridor would cross it.
        assertNull(open(h, "east", "meadow", "small"));
        assertEquals(NO_ROOM, last(PLAYER.messages));
    }

    @Test
    void compactRoomsPlantEveryNodeTypeAndKeepTheDoorLanesClear() {
        Rooms.Room r = open(home("t1_compact"), "south", "meadow", "start");
        Rooms.Data d = Rooms.data(SERVER);
        Set<String> kinds = IntStream.of(r.nodeState)
            .mapToObj(i -> BuiltInRegistries.BLOCK.getKey(d.palette.get(i).getBlock()).getPath()).collect(Collectors.toSet());
        assertTrue(kinds.containsAll(Set.of("oak_log", "dirt", "water", "stone")), kinds.toString());
        int cx = (r.x0 + r.x1) / 2, cz = (r.z0 + r.z1) / 2, walkY = r.y0 + 3;
        for (long l : r.nodePos) {
            BlockPos p = BlockPos.of(l);
            assertFalse((p.getX() == cx || p.getZ() == cz) && Math.abs(p.getY() - walkY) <= 1, p.toShortString());
        }
    }
}
