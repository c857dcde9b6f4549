// Stand-in for brigadier's StringReader (not served by any registry): a cursor over the command line that reads words, numbers and quoted strings.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

public class StringReader {
    /** Reader errors: the message is given per use, as brigadier's built-in reader exceptions word them. */
    static final DynamicCommandExceptionType ERROR = new DynamicCommandExceptionType(m -> new LiteralMessage(String.valueOf(m)));

    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }
    public StringReader(StringReader other) { this.string = other.string; this.cursor = other.cursor; }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public int getRemainingLength() { return string.length() - cursor; }
    public int getTotalLength() { return string.length(); }
    public String getRead() { return string.substring(0, cursor); }
    public String getRemaining() { return string.substring(cursor); }
    public boolean canRead(int length) { return cursor + length <= string.length(); }
    public boolean canRead() { return canRead(1); }
    public char peek() { return string.charAt(cursor); }
    public char peek(int offset) { return string.charAt(cursor + offset); }
    public char read() { return string.charAt(cursor++); }
    public void skip() { cursor++; }
    public void skipWhitespace() { while (canRead() && Character.isWhitespace(peek())) skip(); }

    public static boolean isAllowedNumber(char c) { return c >= '0' && c <= '9' || c == '.' || c == '-'; }
    public static boolean isQuotedStringStart(char c) { return c == '"' || c == '\''; }
    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private String readNumber() {
        int start = cursor;
        while (canRead() && isAllowedNumber(peek())) skip();
        return string.substring(start, cursor);
    }
    private <T> T number(String kind, java.util.function.Function<String, T> parse) throws CommandSyntaxException {
        int start = cursor;
        String n = readNumber();
        // Every reader error in this stub comes from the one shared ERROR type, so getType cannot
        // tell an expected integer from an unclosed string or a bad bool; brigadier gives each of
        // these cases its own built-in exception type.
        if (n.isEmpty()) throw ERROR.createWithContext(this, "Expected " + kind);
        try { return parse.apply(n); }
        catch (NumberFormatException e) { cursor = start; throw ERROR.createWithContext(this, "Invalid " + kind + " '" + n + "'"); }
    }
    public int readInt() throws CommandSyntaxException { return number("integer", Integer::parseInt); }
    public long readLong() throws CommandSyntaxException { return number("long", Long::parseLong); }
    public double readDouble() throws CommandSyntaxException { return number("double", Double::parseDouble); }
    public float readFloat() throws CommandSyntaxException { return number("float", Float::parseFloat); }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) skip();
        return string.substring(start, cursor);
    }
    public String readQuotedString() throws CommandSyntaxException {
        if (!canRead()) return "";
        char quote = peek();
        if (!isQuotedStringStart(quote)) throw ERROR.createWithContext(this, "Expected quote to start a string");
        skip();
        return readStringUntil(quote);
    }
    public String readStringUntil(char terminator) throws CommandSyntaxException {
        StringBuilder out = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            char c = read();
            if (escaped) {
                if (c != terminator && c != '\\') { cursor--; throw ERROR.createWithContext(this, "Invalid escape sequence '" + c + "' in quoted string"); }
                out.append(c); escaped = false;
            } else if (c == '\\') escaped = true;
            else if (c == terminator) return out.toString();
            else out.append(c);
        }
        throw ERROR.createWithContext(this, "Unclosed quoted string");
    }
    public String readString() throws CommandSyntaxException {
        if (!canRead()) return "";
        char next = peek();
        if (isQuotedStringStart(next)) { skip(); return readStringUntil(next); }
        return readUnquotedString();
    }
    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        String value = readString();
        if (value.isEmpty()) throw ERROR.createWithContext(this, "Expected bool");
        if (value.equals("true")) return true;
        if (value.equals("false")) return false;
        cursor = start;
        throw ERROR.createWithContext(this, "Invalid bool, expected true or false but found '" + value + "'");
    }
}
