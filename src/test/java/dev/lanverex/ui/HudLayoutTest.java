/*
 * Tests the HUD layout editor by calling its handlers directly while frames are drawn. Game's
 * robot sends real Shift key presses and wheel turns. open puts a HudLayoutScreen over a parent,
 * null for the game, and draws 60 ms of frames before returning. Visual cues such as dimming and
 * guides are checked by comparing a pixel against a colour read earlier, not against fixed values.
 * All positions are in scaled units, and new sets start at hudX 24 and hudY 28.
 */
package dev.lanverex.ui;

import static dev.lanverex.ui.Game.fresh;
import static dev.lanverex.ui.Game.frames;
import static dev.lanverex.ui.Game.pixel;
import static dev.lanverex.ui.Game.pump;
import static dev.lanverex.ui.Game.robot;
import static dev.lanverex.ui.Game.saved;
import static dev.lanverex.ui.Game.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import dev.lanverex.LanverexRuntime;
import dev.lanverex.model.LanverexSet;

import java.awt.event.KeyEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;

import org.junit.Test;
import org.lwjgl.input.Keyboard;

/** Jobs E1-E5: the HUD layout editor, driven through its draw, mouse and key handlers. */
public class HudLayoutTest {
    private static HudLayoutScreen open(GuiScreen parent) throws Exception {
        Minecraft mc = Minecraft.func_71410_x();
        HudLayoutScreen screen = new HudLayoutScreen(parent);
        mc.func_147108_a(screen);
        frames(60);
        return screen;
    }

    @Test public void aClickSelectsAndADragMovesTheSetWhichSettlesAndSaves() throws Exception {
        fresh();
        LanverexSet set = set("Run", "Kills");
        set("Other", "Wins").hudX = 200;
        HudLayoutScreen screen = open(null);
        int undimmed = pixel(206, 44);
        // Run is drawn at 24, 28 and Other at 200. Calling func_73864_a at (34, 38) hits 10 right
        // of and 10 below Run's corner.
        screen.func_73864_a(34, 38, 0);
        assertNotEquals("the other set is dimmed", undimmed, pixel(206, 44));
        // func_146273_a to (74, 58) keeps that 10, 10 offset, so Run moves to 64, 48.
        screen.func_146273_a(74, 58, 0, 100);
        frames(150);
        assertEquals(64, set.hudX);
        assertEquals(48, set.hudY);
        // The position changes during the drag, but it reaches the file only after func_146286_b.
        assertFalse("nothing is saved mid-drag", saved().contains("\"hudX\": 64"));
        screen.func_146286_b(74, 58, 0);
        frames(100);
        assertTrue(saved().contains("\"hudX\": 64"));
        screen.func_73864_a(5, 120, 0);
        screen.func_146273_a(90, 140, 0, 100);
        frames(50);
        assertEquals("a click on empty space only clears the selection", 64, set.hudX);
    }

    @Test public void shiftSnapsToTheCentreAndMarginsWithGuidesAndTheSetStaysOnScreen() throws Exception {
        fresh();
        LanverexSet set = set("Run", "Kills");
        HudLayoutScreen screen = open(null);
        int idle = pixel(213, 150);
        // The set is 83 wide and 36 tall on a 427 x 240 screen; the click is 6 px into it.
        screen.func_73864_a(30, 34, 0);
        Game.hold(KeyEvent.VK_SHIFT, true);
        try {
            // The pointer at x 181 puts Run's left edge at 175. With Shift held, it snaps to 172,
            // which centres the 83-wide set: (427 - 83) / 2 = 172.
            screen.func_146273_a(6 + 175, 34, 0, 100);
            frames(200);
            assertEquals(172, set.hudX);
            assertNotEquals("the centre guide shows", idle, pixel(213, 150));
            // A left edge of 12 and a top of 14 are near the 8 px margins, so they snap to 8, 8.
            screen.func_146273_a(6 + 12, 6 + 14, 0, 100);
            frames(150);
            assertEquals(8, set.hudX);
            assertEquals(8, set.hudY);
            // A left edge of 333 snaps to the right margin, 427 - 83 - 8 = 336. A top of 102 is
            // the vertical centre, (240 - 36) / 2 = 102.
            screen.func_146273_a(6 + 333, 6 + 102, 0, 100);
            frames(150);
            assertEquals(427 - 83 - 8, set.hudX);
            assertEquals((240 - 36) / 2, set.hudY);
            // A pointer far outside still keeps the whole set on screen, with its corner at 344,
            // 204.
            screen.func_146273_a(900, 900, 0, 100);
            frames(150);
            assertEquals(427 - 83, set.hudX);
            assertEquals(240 - 36, set.hudY);
        } finally {
            Game.hold(KeyEvent.VK_SHIFT, false);
        }
        screen.func_146273_a(6 + 175, 34, 0, 100);
        frames(150);
        assertEquals("no snapping without Shift", 175, set.hudX);
    }

    @Test public void arrowsNudgeFiveOrWithShiftOnePixelAndKeepYAt28OrBelow() throws Exception {
        fresh();
        LanverexSet set = set("Run", "Kills");
        HudLayoutScreen screen = open(null);
        // Before anything is selected, an arrow key leaves hudX at 24.
        screen.func_73869_a((char) 0, Keyboard.KEY_RIGHT);
        assertEquals("nothing selected", 24, set.hudX);
        screen.func_73864_a(30, 34, 0);
        screen.func_146286_b(30, 34, 0);
        // After selecting, right and down each move 5, to 29, 33, and the result is saved at once.
        // Shift with left then moves 1, to 28.
        screen.func_73869_a((char) 0, Keyboard.KEY_RIGHT);
        screen.func_73869_a((char) 0, Keyboard.KEY_DOWN);
        assertEquals(29, set.hudX);
        assertEquals(33, set.hudY);
        assertTrue(saved().contains("\"hudX\": 29"));
        Game.hold(KeyEvent.VK_SHIFT, true);
        try {
            screen.func_73869_a((char) 0, Keyboard.KEY_LEFT);
        } finally {
            Game.hold(KeyEvent.VK_SHIFT, false);
        }
        assertEquals(28, set.hudX);
        // Two ups from 33 would reach 23, but y stops at 28.
        screen.func_73869_a((char) 0, Keyboard.KEY_UP);
        screen.func_73869_a((char) 0, Keyboard.KEY_UP);
        assertEquals(28, set.hudY);
    }

    @Test public void minusPlusAndTheWheelResizeInFivePercentStepsWithinBounds() throws Exception {
        fresh();
        LanverexSet set = set("Run", "Kills");
        HudLayoutScreen screen = open(null);
        screen.func_73864_a(30, 34, 0);
        screen.func_146286_b(30, 34, 0);
        // Each func_73864_a at (283, 226) raises hudScale by 0.05, and each at (256, 226) lowers
        // it. Thirty raises from 1.05 stop at 2, and forty lowers stop at 0.5.
        screen.func_73864_a(283, 226, 0);
        assertEquals(1.05f, set.hudScale, 0.001f);
        for (int i = 0; i < 30; i++) screen.func_73864_a(283, 226, 0);
        assertEquals(2f, set.hudScale, 0.001f);
        for (int i = 0; i < 40; i++) screen.func_73864_a(256, 226, 0);
        assertEquals(0.5f, set.hudScale, 0.001f);
        assertTrue(saved().contains("\"hudScale\": 0.5"));
        // With the pointer over the screen, robot mouseWheel(-1) raises the scale to 0.55 and
        // mouseWheel(1) lowers it back to 0.5.
        Game.pointer(300, 150);
        robot().mouseWheel(-1);
        pump();
        assertEquals(0.55f, set.hudScale, 0.001f);
        robot().mouseWheel(1);
        pump();
        assertEquals(0.5f, set.hudScale, 0.001f);
    }

    @Test public void resetPlacesTheSetsDiagonallyAtScaleOne() throws Exception {
        fresh();
        LanverexSet first = set("Run", "Kills");
        LanverexSet second = set("Other", "Wins");
        first.hudScale = 1.5f;
        second.hudX = 300;
        HudLayoutScreen screen = open(null);
        // func_73864_a at (248, 14) puts both sets back to scale 1 on a diagonal, 12 apart: the
        // first at 18, 18 and the second at 30, 30. It then shows a toast and saves.
        screen.func_73864_a(248, 14, 0);
        assertEquals(18, first.hudX);
        assertEquals(18, first.hudY);
        assertEquals(1f, first.hudScale, 0f);
        assertEquals(30, second.hudX);
        assertEquals(30, second.hudY);
        assertEquals("HUD positions reset", LanverexRuntime.toastText());
        assertTrue(saved().contains("\"hudX\": 30"));
    }

    @Test public void backAndEscapeReturnToTheParentAndTheStudioKeyToTheGame() throws Exception {
        Minecraft mc = fresh();
        StudioScreen studio = new StudioScreen();
        // func_73864_a at (284, 14) and Escape both return to the given parent. With a null
        // parent, Escape returns to the game. Right shift closes to the game even when the parent
        // is the studio.
        open(studio).func_73864_a(284, 14, 0);
        assertSame(studio, mc.field_71462_r);
        open(studio).func_73869_a((char) 0, Keyboard.KEY_ESCAPE);
        assertSame(studio, mc.field_71462_r);
        open(null).func_73869_a((char) 0, Keyboard.KEY_ESCAPE);
        assertNull(mc.field_71462_r);
        open(studio).func_73869_a((char) 0, Keyboard.KEY_RSHIFT);
        assertNull(mc.field_71462_r);
    }
}
