/*
 * Runs a full-screen editor where the player drags, nudges with the arrow keys and resizes the
 * visible counter sets on the HUD. Each frame eases the animation values, has HudRenderer draw
 * every visible set in layout mode, and records the returned Bounds by set id for later hit tests.
 * A left press picks the topmost set under the cursor and starts a drag, motion sets a clamped and
 * optionally snapped target, and the per-frame smoothing moves hudX/hudY toward it, then settles
 * and saves after release. Bar and button rectangles are computed once for drawing and again for
 * hit testing, so both copies must change together.
 */
package dev.lanverex.ui;

import dev.lanverex.LanverexMod;
import dev.lanverex.LanverexRuntime;
import dev.lanverex.model.LanverexSet;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.GlStateManager;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public final class HudLayoutScreen extends GuiScreen {
    private final GuiScreen parent;
    private final HudRenderer renderer = new HudRenderer();
    /**
     * Screen-space bounds of each set drawn in the last frame, keyed by id; rebuilt every frame,
     * so clicks test against what was last shown and hidden sets never match.
     */
    private final Map<String, Bounds> bounds = new LinkedHashMap<String, Bounds>();
    /**
     * The set being edited, or null; the bottom bar, dragging, arrow keys, wheel and resize all
     * act on it.
     */
    private LanverexSet selected;
    private boolean dragging;
    /**
     * Cursor offset from the set's top-left at press time, so the set keeps its grip point instead
     * of jumping to the cursor.
     */
    private int dragOffsetX;
    private int dragOffsetY;
    private float toolbarProgress;
    private float guideProgress;
    private float screenProgress;
    /**
     * Eased position copied into hudX/hudY each frame; it trails the drag target through approach
     * at speed 34.
     */
    private float dragVisualX;
    private float dragVisualY;
    /**
     * Clamped, possibly snapped position the drag is heading for; set by mouse motion, or synced
     * by arrow keys.
     */
    private float dragTargetX;
    private float dragTargetY;
    /**
     * True from release until the eased position reaches the target, so smoothing keeps running
     * after the drag ends.
     */
    private boolean settling;
    private long lastFrameNanos;

    public HudLayoutScreen(GuiScreen parent) { this.parent = parent; }

    /**
     * Restarts the frame clock and the three open animations from zero, so the screen fades and
     * slides in again.
     */
    @Override public void func_73866_w_() { lastFrameNanos = System.nanoTime(); toolbarProgress = 0f; guideProgress = 0f; screenProgress = 0f; }

    @Override public void func_73863_a(int mx, int my, float partial) {
        // Clamped seconds since the last frame; all easing below is scaled by it so speed does not
        // depend on frame rate.
        float dt = frameDelta();
        screenProgress = approach(screenProgress, 1f, 18f, dt);
        toolbarProgress = approach(toolbarProgress, 1f, 14f, dt);
        // Guides fade in only while dragging with Shift held, which is exactly when snapping
        // applies.
        guideProgress = approach(guideProgress, dragging && shiftDown() ? 1f : 0f, 12f, dt);
        // Smoothing runs before drawing so sets appear at this frame's eased position.
        updateSmoothDrag(dt);
        // Everything drawn after this uses the screen fade; opacity goes back to 1 at the end so
        // later drawing is not dimmed.
        Draw.setOpacity(easeOut(screenProgress));
        Draw.rounded(0, 0, field_146294_l, field_146295_m, 0, 0x65080a0e);
        drawSnapGuides();
        // A set hidden since the last frame drops out here; the drag then falls back to a 120x50
        // size and its selection frame is not drawn.
        bounds.clear();
        for (LanverexSet set : LanverexRuntime.service().config().sets) {
            if (!set.visible) continue;
            // While a set is selected, every other set is drawn at 0.72 opacity.
            bounds.put(set.id, renderer.renderSet(set, true, selected == null || selected == set ? 1f : 0.72f));
        }
        if (selected != null && bounds.get(selected.id) != null) drawSelectionFrame(bounds.get(selected.id));
        drawTopBar(mx, my);
        drawBottomBar(mx, my);
        Draw.setOpacity(1f);
        super.func_73863_a(mx, my, partial);
    }

    private void drawTopBar(int mx, int my) {
        // Geometry repeated in the press handler, where the button y of 7 is this y plus 2; change
        // both together.
        int w = Math.min(184, field_146294_l - 10); int x = (field_146294_l - w) / 2; int y = 5; int h = 18;
        Draw.rounded(x, y, x + w, y + h, 5, 0xff171c24);
        smallText("HUD layout", x + 7, y + 6, Palette.TEXT);
        int backX = x + w - 37; int resetX = backX - 36; int by = y + 2;
        button(resetX, by, 32, 14, "Reset", mx, my, false);
        button(backX, by, 32, 14, "Back", mx, my, true);
    }

    private void drawBottomBar(int mx, int my) {
        int w = Math.min(174, field_146294_l - 10); int x = (field_146294_l - w) / 2;
        int baseY = field_146295_m - 22;
        // Slides up into place: progress 0 gives a 14 pixel offset, progress 0.5 eases to 0.875
        // and gives round(1.75) = 2.
        int y = baseY + Math.round((1f - easeOut(toolbarProgress)) * 14f);
        Draw.rounded(x, y, x + w, y + 16, 5, 0xff202630);
        if (selected == null) { smallCentered("Select a counter set", x + w / 2f, y + 5, Palette.TEXT_SOFT); return; }
        // The width budget is divided by 0.78 because smallText scales text by that factor; with w
        // = 174 it is round(78 / 0.78) = 100 unscaled pixels.
        smallText(Draw.trim(field_146289_q, selected.name, Math.round((w - 96) / 0.78f)), x + 7, y + 5, Palette.TEXT);
        smallText(Math.round(selected.hudScale * 100) + "%", x + w - 88, y + 5, Palette.TEXT_FAINT);
        int sx = x + w - 28;
        button(sx - 27, y + 2, 23, 12, "-", mx, my, false);
        button(sx, y + 2, 23, 12, "+", mx, my, false);
    }

    private void drawSnapGuides() {
        if (guideProgress < 0.02f) return;
        // Alpha grows with guideProgress up to 105 and is placed in the top byte over a fixed RGB.
        int a = Math.round(105f * guideProgress);
        int color = (a << 24) | 0x22d3ee;
        // Lines mark the center and 8 pixels in from each side, matching the x snap targets used
        // while dragging.
        Draw.line(field_146294_l / 2f, 0, field_146294_l / 2f, field_146295_m, 1f, color);
        Draw.line(0, field_146295_m / 2f, field_146294_l, field_146295_m / 2f, 1f, color);
        Draw.line(8, 0, 8, field_146295_m, 1f, color);
        Draw.line(field_146294_l - 8, 0, field_146294_l - 8, field_146295_m, 1f, color);
    }

    private void drawSelectionFrame(Bounds b) {
        // Frame sits 2 pixels outside the bounds, using the first gradient pair from Palette made
        // opaque.
        Draw.line(b.x - 2, b.y - 2, b.x + b.width + 2, b.y - 2, 1.5f, 0xff000000 | Palette.GRADIENTS[0][0]);
        Draw.line(b.x - 2, b.y + b.height + 2, b.x + b.width + 2, b.y + b.height + 2, 1.5f, 0xff000000 | Palette.GRADIENTS[0][1]);
        Draw.line(b.x - 2, b.y - 2, b.x - 2, b.y + b.height + 2, 1.5f, 0xff000000 | Palette.GRADIENTS[0][0]);
        Draw.line(b.x + b.width + 2, b.y - 2, b.x + b.width + 2, b.y + b.height + 2, 1.5f, 0xff000000 | Palette.GRADIENTS[0][1]);
    }

    /**
     * Checks in order Back, Reset, the scale buttons (only with a selection), then the sets; a
     * button hit returns before the selection changes.
     */
    @Override protected void func_73864_a(int mx, int my, int button) throws IOException {
        int w = Math.min(184, field_146294_l - 10); int x = (field_146294_l - w) / 2;
        int backX = x + w - 37; int resetX = backX - 36;
        if (inside(mx, my, backX, 7, 32, 14)) { returnToParent(); return; }
        if (inside(mx, my, resetX, 7, 32, 14)) { resetPositions(); return; }
        if (selected != null) {
            int bw = Math.min(174, field_146294_l - 10); int bx = (field_146294_l - bw) / 2; int by = field_146295_m - 22;
            int sx = bx + bw - 28;
            if (inside(mx, my, sx - 27, by + 2, 23, 12)) { resize(-0.05f); return; }
            if (inside(mx, my, sx, by + 2, 23, 12)) { resize(0.05f); return; }
        }
        LanverexSet hit = null;
        // The last set in config order wins; it is also drawn last, so the click picks the one on
        // top.
        for (LanverexSet set : LanverexRuntime.service().config().sets) { Bounds b = bounds.get(set.id); if (b != null && b.contains(mx, my)) hit = set; }
        // A set still settling from the last drag lands on its target before the selection moves.
        if (settling) landOnTarget();
        // Clicking empty space clears the selection; any button selects, but only button 0 starts
        // a drag.
        selected = hit;
        if (selected != null && button == 0) {
            dragging = true;
            settling = false;
            Bounds b = bounds.get(selected.id);
            dragOffsetX = Math.round(mx - b.x);
            dragOffsetY = Math.round(my - b.y);
            // Both eased and target positions start at the current spot so smoothing does not jump
            // at drag start.
            dragVisualX = dragTargetX = selected.hudX;
            dragVisualY = dragTargetY = selected.hudY;
        }
    }

    @Override protected void func_146273_a(int mx, int my, int button, long elapsed) {
        if (!dragging || selected == null) return;
        Bounds b = bounds.get(selected.id);
        // Without bounds for the set this frame, a 120x50 size stands in for clamping and
        // snapping.
        int width = b == null ? 120 : Math.round(b.width);
        int height = b == null ? 50 : Math.round(b.height);
        int nx = mx - dragOffsetX;
        int ny = my - dragOffsetY;
        // Each snap pulls within 6 pixels: width 100 on a 400 wide screen with nx = 148 gives 148
        // + 50 - 200 = -2, so nx becomes 150.
        if (shiftDown()) {
            if (Math.abs(nx - 8) <= 6) nx = 8;
            if (Math.abs(ny - 8) <= 6) ny = 8;
            if (Math.abs(nx + width / 2 - field_146294_l / 2) <= 6) nx = (field_146294_l - width) / 2;
            if (Math.abs(ny + height / 2 - field_146295_m / 2) <= 6) ny = (field_146295_m - height) / 2;
            // Right-edge snap comes last, so it overrides a center snap when both are in range.
            if (Math.abs(nx + width - (field_146294_l - 8)) <= 6) nx = field_146294_l - width - 8;
        }
        // Keeps the set fully on screen; Math.max(0, ...) keeps the upper limit from going
        // negative when the set is wider than the screen.
        dragTargetX = clamp(nx, 0, Math.max(0, field_146294_l - width));
        dragTargetY = clamp(ny, 0, Math.max(0, field_146295_m - height));
    }

    @Override protected void func_146286_b(int mx, int my, int state) {
        // Settling starts only if a drag was actually running.
        if (dragging) settling = true;
        dragging = false;
    }

    /**
     * Any nonzero wheel delta is one 5% step, whatever its size.
     */
    @Override public void func_146274_d() throws IOException { super.func_146274_d(); int d = Mouse.getEventDWheel(); if (d != 0 && selected != null) resize(d > 0 ? 0.05f : -0.05f); }

    @Override protected void func_73869_a(char c, int key) throws IOException {
        // The studio key is checked before Escape and leaves straight to the game instead of the
        // parent screen.
        if (key == LanverexMod.openStudio.func_151463_i()) { closeToGame(); return; }
        if (key == Keyboard.KEY_ESCAPE) { returnToParent(); return; }
        if (selected == null) return;
        // Shift gives 1 pixel steps, otherwise 5.
        int amount = shiftDown() ? 1 : 5;
        if (key == Keyboard.KEY_LEFT) selected.hudX -= amount;
        else if (key == Keyboard.KEY_RIGHT) selected.hudX += amount;
        else if (key == Keyboard.KEY_UP) selected.hudY -= amount;
        else if (key == Keyboard.KEY_DOWN) selected.hudY += amount;
        else return;
        selected.hudX = Math.max(0, selected.hudX);
        selected.hudY = Math.max(28, selected.hudY);
        // Syncing the drag values and cancelling the settle stops smoothing from pulling the set
        // back to an older target.
        dragVisualX = dragTargetX = selected.hudX;
        dragVisualY = dragTargetY = selected.hudY;
        settling = false;
        LanverexRuntime.service().save();
    }

    @Override public boolean func_73868_f() { return false; }

    private void resetPositions() {
        // Staggers sets diagonally by 12 pixels and resets scale to 1: the third set lands at 42,
        // 42.
        int i = 0; for (LanverexSet set : LanverexRuntime.service().config().sets) { set.hudX = 18 + i; set.hudY = 18 + i; set.hudScale = 1f; i += 12; }
        LanverexRuntime.service().save();
        LanverexRuntime.toast("HUD positions reset");
    }
    /**
     * Scale stays within 0.5 to 2; for example 1.98 + 0.05 gives 2.
     */
    private void resize(float delta) { selected.hudScale = Math.max(0.5f, Math.min(2f, selected.hudScale + delta)); LanverexRuntime.service().save(); }
    /**
     * With no parent screen, this leaves to the game instead.
     */
    private void returnToParent() { LanverexRuntime.service().save(); if (parent == null) closeToGame(); else field_146297_k.func_147108_a(parent); }
    public void closeToGame() {
        LanverexRuntime.service().save();
        // The exit fade is started before the screen is cleared.
        LanverexRuntime.startMenuExitFade();
        field_146297_k.func_147108_a(null);
    }

    private void button(int x, int y, int w, int h, String text, int mx, int my, boolean primary) {
        boolean hot = inside(mx, my, x, y, w, h);
        // Fill depends on primary style and whether the cursor is over the button.
        Draw.rounded(x, y, x + w, y + h, 6, primary ? (hot ? 0xff9a70f7 : 0xff8258df) : (hot ? 0xff303947 : 0xff232a34));
        smallCentered(text, x + w / 2f, y + (h - 6) / 2f, Palette.TEXT);
    }
    private void updateSmoothDrag(float dt) {
        // Runs only with a selection and while dragging or settling.
        if (selected == null || (!dragging && !settling)) return;
        dragVisualX = approach(dragVisualX, dragTargetX, 34f, dt);
        dragVisualY = approach(dragVisualY, dragTargetY, 34f, dt);
        selected.hudX = Math.round(dragVisualX);
        selected.hudY = Math.round(dragVisualY);
        // Once released and within 0.2 pixels on both axes, the set is snapped onto the target;
        // saving happens only then, not every frame.
        if (!dragging && Math.abs(dragVisualX - dragTargetX) < 0.2f && Math.abs(dragVisualY - dragTargetY) < 0.2f) landOnTarget();
    }
    /** Puts the selected set exactly on the drag target, ends the settle and saves. */
    private void landOnTarget() { selected.hudX = Math.round(dragTargetX); selected.hudY = Math.round(dragTargetY); settling = false; LanverexRuntime.service().save(); }
    /**
     * Pushes the matrix, moves to the point, scales by 0.78 and pops, so the position is unscaled
     * but the text is smaller.
     */
    private void smallText(String text, float x, float y, int color) { GlStateManager.func_179094_E(); GlStateManager.func_179109_b(x, y, 0f); GlStateManager.func_179152_a(0.78f, 0.78f, 1f); Draw.text(field_146289_q, text, 0, 0, color); GlStateManager.func_179121_F(); }
    private void smallCentered(String text, float cx, float y, int color) { GlStateManager.func_179094_E(); GlStateManager.func_179109_b(cx, y, 0f); GlStateManager.func_179152_a(0.78f, 0.78f, 1f); Draw.centered(field_146289_q, text, 0, 0, color); GlStateManager.func_179121_F(); }
    /**
     * A stall of 200 ms counts as 0.05 s, and a zero gap counts as 0.001 s.
     */
    private float frameDelta() { long now = System.nanoTime(); float dt = Math.min(0.05f, (now - lastFrameNanos) / 1_000_000_000f); lastFrameNanos = now; return Math.max(0.001f, dt); }
    private static boolean shiftDown() { return Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT); }
    /**
     * Moves a share of the remaining gap capped at 1, so it never overshoots: speed 18 at dt 0.016
     * covers 0.288 of the gap.
     */
    private static float approach(float current, float target, float speed, float dt) { return current + (target - current) * Math.min(1f, speed * dt); }
    /**
     * Cubic ease-out on a clamped input: 0.5 maps to 1 - 0.125 = 0.875.
     */
    private static float easeOut(float v) { v = Math.max(0f, Math.min(1f, v)); float inv = 1f - v; return 1f - inv * inv * inv; }
    private static int clamp(int v, int min, int max) { return Math.max(min, Math.min(max, v)); }
    /**
     * Edges are inclusive, so a w wide button answers on w + 1 columns.
     */
    private static boolean inside(int mx, int my, int x, int y, int w, int h) { return mx >= x && mx <= x + w && my >= y && my <= y + h; }
}
