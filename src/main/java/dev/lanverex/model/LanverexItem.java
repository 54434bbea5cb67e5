/*
 * Models one row: a counter with a value, a text line or a spacer, each identified by a random
 * UUID string. The factories set per-kind defaults, and normalize repairs fields that were loaded
 * as null or zero.
 */
package dev.lanverex.model;

import java.util.UUID;

/** A single display row. */
public final class LanverexItem {
    public String id;
    public ItemType type;
    public String label;
    public int value;

    /** When false, the set's gradient decides the color. */
    public boolean colorOverride;
    public int color;
    public boolean muted;
    public boolean tintText;

    public static LanverexItem counter(String label) {
        LanverexItem item = base(ItemType.COUNTER, label);
        item.color = 0x8b5cf6;
        return item;
    }

    public static LanverexItem text(String label) {
        LanverexItem item = base(ItemType.TEXT, label);
        item.muted = true;
        return item;
    }

    public static LanverexItem spacer() {
        return base(ItemType.SPACER, "New row");
    }

    private static LanverexItem base(ItemType type, String label) {
        LanverexItem item = new LanverexItem();
        item.id = UUID.randomUUID().toString();
        item.type = type;
        item.label = label;
        return item;
    }

    public void normalize() {
        // A blank or missing id gets a fresh UUID so that id lookups and indexOf have a value to
        // compare.
        if (id == null || id.trim().isEmpty()) id = UUID.randomUUID().toString();
        if (type == null) type = ItemType.COUNTER;
        if (label == null) label = type == ItemType.SPACER ? "New row" : "Untitled";
        // A stored color of 0 counts as unset, so black cannot be kept and is replaced by
        // 0x8b5cf6.
        if (color == 0) color = 0x8b5cf6;
    }
}
