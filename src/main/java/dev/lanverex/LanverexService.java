/*
 * Owns the live LanverexConfig and carries out every edit to sets, templates and their items,
 * saving through the store after each change. Content edits first push a JSON snapshot of the
 * whole config onto an undo stack. Undo and redo swap such snapshots and normalize the restored
 * config. Selection-only changes such as selectSet and cycleCounter save without a snapshot, so
 * they cannot be undone. Layouts are exported through LayoutCodec. Imports accept four input
 * shapes, validate them and clone them with fresh ids before adding them.
 */
package dev.lanverex;

import dev.lanverex.data.LayoutCodec;
import dev.lanverex.data.LanverexStore;
import dev.lanverex.model.CounterMath;
import dev.lanverex.model.ItemType;
import dev.lanverex.model.LanverexConfig;
import dev.lanverex.model.LanverexItem;
import dev.lanverex.model.LanverexSet;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

public final class LanverexService {
    /**
     * Maximum import length in characters: 256 * 1024 = 262,144.
     */
    private static final int MAX_IMPORT_LENGTH = 256 * 1024;
    /**
     * Maximum number of items a single imported layout may hold.
     */
    private static final int MAX_IMPORTED_ROWS = 2048;

    private final LanverexStore store;
    private LanverexConfig config;
    /**
     * Newest snapshot sits at the head, because push adds to the front. checkpoint trims the
     * oldest entries from the tail past 80.
     */
    private final Deque<String> undo = new ArrayDeque<>();
    private final Deque<String> redo = new ArrayDeque<>();

    public LanverexService(LanverexStore store, LanverexConfig config) { this.store = store; this.config = config; }
    public LanverexConfig config() { return config; }
    public LanverexSet activeSet() { return config.activeSet(); }
    public LanverexSet activeTemplate() { return config.activeTemplate(); }

    public void checkpoint() { checkpoint(store.toJson(config)); }

    /**
     * Taking a new checkpoint clears redo, because redo states belong to a branch that the new
     * edit abandons.
     */
    private void checkpoint(String snapshot) {
        undo.push(snapshot);
        while (undo.size() > 80) undo.removeLast();
        redo.clear();
    }

    public void save() { store.save(config); }

    /**
     * Pushes the current state onto redo before restoring, so redo can return to it. The restored
     * config is normalized and saved right away.
     */
    public boolean undo() {
        if (undo.isEmpty()) return false;
        redo.push(store.toJson(config));
        config = store.fromJson(undo.pop(), LanverexConfig.class);
        config.normalize();
        save();
        return true;
    }

    /**
     * Mirror of undo: the current state goes back onto undo before the redo snapshot replaces it.
     */
    public boolean redo() {
        if (redo.isEmpty()) return false;
        undo.push(store.toJson(config));
        config = store.fromJson(redo.pop(), LanverexConfig.class);
        config.normalize();
        save();
        return true;
    }

    public LanverexSet createSet() {
        checkpoint();
        LanverexSet set = LanverexSet.create("Untitled set");
        // Staggers the new HUD position by 10 per existing set. With 3 sets it moves 30 on each
        // axis, so new sets do not sit exactly on top of each other.
        set.hudX += config.sets.size() * 10;
        set.hudY += config.sets.size() * 10;
        config.sets.add(set);
        config.activeSetId = set.id;
        save();
        return set;
    }

    public LanverexSet duplicateActiveSet() {
        LanverexSet active = activeSet();
        if (active == null) return null;
        checkpoint();
        LanverexSet copy = store.fromJson(store.toJson(active), LanverexSet.class);
        // The copy and each of its items get fresh UUIDs, so finding by id never hits the
        // original.
        copy.id = UUID.randomUUID().toString();
        copy.name = active.name + " copy";
        copy.hudX += 12;
        copy.hudY += 12;
        for (LanverexItem item : copy.items) item.id = UUID.randomUUID().toString();
        // Selection is not carried over: the copy selects its first counter, or null if it has
        // none.
        copy.selectedItemId = copy.firstCounter() == null ? null : copy.firstCounter().id;
        // Inserted right after the original and made active.
        config.sets.add(config.sets.indexOf(active) + 1, copy);
        config.activeSetId = copy.id;
        save();
        return copy;
    }

    public LanverexSet createTemplate() {
        checkpoint();
        LanverexSet template = LanverexSet.create("Untitled template");
        config.templates.add(template);
        config.activeTemplateId = template.id;
        save();
        return template;
    }

    public LanverexSet createTemplateFromActiveSet() { return createTemplateFromSet(activeSet()); }

    public LanverexSet createTemplateFromSet(LanverexSet source) {
        if (source == null) return null;
        checkpoint();
        // resetValues is true, so every counter in the template starts at 0.
        LanverexSet template = cloneSet(source, source.name, true);
        config.templates.add(template);
        config.activeTemplateId = template.id;
        save();
        return template;
    }

    public LanverexSet duplicateActiveTemplate() {
        LanverexSet active = activeTemplate();
        if (active == null) return null;
        checkpoint();
        LanverexSet copy = cloneSet(active, active.name + " copy", true);
        config.templates.add(config.templates.indexOf(active) + 1, copy);
        config.activeTemplateId = copy.id;
        save();
        return copy;
    }

    public LanverexSet createSetFromActiveTemplate() {
        LanverexSet template = activeTemplate();
        if (template == null) return null;
        checkpoint();
        // Templates pass through cloneSet with values reset, and the new set is staggered like
        // createSet.
        LanverexSet set = cloneSet(template, template.name, true);
        set.hudX += config.sets.size() * 10;
        set.hudY += config.sets.size() * 10;
        config.sets.add(set);
        config.activeSetId = set.id;
        save();
        return set;
    }

    public boolean deleteActiveSet() {
        if (config.sets.isEmpty() || activeSet() == null) return false;
        checkpoint();
        int removed = config.sets.indexOf(activeSet());
        config.sets.remove(removed);
        // Selects the set now at the removed index, or the last one. For example, removing index 2
        // of 3 leaves 2 sets; min(2, 1) = 1 selects the new last set.
        config.activeSetId = config.sets.isEmpty() ? null : config.sets.get(Math.max(0, Math.min(removed, config.sets.size() - 1))).id;
        save();
        return true;
    }

    public boolean deleteActiveTemplate() {
        LanverexSet active = activeTemplate();
        if (active == null) return false;
        checkpoint();
        int removed = config.templates.indexOf(active);
        config.templates.remove(removed);
        config.activeTemplateId = config.templates.isEmpty() ? null : config.templates.get(Math.max(0, Math.min(removed, config.templates.size() - 1))).id;
        save();
        return true;
    }

    /**
     * Unknown ids are ignored without saving.
     */
    public void selectSet(String id) { if (config.findSet(id) != null) { config.activeSetId = id; save(); } }
    public void selectTemplate(String id) { if (config.findTemplate(id) != null) { config.activeTemplateId = id; save(); } }

    public boolean moveSet(int from, int to) {
        if (from < 0 || from >= config.sets.size()) return false;
        // The target is clamped into range. With 5 sets, moveSet(1, 99) moves to index 4. When the
        // clamped target equals from, it returns false without a checkpoint.
        int clamped = Math.max(0, Math.min(to, config.sets.size() - 1));
        if (from == clamped) return false;
        checkpoint();
        LanverexSet set = config.sets.remove(from);
        config.sets.add(clamped, set);
        save();
        return true;
    }

    public boolean moveTemplate(int from, int to) {
        if (from < 0 || from >= config.templates.size()) return false;
        int clamped = Math.max(0, Math.min(to, config.templates.size() - 1));
        if (from == clamped) return false;
        checkpoint();
        LanverexSet template = config.templates.remove(from);
        config.templates.add(clamped, template);
        save();
        return true;
    }

    public LanverexItem addItem(ItemType type) { return addItem(activeSet(), type); }

    public LanverexItem addItem(LanverexSet set, ItemType type) {
        if (set == null) return null;
        checkpoint();
        // COUNTER and TEXT get their own factories. Any other type, null included, becomes a
        // spacer.
        LanverexItem item = type == ItemType.COUNTER ? LanverexItem.counter("New counter") : type == ItemType.TEXT ? LanverexItem.text("Text label") : LanverexItem.spacer();
        set.items.add(item);
        // Only a new counter takes the selection, since the selection is meant to point at a
        // counter.
        if (item.type == ItemType.COUNTER) set.selectedItemId = item.id;
        save();
        return item;
    }

    public boolean duplicateItem(String id) {
        LanverexSet set = activeSet();
        LanverexItem original = set == null ? null : set.find(id);
        if (original == null) return false;
        checkpoint();
        LanverexItem copy = store.fromJson(store.toJson(original), LanverexItem.class);
        copy.id = UUID.randomUUID().toString();
        copy.label = copy.label + " copy";
        // The copy goes directly below the original.
        int index = set.indexOf(id);
        set.items.add(index + 1, copy);
        if (copy.type == ItemType.COUNTER) set.selectedItemId = copy.id;
        save();
        return true;
    }

    public boolean deleteItem(String id) { return deleteItem(activeSet(), id); }

    public boolean deleteItem(LanverexSet set, String id) {
        int index = set == null ? -1 : set.indexOf(id);
        if (index < 0) return false;
        checkpoint();
        set.items.remove(index);
        // If the deleted row was the selection, or the selection is not a counter, the selection
        // falls back to the first counter, or null.
        LanverexItem selection = set.find(set.selectedItemId);
        if (selection == null || selection.type != ItemType.COUNTER) {
            LanverexItem first = set.firstCounter();
            set.selectedItemId = first == null ? null : first.id;
        }
        save();
        return true;
    }

    public boolean moveItem(int from, int to) { return moveItem(activeSet(), from, to); }

    public boolean moveItem(LanverexSet set, int from, int to) {
        // Same clamping and no-op rule as moveSet, applied to the items of the given set.
        if (set == null || from < 0 || from >= set.items.size()) return false;
        int clamped = Math.max(0, Math.min(to, set.items.size() - 1));
        if (from == clamped) return false;
        checkpoint();
        LanverexItem item = set.items.remove(from);
        set.items.add(clamped, item);
        save();
        return true;
    }

    /**
     * Only the sign of direction is used: any negative value steps by -1, and zero or positive
     * steps by +1. The snapshot is taken before CounterMath.adjust, since that call changes the
     * set directly. It becomes a checkpoint only if the returned delta is non-zero.
     */
    public int adjustActive(int direction) {
        LanverexSet set = activeSet();
        if (set == null) return 0;
        LanverexItem item = set.find(set.selectedItemId);
        // A missing or non-counter selection falls back to the first counter.
        if (item == null || item.type != ItemType.COUNTER) item = set.firstCounter();
        if (item == null) return 0;
        String before = store.toJson(config);
        int delta = CounterMath.adjust(set, item.id, direction < 0 ? -1 : 1);
        // Nothing changed, so no checkpoint is taken and the history stays as it was
        if (delta == 0) return 0;
        checkpoint(before);
        // The selection is moved to the counter actually adjusted, so a fallback counter becomes
        // the selected one.
        set.selectedItemId = item.id;
        save();
        return delta;
    }

    /**
     * Steps from the current index by delta, then 2*delta and so on, wrapping both ways, until it
     * finds a counter. With 4 items and delta -1 from index 0, step 1 gives -1, wrapped to 3. At i
     * = size it comes back to the start, so a single counter selects itself.
     */
    public LanverexItem cycleCounter(int delta) {
        LanverexSet set = activeSet();
        if (set == null || set.counterCount() == 0) return null;
        int current = set.indexOf(set.selectedItemId);
        for (int i = 1; i <= set.items.size(); i++) {
            int next = (current + delta * i) % set.items.size();
            if (next < 0) next += set.items.size();
            LanverexItem candidate = set.items.get(next);
            if (candidate.type == ItemType.COUNTER) { set.selectedItemId = candidate.id; save(); return candidate; }
        }
        return null;
    }

    /**
     * Zeroes every counter in the active set as one undoable step. Text and spacer rows are
     * untouched.
     */
    public void resetActiveValues() {
        LanverexSet set = activeSet();
        if (set == null) return;
        checkpoint();
        for (LanverexItem item : set.items) if (item.type == ItemType.COUNTER) item.value = 0;
        save();
    }

    public String exportActiveSet() { return exportSet(activeSet()); }
    public String exportActiveTemplate() { return exportTemplate(activeTemplate()); }
    /**
     * exportLayout returns an empty string for a null source.
     */
    public String exportSet(LanverexSet set) { return exportLayout(set, "set"); }
    public String exportTemplate(LanverexSet template) { return exportLayout(template, "template"); }

    public LanverexSet importSet(String json) {
        // parseLayout throws before the checkpoint, so a failed import leaves both history and
        // config unchanged.
        ParsedLayout parsed = parseLayout(json);
        checkpoint();
        // Counters are zeroed only when the source was a template; plain set imports keep their
        // values.
        LanverexSet set = cloneSet(parsed.layout, parsed.layout.name, parsed.templateSource);
        set.normalize(config.sets.size());
        config.sets.add(set);
        config.activeSetId = set.id;
        save();
        return set;
    }

    public LanverexSet importTemplate(String json) {
        ParsedLayout parsed = parseLayout(json);
        checkpoint();
        // Template imports always zero their counters, whichever shape they came from.
        LanverexSet template = cloneSet(parsed.layout, parsed.layout.name, true);
        template.normalize(config.templates.size());
        config.templates.add(template);
        config.activeTemplateId = template.id;
        save();
        return template;
    }

    private String exportLayout(LanverexSet source, String kind) {
        if (source == null) return "";
        return LayoutCodec.encode(source, "template".equals(kind));
    }

    /**
     * Formats are tried in order: LayoutCodec's compact form, the "tallymark-layout" wrapper at
     * version 1, the legacy "tallymark-template" wrapper, then a bare set.
     * IllegalArgumentException keeps its own message. Any other exception becomes a generic
     * invalid-JSON error.
     */
    private ParsedLayout parseLayout(String json) {
        // Null or whitespace-only input is refused before any parsing.
        if (json == null || json.trim().isEmpty()) throw new IllegalArgumentException("Paste layout JSON first");
        if (json.length() > MAX_IMPORT_LENGTH) throw new IllegalArgumentException("Layout JSON is too large");
        try {
            LayoutCodec.Decoded compact = LayoutCodec.decode(json);
            // A null result from decode means the text is not in the compact form, so the JSON
            // shapes are tried next.
            if (compact != null) {
                validateLayout(compact.layout);
                return new ParsedLayout(compact.layout, compact.template);
            }

            LayoutExchange wrapper = store.fromJson(json, LayoutExchange.class);
            // The format string picks the shape. JSON that parses but carries another format falls
            // through to the next attempt.
            if (wrapper != null && "tallymark-layout".equals(wrapper.format)) {
                if (wrapper.version != 1) throw new IllegalArgumentException("Unsupported layout version");
                if (!"set".equals(wrapper.kind) && !"template".equals(wrapper.kind)) {
                    throw new IllegalArgumentException("Unknown layout type");
                }
                validateLayout(wrapper.layout);
                return new ParsedLayout(wrapper.layout, "template".equals(wrapper.kind));
            }

            LegacyTemplateExchange legacy = store.fromJson(json, LegacyTemplateExchange.class);
            if (legacy != null && "tallymark-template".equals(legacy.format)) {
                validateLayout(legacy.template);
                return new ParsedLayout(legacy.template, true);
            }

            // Last resort: the text is read as a bare LanverexSet and treated as a set, not a
            // template.
            LanverexSet raw = store.fromJson(json, LanverexSet.class);
            validateLayout(raw);
            return new ParsedLayout(raw, false);
        } catch (IllegalArgumentException exception) {
            throw exception;
        } catch (Exception ignored) {
            throw new IllegalArgumentException("Invalid Tallymark layout JSON");
        }
    }

    /**
     * Rejects a null layout or item list, more than 2048 items, and a NaN or infinite scale. It
     * then normalizes the layout and truncates the name to 80 characters and each label to 120.
     */
    private void validateLayout(LanverexSet layout) {
        if (layout == null || layout.items == null) throw new IllegalArgumentException("Invalid Tallymark layout JSON");
        if (layout.items.size() > MAX_IMPORTED_ROWS) throw new IllegalArgumentException("Layout has too many rows");
        if (Float.isNaN(layout.hudScale) || Float.isInfinite(layout.hudScale)) throw new IllegalArgumentException("Layout contains an invalid scale");
        layout.normalize(0);
        if (layout.name.length() > 80) layout.name = layout.name.substring(0, 80);
        for (LanverexItem item : layout.items) if (item.label.length() > 120) item.label = item.label.substring(0, 120);
    }

    /**
     * Copies source, then gives the copy and every non-null item fresh UUIDs. The selection is
     * carried over by mapping the old selected id to its new id. Without a match it falls back to
     * the first counter.
     */
    private LanverexSet cloneSet(LanverexSet source, String name, boolean resetValues) {
        LanverexSet copy = store.fromJson(store.toJson(source), LanverexSet.class);
        copy.id = UUID.randomUUID().toString();
        copy.name = name;
        String selection = null;
        for (LanverexItem item : copy.items) {
            if (item == null) continue;
            // This must be checked before the id is overwritten on the next line, or the match is
            // lost.
            boolean wasSelected = item.id != null && item.id.equals(source.selectedItemId);
            item.id = UUID.randomUUID().toString();
            if (wasSelected) selection = item.id;
            if (resetValues && item.type == ItemType.COUNTER) item.value = 0;
        }
        copy.selectedItemId = selection != null ? selection : copy.firstCounter() == null ? null : copy.firstCounter().id;
        return copy;
    }

    /**
     * Result of parseLayout: the parsed set, plus whether the input declared itself a template.
     */
    private static final class ParsedLayout {
        final LanverexSet layout;
        final boolean templateSource;

        ParsedLayout(LanverexSet layout, boolean templateSource) {
            this.layout = layout;
            this.templateSource = templateSource;
        }
    }

    /**
     * Shape of the legacy "tallymark-template" JSON, whose set sits under "template".
     */
    private static final class LegacyTemplateExchange {
        String format;
        LanverexSet template;
    }

    /**
     * Shape of the "tallymark-layout" wrapper: version must be 1 and kind "set" or "template".
     */
    private static final class LayoutExchange {
        String format;
        int version;
        String kind;
        LanverexSet layout;
    }
}
