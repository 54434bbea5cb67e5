/*
 * Applies counter changes to a set and computes each counter's share of the total. adjust changes
 * the target row, and when the set cascades it also changes every counter above it.
 */
package dev.lanverex.model;

public final class CounterMath {
    private CounterMath() {}

    public static int adjust(LanverexSet set, String itemId, int delta) {
        int start = set.indexOf(itemId);
        if (start < 0) return 0;
        int from = set.cascade ? 0 : start;
        int changed = 0;
        for (int i = from; i <= start; i++) {
            LanverexItem item = set.items.get(i);
            if (item.type != ItemType.COUNTER) continue;
            // The sum is done in long and then clamped, so 2147483647 + 1 stays at
            // Integer.MAX_VALUE; because that value is unchanged, it is not counted.
            long next = Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, (long) item.value + delta));
            int truncated = (int) next;
            if (item.value != truncated) {
                item.value = truncated;
                changed++;
            }
        }
        return changed;
    }

    /** Share of the counter total, rounded to tenths of a percent. */
    public static int percentageTenths(LanverexSet set, LanverexItem item) {
        long total = 0;
        for (LanverexItem candidate : set.items) {
            if (candidate.type == ItemType.COUNTER) total += candidate.value;
        }
        // A zero total returns 0 instead of dividing. For example, value 1 out of a total of 3
        // gives round(333.33) = 333, which is 33.3%.
        if (total == 0) return 0;
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE,
                Math.round((item.value * 1000.0) / total)));
    }
}
