package dev.lanverex.ui;

/** A set's rectangle on the screen, in scaled units, as HudRenderer last drew it. */
public final class Bounds {
    public final float x;
    public final float y;
    public final float width;
    public final float height;

    public Bounds(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** Edges inclusive, like the screens' own hit tests. */
    public boolean contains(int px, int py) { return px >= x && px <= x + width && py >= y && py <= y + height; }
}
