/*
 * Immediate-mode helpers for rounded boxes, vertical gradients, lines, text, scissor clipping and
 * a full-screen textured quad. A shared opacity factor, clamped to the range 0 to 1 by setOpacity,
 * multiplies the alpha of every color sent through setColor or withOpacity. Each shape helper
 * wraps its glBegin/glEnd vertices in GlStateManager calls.
 */
package dev.lanverex.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

/** Drawing primitives for the legacy OpenGL pipeline. */
public final class Draw {
    /**
     * Static, so it stays in effect for every later draw until setOpacity changes it.
     */
    private static float opacity = 1f;

    private Draw() {}

    public static void setOpacity(float value) { opacity = Math.max(0f, Math.min(1f, value)); }

    public static void rounded(float x1, float y1, float x2, float y2, float raw, int color) {
        // The radius is clamped between zero and half the smaller side; for example, raw 8 on a
        // 10x30 box gives 5, so opposite arcs never cross.
        float radius = Math.max(0f, Math.min(raw, Math.min((x2 - x1) / 2f, (y2 - y1) / 2f)));
        GlStateManager.func_179147_l();
        GlStateManager.func_179090_x();
        GlStateManager.func_179129_p();
        GlStateManager.func_179120_a(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
        setColor(color);
        // Traces one polygon through the top-right, bottom-right, bottom-left and top-left arcs,
        // with y growing downward.
        GL11.glBegin(GL11.GL_POLYGON);
        corner(x2 - radius, y1 + radius, radius, -90, 0);
        corner(x2 - radius, y2 - radius, radius, 0, 90);
        corner(x1 + radius, y2 - radius, radius, 90, 180);
        corner(x1 + radius, y1 + radius, radius, 180, 270);
        GL11.glEnd();
        GlStateManager.func_179089_o();
        GlStateManager.func_179098_w();
        GlStateManager.func_179084_k();
    }

    public static void gradient(float x1, float y1, float x2, float y2, int top, int bottom) {
        GlStateManager.func_179090_x();
        GlStateManager.func_179147_l();
        GlStateManager.func_179120_a(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
        GL11.glShadeModel(GL11.GL_SMOOTH);
        GL11.glBegin(GL11.GL_QUADS);
        // The top color goes on the two upper vertices and the bottom color on the lower ones, and
        // smooth shading blends between them.
        setColor(top); GL11.glVertex2f(x2, y1); GL11.glVertex2f(x1, y1);
        setColor(bottom); GL11.glVertex2f(x1, y2); GL11.glVertex2f(x2, y2);
        GL11.glEnd();
        GL11.glShadeModel(GL11.GL_FLAT);
        GlStateManager.func_179084_k();
        GlStateManager.func_179098_w();
    }

    public static void line(float x1, float y1, float x2, float y2, float width, int color) {
        GlStateManager.func_179090_x();
        GlStateManager.func_179147_l();
        setColor(color);
        GL11.glLineWidth(width);
        GL11.glBegin(GL11.GL_LINES);
        GL11.glVertex2f(x1, y1);
        GL11.glVertex2f(x2, y2);
        GL11.glEnd();
        GlStateManager.func_179084_k();
        GlStateManager.func_179098_w();
    }

    public static void text(FontRenderer font, String value, float x, float y, int color) {
        font.func_175065_a(value, x, y, withOpacity(color), false);
    }
    public static void text(FontRenderer font, String value, float x, float y, int color, boolean shadow) {
        font.func_175065_a(value, x, y, withOpacity(color), shadow);
    }
    public static void centered(FontRenderer font, String value, float x, float y, int color) {
        // Shifts left by half the width from func_78256_a, so x marks the center of the text.
        font.func_175065_a(value, x - font.func_78256_a(value) / 2f, y, withOpacity(color), false);
    }
    /** Cuts the text to fit the given width. */
    public static String trim(FontRenderer font, String value, int width) {
        return font.func_78269_a(value == null ? "" : value, Math.max(0, width));
    }

    public static String ellipsize(FontRenderer font, String value, int width) {
        String safe = value == null ? "" : value;
        // Text that fits is returned whole; otherwise it is cut to the width left after the
        // suffix. For example, if the suffix measures 9, width 50 leaves 41 for the text.
        if (font.func_78256_a(safe) <= width) return safe;
        String suffix = "...";
        return font.func_78269_a(safe, Math.max(0, width - font.func_78256_a(suffix))) + suffix;
    }

    public static void scissor(float x, float y, float width, float height) {
        Minecraft mc = Minecraft.func_71410_x();
        ScaledResolution scaled = new ScaledResolution(mc);
        int scale = scaled.func_78325_e();
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        // glScissor takes window pixels measured from the bottom-left, so values are multiplied by
        // the factor from func_78325_e and y is flipped against func_78328_b. For example, factor
        // 2, value 240, y 10 and height 20 give window y (240 - 10 - 20) * 2 = 420.
        GL11.glScissor((int) (x * scale), (int) ((scaled.func_78328_b() - y - height) * scale),
                Math.max(0, (int) (width * scale)), Math.max(0, (int) (height * scale)));
    }

    public static void endScissor() { GL11.glDisable(GL11.GL_SCISSOR_TEST); }

    public static void fullscreenTexture(ResourceLocation texture, float width, float height, int alpha) {
        Minecraft.func_71410_x().func_110434_K().func_110577_a(texture);
        GlStateManager.func_179098_w();
        GlStateManager.func_179147_l();
        GlStateManager.func_179120_a(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
        // Alpha is clamped to 0 through 255 and placed in the top byte over white, so the texture
        // keeps its own colors and is faded only by alpha and opacity.
        setColor((Math.max(0, Math.min(255, alpha)) << 24) | 0xffffff);
        GL11.glBegin(GL11.GL_QUADS);
        // v is 1 at the top of the screen and 0 at the bottom, so the texture's first row lands at
        // the bottom of the screen.
        GL11.glTexCoord2f(0f, 1f); GL11.glVertex2f(0f, 0f);
        GL11.glTexCoord2f(0f, 0f); GL11.glVertex2f(0f, height);
        GL11.glTexCoord2f(1f, 0f); GL11.glVertex2f(width, height);
        GL11.glTexCoord2f(1f, 1f); GL11.glVertex2f(width, 0f);
        GL11.glEnd();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        GlStateManager.func_179084_k();
    }

    private static void corner(float cx, float cy, float radius, int start, int end) {
        // Steps by 6 degrees, so each 90-degree arc emits 16 vertices, including both ends.
        for (int degrees = start; degrees <= end; degrees += 6) {
            double radians = Math.toRadians(degrees);
            GL11.glVertex2d(cx + Math.cos(radians) * radius, cy + Math.sin(radians) * radius);
        }
    }

    private static void setColor(int argb) {
        // Splits ARGB into floats from 0 to 1 and scales alpha by the shared opacity, so a color
        // whose top byte is 0 draws fully transparent.
        GlStateManager.func_179131_c(((argb >> 16) & 255) / 255f, ((argb >> 8) & 255) / 255f,
                (argb & 255) / 255f, ((argb >> 24) & 255) / 255f * opacity);
    }
    /**
     * The unsigned shift reads the alpha byte; for example, alpha 0xff at opacity 0.5 becomes
     * round(127.5) = 128.
     */
    private static int withOpacity(int argb) { return (Math.round(((argb >>> 24) & 255) * opacity) << 24) | (argb & 0x00ffffff); }
}
