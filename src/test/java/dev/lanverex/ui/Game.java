package dev.lanverex.ui;

import dev.lanverex.LanverexMod;
import dev.lanverex.LanverexRuntime;
import dev.lanverex.model.ItemType;
import dev.lanverex.model.LanverexItem;
import dev.lanverex.model.LanverexSet;

import java.awt.Robot;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;

/** The stand-in game with the mod loaded, started once per test run, and the player's input. */
public final class Game {
    public static final File DIR = new File("test-game");
    /** The keys the tests bind in options.txt: layout L, + =, - -, next ], previous [, HUD H. */
    public static final int LAYOUT = Keyboard.KEY_L, PLUS = Keyboard.KEY_EQUALS, MINUS = Keyboard.KEY_MINUS,
            NEXT = Keyboard.KEY_RBRACKET, PREVIOUS = Keyboard.KEY_LBRACKET, HUD = Keyboard.KEY_H;
    private static Minecraft mc;
    private static Robot robot;

    private Game() {}

    public static Minecraft mc() throws Exception {
        if (mc == null) {
            deleteTree(DIR);
            DIR.mkdirs();
            Files.write(new File(DIR, "options.txt").toPath(), ("key_Open Tallymark HUD layout:" + LAYOUT
                    + "\nkey_Increment active counter:" + PLUS + "\nkey_Decrement active counter:" + MINUS
                    + "\nkey_Select next counter:" + NEXT + "\nkey_Select previous counter:" + PREVIOUS
                    + "\nkey_Toggle Tallymark HUD:" + HUD + "\n").getBytes(StandardCharsets.UTF_8));
            mc = Main.start(DIR, LanverexMod.class.getName());
        }
        return mc;
    }

    /** The game with no screen, an empty config loaded again as at start, and no toast or chat. */
    public static Minecraft fresh() throws Exception {
        mc();
        mc.func_147108_a(null);
        deleteTree(new File(DIR, "config"));
        LanverexRuntime.initialize();
        LanverexRuntime.toast(null);
        mc.chat.clear();
        mc.field_71474_y.field_74330_P = false;
        Display.processMessages();
        while (Keyboard.next() || Mouse.next()) continue;
        Thread.sleep(150);
        return mc;
    }

    public static File config() { return new File(DIR, "config/tallymark/workspaces.json"); }

    public static String saved() throws Exception { return new String(Files.readAllBytes(config().toPath()), StandardCharsets.UTF_8); }

    /** A set with the given counters (value 0) made the active one. */
    public static LanverexSet set(String name, String... counters) {
        LanverexSet set = LanverexRuntime.service().createSet();
        set.name = name;
        for (String label : counters) LanverexRuntime.service().addItem(set, ItemType.COUNTER).label = label;
        set.selectedItemId = set.items.isEmpty() ? null : set.items.get(0).id;
        return set;
    }

    public static LanverexItem item(LanverexSet set, String label) {
        for (LanverexItem item : set.items) if (item.label.equals(label)) return item;
        return null;
    }

    public static void ticks(int count) throws Exception { for (int i = 0; i < count; i++) mc.runTick(); }

    public static void key(int key) throws Exception { mc.pressKey((char) 0, key); mc.runTick(); }

    /** Draws frames for the given time, so that animations run as in play. */
    public static void frames(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do { mc.runFrame(); Thread.sleep(16); } while (System.currentTimeMillis() < end);
    }

    /** The colour at a point in scaled units, in a frame drawn now. */
    public static int pixel(int x, int y) { return pixels(x, y, 1, 1)[0]; }

    /** The window's pixels in a box given in scaled units, in a frame drawn now. */
    public static int[] pixels(int x, int y, int width, int height) {
        mc.drawFrame();
        int scale = new net.minecraft.client.gui.ScaledResolution(mc).func_78325_e();
        int w = Math.max(1, (width - 1) * scale + 1), h = Math.max(1, (height - 1) * scale + 1);
        java.nio.ByteBuffer rgb = org.lwjgl.BufferUtils.createByteBuffer(w * h * 4);
        org.lwjgl.opengl.GL11.glReadBuffer(org.lwjgl.opengl.GL11.GL_BACK);
        org.lwjgl.opengl.GL11.glPixelStorei(org.lwjgl.opengl.GL11.GL_PACK_ALIGNMENT, 1);
        org.lwjgl.opengl.GL11.glReadPixels(x * scale, mc.field_71440_d - y * scale - h, w, h,
                org.lwjgl.opengl.GL11.GL_RGB, org.lwjgl.opengl.GL11.GL_UNSIGNED_BYTE, rgb);
        int[] colors = new int[w * h];
        for (int i = 0; i < colors.length; i++) colors[i] = (rgb.get(i * 3) & 255) << 16 | (rgb.get(i * 3 + 1) & 255) << 8 | rgb.get(i * 3 + 2) & 255;
        return colors;
    }

    /** The plain colour the stand-in game clears to. */
    public static final int CLEAR = 0x5273_94;

    /** Real input through X: the keys and wheel reach the game as the player's own. */
    public static Robot robot() throws Exception {
        if (robot == null) {
            robot = new Robot();
            robot.setAutoDelay(20);
        }
        return robot;
    }

    /** Moves the pointer to a point of the window, in scaled units. */
    public static void pointer(int x, int y) throws Exception {
        int scale = new net.minecraft.client.gui.ScaledResolution(mc).func_78325_e();
        robot().mouseMove(Display.getX() + x * scale + 1, Display.getY() + y * scale + 1);
        pump();
    }

    /** Presses (true) or releases an AWT key code through X, and lets the game read it. */
    public static void hold(int awtKey, boolean down) throws Exception {
        if (down) robot().keyPress(awtKey);
        else robot().keyRelease(awtKey);
        pump();
    }

    /** Lets X deliver what the robot sent, then runs a tick so the game reads it. */
    public static void pump() throws Exception {
        Thread.sleep(150);
        Display.processMessages();
        mc.runTick();
    }

    public static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }
}
