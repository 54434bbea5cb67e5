/*
 * Exercises LanverexService and the model helpers CounterMath and ColorMath directly, along with
 * config normalising, with no game running. Each test gets its own temporary store and a default
 * config. set(n) makes a set through the service and adds n counters labelled C0, C1 and so on, so
 * that order and labels can be checked after moves. The tests cover the bounded undo history,
 * cascading counter steps held within int range, percentage and gradient maths, and set and row
 * management with its selection rules. They also cover templates that keep no values and the
 * repairs normalize makes to loaded JSON.
 */
package dev.lanverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dev.lanverex.data.LanverexStore;
import dev.lanverex.model.ColorMath;
import dev.lanverex.model.CounterMath;
import dev.lanverex.model.ItemType;
import dev.lanverex.model.LanverexConfig;
import dev.lanverex.model.LanverexItem;
import dev.lanverex.model.LanverexSet;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/** The rules every job rests on: history, sets and rows, counter steps, percentages, colours, normalising. */
public class ServiceTest {
    private File directory;
    private LanverexStore store;
    private LanverexService service;

    @Before public void setUp() throws Exception {
        directory = Files.createTempDirectory("service").toFile();
        store = new LanverexStore(directory);
        service = new LanverexService(store, LanverexConfig.defaults());
    }

    private LanverexSet set(int counters) {
        LanverexSet set = service.createSet();
        for (int i = 0; i < counters; i++) service.addItem(set, ItemType.COUNTER).label = "C" + i;
        return set;
    }

    /**
     * There are 85 changes, but only 80 undos succeed, so the history keeps the newest 80 and the
     * first 5 sets stay. One redo brings back a sixth set. Any new change, here createTemplate,
     * empties the redo list.
     */
    @Test public void undoKeepsEightyStepsAndANewEditClearsRedo() {
        for (int i = 0; i < 85; i++) service.createSet();
        int undone = 0;
        while (service.undo()) undone++;
        assertEquals(80, undone);
        assertEquals(5, service.config().sets.size());
        assertTrue(service.redo());
        assertEquals(6, service.config().sets.size());
        service.createTemplate();
        assertFalse(service.redo());
    }

    /**
     * With the counter at Integer.MAX_VALUE, a +1 step changes 0 counters and records nothing.
     * That is why the earlier undone template can still be redone.
     */
    @Test public void aCounterStepThatChangesNothingLeavesTheHistoryAlone() {
        LanverexSet set = set(1);
        set.items.get(0).value = Integer.MAX_VALUE;
        service.createTemplate();
        service.undo();
        assertEquals(0, service.adjustActive(1));
        assertTrue(service.redo());
        assertEquals(1, service.config().templates.size());
    }

    @Test public void counterStepsCascadeUpwardsWithinIntBounds() {
        LanverexSet set = set(3);
        service.addItem(set, ItemType.TEXT);
        set.selectedItemId = set.items.get(1).id;
        // adjustActive(5) raises the selected counter by 1, not 5. It returns 1 because cascade is
        // off and only that counter changed.
        assertEquals(1, service.adjustActive(5));
        assertEquals(1, set.items.get(1).value);
        set.cascade = true;
        // With cascade on, a step also moves the counters above the chosen one. The first counter
        // is at Integer.MIN_VALUE and cannot go lower, so -1 on the second changes only the
        // second, giving a count of 1.
        set.items.get(0).value = Integer.MIN_VALUE;
        assertEquals(1, CounterMath.adjust(set, set.items.get(1).id, -1));
        assertEquals(Integer.MIN_VALUE, set.items.get(0).value);
        // +1 on the third counter moves it and both counters above it, a count of 3, and the third
        // ends at 1.
        assertEquals(3, CounterMath.adjust(set, set.items.get(2).id, 1));
        assertEquals(0, set.items.get(2).value - 1);
        assertEquals(0, CounterMath.adjust(set, "missing", 1));
        // The text row is the fourth row. Selecting it and stepping moves the selection to the
        // first counter.
        set.selectedItemId = set.items.get(3).id;
        service.adjustActive(-1);
        assertEquals("a text selection steps the first counter", set.items.get(0).id, set.selectedItemId);
    }

    /**
     * C0 = 1 and C1 = 2 out of a total of 3 give 333 and 667 tenths of a percent, rounded. Once C2
     * = -3 brings the total to 0, C0's share reads 0.
     */
    @Test public void percentagesAndGradientPositions() {
        LanverexSet set = set(3);
        set.items.get(0).value = 1;
        set.items.get(1).value = 2;
        assertEquals(333, CounterMath.percentageTenths(set, set.items.get(0)));
        assertEquals(667, CounterMath.percentageTenths(set, set.items.get(1)));
        set.items.get(2).value = -3;
        assertEquals(0, CounterMath.percentageTenths(set, set.items.get(0)));
        service.addItem(set, ItemType.TEXT);
        // With the text row moved to the front, the three counters behind it take the start
        // colour, the midpoint and the end colour. So gradient positions count counters, not the
        // text row.
        set.items.add(0, set.items.remove(3));
        assertEquals(set.gradientStart, ColorMath.colorFor(set, set.items.get(1)));
        assertEquals(ColorMath.lerp(set.gradientStart, set.gradientEnd, 0.5f), ColorMath.colorFor(set, set.items.get(2)));
        assertEquals(set.gradientEnd, ColorMath.colorFor(set, set.items.get(3)));
        set.items.get(3).colorOverride = true;
        // An override colour comes back without its top byte: 0xff123456 gives 0x123456.
        set.items.get(3).color = 0xff123456;
        assertEquals(0x123456, ColorMath.colorFor(set, set.items.get(3)));
        // lerp works on each channel and rounds: half of 0xff gives 0x80.
        assertEquals(0x800000, ColorMath.lerp(0, 0xff0000, 0.5f));
    }

    @Test public void duplicateDeleteAndMoveKeepSelectionAndRange() {
        LanverexSet first = set(2);
        first.selectedItemId = first.items.get(1).id;
        first.items.get(1).value = 4;
        LanverexSet second = set(0);
        service.selectSet(first.id);
        // The copy is inserted right after its source, at index 1. It gets new item ids, keeps the
        // value 4, selects its first row although the source had its second selected, and sits 12
        // further right.
        LanverexSet copy = service.duplicateActiveSet();
        assertEquals(copy, service.config().sets.get(1));
        assertEquals(copy.items.get(0).id, copy.selectedItemId);
        assertEquals(4, copy.items.get(1).value);
        assertFalse(copy.items.get(0).id.equals(first.items.get(0).id));
        assertEquals(first.hudX + 12, copy.hudX);
        service.selectSet(second.id);
        // The second set was at index 2, which is empty after the removal, so the last set, the
        // copy, becomes active.
        assertTrue(service.deleteActiveSet());
        assertEquals("the set now at the removed index, else the last", copy.id, service.config().activeSetId);
        // A target index of 99 moves first to the end, index 1. Moving to the same index, or from
        // the missing index 5, returns false.
        assertTrue(service.moveSet(0, 99));
        assertEquals(first, service.config().sets.get(1));
        assertFalse(service.moveSet(1, 1));
        assertFalse(service.moveSet(5, 0));
        service.selectSet(first.id);
        // A move of -4 from row 1 stops at row 0, so C1 becomes the first row.
        assertTrue(service.moveItem(1, -4));
        assertEquals("C1", first.items.get(0).label);
        // Deleting the selected row selects the first remaining row. Deleting the only row leaves
        // no selection.
        assertTrue(service.deleteItem(first.selectedItemId));
        assertEquals(first.items.get(0).id, first.selectedItemId);
        assertTrue(service.deleteItem(first.items.get(0).id));
        assertNull(first.selectedItemId);
        // An unknown id leaves the active set unchanged.
        service.selectSet("nothing");
        assertEquals(first.id, service.config().activeSetId);
    }

    @Test public void templatesKeepNoValuesAndSetsFromTemplatesStartAtZero() {
        LanverexSet set = set(1);
        set.items.get(0).value = 9;
        // The template copies the row with its value cleared and leaves the set's 9 as it is.
        LanverexSet template = service.createTemplateFromActiveSet();
        assertEquals(0, template.items.get(0).value);
        assertEquals(9, set.items.get(0).value);
        // A set made from the template keeps its name, selects its first row and is placed at hudX
        // 34, which is 10 right of the default 24.
        LanverexSet fromTemplate = service.createSetFromActiveTemplate();
        assertEquals(template.name, fromTemplate.name);
        assertEquals(fromTemplate.items.get(0).id, fromTemplate.selectedItemId);
        assertEquals(24 + 10, fromTemplate.hudX);
        // Deleting the only template leaves no active template.
        assertTrue(service.deleteActiveTemplate());
        assertNull(service.config().activeTemplateId);
    }

    @Test public void normalisingDropsNullsAndKeepsBounds() {
        // The raw JSON has a null set and a null row, line height 50, scale 3 and negative hudX
        // and hudY. It also has an unlabelled text row marked as selected, a row with no type, and
        // a template value of 3.
        LanverexConfig config = store.fromJson("{\"sets\":[null,{\"lineHeight\":50,\"hudScale\":3,\"hudX\":-1,\"hudY\":-5,"
                + "\"selectedItemId\":\"t\",\"items\":[null,{\"id\":\"t\",\"type\":\"TEXT\"},{\"label\":\"k\"}]}],"
                + "\"templates\":[{\"items\":[{\"value\":3}]}]}", LanverexConfig.class);
        // Out-of-range values are reset to defaults rather than clamped: 50 becomes 14, scale 3
        // becomes 1, -1 becomes 24 and -5 becomes 28. The nulls are dropped and the missing set
        // name and row label are filled in.
        config.normalize();
        LanverexSet set = config.sets.get(0);
        assertEquals(1, config.sets.size());
        assertEquals("Counter set 1", set.name);
        assertEquals(14, set.lineHeight);
        assertEquals(1f, set.hudScale, 0f);
        assertEquals(24, set.hudX);
        assertEquals(28, set.hudY);
        assertEquals(2, set.items.size());
        assertEquals("Untitled", set.items.get(0).label);
        // The selection passes from the text row t to the counter. The row with no type becomes a
        // COUNTER, and the template's value 3 is cleared.
        assertEquals(set.items.get(1).id, set.selectedItemId);
        assertEquals(ItemType.COUNTER, set.items.get(1).type);
        assertEquals(0, config.templates.get(0).items.get(0).value);
    }
}
