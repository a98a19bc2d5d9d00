// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package com.mojang.blaze3d.platform;

/**
 * Only a few of the real class's key codes are here, and none of its input methods.
 */
public final class InputConstants {
    public static final int KEY_SPACE = 32;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_RETURN = 257;
    public static final int KEY_TAB = 258;
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_INSERT = 260;
    public static final int KEY_DELETE = 261;
    public static final int KEY_RIGHT = 262;
    public static final int KEY_LEFT = 263;
    public static final int KEY_DOWN = 264;
    public static final int KEY_UP = 265;
    public static final int KEY_HOME = 268;
    public static final int KEY_END = 269;
    public static final int KEY_NUMPADENTER = 335;
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_RSHIFT = 344;

    private InputConstants() {
    }
}
