/*
 * Models one counter set or template: an ordered item list, the selected counter, and display
 * settings such as position, scale, line height and gradient ends. create fills in defaults.
 * normalize repairs a loaded set by dropping null items, resetting out-of-range values, and
 * reselecting the first counter when the selection is missing or is not a counter. The lookup
 * helpers scan items in list order.
 */
package dev.lanverex.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class LanverexSet {
    /** Scale baseline of schemas before 6. */
    public static final float BASE_HUD_SCALE = 0.75f;
    public String id;
    public String name;
    public List<LanverexItem> items;
    public String selectedItemId;

    /** Adjusting a row also adjusts every counter above it. */
    public boolean cascade;
    public boolean visible;
    public boolean showTitle;
    public boolean boldTitle;
    public boolean tintAll;
    public boolean showBackground;
    public boolean textShadow;
    public boolean showPercentages;

    public int lineHeight;
    public int gradientStart;
    public int gradientEnd;
    public int hudX;
    public int hudY;
    public float hudScale;

    public static LanverexSet create(String name) {
        LanverexSet set = new LanverexSet();
        set.id = UUID.randomUUID().toString();
        set.name = name;
        set.items = new ArrayList<LanverexItem>();
        set.selectedItemId = null;
        set.visible = true;
        set.showTitle = true;
        set.boldTitle = false;
        set.showBackground = true;
        set.lineHeight = 14;
        set.gradientStart = 0x8b5cf6;
        set.gradientEnd = 0x22d3ee;
        set.hudX = 24;
        set.hudY = 28;
        set.hudScale = 1f;
        return set;
    }

    public void normalize(int setIndex) {
        if (id == null || id.trim().isEmpty()) id = UUID.randomUUID().toString();
        // setIndex is zero-based, so index 0 yields Counter set 1.
        if (name == null || name.trim().isEmpty()) name = "Counter set " + (setIndex + 1);
        if (items == null) items = new ArrayList<LanverexItem>();
        // Iterates backwards so that null removals do not shift unvisited items; each surviving
        // item normalizes itself.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) == null) items.remove(i);
            else items.get(i).normalize();
        }
        if (gradientStart == 0) gradientStart = 0x8b5cf6;
        if (gradientEnd == 0) gradientEnd = 0x22d3ee;
        // Only values from 10 to 40 inclusive are kept; for example, 8 or 41 resets to 14.
        if (lineHeight < 10 || lineHeight > 40) lineHeight = 14;
        // Scale must lie between 0.5 and 2 inclusive, otherwise it reverts to 1.
        if (hudScale < 0.5f || hudScale > 2f) hudScale = 1f;
        if (hudX < 0) hudX = 24;
        if (hudY < 0) hudY = 28;
        // The selection must point at a counter, so a stale id or a text row moves it to the first
        // counter, or to null when the set has no counters.
        LanverexItem selected = find(selectedItemId);
        if (selected == null || selected.type != ItemType.COUNTER) {
            LanverexItem first = firstCounter();
            selectedItemId = first == null ? null : first.id;
        }
    }

    public LanverexItem find(String itemId) {
        if (itemId == null) return null;
        for (LanverexItem item : items) if (itemId.equals(item.id)) return item;
        return null;
    }

    public int indexOf(String itemId) {
        // Unlike find, this calls equals on each item's id, so every item needs a non-null id,
        // which normalize provides; a null itemId simply returns -1.
        for (int i = 0; i < items.size(); i++) if (items.get(i).id.equals(itemId)) return i;
        return -1;
    }

    public LanverexItem firstCounter() {
        for (LanverexItem item : items) if (item.type == ItemType.COUNTER) return item;
        return null;
    }

    public int counterCount() {
        int count = 0;
        for (LanverexItem item : items) if (item.type == ItemType.COUNTER) count++;
        return count;
    }

    public void resetCounterValues() {
        for (LanverexItem item : items) if (item.type == ItemType.COUNTER) item.value = 0;
    }
}
