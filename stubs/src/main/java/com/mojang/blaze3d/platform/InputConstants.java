// Stand-in for Minecraft's client (blaze3d): key codes as GLFW numbers them.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_C = 67, KEY_ESCAPE = 256, KEY_BACKSPACE = 259, KEY_LSHIFT = 340, KEY_RSHIFT = 344;

    public enum Type { KEYSYM }
}
