// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** Fixed-width font: every code point is 6 GUI pixels wide. */
public class Font {
    public final int lineHeight = 9;

    public Font() {
    }

    public int width(String text) { return text == null ? 0 : text.codePointCount(0, text.length()) * 6; }

    public int width(Component text) { return text == null ? 0 : width(text.getString()); }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int count = Math.max(0, maxWidth / 6);
        if (text == null || count >= text.codePointCount(0, text.length())) {
            return text;
        }
        return text.substring(0, text.offsetByCodePoints(0, count));
    }
}
