/*
 * Presses keys through the running game using the bindings Game writes to options.txt. key sends
 * one press and runs one tick. Counter keys act only when no screen is open, while right shift and
 * the HUD toggle also act over a screen. Results are checked through the current screen, the
 * toast, the activity marker and the saved file.
 */
package dev.lanverex.ui;

import static dev.lanverex.ui.Game.fresh;
import static dev.lanverex.ui.Game.item;
import static dev.lanverex.ui.Game.key;
import static dev.lanverex.ui.Game.saved;
import static dev.lanverex.ui.Game.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dev.lanverex.LanverexRuntime;
import dev.lanverex.model.LanverexSet;

import net.minecraft.client.Minecraft;

import org.junit.Test;
import org.lwjgl.input.Keyboard;

/** Jobs C1-C5: hotkeys bound in options.txt, counted by the game and polled by ClientEvents each tick. */
public class HotkeyTest {
    /**
     * Right shift opens the studio from the game. Over either screen it closes back to the game
     * instead of switching screens.
     */
    @Test public void rightShiftOpensTheStudioAndClosesEitherScreenToTheGame() throws Exception {
        Minecraft mc = fresh();
        key(Keyboard.KEY_RSHIFT);
        assertTrue(mc.field_71462_r instanceof StudioScreen);
        // The screen closes on the key; the same press, also counted on the binding, opens nothing.
        key(Keyboard.KEY_RSHIFT);
        assertNull(mc.field_71462_r);
        mc.func_147108_a(new HudLayoutScreen(null));
        key(Keyboard.KEY_RSHIFT);
        assertNull(mc.field_71462_r);
        Thread.sleep(60);
        key(Keyboard.KEY_RSHIFT);
        assertTrue(mc.field_71462_r instanceof StudioScreen);
    }

    @Test public void layoutKeyOpensAndClosesTheLayoutEditor() throws Exception {
        Minecraft mc = fresh();
        key(Game.LAYOUT);
        assertTrue(mc.field_71462_r instanceof HudLayoutScreen);
        key(Game.LAYOUT);
        assertNull(mc.field_71462_r);
    }

    @Test public void incrementAndDecrementChangeTheCounterWithToastAndActivity() throws Exception {
        Minecraft mc = fresh();
        LanverexSet set = set("Run", "Kills");
        // Two increments and one decrement leave Kills at 1. The toast shows the last step with
        // its sign, the activity marker points at Kills, and the value is already saved.
        key(Game.PLUS);
        key(Game.PLUS);
        key(Game.MINUS);
        assertEquals(1, item(set, "Kills").value);
        assertEquals("-  Kills  1", LanverexRuntime.toastText());
        assertTrue(LanverexRuntime.activityMatches(set, item(set, "Kills")));
        assertTrue(saved().contains("\"value\": 1"));
        mc.func_147108_a(new StudioScreen());
        key(Game.PLUS);
        assertEquals("no counter keys while a screen is open", 1, item(set, "Kills").value);
    }

    @Test public void aStepThatChangesNothingStaysSilent() throws Exception {
        fresh();
        LanverexSet set = set("Run", "Kills");
        // A step past Integer.MAX_VALUE changes nothing, so neither the toast nor the activity
        // marker is set.
        item(set, "Kills").value = Integer.MAX_VALUE;
        key(Game.PLUS);
        assertNull(LanverexRuntime.toastText());
        assertFalse(LanverexRuntime.activityMatches(set, item(set, "Kills")));
    }

    @Test public void nextAndPreviousKeysSelectCounters() throws Exception {
        fresh();
        LanverexSet set = set("Run", "Kills", "Deaths", "Wins");
        // previous from Kills, the first counter, wraps to Wins. Two next presses then go to Kills
        // and on to Deaths.
        key(Game.PREVIOUS);
        assertEquals(item(set, "Wins").id, set.selectedItemId);
        assertEquals("Selected  Wins", LanverexRuntime.toastText());
        key(Game.NEXT);
        key(Game.NEXT);
        assertEquals(item(set, "Deaths").id, set.selectedItemId);
        assertTrue(LanverexRuntime.activityMatches(set, item(set, "Deaths")));
    }

    @Test public void toggleHudKeyWorksOnAScreenTooAndIsSaved() throws Exception {
        Minecraft mc = fresh();
        // The HUD key works with the studio open, unlike the counter keys, and each change is
        // saved.
        key(Game.HUD);
        assertFalse(LanverexRuntime.service().config().hudEnabled);
        assertTrue(saved().contains("\"hudEnabled\": false"));
        mc.func_147108_a(new StudioScreen());
        key(Game.HUD);
        assertTrue(LanverexRuntime.service().config().hudEnabled);
        assertEquals("HUD visible", LanverexRuntime.toastText());
    }
}
