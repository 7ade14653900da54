/*
 * Decodes little-endian primitives, strings, timestamps, UUIDs, binary values and bit sets from an
 * InputStream through one ByteBuffer kept in read mode. Each reader first calls prepareForRead,
 * which grows the buffer when needed and pulls bytes from the stream until enough are buffered,
 * then consumes them at the buffer position. Strings and binary values carry an int length prefix
 * capped at s_maxSize.
 */
package com.ralvaria.rdsa2.remote;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.UUID;

class DataDeserializer {

    private static final Charset s_oneByteStringEncoding = StandardCharsets.US_ASCII;
    private static final Charset s_twoByteStringEncoding = StandardCharsets.UTF_16LE;

    /**
     * 1024 << 7 = 131072 is the largest accepted length; readString counts it in characters, so it
     * can need up to 262144 bytes.
     */
    private static final int s_maxSize = 1024 << 7;

    public static final Timestamp s_minTimeStamp = Timestamp.valueOf("1601-01-01 00:00:00");

    private InputStream _stream;
    private ByteBuffer _buffer;

    public DataDeserializer(InputStream stream) {
        _stream = stream;
        // Starts at 1024 << 4 = 16384 bytes; flip leaves position and limit at 0, so the buffer
        // reads as empty until the first fill.
        _buffer = ByteBuffer.allocate(1024 << 4);
        _buffer.order(ByteOrder.LITTLE_ENDIAN);
        _buffer.flip();
    }

    public byte readByte() throws IOException {
        prepareForRead(1);
        return _buffer.get();
    }

    public short readUnsignedByte() throws IOException {
        return (short)(readByte() & 0xFF);
    }

    public boolean readBool() throws IOException {
        byte bool = readByte();
        return bool == 0 ? false : true;
    }

    public short readShort() throws IOException {
        prepareForRead(2);
        return _buffer.getShort();
    }

    public int readUnsignedShort() throws IOException {
        return (readShort() & 0xFFFF);
    }

    public int readInt() throws IOException {
        prepareForRead(4);
        return _buffer.getInt();
    }

    public long readUnsignedInt() throws IOException {
        return (readInt() & 0xFFFFFFFFL);
    }

    public long readLong() throws IOException {
        prepareForRead(8);
        return _buffer.getLong();
    }

    public long readUnsignedLong() throws IOException {
        return readLong();
    }

    public float readFloat() throws IOException {
        prepareForRead(4);
        return _buffer.getFloat();
    }

    public double readDouble() throws IOException {
        prepareForRead(8);
        return _buffer.getDouble();
    }

    /**
     * The length counts UTF-16LE code units, so twice that many bytes are decoded straight from
     * the backing array before the position moves past them.
     */
    public String readString() throws IOException {
        int length = readInt();
        if (length < 0 || length > s_maxSize) {
            throw new StreamFormatException("Invalid string length.");
        }
        prepareForRead(length * 2);
        String result = new String(_buffer.array(), _buffer.position(), length * 2, s_twoByteStringEncoding);
        _buffer.position(_buffer.position() + length * 2);
        return result;
    }

    public String readAString() throws IOException {
        int length = readInt();
        if (length < 0 || length > s_maxSize) {
            throw new StreamFormatException("Invalid string length.");
        }
        prepareForRead(length);
        String result = new String(_buffer.array(), _buffer.position(), length, s_oneByteStringEncoding);
        _buffer.position(_buffer.position() + length);
        return result;
    }

    /**
     * The tick count is divided by 10000 into milliseconds and shifted by a fixed millisecond
     * offset; 0 maps to s_minTimeStamp instead.
     */
    public Timestamp readDateTime() throws IOException {
        long ticks = readLong();
        if (ticks == 0) {
            return new Timestamp(s_minTimeStamp.getTime());
        }
        return new Timestamp(ticks / 10000 - 11644473600000L);
    }

    /**
     * Ticks become milliseconds, and toString prints a duration rather than a time of day:
     * 90061001 ms prints as 1.01:01:01.001 and 3723004 ms as 01:02:03.004.
     */
    public Time readTimeSpan() throws IOException {
        return new Time(readLong() / 10000) {

            @Override
            public String toString() {
                long time = getTime();

                int millis = (int)(time % 1000);
                int seconds = (int)((time /= 1000) % 60);
                int minutes = (int)((time /= 60) % 60);
                int hours = (int)((time /= 60) % 24);
                int days = (int)(time /= 24);

                if (days > 0) {
                    return String.format("%d.%02d:%02d:%02d.%03d", days, hours, minutes, seconds, millis);
                }
                return String.format("%02d:%02d:%02d.%03d", hours, minutes, seconds, millis);
            }
        };
    }

    /**
     * The first eight bytes are read little-endian as an int and two shorts and packed into the
     * high long, with the shorts masked against sign extension; the last eight are byte-reversed
     * so the first stream byte becomes the most significant.
     */
    public UUID readUuid() throws IOException {
        prepareForRead(16);
        int data1 = _buffer.getInt();
        short data2 = _buffer.getShort();
        short data3 = _buffer.getShort();
        long data4 = _buffer.getLong();
        return new UUID(((((long)data1) << 32) | (((long) data2 & 0xffff) << 16) | ((long) data3 & 0xffff)), Long.reverseBytes(data4));
    }

    public byte[] readBinary() throws IOException {
        int length = readInt();
        if (length < 0 || length > s_maxSize) {
            throw new StreamFormatException("Invalid binary length.");
        }
        byte[] bytes = new byte[length];
        prepareForRead(length);
        _buffer.get(bytes);
        return bytes;
    }

    /**
     * Reads (count + 7) / 8 bytes and takes bit i from byte i/8, least significant bit first;
     * count 10 reads 2 bytes and takes bit 9 from mask 0x02 of the second.
     */
    public boolean[] readBits(int count) throws IOException {
        byte[] bytes = new byte[(count + 7) / 8];
        prepareForRead(bytes.length);
        _buffer.get(bytes);

        boolean[] bits = new boolean[count];
        for (int i = 0; i < count; i++) {
            if ((bytes[i / 8] & (1 << i % 8)) != 0) {
                bits[i] = true;
            }
        }
        return bits;
    }

    /**
     * Ensures at least count unread bytes lie between position and limit, reading from the stream
     * as needed and throwing EOFException if the stream ends first.
     */
    private void prepareForRead(int count) throws IOException {
        // A request larger than the whole buffer replaces it with one sized to the next power of
        // two, copying over the unread bytes; count 20000 gives 32768.
        if (count > _buffer.capacity()) {
            int nextPowerOf2 = 1 << (32 - Integer.numberOfLeadingZeros(count - 1));
            ByteBuffer old = _buffer;
            _buffer = ByteBuffer.allocate(nextPowerOf2);
            _buffer.order(ByteOrder.LITTLE_ENDIAN);
            _buffer.put(old);
            _buffer.flip();
        }

        while (_buffer.remaining() < count) {
            // When too little room follows the limit, compact then flip moves the unread bytes to
            // the front so the next read can append after them.
            if (_buffer.capacity() - _buffer.limit() < count) {
                _buffer.compact();
                _buffer.flip();
            }

            int read = _stream.read(_buffer.array(), _buffer.limit(), _buffer.capacity() - _buffer.limit());
            if (read < 0) {
                throw new EOFException("Unexpected end of stream.");
            }
            _buffer.limit(_buffer.limit() + read);
        }
    }
}
