/*
 * Chooses each row's RGB color: an item's own override color wins, and otherwise the row's rank
 * among the set's counters picks a point on the set's gradient through a per-channel linear blend.
 */
package dev.lanverex.model;

public final class ColorMath {
    private ColorMath() {}
    public static int lerp(int start, int end, float t) {
        t = Math.max(0f, Math.min(1f, t));
        int r = Math.round(((start >> 16) & 255) + (((end >> 16) & 255) - ((start >> 16) & 255)) * t);
        int g = Math.round(((start >> 8) & 255) + (((end >> 8) & 255) - ((start >> 8) & 255)) * t);
        int b = Math.round((start & 255) + ((end & 255) - (start & 255)) * t);
        return (r << 16) | (g << 8) | b;
    }
    public static int colorFor(LanverexSet set, LanverexItem item) {
        if (item.colorOverride) return item.color & 0x00ffffff;
        int index = 0, count = set.counterCount();
        for (LanverexItem candidate : set.items) {
            if (candidate.type != ItemType.COUNTER) continue;
            if (candidate == item || candidate.id.equals(item.id)) break;
            index++;
        }
        // With zero or one counter, t is 0, so the row gets gradientStart; with three counters,
        // ranks 0, 1 and 2 give t of 0, 0.5 and 1. A non-counter row is never matched, so index
        // reaches count and lerp clamps the resulting t to 1, which gives gradientEnd.
        return lerp(set.gradientStart, set.gradientEnd, count <= 1 ? 0f : (float) index / (count - 1));
    }

}
