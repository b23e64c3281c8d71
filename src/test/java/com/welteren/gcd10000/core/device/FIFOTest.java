/*
 * Tests FIFO, a byte-packet queue limited by the static ConstantsCore.lMaxVideoBuff, which each
 * test sets before building a queue.
 */
package com.welteren.gcd10000.core.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welteren.gcd10000.core.global.ConstantsCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class) // ConstantsCore reads android.os.Environment
@Config(application = android.app.Application.class) // MyAppContext waits for its missing classes
public class FIFOTest {
    /**
     * The cap is static and shared, so its starting value is kept here and restored after every
     * test.
     */
    private final long maxVideoBuff = ConstantsCore.lMaxVideoBuff;

    @After
    public void restore() {
        ConstantsCore.lMaxVideoBuff = maxVideoBuff;
    }

    @Test
    public void packetsComeOutInOrderAsCopiesOfTheGivenSize() {
        ConstantsCore.lMaxVideoBuff = 1000;
        FIFO fifo = new FIFO();
        byte[] buf = {1, 2, 3, 4, 5};
        fifo.addLast(buf, 3);
        // The queued packet stays 1, 2, 3 after buf changes, so addLast stores a copy of the first
        // len bytes.
        buf[0] = 9;
        fifo.addLast(buf, 2);
        assertArrayEquals(new byte[] {1, 2, 3}, fifo.removeHead());
        assertArrayEquals(new byte[] {9, 2}, fifo.removeHead());
        // An empty queue returns null instead of throwing.
        assertNull(fifo.removeHead());
        assertTrue(fifo.isEmpty());
    }

    @Test
    public void packetsAreDroppedWhileTheQueueIsOverItsCap() {
        ConstantsCore.lMaxVideoBuff = 4;
        FIFO fifo = new FIFO();
        // The queue is empty, so this 5-byte packet is accepted even though it alone exceeds the
        // cap of 4.
        fifo.addLast(new byte[] {1, 1, 1, 1, 1}, 5);
        // With 5 bytes now queued, over the cap, this packet is dropped.
        fifo.addLast(new byte[] {2}, 1);
        assertArrayEquals(new byte[] {1, 1, 1, 1, 1}, fifo.removeHead());
        assertTrue(fifo.isEmpty());
        fifo.addLast(new byte[] {3}, 1);
        fifo.removeAll();
        assertTrue(fifo.isEmpty());
        // After removeAll, the queue accepts packets again.
        fifo.addLast(new byte[] {4}, 1);
        assertArrayEquals(new byte[] {4}, fifo.removeHead());
    }
}
