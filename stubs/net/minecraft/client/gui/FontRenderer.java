// Stand-in for the game's font, written for the stand-in game in stubs/: glyphs drawn once with
// java.awt into one texture, then drawn as quads; widths and drawing use the same advances.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public class FontRenderer {
    /** Glyphs are drawn at twice the size of a scaled unit, 16 to a row. */
    private static final int CELL = 24;
    private static final String CHARS;
    static {
        StringBuilder chars = new StringBuilder();
        for (char c = 32; c < 256; c++) if (c < 127 || c > 160) chars.append(c);
        CHARS = chars.append('\u25b8').toString();
    }
    private static final int ROWS = (CHARS.length() + 15) / 16;

    private final int[] widths = new int[CHARS.length()];
    private final float top;
    private int texture = -1;

    public FontRenderer() {
        Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 16);
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics metrics = probe.createGraphics().getFontMetrics(font);
        for (int i = 0; i < widths.length; i++) widths[i] = Math.max(1, Math.round(metrics.charWidth(CHARS.charAt(i)) / 2f));
        // The baseline sits 7 units below the text's y, as in the game's own font.
        top = 7f - metrics.getAscent() / 2f;
    }

    private void upload() {
        BufferedImage image = new BufferedImage(16 * CELL, ROWS * CELL, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 16));
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setColor(Color.WHITE);
        int ascent = graphics.getFontMetrics().getAscent();
        for (int i = 0; i < CHARS.length(); i++) graphics.drawString(String.valueOf(CHARS.charAt(i)), (i % 16) * CELL, (i / 16) * CELL + ascent);
        graphics.dispose();
        ByteBuffer pixels = BufferUtils.createByteBuffer(image.getWidth() * image.getHeight() * 4);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                pixels.put((byte) 255).put((byte) 255).put((byte) 255).put((byte) (image.getRGB(x, y) >>> 24));
            }
        }
        pixels.flip();
        texture = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, image.getWidth(), image.getHeight(), 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
    }

    private int glyph(char c) {
        int index = CHARS.indexOf(c);
        return index < 0 ? CHARS.indexOf('?') : index;
    }

    /** Width in scaled units; a formatting code ("§" and the next character) takes none. */
    public int func_78256_a(String text) {
        if (text == null) return 0;
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7') i++;
            else width += widths[glyph(text.charAt(i))];
        }
        return width;
    }

    /** The longest start of the text that fits the width. */
    public String func_78269_a(String text, int width) {
        int used = 0;
        int i = 0;
        while (i < text.length()) {
            if (text.charAt(i) == '\u00a7') { i = Math.min(text.length(), i + 2); continue; }
            used += widths[glyph(text.charAt(i))];
            if (used > width) break;
            i++;
        }
        return text.substring(0, i);
    }

    /** Draws the text with its top left at (x, y); returns the x where it ends. */
    public int func_175065_a(String text, float x, float y, int color, boolean shadow) {
        // As in the game, a colour whose alpha is almost 0 is drawn opaque.
        if ((color & 0xfc000000) == 0) color |= 0xff000000;
        if (shadow) draw(text, x + 1, y + 1, (color & 0xfcfcfc) >> 2 | (color & 0xff000000));
        return Math.round(draw(text, x, y, color));
    }

    private float draw(String text, float x, float y, int color) {
        if (texture == -1) upload();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        GL11.glColor4f((color >> 16 & 255) / 255f, (color >> 8 & 255) / 255f, (color & 255) / 255f, (color >>> 24) / 255f);
        boolean bold = false;
        GL11.glBegin(GL11.GL_QUADS);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                char code = Character.toLowerCase(text.charAt(++i));
                if (code == 'l') bold = true;
                else if (code == 'r' || Character.digit(code, 16) >= 0) bold = false;
                continue;
            }
            int index = glyph(c);
            // Only the glyph's own part of its cell is drawn: its advance plus one unit, ten units tall.
            float w = widths[index] + 1;
            float u = (index % 16) / 16f;
            float v = (index / 16) / (float) ROWS;
            float u2 = u + w * 2f / (16 * CELL);
            float v2 = v + 20f / (ROWS * CELL);
            for (int pass = 0; pass < (bold ? 2 : 1); pass++) {
                float left = x + pass * 0.5f;
                GL11.glTexCoord2f(u, v); GL11.glVertex2f(left, y + top);
                GL11.glTexCoord2f(u, v2); GL11.glVertex2f(left, y + top + 10f);
                GL11.glTexCoord2f(u2, v2); GL11.glVertex2f(left + w, y + top + 10f);
                GL11.glTexCoord2f(u2, v); GL11.glVertex2f(left + w, y + top);
            }
            x += widths[index];
        }
        GL11.glEnd();
        GL11.glColor4f(1f, 1f, 1f, 1f);
        return x;
    }
}
