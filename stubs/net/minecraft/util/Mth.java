// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static int ceil(float value) { return (int) Math.ceil(value); }

    public static int ceil(double value) { return (int) Math.ceil(value); }

    public static int floor(double value) { return (int) Math.floor(value); }

    public static int clamp(int value, int min, int max) { return Math.min(Math.max(value, min), max); }
}
