/*
 * Tracks an odd capacity, a threshold of 30% of it, and half the capacity. When a requested count
 * passes the threshold, the capacity doubles plus one until the threshold covers the count, then
 * onResize is called with the old and new capacity. Subclasses must resize their storage in
 * onResize.
 */
package net.brinevio.buka.game;

public abstract class ResizableTable {
    protected int capacity;
    protected int count;
    protected int half;
    private int threshold;

    public ResizableTable(int initialSize) {
        // An initialSize of 200 gives 60, which the next lines make odd as 61. Any size below 104
        // starts from 31.
        capacity = Math.max(initialSize * 30 / 100, 31);
        // make the capacity odd
        capacity += (capacity + 1) % 2;
        threshold = capacity * 30 / 100;
        half = capacity / 2;
    }

    protected final void ensureCapacity(int minCap) {
        if (minCap > threshold) {
            int newSize = capacity;
            int newThreshold = threshold;

            // From capacity 61 (threshold 18), a request for 20 grows to 123, whose threshold is
            // 36.
            while (newThreshold < minCap) {
                newSize *= 2;
                newSize++;

                newThreshold = newSize * 30 / 100;
            }
            int oldCapacity = capacity;
            this.capacity = newSize;
            this.threshold = newThreshold;
            this.half = newSize / 2;

            this.onResize(oldCapacity, newSize);
        }
    }

    protected abstract void onResize(int oldCapacity, int newCapacity);
}
