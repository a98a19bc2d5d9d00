// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/** Only the x/y translation is kept; GuiGraphics reads it through offsetX()/offsetY(). */
public class PoseStack {
    private final Deque<float[]> stack = new ArrayDeque<>();
    private float x;
    private float y;

    public void pushPose() {
        stack.push(new float[] {x, y});
    }

    public void popPose() {
        float[] top = stack.pop();
        x = top[0];
        y = top[1];
    }

    public void translate(float dx, float dy, float dz) {
        x += dx;
        y += dy;
    }

    public void translate(double dx, double dy, double dz) { translate((float) dx, (float) dy, (float) dz); }

    public int offsetX() { return Math.round(x); }

    public int offsetY() { return Math.round(y); }
}
