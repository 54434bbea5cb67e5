// Stand-in for the game's screen base, written for the stand-in game in stubs/.
package net.minecraft.client.gui;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.io.IOException;

import net.minecraft.client.Minecraft;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class GuiScreen {
    public Minecraft field_146297_k;
    public FontRenderer field_146289_q;
    public int field_146294_l;
    public int field_146295_m;
    private int heldButton = -1;
    private long pressedAt;

    /** Called by the game when the screen is shown: the game, its font and the scaled size, then init. */
    public void open(Minecraft mc, int width, int height) {
        field_146297_k = mc;
        field_146289_q = mc.field_71466_p;
        field_146294_l = width;
        field_146295_m = height;
        func_73866_w_();
    }

    public void func_73866_w_() {}
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {}
    public void func_73876_c() {}
    protected void func_73864_a(int mouseX, int mouseY, int button) throws IOException {}
    protected void func_146273_a(int mouseX, int mouseY, int button, long sincePress) {}
    protected void func_146286_b(int mouseX, int mouseY, int button) {}
    public boolean func_73868_f() { return true; }
    public void func_146281_b() {}

    /** Escape closes the screen. */
    protected void func_73869_a(char character, int key) throws IOException {
        if (key == Keyboard.KEY_ESCAPE) field_146297_k.func_147108_a(null);
    }

    /** Hands one key press from the game to the screen. */
    public void keyPressed(char character, int key) throws IOException { func_73869_a(character, key); }

    /** The current LWJGL mouse event, in scaled units: a press, a release or a drag. */
    public void func_146274_d() throws IOException {
        int x = Mouse.getEventX() * field_146294_l / field_146297_k.field_71443_c;
        int y = field_146295_m - Mouse.getEventY() * field_146295_m / field_146297_k.field_71440_d - 1;
        int button = Mouse.getEventButton();
        if (button != -1 && Mouse.getEventButtonState()) {
            heldButton = button;
            pressedAt = System.currentTimeMillis();
            func_73864_a(x, y, button);
        } else if (button != -1) {
            heldButton = -1;
            func_146286_b(x, y, button);
        } else if (heldButton != -1) {
            func_146273_a(x, y, heldButton, System.currentTimeMillis() - pressedAt);
        }
    }

    public static boolean func_146272_n() { return Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT); }
    public static boolean func_146271_m() { return Keyboard.isKeyDown(Keyboard.KEY_LCONTROL) || Keyboard.isKeyDown(Keyboard.KEY_RCONTROL); }

    /** Puts the text on the system clipboard. */
    public static void func_146275_d(String text) {
        try {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
        } catch (Exception ignored) {}
    }

    /** The system clipboard's text, or "". */
    public static String clipboard() {
        try {
            Object text = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
            return text == null ? "" : text.toString();
        } catch (Exception ex) {
            return "";
        }
    }
}
