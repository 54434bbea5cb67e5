/*
 * Draws counter sets on the game HUD and in the layout editor, plus a short toast and a fade after
 * leaving a menu. renderOverlay is the in-game entry, while HudLayoutScreen calls renderSet
 * directly in layout mode and hit-tests the Bounds it returns. renderSet measures the panel with
 * measureWidth and measureHeight, then draws inside a pushed matrix moved to hudX/hudY and scaled,
 * so inner coordinates are unscaled panel units. Toast, activity flash and exit fade timing comes
 * from LanverexRuntime timestamps compared with the wall clock.
 */
package dev.lanverex.ui;

import dev.lanverex.LanverexRuntime;
import dev.lanverex.model.ColorMath;
import dev.lanverex.model.CounterMath;
import dev.lanverex.model.ItemType;
import dev.lanverex.model.LanverexConfig;
import dev.lanverex.model.LanverexItem;
import dev.lanverex.model.LanverexSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.util.ResourceLocation;

public final class HudRenderer {
    private final Minecraft mc = Minecraft.func_71410_x();

    public void renderOverlay() {
        LanverexConfig config = LanverexRuntime.service().config();
        // When this game-settings flag is set, only the exit fade is drawn.
        if (mc.field_71474_y.field_74330_P) { renderMenuExitFade(); return; }
        // With the HUD turned off, the toast and exit fade still show.
        if (!config.hudEnabled) { renderToast(); renderMenuExitFade(); return; }
        for (LanverexSet set : config.sets) if (set.visible) renderSet(set, false, 1f);
        renderToast();
        renderMenuExitFade();
    }

    /**
     * Opacity only changes the background and shadow alpha, not the text; the result is in screen
     * space with scale applied.
     */
    public Bounds renderSet(LanverexSet set, boolean layoutMode, float opacity) {
        FontRenderer r = mc.field_71466_p;
        int width = measureWidth(set, r);
        int height = measureHeight(set);
        float scale = LanverexSet.BASE_HUD_SCALE * set.hudScale;
        // For example, layout mode at 0.72 opacity gives round(226 * 0.72) = 163.
        int bg = Math.round((layoutMode ? 226 : 202) * opacity);
        int shadow = Math.round(72f * opacity);
        GlStateManager.func_179094_E();
        GlStateManager.func_179109_b(set.hudX, set.hudY, 0);
        GlStateManager.func_179152_a(scale, scale, 1f);
        if (set.showBackground) {
            Draw.rounded(2, 3, width + 2, height + 3, 7, shadow << 24);
            Draw.rounded(0, 0, width, height, 7, (bg << 24) | 0x10141c);
        }
        int y = 9;
        if (set.showTitle) {
            Draw.text(r, Draw.trim(r, set.boldTitle ? "§l" + set.name : set.name, width - 24), 12, y, Palette.TEXT, set.textShadow);
            y += 16;
            if (set.showBackground) Draw.line(12, y - 4, width - 10, y - 4, 1f, 0x352b3444);
        }
        int i = 0;
        // Gradient position comes from i, which counts only counter rows: three counters get 0,
        // 0.5 and 1, and a single counter gets the start color.
        int colors = set.counterCount();
        int percentWidth = set.showPercentages ? maxPercentageWidth(set, r) : 0;
        for (LanverexItem item : set.items) {
            if (item.type == ItemType.SPACER) { y += 8; continue; }
            if (item.type == ItemType.TEXT) {
                Draw.text(r, Draw.trim(r, item.label, width - 24), 12, y + 2, item.muted ? Palette.TEXT_SOFT : Palette.TEXT, set.textShadow);
                y += set.lineHeight;
                continue;
            }
            int color = item.colorOverride ? item.color : ColorMath.lerp(set.gradientStart, set.gradientEnd, colors <= 1 ? 0f : (float) i / (colors - 1));
            boolean selected = item.id.equals(set.selectedItemId);
            boolean tinted = set.tintAll || item.tintText;
            // Bars fade over 650 ms after matching activity; at 325 ms fade is 128.
            long age = System.currentTimeMillis() - LanverexRuntime.activityAt();
            if (LanverexRuntime.activityMatches(set, item) && age < 650L) {
                int fade = Math.round(255f * (1f - age / 650f));
                Draw.rounded(4, y + 2, 6, y + 11, 1f, (fade << 24) | color);
            }
            int swatchColor = tinted ? (0xff000000 | color) : Palette.TEXT_SOFT;
            String value = Integer.toString(item.value);
            String percentage = set.showPercentages ? percentageText(set, item) : null;
            // Columns are right-aligned: percentages take the widest percentage width, and values
            // end 8 pixels left of that column.
            int percentageX = width - 12 - percentWidth;
            int valueRight = set.showPercentages ? percentageX - 8 : width - 12;
            int valueX = valueRight - r.func_78256_a(value);
            if (selected) Draw.text(r, "▸", 12, y + 2, tinted ? (0xff000000 | color) : Palette.TEXT, set.textShadow);
            // The label is cut to the space before the value, at least 12 pixels.
            Draw.text(r, Draw.ellipsize(r, item.label, Math.max(12, valueX - 30)), 20, y + 2, swatchColor, set.textShadow);
            Draw.text(r, value, valueX, y + 2, color | 0xff000000, set.textShadow);
            if (percentage != null) {
                Draw.text(r, percentage, width - 12 - r.func_78256_a(percentage), y + 2, color | 0xff000000, set.textShadow);
            }
            y += set.lineHeight;
            i++;
        }
        GlStateManager.func_179121_F();
        return new Bounds(set.hudX, set.hudY, width * scale, height * scale);
    }

    public int measureWidth(LanverexSet set, FontRenderer r) {
        String title = set.boldTitle ? "§l" + set.name : set.name;
        // Title needs its width plus 30; text items also widen this minimum, by their width plus
        // 24.
        int titleW = set.showTitle ? r.func_78256_a(title) + 30 : 0;
        int labelW = 0;
        for (LanverexItem item : set.items) {
            if (item.type == ItemType.COUNTER) labelW = Math.max(labelW, r.func_78256_a(item.label));
            else if (item.type == ItemType.TEXT) titleW = Math.max(titleW, r.func_78256_a(item.label) + 24);
        }
        int formattedValueW = maxCounterValueWidth(set, r);
        // Widest label plus widest value plus 42, then clamped to 110..250: label 60 and value 12
        // give 114, raised to 110 only if smaller.
        int content = labelW + formattedValueW + 42;
        if (set.showPercentages) content += maxPercentageWidth(set, r) + 8;
        return Math.max(110, Math.min(250, Math.max(titleW, content)));
    }

    public int measureHeight(LanverexSet set) {
        // A title and three counters at lineHeight 12 give 29 + 36 + 5 = 70; an empty set without
        // a title gets the minimum 24.
        int h = set.showTitle ? 29 : 10;
        for (LanverexItem item : set.items) h += item.type == ItemType.SPACER ? 8 : set.lineHeight;
        return Math.max(24, h + 5);
    }

    private void renderToast() {
        String toast = LanverexRuntime.toastText();
        long age = System.currentTimeMillis() - LanverexRuntime.toastAt();
        // Shown for 700 ms: full for 250 ms, then a linear fade over 450 ms.
        if (toast == null || age > 700L) return;
        float alpha = age < 250L ? 1f : 1f - (age - 250f) / 450f;
        alpha = Math.max(0f, Math.min(1f, alpha));
        ScaledResolution sr = new ScaledResolution(mc);
        FontRenderer r = mc.field_71466_p;
        float toastScale = 0.78f;
        int width = Math.round(r.func_78256_a(toast) * toastScale) + 8;
        int x = (sr.func_78326_a() - width) / 2;
        // Slides up 3 pixels over the first 100 ms.
        float slide = Math.min(1f, age / 100f);
        int y = sr.func_78328_b() - 53 + Math.round((1f - slide) * 3f);
        // Text alpha is cubed and background squared, so text fades first; nothing is drawn once
        // the background alpha falls below 8.
        int bgAlpha = Math.max(0, Math.min(255, Math.round(160f * alpha * alpha)));
        int textAlpha = Math.max(0, Math.min(255, Math.round(205f * alpha * alpha * alpha)));
        if (bgAlpha < 8) return;
        Draw.rounded(x, y, x + width, y + 11, 3, (bgAlpha << 24) | 0x111722);
        if (textAlpha >= 8) {
            GlStateManager.func_179094_E();
            GlStateManager.func_179109_b(x + width / 2f, y + 2, 0f);
            GlStateManager.func_179152_a(toastScale, toastScale, 1f);
            Draw.centered(r, toast, 0, 0, (textAlpha << 24) | 0xf3f6fb);
            GlStateManager.func_179121_F();
        }
    }

    private String percentageText(LanverexSet set, LanverexItem item) {
        // Tenths of a percent: -125 gives "-12.5%", 300 gives "30%".
        int tenths = CounterMath.percentageTenths(set, item);
        // Widening to long before abs lets Integer.MIN_VALUE negate without overflow.
        long absolute = Math.abs((long) tenths);
        String sign = tenths < 0 ? "-" : "";
        String whole = Long.toString(absolute / 10L);
        String decimal = absolute % 10L == 0L ? "" : "." + (absolute % 10L);
        return sign + whole + decimal + "%";
    }

    /**
     * Only counter rows count, since other items show no value.
     */
    private int maxCounterValueWidth(LanverexSet set, FontRenderer renderer) {
        int width = 0;
        for (LanverexItem item : set.items) {
            if (item.type != ItemType.COUNTER) continue;
            width = Math.max(width, renderer.func_78256_a(Integer.toString(item.value)));
        }
        return width;
    }

    private int maxPercentageWidth(LanverexSet set, FontRenderer renderer) {
        int width = 0;
        for (LanverexItem item : set.items) {
            if (item.type != ItemType.COUNTER) continue;
            width = Math.max(width, renderer.func_78256_a(percentageText(set, item)));
        }
        return width;
    }

    private void renderMenuExitFade() {
        long age = System.currentTimeMillis() - LanverexRuntime.menuExitAt();
        // A timestamp in the future is skipped.
        if (age < 0L) return;
        // Past 130 ms, every call clears the stored texture.
        if (age > 130L) { LanverexRuntime.clearMenuExitTexture(); return; }
        float progress = age / 130f;
        // Quadratic fade: at 65 ms alpha is round(255 * 0.25) = 64.
        int alpha = Math.round(255f * (1f - progress) * (1f - progress));
        ScaledResolution sr = new ScaledResolution(mc);
        ResourceLocation texture = LanverexRuntime.menuExitTexture();
        if (texture != null) {
            Draw.fullscreenTexture(texture, sr.func_78326_a(), sr.func_78328_b(), alpha);
        } else {
            // Without a texture, a plain dark veil is drawn at 45% of the alpha.
            Draw.rounded(0, 0, sr.func_78326_a(), sr.func_78328_b(), 0, Math.round(alpha * 0.45f) << 24);
        }
    }
}
