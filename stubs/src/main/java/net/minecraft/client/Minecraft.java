// Stand-in for Minecraft's client: the one client object; the host sets player, level and gameMode when the local player joins.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public Player player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    // The window's GUI-scaled size, which screens are initialised at.
    public int guiWidth = 480, guiHeight = 270;
    private final LanguageManager languageManager = new LanguageManager();

    private final java.util.Set<Integer> held = new java.util.HashSet<>();

    public static Minecraft getInstance() { return INSTANCE; }

    // Stand-in for the keyboard state: a key (GLFW code) held down or let go, as Screen.hasShiftDown reads it.
    public void holdKey(int key, boolean down) { if (down) held.add(key); else held.remove(key); }
    public boolean isKeyDown(int key) { return held.contains(key); }

    public LanguageManager getLanguageManager() { return languageManager; }

    public void setScreen(Screen s) {
        if (screen != null && screen != s) screen.removed();
        screen = s;
        if (s != null) s.init(this, guiWidth, guiHeight);
    }

    // Stand-in for the keyboard: a key (GLFW code) goes to the open screen, else to the key bindings on it.
    public void pressKey(int key) {
        if (screen != null) screen.keyPressed(key, 0, 0);
        else KeyMapping.click(key);
    }

    // Stand-in for one frame with the mouse at (mx, my): the HUD (RenderGuiEvent.Post), then the open screen; returns what was drawn.
    public GuiGraphics render(int mx, int my) {
        GuiGraphics g = new GuiGraphics();
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(g));
        if (screen != null) screen.render(g, mx, my, 0f);
        return g;
    }
}
