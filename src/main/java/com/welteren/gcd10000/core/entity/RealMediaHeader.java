package com.welteren.gcd10000.core.entity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 32-byte header in front of every media packet on the data channel, all fields little-endian:
 * sync(4) streamIOType(1) frametype(1) codec_id(2) channel(1) stream_id(1) pad(2) frameno(4)
 * media_length(4) tv_sec(4) tv_msec(4) resevered(4).
 */
public class RealMediaHeader {
    public static final int SIZE = 32;

    private int sync_code, streamIOType, frametype, codec_id, channel, stream_id;
    private int frameno, media_length, tv_sec, tv_msec;
    private byte[] resevered = new byte[4];

    /**
     * Parses the header from the start of buf; bytes after the first 32 are ignored.
     */
    public void setData(byte[] buf) {
        // A buf shorter than 32 bytes makes wrap throw IndexOutOfBoundsException.
        ByteBuffer b = ByteBuffer.wrap(buf, 0, SIZE).order(ByteOrder.LITTLE_ENDIAN);
        sync_code = b.getInt();
        // Masking with & 0xFF reads the byte as unsigned, so 0xFF gives 255 rather than -1.
        streamIOType = b.get() & 0xFF;
        frametype = b.get() & 0xFF;
        codec_id = b.getShort() & 0xFFFF;
        channel = b.get() & 0xFF;
        stream_id = b.get() & 0xFF;
        // The two pad bytes are skipped so that frameno is read from offset 12.
        b.getShort();
        // The four-byte fields are read as signed ints. A value of 2^31 or more comes out
        // negative.
        frameno = b.getInt();
        media_length = b.getInt();
        tv_sec = b.getInt();
        tv_msec = b.getInt();
        // A fresh array on each call keeps an array returned earlier by getResevered from being
        // overwritten.
        resevered = new byte[4];
        b.get(resevered);
    }

    public int getSync_code() {
        return sync_code;
    }

    public int getStreamIOType() {
        return streamIOType;
    }

    public int getFrametype() {
        return frametype;
    }

    public int getCodec_id() {
        return codec_id;
    }

    public int getChannel() {
        return channel;
    }

    public int getStream_id() {
        return stream_id;
    }

    public int getFrameno() {
        return frameno;
    }

    public int getMedia_length() {
        return media_length;
    }

    public int getTv_sec() {
        return tv_sec;
    }

    public int getTv_msec() {
        return tv_msec;
    }

    public byte[] getResevered() {
        return resevered;
    }
}
