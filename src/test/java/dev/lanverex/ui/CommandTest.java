/*
 * Drives the /tallymark command as a player would. type puts a line into the running game and runs
 * one tick. Each test starts from fresh, so no screen, toast or chat carries over from the last
 * one. Results are read from field_71462_r, the runtime's toast text, the sets in the service and
 * the saved workspaces file. The first argument picks the mode, its case does not matter, and
 * several modes have more than one name.
 */
package dev.lanverex.ui;

import static dev.lanverex.ui.Game.fresh;
import static dev.lanverex.ui.Game.item;
import static dev.lanverex.ui.Game.saved;
import static dev.lanverex.ui.Game.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dev.lanverex.LanverexRuntime;
import dev.lanverex.command.LanverexCommand;
import dev.lanverex.model.LanverexSet;

import java.util.Arrays;

import net.minecraft.client.Minecraft;

import org.junit.Test;

/** Jobs B1-B8: the typed /tallymark command, run by the game from the chat line. */
public class CommandTest {
    /**
     * One tick after typing is enough for the command to run before the caller checks the result.
     */
    private static Minecraft type(String line) throws Exception {
        Minecraft mc = Minecraft.func_71410_x();
        mc.type(line);
        mc.runTick();
        return mc;
    }

    @Test public void openAndStudioOpenTheStudio() throws Exception {
        for (String line : new String[] {"/tallymark", "/tallymark open", "/tallymark STUDIO"}) {
            fresh();
            assertTrue(line, type(line).field_71462_r instanceof StudioScreen);
        }
    }

    @Test public void layoutAndHudeditOpenTheLayoutEditor() throws Exception {
        for (String line : new String[] {"/tallymark layout", "/tallymark hudedit"}) {
            fresh();
            assertTrue(line, type(line).field_71462_r instanceof HudLayoutScreen);
        }
    }

    @Test public void addAndSubStepTheActiveCounterWithCascadeAndSave() throws Exception {
        fresh();
        LanverexSet set = set("Run", "Kills", "Deaths");
        set.selectedItemId = item(set, "Deaths").id;
        set.cascade = true;
        // With Deaths selected and cascade on, one add also raises Kills above it. The toast names
        // the row and its new value, and the value reaches the saved file at once.
        type("/tallymark add");
        assertEquals(1, item(set, "Kills").value);
        assertEquals(1, item(set, "Deaths").value);
        assertEquals("+  Deaths  1", LanverexRuntime.toastText());
        assertTrue(saved().contains("\"value\": 1"));
        set.cascade = false;
        // sub, remove and - each step Deaths down once, from 1 to -2. Kills stays at 1 because
        // cascade is now off.
        for (String line : new String[] {"/tallymark sub", "/tallymark remove", "/tallymark -"}) type(line);
        assertEquals(-2, item(set, "Deaths").value);
        assertEquals(1, item(set, "Kills").value);
        assertEquals("-  Deaths  -2", LanverexRuntime.toastText());
        // + is another name for add.
        type("/tallymark +");
        assertEquals(-1, item(set, "Deaths").value);
    }

    @Test public void nextAndPrevCycleAmongCountersOnly() throws Exception {
        fresh();
        LanverexSet set = set("Run", "Kills");
        LanverexRuntime.service().addItem(set, dev.lanverex.model.ItemType.TEXT);
        LanverexRuntime.service().addItem(set, dev.lanverex.model.ItemType.COUNTER).label = "Wins";
        set.selectedItemId = item(set, "Kills").id;
        // The text row between Kills and Wins is skipped. next from Wins, the last counter, wraps
        // to Kills, and prev from Kills wraps back to Wins.
        type("/tallymark next");
        assertEquals("Selected  Wins", LanverexRuntime.toastText());
        type("/tallymark next");
        assertEquals("Selected  Kills", LanverexRuntime.toastText());
        type("/tallymark prev");
        assertEquals(item(set, "Wins").id, set.selectedItemId);
    }

    @Test public void nextWithNoCounterShowsNoToast() throws Exception {
        fresh();
        set("Empty");
        // A set with no counters gives next nothing to select, so the toast stays null.
        type("/tallymark next");
        assertNull(LanverexRuntime.toastText());
    }

    @Test public void undoTakesBackTheLastChange() throws Exception {
        fresh();
        // With an empty history, undo says so. After one add, undo puts Kills back to 0.
        type("/tallymark undo");
        assertEquals("Nothing to undo", LanverexRuntime.toastText());
        set("Run", "Kills");
        type("/tallymark add");
        type("/tallymark undo");
        assertEquals("Undid last change", LanverexRuntime.toastText());
        assertEquals(0, LanverexRuntime.service().activeSet().items.get(0).value);
    }

    @Test public void hudTogglesTheHudAndSavesIt() throws Exception {
        fresh();
        // hudEnabled starts true. Each hud command flips it, and the saved file shows the new
        // value.
        type("/tallymark hud");
        assertFalse(LanverexRuntime.service().config().hudEnabled);
        assertEquals("HUD hidden", LanverexRuntime.toastText());
        assertTrue(saved().contains("\"hudEnabled\": false"));
        type("/tallymark hud");
        assertEquals("HUD visible", LanverexRuntime.toastText());
    }

    @Test public void anyOtherModePrintsTheUsage() throws Exception {
        Minecraft mc = fresh();
        // An unknown mode prints exactly one usage line to chat and opens no screen.
        type("/tallymark foo");
        assertEquals(Arrays.asList("Tallymark /tallymark [open|layout|add|sub|next|prev|undo|hud]"), mc.chat);
        assertNull(mc.field_71462_r);
    }

    @Test public void tabCompletesOnlyTheFirstArgument() throws Exception {
        fresh();
        LanverexCommand command = new LanverexCommand();
        // Only the first argument is completed. The prefix u matches only undo, an empty prefix
        // offers all eight modes, and any second argument gets null.
        assertEquals(Arrays.asList("undo"), command.func_180525_a(null, new String[] {"u"}, null));
        assertEquals(8, command.func_180525_a(null, new String[] {""}, null).size());
        assertNull(command.func_180525_a(null, new String[] {"add", ""}, null));
    }
}
