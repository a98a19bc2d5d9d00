// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

public final class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    @Override
    public String getString() {
        if (key == null) {
            return text;
        }
        String format = Language.getInstance().getOrDefault(key);
        StringBuilder result = new StringBuilder();
        int next = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c != '%' || i + 1 >= format.length()) {
                result.append(c);
                continue;
            }
            int end = i + 1;
            int index = -1;
            while (end < format.length() && Character.isDigit(format.charAt(end))) {
                end++;
            }
            if (end > i + 1 && end + 1 < format.length() && format.charAt(end) == '$' && format.charAt(end + 1) == 's') {
                index = Integer.parseInt(format.substring(i + 1, end)) - 1;
                end += 2;
            } else if (format.charAt(i + 1) == 's') {
                index = next++;
                end = i + 2;
            } else if (format.charAt(i + 1) == '%') {
                result.append('%');
                i++;
                continue;
            } else {
                result.append(c);
                continue;
            }
            result.append(argument(index));
            i = end - 1;
        }
        return result.toString();
    }

    /**
     * An index outside the arguments gives an empty string here; in Minecraft it makes the whole
     * translation fall back to its unfilled format text.
     */
    private String argument(int index) {
        if (index < 0 || index >= args.length) {
            return "";
        }
        Object arg = args[index];
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    @Override
    public String toString() {
        return getString();
    }
}
