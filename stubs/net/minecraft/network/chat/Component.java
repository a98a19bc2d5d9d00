// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.network.chat;

public interface Component {
    /** The text as shown: translation keys resolved through the language table, arguments filled in. */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
