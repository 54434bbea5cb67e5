/*
 * Holds the saved state: counter sets, templates, the active id of each, and the HUD flag. After
 * loading, normalize upgrades older schema values and drops null entries. It then has each set
 * repair itself, zeroes template counters, repoints active ids that no longer resolve and stamps
 * the current schema version. findSet and findTemplate are linear id lookups that return null for
 * a null id or a miss.
 */
package dev.lanverex.model;

import java.util.ArrayList;
import java.util.List;

public final class LanverexConfig {
    public int schemaVersion = 10;

    public List<LanverexSet> sets;
    public String activeSetId;
    public List<LanverexSet> templates;
    public String activeTemplateId;
    public boolean hudEnabled = true;

    public static LanverexConfig defaults() {
        LanverexConfig config = new LanverexConfig();
        config.sets = new ArrayList<LanverexSet>();
        config.activeSetId = null;
        config.templates = new ArrayList<LanverexSet>();
        config.activeTemplateId = null;
        return config;
    }

    public void normalize() {
        // The upgrade checks read this copy, while schemaVersion itself is set to 10 only at the
        // end.
        int loadedSchema = schemaVersion;
        if (sets == null) sets = new ArrayList<LanverexSet>();
        if (templates == null) templates = new ArrayList<LanverexSet>();
        // Walks backwards so that removing an entry does not skip the one after it.
        for (int index = sets.size() - 1; index >= 0; index--) {
            if (sets.get(index) == null) sets.remove(index);
        }
        for (int index = 0; index < sets.size(); index++) {
            // Schemas before 6 stored the scale relative to the old base scale.
            if (loadedSchema < 6) {
                float oldSize = sets.get(index).hudScale;
                // For example, a stored 0.75 becomes 1.0 and 1.5 becomes 2.0; zero or negative
                // sizes fall back to 1.
                sets.get(index).hudScale = oldSize <= 0f ? 1f : oldSize / LanverexSet.BASE_HUD_SCALE;
            }
            // Schemas before 7 had no background flag; turn it on.
            if (loadedSchema < 7) sets.get(index).showBackground = true;
            // The list index supplies the fallback name, so the third unnamed set becomes Counter
            // set 3.
            sets.get(index).normalize(index);
        }

        // Templates never keep counter values.
        for (int index = templates.size() - 1; index >= 0; index--) {
            if (templates.get(index) == null) templates.remove(index);
        }
        for (int index = 0; index < templates.size(); index++) {
            templates.get(index).normalize(index);
            templates.get(index).resetCounterValues();
        }

        if (sets.isEmpty()) activeSetId = null;
        else if (activeSetId == null || findSet(activeSetId) == null) activeSetId = sets.get(0).id;
        if (templates.isEmpty()) activeTemplateId = null;
        else if (activeTemplateId == null || findTemplate(activeTemplateId) == null) activeTemplateId = templates.get(0).id;
        schemaVersion = 10;
    }

    public LanverexSet findSet(String id) {
        if (id == null) return null;
        for (LanverexSet set : sets) if (id.equals(set.id)) return set;
        return null;
    }

    public LanverexSet activeSet() {
        return findSet(activeSetId);
    }

    public LanverexSet findTemplate(String id) {
        if (id == null) return null;
        for (LanverexSet template : templates) if (id.equals(template.id)) return template;
        return null;
    }

    public LanverexSet activeTemplate() {
        return findTemplate(activeTemplateId);
    }
}
