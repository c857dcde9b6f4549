// Stand-in for Minecraft's PacketByteBuf (not served by any registry): a growable big-endian byte buffer with separate read and write positions.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.IntFunction;

/**
 * Unlike Minecraft's class, this is no netty ByteBuf and wraps none: it owns an array that doubles
 * when full, with no capacity limit.
 */
public class class_2540 {
    public static final int DEFAULT_MAX_STRING_LENGTH = 32767;
    private byte[] data = new byte[64];
    private int readerIndex, writerIndex;

    public class_2540() {}

    public int readableBytes() { return writerIndex - readerIndex; }

    private void put(int b) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = (byte) b;
    }
    private int take() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(1) exceeds writerIndex(" + writerIndex + ")");
        return data[readerIndex++];
    }
    private long takeLong(int bytes) { long v = 0; for (int i = 0; i < bytes; i++) v = v << 8 | (take() & 0xFF); return v; }
    private void putLong(long v, int bytes) { for (int i = bytes - 1; i >= 0; i--) put((int) (v >>> (i * 8))); }

    // plain ByteBuf reads
    public boolean readBoolean() { return take() != 0; }
    public byte readByte() { return (byte) take(); }
    public short readUnsignedByte() { return (short) (take() & 0xFF); }
    public int readInt() { return (int) takeLong(4); }
    public long readLong() { return takeLong(8); }
    public float readFloat() { return Float.intBitsToFloat(readInt()); }
    public double readDouble() { return Double.longBitsToDouble(readLong()); }

    /** writeBoolean */
    public class_2540 method_52964(boolean value) { put(value ? 1 : 0); return this; }
    /** writeByte */
    public class_2540 method_52997(int value) { put(value); return this; }
    /** writeInt */
    public class_2540 method_53002(int value) { putLong(value, 4); return this; }
    /** writeLong */
    public class_2540 method_52974(long value) { putLong(value, 8); return this; }
    /** writeFloat */
    public class_2540 method_52941(float value) { return method_53002(Float.floatToIntBits(value)); }
    /** writeDouble */
    public class_2540 method_52940(double value) { return method_52974(Double.doubleToLongBits(value)); }

    /** writeVarInt: 7 bits per byte, high bit set while more follow. */
    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) { put(value & 0x7F | 0x80); value >>>= 7; }
        put(value); return this;
    }
    /** readVarInt */
    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            int b = take();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }
    /** writeVarLong */
    public class_2540 method_10791(long value) {
        while ((value & ~0x7FL) != 0) { put((int) (value & 0x7F) | 0x80); value >>>= 7; }
        put((int) value); return this;
    }
    /** readVarLong */
    public long method_10792() {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new IllegalStateException("VarLong too big");
            int b = take();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /** writeUuid: most then least significant bits */
    public class_2540 method_10797(UUID uuid) { method_52974(uuid.getMostSignificantBits()); return method_52974(uuid.getLeastSignificantBits()); }
    /** readUuid */
    public UUID method_10790() { return new UUID(readLong(), readLong()); }

    /** writeString with the default limit */
    public class_2540 method_10814(String s) { return method_10788(s, DEFAULT_MAX_STRING_LENGTH); }
    /** writeString(s, maxLength): var-int byte count then UTF-8 bytes; too long a string throws. */
    public class_2540 method_10788(String s, int maxLength) {
        // Throws IllegalStateException where Minecraft throws netty's EncoderException, and omits
        // Minecraft's second check on the encoded byte count.
        if (s.length() > maxLength) throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        for (byte b : bytes) put(b);
        return this;
    }
    /** readString with the default limit */
    public String method_19772() { return method_10800(DEFAULT_MAX_STRING_LENGTH); }
    /** readString(maxLength) */
    public String method_10800(int maxLength) {
        int length = method_10816();
        // These failures throw IllegalStateException or IndexOutOfBoundsException, where Minecraft
        // throws netty's DecoderException for each.
        if (length > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
        if (length < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        if (length > readableBytes()) throw new IndexOutOfBoundsException("String of " + length + " bytes exceeds the " + readableBytes() + " readable");
        String s = new String(data, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        if (s.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    /** writeIdentifier */
    public class_2540 method_10812(class_2960 id) { return method_10814(id.toString()); }
    /** readIdentifier */
    public class_2960 method_10810() { return class_2960.method_60654(method_19772()); }

    /** writeEnumConstant: the ordinal as a var-int */
    public class_2540 method_10817(Enum<?> value) { return method_10804(value.ordinal()); }
    /** readEnumConstant */
    public <T extends Enum<T>> T method_10818(Class<T> type) { return type.getEnumConstants()[method_10816()]; }

    /** writeMap: size, then each key and value with the given writers */
    public <K, V> void method_34063(Map<K, V> map, BiConsumer<? super class_2540, K> keyWriter, BiConsumer<? super class_2540, V> valueWriter) {
        method_10804(map.size());
        map.forEach((k, v) -> { keyWriter.accept(this, k); valueWriter.accept(this, v); });
    }
    /** readMap: size, then that many key/value pairs into a map made by the factory */
    public <K, V, M extends Map<K, V>> M method_34069(IntFunction<M> factory, Function<? super class_2540, K> keyReader, Function<? super class_2540, V> valueReader) {
        int size = method_10816();
        M map = factory.apply(size);
        for (int i = 0; i < size; i++) map.put(keyReader.apply(this), valueReader.apply(this));
        return map;
    }
}
