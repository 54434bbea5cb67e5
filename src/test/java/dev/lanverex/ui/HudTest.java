/*
 * Tests the HUD overlay by drawing whole frames and reading pixels back against CLEAR, the colour
 * of the cleared background. Each test starts from fresh(), builds sets with set(), changes fields
 * on the sets or the config, and then draws frames before it samples pixels. A pixel check only
 * sees a change once frames have been drawn after it. Measurement is tested directly on a
 * HudRenderer, and toasts and the menu-exit snapshot through LanverexRuntime.
 */
package dev.lanverex.ui;

import static dev.lanverex.ui.Game.CLEAR;
import static dev.lanverex.ui.Game.fresh;
import static dev.lanverex.ui.Game.frames;
import static dev.lanverex.ui.Game.pixel;
import static dev.lanverex.ui.Game.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dev.lanverex.LanverexRuntime;
import dev.lanverex.model.ItemType;
import dev.lanverex.model.LanverexSet;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ResourceLocation;

import org.junit.Test;
import org.lwjgl.opengl.GL11;

/** Jobs D1-D3: the HUD overlay, drawn by ClientEvents on the game's overlay event each frame. */
public class HudTest {
    @Test public void everyVisibleSetIsDrawnAtItsPlaceAndScale() throws Exception {
        fresh();
        LanverexSet shown = set("Run", "Kills", "Deaths");
        LanverexSet hidden = set("Hidden", "Wins");
        hidden.visible = false;
        // The hidden set is moved to x 200 so that pixel (206, 40) could only be covered by it and
        // never by the shown set.
        hidden.hudX = 200;
        frames(40);
        assertNotEquals(CLEAR, pixel(30, 34));
        assertEquals(CLEAR, pixel(206, 40));
        // At scale 1 a 110-unit set is drawn 110 * 0.75 = 82.5 wide from x 24, so x 110 lies past
        // it; at scale 2 it spans 165 and reaches 189, which covers x 110.
        assertEquals("a 110-wide set at scale 1 ends at 24 + 82", CLEAR, pixel(110, 34));
        assertTrue("rounded boxes turn face culling back on", GL11.glIsEnabled(GL11.GL_CULL_FACE));
        shown.hudScale = 2f;
        frames(40);
        assertNotEquals(CLEAR, pixel(110, 34));
        shown.showBackground = false;
        shown.showTitle = false;
        frames(40);
        assertEquals(CLEAR, pixel(26, 30));
    }

    @Test public void setsAreMeasuredFromTheirRowsWithinBounds() throws Exception {
        fresh();
        HudRenderer renderer = new HudRenderer();
        LanverexSet set = set("Run", "Kills");
        net.minecraft.client.gui.FontRenderer font = Minecraft.func_71410_x().field_71466_p;
        assertEquals(110, renderer.measureWidth(set, font));
        assertEquals(29 + 14 + 5, renderer.measureHeight(set));
        LanverexRuntime.service().addItem(set, ItemType.SPACER);
        set.showTitle = false;
        // The expected heights are sums of parts: hiding the title turns the 29 into 10, and the
        // added spacer adds 8 next to the counter row's 14.
        assertEquals(10 + 14 + 8 + 5, renderer.measureHeight(set));
        set.items.get(0).label = new String(new char[200]).replace('\0', 'W');
        // A 200-character label makes the measured width 250, not a width that grows with the
        // text.
        assertEquals(250, renderer.measureWidth(set, font));
        set.items.clear();
        assertEquals(24, renderer.measureHeight(set));
        set.hudScale = 2f;
        frames(20);
        Bounds bounds = renderer.renderSet(set, false, 1f);
        // Rendered bounds apply the same 0.75 factor and the scale: 110 * 0.75 * 2 = 165.
        assertEquals(110 * 0.75f * 2f, bounds.width, 0.001f);
        // With no rows and no title the height is 24, drawn as 24 * 0.75 * 2 = 36, so a point 37
        // below the origin falls outside.
        assertTrue(bounds.contains(set.hudX, set.hudY) && !bounds.contains(set.hudX, set.hudY + 37));
    }

    @Test public void withTheHudOffOnlyToastsShowAndUnderF3NotEvenThose() throws Exception {
        Minecraft mc = fresh();
        set("Run", "Kills");
        LanverexRuntime.service().config().hudEnabled = false;
        LanverexRuntime.toast("Hello there");
        frames(40);
        assertEquals(CLEAR, pixel(30, 34));
        assertNotEquals(CLEAR, pixel(213, 190));
        // With no screen open, F3 flips the debug-screen flag checked on the next line.
        Game.key(org.lwjgl.input.Keyboard.KEY_F3);
        assertTrue(mc.field_71474_y.field_74330_P);
        LanverexRuntime.service().config().hudEnabled = true;
        LanverexRuntime.toast("Hello there");
        frames(40);
        assertEquals(CLEAR, pixel(30, 34));
        // With the debug screen up, neither the sets nor the toast are drawn, even though the HUD
        // is back on.
        assertEquals(CLEAR, pixel(213, 190));
    }

    @Test public void theToastFadesOutWithin700Ms() throws Exception {
        fresh();
        LanverexRuntime.toast("Hello there");
        frames(40);
        assertNotEquals(CLEAR, pixel(213, 190));
        // The count passed to frames here matches the 700 ms in the test name.
        frames(700);
        assertEquals(CLEAR, pixel(213, 190));
    }

    @Test public void closingAMenuFadesASnapshotOfItOut() throws Exception {
        Minecraft mc = fresh();
        mc.func_147108_a(new StudioScreen());
        frames(100);
        ((StudioScreen) mc.field_71462_r).closeToGame();
        ResourceLocation snapshot = LanverexRuntime.menuExitTexture();
        assertNotNull(snapshot);
        // The snapshot must be registered as a texture while it fades, and be released with the
        // runtime reference cleared once the fade ends.
        assertTrue(mc.func_110434_K().has(snapshot));
        mc.runFrame();
        assertNotEquals("the studio shows through as it fades", CLEAR, pixel(300, 200));
        frames(200);
        assertEquals(CLEAR, pixel(300, 200));
        assertNull(LanverexRuntime.menuExitTexture());
        assertFalse(mc.func_110434_K().has(snapshot));
    }
}
