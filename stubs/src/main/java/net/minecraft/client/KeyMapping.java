// Stand-in for Minecraft's client: a key binding that counts its presses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final int key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.key = key;
        ALL.add(this);
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean matches(int keysym, int scancode) {
        return keysym == key;
    }

    // The keyboard pressing a key (GLFW code) while no screen is open: every binding on it counts a click.
    public static void click(int keysym) {
        for (KeyMapping k : ALL) if (k.matches(keysym, -1)) k.clickCount++;
    }
}
