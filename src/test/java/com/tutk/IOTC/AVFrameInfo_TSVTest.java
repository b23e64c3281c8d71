/*
 * Checks that AVFrameInfo_TSV, read through JavaStruct, maps a 16-byte little-endian frame header
 * onto its fields and packs back to the same bytes. The struct library works big-endian here, so
 * reverseEndian() swaps the fields after reading and again before packing.
 */
package com.tutk.IOTC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteOrder;

import org.junit.Test;

import struct.JavaStruct;
import struct.StructException;

public class AVFrameInfo_TSVTest {
    // codec 78, key frame, camera 2, 3 viewers, reserve1, reserve2 = 0x01020304, timestamp 1000
    private static final byte[] WIRE = {78, 0, 1, 2, 3, 9, 9, 9, 4, 3, 2, 1, (byte) 0xE8, 3, 0, 0};

    @Test
    public void littleEndianFrameInfoUnpacksAndPacksBack() throws Exception {
        AVFrameInfo_TSV frame = new AVFrameInfo_TSV();
        JavaStruct.getUnpacker(new ByteArrayInputStream(WIRE), ByteOrder.BIG_ENDIAN).readObject(frame);
        // Swapped, the timestamp bytes E8 03 00 00 give 0xE8 + 3*256 = 1000.
        frame.reverseEndian();
        assertEquals(78, frame.codec_id);
        assertEquals(1, frame.flags);
        assertEquals(2, frame.cam_index);
        assertEquals(3, frame.onlineNum);
        assertArrayEquals(new byte[] {9, 9, 9}, frame.reserve1);
        assertEquals(0x01020304, frame.reserve2);
        assertEquals(1000, frame.timestamp);

        // Swapped back first so that packing big-endian reproduces WIRE byte for byte.
        frame.reverseEndian();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertArrayEquals(WIRE, JavaStruct.getPacker(out, ByteOrder.BIG_ENDIAN).pack(frame));
        assertArrayEquals(WIRE, out.toByteArray());
    }

    @Test(expected = StructException.class)
    public void shortFrameInfoIsRejected() throws Exception {
        // Fifteen bytes are one short of the header.
        JavaStruct.getUnpacker(new ByteArrayInputStream(new byte[15]), ByteOrder.BIG_ENDIAN)
                .readObject(new AVFrameInfo_TSV());
    }
}
