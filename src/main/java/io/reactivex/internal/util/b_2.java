package io.reactivex.internal.util;

public final class b_2<T> {
    public final float a;
    public T[] e;
    public int b;
    public int c_3;
    public int d;

    @SuppressWarnings("unchecked")
    public b_2() {
        this.a = 0.75f;
        // Capacity is 16 run through Pow2 and the resize threshold is 75% of it, so 16 slots give a
        // threshold of 12.
        int capacity = Pow2.roundToPowerOfTwo(16);
        this.b = capacity - 1;
        this.d = (int)(((float)capacity) * this.a);
        this.e = (T[]) new Object[capacity];
    }

    // Spreads the bits of a hash code before masking.
    public static int a(int val) {
        // Multiplying by this odd constant and folding the high half down lets masking with a
        // small power-of-two size still see the upper bits.
        val *= -1640531527;
        return val ^ val >>> 16;
    }

    // Clears the slot at pos and moves following colliding entries back so lookups keep working.
    public final boolean a(int pos, T[] keys, int mask) {
        // Removal drops the count first; the loop then walks the probe run from pos until it hits
        // an empty slot, which always ends it because the table never fills.
        --this.c_3;
        while(true) {
            int slot = pos + 1;
            while(true) {
                slot &= mask;
                T entry = keys[slot];
                if(entry == null) {
                    keys[pos] = null;
                    return true;
                }

                int home = mask & b_2.a(entry.hashCode());
                // An entry may move back into pos only if its home slot is not cyclically inside
                // (pos, slot]; otherwise moving it would put it before its home and lookups would
                // miss it.
                if(pos <= slot ? pos >= home || home > slot : pos >= home && home > slot) {
                    keys[pos] = entry;
                    pos = slot;
                    break;
                }

                ++slot;
            }
        }
    }
}
