/*
 * Stand-in for the Xprinter POS printer SDK (net.posprinter), which is not served on Maven
 * Central: only the members the app calls. A bounded queue: when full, the oldest entry is dropped.
 */
package net.posprinter.utils;

import java.util.ArrayDeque;

public class RoundQueue<T> {
    private final int capacity;
    private final ArrayDeque<T> queue = new ArrayDeque<>();

    public RoundQueue(int capacity) {
        this.capacity = capacity;
    }

    public synchronized void addLast(T item) {
        if (queue.size() >= capacity) {
            queue.pollFirst();
        }
        queue.addLast(item);
    }

    public synchronized void clear() {
        queue.clear();
    }
}
