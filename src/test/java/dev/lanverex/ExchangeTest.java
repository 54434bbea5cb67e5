/*
 * Checks that the service turns a set into layout JSON and back, and that imports fail with a
 * specific message on bad input. Each test gets its own temporary store and default config. sample
 * builds one set with several rows and options. The round trip is checked by comparing string
 * exports of the original and the import, so any field the codec drops or changes shows as a
 * difference. Imports are fed four inputs: the short version 2 keys, the long version 1 wrapper,
 * the legacy template format and a bare set object.
 */
package dev.lanverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dev.lanverex.data.LanverexStore;
import dev.lanverex.model.ItemType;
import dev.lanverex.model.LanverexConfig;
import dev.lanverex.model.LanverexItem;
import dev.lanverex.model.LanverexSet;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/** Jobs G1-G3: Export and Import through the service and its layout codec. */
public class ExchangeTest {
    private LanverexService service;

    /**
     * A new temporary directory for each test keeps the files saved by one test out of the next.
     */
    @Before public void setUp() throws Exception {
        File directory = Files.createTempDirectory("exchange").toFile();
        service = new LanverexService(new LanverexStore(directory), LanverexConfig.defaults());
    }

    /**
     * The counters get values 7 and -2, and the second counter gets a colour override, so the
     * codec has non-zero values and override fields to carry. After import, the fourth row,
     * deaths, is expected to be the selected one.
     */
    private LanverexSet sample() {
        LanverexSet set = service.createSet();
        set.name = "Run";
        set.cascade = true;
        set.showPercentages = true;
        set.lineHeight = 20;
        set.hudScale = 1.5f;
        LanverexItem kills = service.addItem(set, ItemType.COUNTER);
        kills.label = "Kills";
        kills.value = 7;
        service.addItem(set, ItemType.TEXT).muted = false;
        service.addItem(set, ItemType.SPACER);
        LanverexItem deaths = service.addItem(set, ItemType.COUNTER);
        deaths.value = -2;
        deaths.colorOverride = true;
        deaths.color = 0xfb7185;
        set.normalize(0);
        return set;
    }

    /**
     * Any return from importSet fails the test. The JSON is passed as the assertion message, so a
     * wrong message shows which input caused it.
     */
    private void rejects(String json, String message) {
        try {
            service.importSet(json);
            fail("accepted " + json);
        } catch (IllegalArgumentException expected) {
            assertEquals(json, message, expected.getMessage());
        }
    }

    @Test public void exportIsCompactAndImportGivesTheSameSet() {
        LanverexSet set = sample();
        String json = service.exportSet(set);
        // Export writes the short keys f, v and k first, with version 2 and kind s for a set.
        assertTrue(json.startsWith("{\"f\":\"tallymark-layout\",\"v\":2,\"k\":\"s\""));
        LanverexSet copy = service.importSet(json);
        // The copy has a new id, yet both exports are equal, so the set's own id is not part of
        // the exported text.
        assertFalse(copy.id.equals(set.id));
        assertEquals(service.exportSet(set), service.exportSet(copy));
        assertEquals(copy.items.get(3).id, copy.selectedItemId);
        // A template export drops counter values: the sample's 7 and -2 both come back as 0.
        LanverexSet fromTemplate = service.importSet(service.exportTemplate(set));
        assertEquals(0, fromTemplate.items.get(0).value);
        assertEquals(0, fromTemplate.items.get(3).value);
        // importTemplate accepts a set export and keeps its name. The imported template becomes
        // the active one, with its values zeroed.
        assertEquals("Run", service.importTemplate(json).name);
        assertEquals(0, service.activeTemplate().items.get(0).value);
        // A null set exports as the empty string instead of throwing.
        assertEquals("", service.exportSet(null));
    }

    @Test public void importTakesTheWrapperTheLegacyTemplateAndABareSet() {
        String items = "\"items\":[{\"type\":\"COUNTER\",\"label\":\"Kills\",\"value\":4}]";
        // The long-key wrapper with version 1 and kind set keeps the value 4. Kind template resets
        // it to 0.
        assertEquals(4, service.importSet("{\"format\":\"tallymark-layout\",\"version\":1,\"kind\":\"set\",\"layout\":{\"name\":\"W\","
                + items + "}}").items.get(0).value);
        assertEquals(0, service.importSet("{\"format\":\"tallymark-layout\",\"version\":1,\"kind\":\"template\",\"layout\":{"
                + items + "}}").items.get(0).value);
        // The legacy tallymark-template format is read as a template: the name L is kept and the
        // value 4 becomes 0.
        LanverexSet legacy = service.importSet("{\"format\":\"tallymark-template\",\"template\":{\"name\":\"L\"," + items + "}}");
        assertEquals("L", legacy.name);
        assertEquals(0, legacy.items.get(0).value);
        // An object with no wrapper is read as a set. It keeps its value and selects its first
        // row.
        LanverexSet bare = service.importSet("{\"name\":\"B\"," + items + "}");
        assertEquals(4, bare.items.get(0).value);
        assertEquals(bare.items.get(0).id, bare.selectedItemId);
        // Each of the four successful imports added a set, including the ones read as templates.
        assertEquals(4, service.config().sets.size());
    }

    @Test public void badInputIsRejectedWithItsOwnMessage() {
        // rows and head together make a valid version 2 set. Each case below breaks one part of
        // it.
        String rows = "\"r\":[[0,\"a\"]]}";
        String head = "{\"f\":\"tallymark-layout\",\"v\":2,\"k\":\"s\",\"n\":\"x\",";
        rejects("  ", "Paste layout JSON first");
        // A name of 262145 characters makes the input larger than the accepted size.
        rejects("{\"name\":\"" + new String(new char[262145]).replace('\0', 'x') + "\"}", "Layout JSON is too large");
        rejects("{\"f\":\"tallymark-layout\",\"v\":3,\"k\":\"s\",\"n\":\"x\"," + rows, "Unsupported layout version");
        // Version 2 inside the long-key wrapper is refused, so that wrapper is accepted only as
        // version 1.
        rejects("{\"format\":\"tallymark-layout\",\"version\":2,\"kind\":\"set\",\"layout\":{}}", "Unsupported layout version");
        rejects("{\"f\":\"tallymark-layout\",\"v\":2,\"k\":\"q\",\"n\":\"x\"," + rows, "Unknown layout type");
        rejects("{\"format\":\"tallymark-layout\",\"version\":1,\"kind\":\"map\",\"layout\":{}}", "Unknown layout type");
        // An options field o of 256 is refused.
        rejects(head + "\"o\":256," + rows, "Invalid layout options");
        rejects(head + "\"r\":[[7]]}", "Unknown row type");
        // A fifth element of 8 in a counter row is refused as invalid row options.
        rejects(head + "\"r\":[[0,\"a\",1,2,8]]}", "Invalid row options");
        rejects(head + "\"r\":[[0,\"a\",1.5]]}", "Invalid counter value");
        // A scale of 1e40 in h, and NaN as hudScale in the long form, hit the same scale check.
        rejects(head + "\"h\":[1,2,1e40]," + rows, "Layout contains an invalid scale");
        rejects("{\"name\":\"x\",\"hudScale\":NaN,\"items\":[]}", "Layout contains an invalid scale");
        rejects("[1,2]", "Invalid Tallymark layout JSON");
        StringBuilder many = new StringBuilder(head + "\"r\":[");
        // This builds 2049 rows, one more than 2048, and tries them both as the short r list and
        // as the long items list.
        for (int i = 0; i <= 2048; i++) many.append(i == 0 ? "" : ",").append("[2]");
        rejects(many + "]}", "Layout has too many rows");
        rejects(many.toString().replace(head + "\"r\":", "{\"items\":").replace("[2]", "{}") + "]}", "Layout has too many rows");
        // None of the failed imports left a set or an undo step behind.
        assertTrue(service.config().sets.isEmpty());
        assertFalse("a failed import leaves the history alone", service.undo());
    }

    /**
     * The name is cut from 100 to 80 characters and the label from 150 to 120. A type 2 row with
     * no label gets the label New row.
     */
    @Test public void importedNamesAndLabelsAreCut() {
        String longName = new String(new char[100]).replace('\0', 'n');
        String longLabel = new String(new char[150]).replace('\0', 'l');
        LanverexSet set = service.importSet("{\"f\":\"tallymark-layout\",\"v\":2,\"k\":\"s\",\"n\":\"" + longName
                + "\",\"r\":[[0,\"" + longLabel + "\"],[2]]}");
        assertEquals(80, set.name.length());
        assertEquals(120, set.items.get(0).label.length());
        assertEquals("New row", set.items.get(1).label);
    }
}
