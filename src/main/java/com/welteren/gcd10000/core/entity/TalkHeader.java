package com.welteren.gcd10000.core.entity;

import com.welteren.gcd10000.core.global.ConstantsCore;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Builds a talk packet for the talk channel: the 32-byte media header (see RealMediaHeader) for one
 * G.711 u-law audio frame on channel 0, followed by the audio bytes.
 */
public class TalkHeader {

    public byte[] getData(byte[] g711, int len) {
        long now = System.currentTimeMillis();
        // allocate zero-fills the buffer, so the fields skipped below are sent as 0.
        ByteBuffer b = ByteBuffer.allocate(RealMediaHeader.SIZE + len).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(ConstantsCore.AV_SYNC_CODE);
        b.put((byte) ConstantsCore.SIO_TYPE.AUDIO);
        b.put((byte) ConstantsCore.ZWP2P_FRAMETYPE.FRAMETYPE_AUDIO);
        b.putShort((short) ConstantsCore.ZWP2P_CODECID.AUDIO_G711U);
        b.position(16); // channel, stream_id and frameno stay 0
        b.putInt(len);
        // Example: now = 5123 ms gives tv_sec 5 and tv_msec 123.
        b.putInt((int) (now / 1000));
        b.putInt((int) (now % 1000));
        b.position(RealMediaHeader.SIZE);
        // A len larger than g711.length throws IndexOutOfBoundsException.
        b.put(g711, 0, len);
        return b.array();
    }
}
