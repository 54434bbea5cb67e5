/*
 * Static holder for client-wide state that the UI reads. It keeps the one LanverexService built at
 * pre-init, the current toast message, the last set and item that changed, and a snapshot texture
 * for a menu-exit fade. Each setter records System.currentTimeMillis alongside its value, so
 * readers can work out how long ago it happened. Callers must call initialize before service or
 * toastForActive, because service stays null until then.
 */
package dev.lanverex;

import dev.lanverex.data.LanverexStore;
import dev.lanverex.model.LanverexItem;
import dev.lanverex.model.LanverexSet;
import dev.lanverex.ui.ExitSnapshotTexture;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

public final class LanverexRuntime {
    /**
     * Null until initialize runs. toastForActive dereferences it without checking.
     */
    private static LanverexService service;
    private static String toastText;
    private static long toastAt;
    private static String activitySetId;
    private static String activityItemId;
    private static long activityAt;
    private static long menuExitAt;
    private static ResourceLocation menuExitTexture;

    private LanverexRuntime() {
    }

    /**
     * Loads the config through the store and saves it straight back, so a save always happens once
     * at startup.
     */
    public static void initialize() {
        LanverexStore store = new LanverexStore();
        service = new LanverexService(store, store.load());
        service.save();
    }

    public static LanverexService service() {
        return service;
    }

    public static void toast(String text) {
        toastText = text;
        toastAt = System.currentTimeMillis();
    }

    /**
     * Appends the selected item's label and value, each after two spaces. For example, "Increment"
     * with item "Kills" at 5 gives "Increment  Kills  5". With no active set, or a selection id
     * that finds nothing, only the label is shown.
     */
    public static void toastForActive(String label) {
        LanverexSet set = service.activeSet();
        LanverexItem item = set == null ? null : set.find(set.selectedItemId);
        toast(label + (item == null ? "" : "  " + item.label + "  " + item.value));
    }

    public static String toastText() {
        return toastText;
    }

    public static long toastAt() {
        return toastAt;
    }

    /**
     * A null set or item is stored as a null id. activityMatches needs both arguments non-null, so
     * it never matches such a record.
     */
    public static void activity(LanverexSet set, LanverexItem item) {
        activitySetId = set == null ? null : set.id;
        activityItemId = item == null ? null : item.id;
        activityAt = System.currentTimeMillis();
    }

    /**
     * Compares by id rather than by object, so a set or item rebuilt by undo or redo with the same
     * id still matches.
     */
    public static boolean activityMatches(LanverexSet set, LanverexItem item) {
        return set != null && item != null && set.id.equals(activitySetId) && item.id.equals(activityItemId);
    }

    public static long activityAt() {
        return activityAt;
    }

    /**
     * Releases any earlier snapshot first, so at most one "menu-exit" location is held at a time.
     */
    public static void startMenuExitFade() {
        Minecraft minecraft = Minecraft.func_71410_x();
        clearMenuExitTexture();
        try {
            ExitSnapshotTexture texture = new ExitSnapshotTexture(minecraft.field_71443_c, minecraft.field_71440_d);
            menuExitTexture = new ResourceLocation(LanverexMod.MOD_ID, "menu-exit");
            minecraft.func_110434_K().func_110579_a(menuExitTexture, texture);
            minecraft.func_110434_K().func_110577_a(menuExitTexture);
            // glCopyTexSubImage2D copies the given rectangle of the current read buffer into level
            // 0 of the texture bound to GL_TEXTURE_2D, at offset 0,0.
            GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0, minecraft.field_71443_c, minecraft.field_71440_d);
        } catch (Exception ignored) {
            // On any failure the texture is dropped, but the timestamp below is still set, so
            // readers see a fade start with no image.
            menuExitTexture = null;
        }
        menuExitAt = System.currentTimeMillis();
    }

    public static long menuExitAt() {
        return menuExitAt;
    }

    public static ResourceLocation menuExitTexture() {
        return menuExitTexture;
    }

    public static void clearMenuExitTexture() {
        // Hands the location to the texture manager's func_147645_c before clearing the reference.
        // Calling this with no texture only sets the field to null.
        if (menuExitTexture != null) Minecraft.func_71410_x().func_110434_K().func_147645_c(menuExitTexture);
        menuExitTexture = null;
    }
}
