/*
 * Converts a set to a short JSON string and back, tagged with a format name, a version and a kind
 * letter that is t for templates and s otherwise. encode packs eight set flags into one integer,
 * groups the gradient and HUD values into arrays and writes each item as a positional array.
 * decode applies the values to a fresh LanverexSet.create result, checking every field through the
 * array, string, integer and decimal helpers, which throw IllegalArgumentException on a wrong type
 * or range. decode returns null instead of throwing only when the text is not a JSON object or
 * carries no matching format tag.
 */
package dev.lanverex.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import dev.lanverex.model.ItemType;
import dev.lanverex.model.LanverexItem;
import dev.lanverex.model.LanverexSet;

/**
 * Compact JSON form of a set, using one-letter keys. Any value equal to its default is left out.
 * Decoding fills omitted values from LanverexSet.create, so the defaults written here must match the
 * ones it produces.
 */
public final class LayoutCodec {
    public static final String FORMAT = "tallymark-layout";
    public static final int VERSION = 2;

    /**
     * 38 is 32 + 4 + 2, meaning showBackground, showTitle and visible are on and every other flag
     * is off.
     */
    private static final int DEFAULT_OPTIONS = 38;
    private static final int DEFAULT_COLOR = 0x8B5CF6;
    /**
     * Caps the number of rows decode will accept.
     */
    private static final int MAX_ROWS = 2048;

    private LayoutCodec() {}

    public static String encode(LanverexSet set, boolean template) {
        JsonObject document = new JsonObject();
        document.addProperty("f", FORMAT);
        document.addProperty("v", VERSION);
        document.addProperty("k", template ? "t" : "s");
        document.addProperty("n", set.name);
        int options = options(set);
        // Example: a set with only visible and showTitle packs to 6, which differs from 38, so the
        // string gets "o":6.
        if (options != DEFAULT_OPTIONS) document.addProperty("o", options);
        if (set.lineHeight != 14) document.addProperty("l", set.lineHeight);
        // Both ends are written together whenever either one differs, because decodeGradient
        // requires exactly two entries.
        if (set.gradientStart != 0x8B5CF6 || set.gradientEnd != 0x22D3EE) {
            JsonArray gradient = new JsonArray();
            gradient.add(new JsonPrimitive(set.gradientStart));
            gradient.add(new JsonPrimitive(set.gradientEnd));
            document.add("g", gradient);
        }
        // All three values are written whenever any one differs, because decodeHud requires
        // exactly three. The scale is compared as an exact float.
        if (set.hudX != 24 || set.hudY != 28 || set.hudScale != 1.0F) {
            JsonArray hud = new JsonArray();
            hud.add(new JsonPrimitive(set.hudX));
            hud.add(new JsonPrimitive(set.hudY));
            hud.add(new JsonPrimitive(set.hudScale));
            document.add("h", hud);
        }
        // The selection is stored as an item index, not an id, and is left out when it matches no
        // item or is the first counter. Example: with items [text, counter, counter], selecting
        // the third item writes "q":2, while selecting the second writes nothing.
        int selected = set.indexOf(set.selectedItemId);
        int firstCounter = firstCounterIndex(set);
        if (selected >= 0 && selected != firstCounter) document.addProperty("q", selected);

        JsonArray rows = new JsonArray();
        for (LanverexItem item : set.items) rows.add(encodeRow(item));
        document.add("r", rows);
        return document.toString();
    }

    public static Decoded decode(String json) {
        // Malformed JSON text makes the parser throw rather than return null.
        JsonElement parsed = new JsonParser().parse(json);
        if (!parsed.isJsonObject()) return null;
        JsonObject document = parsed.getAsJsonObject();
        // A missing or different f returns null, but an f that is present and not a string throws
        // from string().
        if (!document.has("f") || !FORMAT.equals(string(document.get("f"), "format"))) return null;
        // The version must be exactly 2; a missing v also throws, because integer rejects null.
        if (integer(document.get("v"), "version") != VERSION) throw new IllegalArgumentException("Unsupported layout version");

        String kind = string(document.get("k"), "layout type");
        if (!"s".equals(kind) && !"t".equals(kind)) throw new IllegalArgumentException("Unknown layout type");
        // Starting from LanverexSet.create lets every omitted key keep the default that encode
        // compared against.
        LanverexSet set = LanverexSet.create(string(document.get("n"), "name"));

        int options = document.has("o") ? integer(document.get("o"), "options") : DEFAULT_OPTIONS;
        // Only the low eight bits may be set; 256 or any negative value is rejected.
        if ((options & ~0xFF) != 0) throw new IllegalArgumentException("Invalid layout options");
        // The bit positions must stay in step with options(): 1 cascade, 2 visible, 4 showTitle, 8
        // boldTitle, 16 tintAll, 32 showBackground, 64 textShadow, 128 showPercentages.
        set.cascade = (options & 1) != 0;
        set.visible = (options & 2) != 0;
        set.showTitle = (options & 4) != 0;
        set.boldTitle = (options & 8) != 0;
        set.tintAll = (options & 16) != 0;
        set.showBackground = (options & 32) != 0;
        set.textShadow = (options & 64) != 0;
        set.showPercentages = (options & 128) != 0;

        if (document.has("l")) set.lineHeight = integer(document.get("l"), "line height");
        if (document.has("g")) decodeGradient(document.get("g"), set);
        if (document.has("h")) decodeHud(document.get("h"), set);

        JsonArray rows = array(document.get("r"), "rows");
        // The size is checked before any row is decoded, so an oversized layout fails without
        // building items.
        if (rows.size() > MAX_ROWS) throw new IllegalArgumentException("Layout has too many rows");
        // Clearing drops any items create() added, so the decoded rows alone make up the list.
        set.items.clear();
        for (JsonElement encoded : rows) set.items.add(decodeRow(encoded));
        if (document.has("q")) {
            int selected = integer(document.get("q"), "selection");
            // An index that is out of range or points at a text or spacer row is ignored rather
            // than rejected.
            if (selected >= 0 && selected < set.items.size() && set.items.get(selected).type == ItemType.COUNTER) {
                set.selectedItemId = set.items.get(selected).id;
            }
        }
        return new Decoded(set, "t".equals(kind));
    }

    // Trailing fields that still hold their defaults are left out of the row.
    private static JsonArray encodeRow(LanverexItem item) {
        JsonArray row = new JsonArray();
        row.add(new JsonPrimitive(typeCode(item.type)));
        // Style bits: 1 colorOverride, 2 muted, 4 tintText; decodeRow accepts only these three.
        int style = (item.colorOverride ? 1 : 0) | (item.muted ? 2 : 0) | (item.tintText ? 4 : 0);
        // Text rows default to muted (2) and other types to 0, so a plain text row omits its
        // style.
        int defaultStyle = item.type == ItemType.TEXT ? 2 : 0;
        // Only spacers have a default label, so counter and text rows always carry their label.
        String defaultLabel = item.type == ItemType.SPACER ? "New row" : null;
        boolean writeLabel = defaultLabel == null || !defaultLabel.equals(item.label);
        boolean writeValue = item.value != 0;
        boolean writeColor = item.color != DEFAULT_COLOR;
        boolean writeStyle = style != defaultStyle;
        // Each field is written if it or any later field is needed, because decodeRow reads by
        // position. Example: a counter labelled Hits with value 0, default color and style 0
        // becomes [0,"Hits"]; with value 5 it becomes [0,"Hits",5].
        if (writeLabel || writeValue || writeColor || writeStyle) row.add(new JsonPrimitive(item.label));
        if (writeValue || writeColor || writeStyle) row.add(new JsonPrimitive(item.value));
        if (writeColor || writeStyle) row.add(new JsonPrimitive(item.color));
        if (writeStyle) row.add(new JsonPrimitive(style));
        return row;
    }

    private static LanverexItem decodeRow(JsonElement encoded) {
        JsonArray row = array(encoded, "row");
        // A row holds one to five entries: type code, label, value, color and style.
        if (row.size() < 1 || row.size() > 5) throw new IllegalArgumentException("Invalid layout row");
        int type = integer(row.get(0), "row type");
        LanverexItem item;
        // encode always writes a label for counter and text rows, so the Counter and Label
        // fallbacks apply only to rows it did not produce.
        if (type == 0) item = LanverexItem.counter(row.size() > 1 ? string(row.get(1), "row label") : "Counter");
        else if (type == 1) item = LanverexItem.text(row.size() > 1 ? string(row.get(1), "row label") : "Label");
        else if (type == 2) {
            // When the label is omitted, the label from LanverexItem.spacer() stays; encode omits
            // it only when it equals New row.
            item = LanverexItem.spacer();
            if (row.size() > 1) item.label = string(row.get(1), "row label");
        } else throw new IllegalArgumentException("Unknown row type");
        if (row.size() > 2) item.value = integer(row.get(2), "counter value");
        if (row.size() > 3) item.color = integer(row.get(3), "row color");
        // Without a fifth entry, the style flags keep whatever the item factory set.
        if (row.size() > 4) {
            int style = integer(row.get(4), "row options");
            // Any bit above 4, for example 8, is rejected.
            if ((style & ~7) != 0) throw new IllegalArgumentException("Invalid row options");
            item.colorOverride = (style & 1) != 0;
            item.muted = (style & 2) != 0;
            item.tintText = (style & 4) != 0;
        }
        return item;
    }

    private static void decodeGradient(JsonElement encoded, LanverexSet set) {
        JsonArray gradient = array(encoded, "gradient");
        if (gradient.size() != 2) throw new IllegalArgumentException("Invalid layout gradient");
        set.gradientStart = integer(gradient.get(0), "gradient start");
        set.gradientEnd = integer(gradient.get(1), "gradient end");
    }

    private static void decodeHud(JsonElement encoded, LanverexSet set) {
        JsonArray hud = array(encoded, "HUD layout");
        // The scale is read as a float, while x and y must be whole ints.
        if (hud.size() != 3) throw new IllegalArgumentException("Invalid HUD layout");
        set.hudX = integer(hud.get(0), "HUD x");
        set.hudY = integer(hud.get(1), "HUD y");
        set.hudScale = decimal(hud.get(2), "HUD scale");
    }

    private static int options(LanverexSet s) {
        // Example: cascade with tintAll packs to 1 + 16 = 17.
        return (s.cascade ? 1 : 0) | (s.visible ? 2 : 0) | (s.showTitle ? 4 : 0)
                | (s.boldTitle ? 8 : 0) | (s.tintAll ? 16 : 0) | (s.showBackground ? 32 : 0)
                | (s.textShadow ? 64 : 0) | (s.showPercentages ? 128 : 0);
    }

    /**
     * Returns -1 when the set has no counter, so encode then writes q for any matched selection.
     */
    private static int firstCounterIndex(LanverexSet s) {
        for (int i = 0; i < s.items.size(); i++) {
            if (s.items.get(i).type == ItemType.COUNTER) return i;
        }
        return -1;
    }

    /**
     * These codes are the stored row format; changing them would make earlier strings decode as
     * different row types.
     */
    private static int typeCode(ItemType type) {
        if (type == ItemType.COUNTER) return 0;
        if (type == ItemType.TEXT) return 1;
        if (type == ItemType.SPACER) return 2;
        throw new IllegalArgumentException("Unknown row type");
    }

    private static JsonArray array(JsonElement value, String name) {
        // Keys absent from the document reach here as null and are reported as invalid under the
        // given name.
        if (value == null || !value.isJsonArray()) throw new IllegalArgumentException("Invalid " + name);
        return value.getAsJsonArray();
    }

    private static String string(JsonElement value, String name) {
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()) {
            throw new IllegalArgumentException("Invalid " + name);
        }
        return value.getAsString();
    }

    /**
     * The number's text is parsed as a long and checked against the int range. A fraction such as
     * 1.5, or an exponent form, fails Long.parseLong and is reported as invalid rather than
     * truncated.
     */
    private static int integer(JsonElement value, String name) {
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
            throw new IllegalArgumentException("Invalid " + name);
        }
        try {
            long parsed = Long.parseLong(value.getAsString());
            if (parsed < Integer.MIN_VALUE || parsed > Integer.MAX_VALUE) throw new NumberFormatException();
            return (int) parsed;
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException("Invalid " + name);
        }
    }

    /**
     * Unlike integer, this accepts fractional numbers such as 1.5.
     */
    private static float decimal(JsonElement value, String name) {
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
            throw new IllegalArgumentException("Invalid " + name);
        }
        try {
            return Float.parseFloat(value.getAsString());
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException("Invalid " + name);
        }
    }

    /**
     * Pairs the decoded set with whether its kind letter was t.
     */
    public static final class Decoded {
        public final LanverexSet layout;
        public final boolean template;

        Decoded(LanverexSet layout, boolean template) {
            this.layout = layout;
            this.template = template;
        }
    }
}
