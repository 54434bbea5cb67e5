/*
 * Shared colors for the HUD drawing code: the text colors are full ARGB, while the gradient and
 * swatch entries are RGB with no alpha byte, so callers add one as the selection frame does.
 */
package dev.lanverex.ui;

public final class Palette {
    private Palette() {}
    public static final int TEXT = 0xfff3f6fb;
    public static final int TEXT_SOFT = 0xffb0bac8;
    public static final int TEXT_FAINT = 0xff78869a;
    public static final int[][] GRADIENTS = {
            {0x8b5cf6, 0x22d3ee}, {0xfb7185, 0xfbbf24}, {0x34d399, 0xa7f3d0}, {0xcbd5e1, 0x64748b}
    };
    public static final int[] SWATCHES = {0x8b5cf6, 0x3b82f6, 0x22d3ee, 0x34d399, 0xfbbf24, 0xfb923c, 0xfb7185, 0xe879f9};
}
