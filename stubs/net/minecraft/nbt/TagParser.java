// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.regex.Pattern;

/** Recursive-descent reader for SNBT text whose top level is one compound. */
public final class TagParser {
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern SUFFIXED_INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)[bBsSlL]");
    private static final Pattern SUFFIXED_DECIMAL =
            Pattern.compile("[-+]?(?:[0-9]+\\.?|[0-9]*\\.[0-9]+)(?:[eE][-+]?[0-9]+)?[fFdD]");
    private static final Pattern PLAIN_DOUBLE =
            Pattern.compile("[-+]?(?:[0-9]+\\.|[0-9]*\\.[0-9]+)(?:[eE][-+]?[0-9]+)?");
    private static final Pattern SPECIAL_DECIMAL = Pattern.compile("(?:[-+]?Infinity|NaN)[fFdD]");

    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        if (text == null) {
            throw new CommandSyntaxException("No SNBT text given");
        }
        TagParser parser = new TagParser(text);
        parser.skipWhitespace();
        if (!parser.peekIs('{')) {
            throw parser.error("Expected '{'");
        }
        CompoundTag tag = parser.readCompound();
        parser.skipWhitespace();
        if (parser.pos < text.length()) {
            throw parser.error("Unexpected trailing data");
        }
        return tag;
    }

    private CommandSyntaxException error(String what) {
        return new CommandSyntaxException(what + " at position " + pos + ": "
                + text.substring(Math.max(0, pos - 20), Math.min(pos, text.length())) + "<--[HERE]");
    }

    private void skipWhitespace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private boolean peekIs(char c) {
        return pos < text.length() && text.charAt(pos) == c;
    }

    private static boolean isWordChar(char c) {
        return c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9'
                || c == '.' || c == '_' || c == '+' || c == '-';
    }

    private String readWord() {
        int start = pos;
        while (pos < text.length() && isWordChar(text.charAt(pos))) {
            pos++;
        }
        return text.substring(start, pos);
    }

    private String readQuoted() throws CommandSyntaxException {
        char quote = text.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == quote) {
                return sb.toString();
            }
            if (c == '\\') {
                if (pos >= text.length()) {
                    break;
                }
                char escaped = text.charAt(pos);
                if (escaped != '\\' && escaped != '"' && escaped != '\'') {
                    throw error("Invalid escape sequence '\\" + escaped + "'");
                }
                pos++;
                sb.append(escaped);
            } else {
                sb.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String readKey() throws CommandSyntaxException {
        skipWhitespace();
        if (peekIs('"') || peekIs('\'')) {
            return readQuoted();
        }
        String key = readWord();
        if (key.isEmpty()) {
            throw error("Expected key");
        }
        return key;
    }

    private void expect(char c) throws CommandSyntaxException {
        skipWhitespace();
        if (!peekIs(c)) {
            throw error("Expected '" + c + "'");
        }
        pos++;
    }

    /** Consumes ',' (returns true) or the closing char (returns false). */
    private boolean nextElement(char close) throws CommandSyntaxException {
        skipWhitespace();
        if (peekIs(',')) {
            pos++;
            return true;
        }
        if (peekIs(close)) {
            pos++;
            return false;
        }
        throw error("Expected ',' or '" + close + "'");
    }

    private CompoundTag readCompound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWhitespace();
        if (peekIs('}')) {
            pos++;
            return tag;
        }
        do {
            String key = readKey();
            expect(':');
            tag.put(key, readValue());
        } while (nextElement('}'));
        return tag;
    }

    private ListTag readList() throws CommandSyntaxException {
        expect('[');
        ListTag list = new ListTag();
        skipWhitespace();
        if (peekIs(']')) {
            pos++;
            return list;
        }
        do {
            skipWhitespace();
            int start = pos;
            Tag value = readValue();
            if (!list.isEmpty() && value.getId() != list.getElementType()) {
                pos = start;
                throw error("Can't mix tag type " + value.getId() + " into list of type " + list.getElementType());
            }
            list.add(value);
        } while (nextElement(']'));
        return list;
    }

    private Tag readValue() throws CommandSyntaxException {
        skipWhitespace();
        if (peekIs('{')) {
            return readCompound();
        }
        if (peekIs('[')) {
            return readList();
        }
        if (peekIs('"') || peekIs('\'')) {
            return StringTag.valueOf(readQuoted());
        }
        int start = pos;
        String word = readWord();
        if (word.isEmpty()) {
            throw error("Expected value");
        }
        try {
            return typed(word);
        } catch (NumberFormatException e) {
            pos = start;
            throw error("Number out of range '" + word + "'");
        }
    }

    private static Tag typed(String word) {
        if (word.equals("true")) {
            return ByteTag.valueOf((byte) 1);
        }
        if (word.equals("false")) {
            return ByteTag.valueOf((byte) 0);
        }
        if (INT.matcher(word).matches()) {
            try {
                return IntTag.valueOf(Integer.parseInt(word));
            } catch (NumberFormatException e) {
                return StringTag.valueOf(word);
            }
        }
        String body = word.substring(0, word.length() - 1);
        char suffix = Character.toLowerCase(word.charAt(word.length() - 1));
        if (SUFFIXED_INT.matcher(word).matches()) {
            return switch (suffix) {
                case 'b' -> ByteTag.valueOf(Byte.parseByte(body));
                case 's' -> ShortTag.valueOf(Short.parseShort(body));
                default -> LongTag.valueOf(Long.parseLong(body));
            };
        }
        if (SUFFIXED_DECIMAL.matcher(word).matches() || SPECIAL_DECIMAL.matcher(word).matches()) {
            return suffix == 'f' ? FloatTag.valueOf(Float.parseFloat(body)) : DoubleTag.valueOf(Double.parseDouble(body));
        }
        if (PLAIN_DOUBLE.matcher(word).matches()) {
            return DoubleTag.valueOf(Double.parseDouble(word));
        }
        return StringTag.valueOf(word);
    }
}
