/*
 * Checks that RealMediaHeader parses a little-endian header laid out field by field in a
 * ByteBuffer, and that a packet built by TalkHeader parses back through it.
 */
package com.welteren.gcd10000.core.entity;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class RealMediaHeaderTest {

    @Test
    public void headerIsReadLittleEndianFromTheStartOfALongerBuffer() {
        // Forty bytes, more than the header uses, show that parsing starts at offset 0 and ignores
        // what follows.
        ByteBuffer b = ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0xFF0001A5).put((byte) 1).put((byte) 2).putShort((short) 0x8A4E).put((byte) 3).put((byte) 1);
        b.putShort((short) 0).putInt(7).putInt(8).putInt(1500000000).putInt(999).put((byte) 5);
        RealMediaHeader header = new RealMediaHeader();
        header.setData(b.array());
        assertEquals(-16776795, header.getSync_code());
        assertEquals(1, header.getStreamIOType());
        assertEquals(2, header.getFrametype());
        // The codec id comes back unsigned: the stored short is -30130, but 0x8A4E, that is 35406,
        // is returned.
        assertEquals(0x8A4E, header.getCodec_id());
        assertEquals(3, header.getChannel());
        assertEquals(7, header.getFrameno());
        assertEquals(8, header.getMedia_length());
        assertEquals(1500000000, header.getTv_sec());
        assertEquals(999, header.getTv_msec());
        assertEquals(5, header.getResevered()[0]);
    }

    @Test
    public void talkPacketIsAnAudioHeaderFollowedByTheAudio() {
        byte[] g711 = {1, 2, 3, 4, 5, 6};
        byte[] packet = new TalkHeader().getData(g711, 4);
        RealMediaHeader header = new RealMediaHeader();
        header.setData(packet);
        // 36 bytes are 32 of header plus the 4 audio bytes asked for; the last byte, 4, is
        // g711[3], so only the first 4 of the 6 given bytes are sent.
        assertEquals(36, packet.length);
        assertEquals(-16776795, header.getSync_code());
        assertEquals(2, header.getStreamIOType());
        assertEquals(137, header.getCodec_id());
        assertEquals(4, header.getMedia_length());
        assertEquals(4, packet[35]);
    }
}
