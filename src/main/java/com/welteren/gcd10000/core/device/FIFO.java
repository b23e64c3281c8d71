package com.welteren.gcd10000.core.device;

import com.welteren.gcd10000.core.global.ConstantsCore;

import java.util.LinkedList;

/**
 * Thread-safe queue of packets. Each packet is stored as a copy of exactly the given size; while
 * more than ConstantsCore.lMaxVideoBuff bytes are queued, new packets are dropped.
 */
public class FIFO {
    private final LinkedList<byte[]> listData = new LinkedList<byte[]>();
    private long bytSize;

    public synchronized void addLast(byte[] node, int size) {
        // The limit is checked before adding, so the queued total can pass it by up to one packet.
        // Packets that arrive while over the limit are dropped without notice.
        if (bytSize > ConstantsCore.lMaxVideoBuff) {
            return;
        }
        // The copy lets the caller reuse node at once. size must not exceed node.length.
        byte[] copy = new byte[size];
        System.arraycopy(node, 0, copy, 0, size);
        listData.addLast(copy);
        bytSize += size;
    }

    /**
     * Returns the oldest packet, or null when the queue is empty.
     */
    public synchronized byte[] removeHead() {
        if (listData.isEmpty()) {
            return null;
        }
        byte[] node = listData.removeFirst();
        bytSize -= node.length;
        return node;
    }

    public synchronized void removeAll() {
        listData.clear();
        bytSize = 0;
    }

    public synchronized boolean isEmpty() {
        return listData.isEmpty();
    }
}
