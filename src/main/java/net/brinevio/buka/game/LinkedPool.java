/*
 * Keeps objects in a doubly linked list stored in parallel int arrays, so each element is
 * addressed by a stable integer index. Slots 0 and 1 are the head and tail sentinels. free works
 * as a stack of indices: grow pops the next spare index, release pushes one back, and all arrays
 * double when no spare is left. add appends before the tail, insertAfter links after a given
 * index, and copyValues walks from the head in list order.
 */
package net.brinevio.buka.game;

import mojo.Platform;

public class LinkedPool {
    private int[] next;
    private int[] prev;
    /**
     * Entries below usedCount are cells in use; the rest are spare indices.
     */
    private int[] free;
    // total used cells
    private int usedCount;
    private Object[] values;

    public LinkedPool() {
    }

    public LinkedPool(int capacity) {
        allocate(Math.max(16, 256));
        // slots 0 and 1 are the head and tail sentinels
        this.usedCount = 2;
        next[0] = 1;
        prev[1] = 0;
    }


    /**
     * Splices alloc between prev and its old successor. The last step must read next[alloc], which
     * the first line sets.
     */
    private void link(int prev, int alloc) {
        this.next[alloc] = this.next[prev];
        this.prev[alloc] = prev;
        this.next[prev] = alloc;
        this.prev[this.next[alloc]] = alloc;
    }

    /**
     * Copies the highest set bit into every lower bit, then adds one. Decrementing first keeps
     * exact powers of two, so 100 gives 128 and 64 gives 64.
     */
    public static int nextPowerOfTwo(int v) {
        v--;
        v |= v >> 16;
        v |= v >> 8;
        v |= v >> 4;
        v |= v >> 2;
        v |= v >> 1;
        v++;
        return v;
    }

    private int grow() {
        if (usedCount == free.length) {
            // When every slot is used, 256 slots become 512, and the new spare entries are the
            // indices 256 to 511.
            final int newSize = (usedCount) * 2;
            int[] newDyArray = new int[newSize];
            Platform.copyInts(free, 0, newDyArray, 0, free.length);
            for (int i = free.length; i < newDyArray.length; i++) {
                newDyArray[i] = i;
            }
            free = newDyArray;
            this.next = mojo.SpriteBatch.copyOf(this.next, newSize);
            this.prev = mojo.SpriteBatch.copyOf(this.prev, newSize);
            Object[] copy = new Object[newSize];
            Platform.copyObjects(this.values, 0, copy, 0, this.values.length);
            this.values = copy;
        }
        return free[usedCount++];
    }


    public static int bitCount(int i) {
        // Counts set bits by summing them in 2-, 4- and 8-bit fields; 0b1011 gives 3.
        i = i - ((i >> 1) & 0x55555555);
        i = (i & 0x33333333) + ((i >> 2) & 0x33333333);
        i = (i + (i >> 4)) & 0x0f0f0f0f;
        i = i + (i >> 8);
        i = i + (i >> 16);
        return i & 0x3f;
    }

    public static int lowestSetBit(int value) {
        // Isolates the lowest set bit and counts the ones below it: 12 gives 4, then 3, then 2. An
        // input of 0 gives 32.
        return bitCount((-value & value) - 1);
    }


    private void allocate(int newCapacity) {
        this.free = new int[newCapacity];
        for (int i = 0; i < free.length; i++) {
            free[i] = i;
        }
        this.next = new int[newCapacity];
        this.prev = new int[newCapacity];
        this.values = new Object[newCapacity];
    }

    private void release(int i) {
        free[--usedCount] = i;
    }

    public final int size() {
        return usedCount - 2;
    }

    public final int add(Object obj) {
        final int alloc = grow();
        values[alloc] = obj;
        // prev[1] is the last real cell, or the head when the list is empty, so the new cell goes
        // just before the tail.
        link(prev[1], alloc);
        return alloc;
    }

    public final int insertAfter(int index, Object obj) {
        final int alloc = grow();
        values[alloc] = obj;
        // The new cell is linked between index and next[index].
        link(index, alloc);
        return alloc;
    }

    public final Object remove(int i) {
        // The index must be in the list. It becomes the next index that grow hands out.
        release(i);
        Object value = values[i];
        values[i] = null;
        prev[next[i]] = prev[i];
        next[prev[i]] = next[i];
        return value;
    }

    public final void copyValues(Object[] arr, int of, int count) {
        // Copies at most size() values, so a larger count leaves the rest of arr untouched.
        final int toCopy = Math.min(count, usedCount - 2);
        int n = next[0];
        for (int i = 0; i < toCopy; i++) {
            arr[i + of] = values[n];
            n = next[n];
        }
    }

    public final void clear() {
        int n = this.next[0];
        // release does not change next, so next[n] can still be read to continue the walk.
        // Relinking the sentinels afterwards empties the list.
        while (n != 1) {
            release(n);
            values[n] = null;
            n = this.next[n];
        }
        this.next[0] = 1;
        this.prev[1] = 0;
    }
}
