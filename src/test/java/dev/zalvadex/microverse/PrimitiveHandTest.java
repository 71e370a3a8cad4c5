/*
 * Checks that the hand-action hub, opened with the C key, runs a timed action that yields mineral
 * dust, repeats while the player is fed and charges food for it. Each test starts from the same
 * reset. The player is in survival with an empty inventory and 20 food. The hub has Repeat off and
 * has been sent Stop, and no screen is open. Results are read from the static
 * ClientPrimitive.action and ClientPrimitive.repeat fields, where an action of -1 is asserted once
 * a job is stopped or refused.
 */
package dev.zalvadex.microverse;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J21 hand actions, driven through the client hub. */
class PrimitiveHandTest {
    @BeforeEach
    void fresh() {
        Game.tick(1);
        Minecraft.getInstance().setScreen(null);
        Game.PLAYER.setGameMode(GameType.SURVIVAL);
        Game.PLAYER.getInventory().clearContent();
        Game.PLAYER.getFoodData().setFoodLevel(20);
        // Repeat is forced off first, so a repeat left on by an earlier test cannot restart the
        // job that Stop ends.
        hub(false);
        Game.click("Stop"); // no job left over from elsewhere
        Game.tick(1);
        // Stop was clicked inside the hub, so the hub is closed again and each test begins with no
        // screen.
        Minecraft.getInstance().setScreen(null);
        Game.PLAYER.messages.clear();
    }

    /** Food, saturation and exhaustion as one figure: what exhaustion costs comes off it. */
    private static float fed() {
        var f = Game.PLAYER.getFoodData();
        // Folds all three values into exhaustion units: four exhaustion use up one point of
        // saturation or food. For example, food 20, saturation 5 and exhaustion 1 give 4 × 25 − 1
        // = 99, so a drop in this figure is what was spent, whichever of the three paid it.
        return 4 * (f.getFoodLevel() + f.getSaturationLevel()) - f.getExhaustionLevel();
    }

    private static int dust() {
        // Adds up every main-inventory stack of mineral dust, so dust split over several stacks
        // still counts once.
        return Game.PLAYER.getInventory().items.stream().filter(s -> s.is(Content.MINERAL_DUST.get())).mapToInt(s -> s.getCount()).sum();
    }

    @Test
    void j21_handActionThroughHubGivesItemsAndCostsFood() {
        Minecraft mc = Minecraft.getInstance();
        mc.pressKey(InputConstants.KEY_C);
        Game.tick(1);
        assertInstanceOf(ClientPrimitive.PrimitiveScreen.class, mc.screen);
        Game.click("Repeat");
        // Go is clicked after Repeat, so the job starts already set to repeat.
        Game.click("Go"); // first row: mineral dust, 10 s
        Game.tick(1);
        assertEquals(0, ClientPrimitive.action);
        assertTrue(ClientPrimitive.repeat);
        mc.setScreen(null);
        Game.tick(99);
        // The progress bar is found by its fill colour. Each fill is read as {x0, y0, x1, y1,
        // colour}, so bar[2] - bar[0] is its width.
        int[] bar = Minecraft.getInstance().render(0, 0).fills.stream().filter(f -> f[4] == 0xFF7FD8FF).findFirst().orElseThrow();
        // The job has run 1 + 99 = 100 of its 200 ticks, so about half the bar is filled, within 2
        // pixels.
        assertEquals(50, bar[2] - bar[0], 2); // HUD bar half full
        float fed = fed();
        Game.tick(300);
        // 100 + 300 = 400 ticks is two full 200-tick rounds, so two dust.
        assertEquals(2, dust(), "repeats while fed");
        assertEquals(3f, fed - fed(), 0.01f); // 2 x 10 s x 0.15
        assertEquals(0, ClientPrimitive.action);
        mc.setScreen(new InventoryScreen(Game.PLAYER));
        // The hammer button on the inventory screen reopens the hub.
        Game.click("\u2692");
        assertInstanceOf(ClientPrimitive.PrimitiveScreen.class, mc.screen);
        Game.click("Stop");
        Game.tick(1);
        assertEquals(-1, ClientPrimitive.action);
        Game.tick(200);
        // After Stop, another 200 ticks (a whole round) adds no dust.
        assertEquals(2, dust());
    }

    /** Opens the hub with the C key and sets its Repeat box. */
    private static void hub(boolean repeat) {
        Minecraft.getInstance().pressKey(InputConstants.KEY_C);
        Game.tick(1);
        var box = (Checkbox) Minecraft.getInstance().screen.children().stream()
            .filter(Checkbox.class::isInstance).findFirst().orElseThrow();
        // A click only when the box differs makes the call idempotent: hub(false) on an unticked
        // box changes nothing.
        if (box.selected() != repeat) Game.click("Repeat");
    }

    @Test
    void j21_hungryPlayersCannotWorkAndARepeatStopsWhenFoodRunsLow() {
        Game.PLAYER.getFoodData().setFoodLevel(3);
        hub(false);
        Game.click("Go");
        Game.tick(1);
        // At food 3 the start is refused, while food 4 below is accepted, which puts the threshold
        // between them.
        assertEquals(-1, ClientPrimitive.action);
        assertEquals("Too hungry to work", Game.last(Game.PLAYER.messages));
        Game.PLAYER.getFoodData().setFoodLevel(4);
        Minecraft.getInstance().setScreen(null);
        hub(true);
        Game.click("Go");
        Game.tick(1);
        assertEquals(0, ClientPrimitive.action);
        Game.PLAYER.messages.clear();
        // Food is lowered while a round is already running, so the round's end is the first point
        // that can see it.
        Game.PLAYER.getFoodData().setFoodLevel(3); // worn down by other work meanwhile
        Game.tick(200);
        assertEquals(1, dust(), "the round under way still pays");
        assertEquals(-1, ClientPrimitive.action);
        assertEquals("Too hungry to work", Game.last(Game.PLAYER.messages));
    }
}
