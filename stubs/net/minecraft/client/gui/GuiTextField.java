// Stand-in for the game's one-line text field, written for the stand-in game in stubs/.
package net.minecraft.client.gui;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

public class GuiTextField {
    private final FontRenderer font;
    public int field_146209_f;
    public int field_146210_g;
    private final int width;
    private final int height;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private int selectionEnd;
    private int scroll;
    private int blink;
    private boolean focused;
    private boolean enabled = true;
    private boolean background = true;
    private int textColor = 0xe0e0e0;
    private int disabledColor = 0x707070;

    /**
     * The id is dropped here; the game's field keeps it.
     */
    public GuiTextField(int id, FontRenderer font, int x, int y, int width, int height) {
        this.font = font;
        this.field_146209_f = x;
        this.field_146210_g = y;
        this.width = width;
        this.height = height;
    }

    public String func_146179_b() { return text; }

    public void func_146180_a(String value) {
        text = value.length() > maxLength ? value.substring(0, maxLength) : value;
        func_146202_e();
    }

    public void func_146203_f(int length) {
        maxLength = length;
        if (text.length() > length) text = text.substring(0, length);
    }

    public int func_146200_o() { return background ? width - 8 : width; }
    public void func_146195_b(boolean value) { focused = value; }
    public boolean func_146206_l() { return focused; }
    public void func_146185_a(boolean value) { background = value; }
    public void func_146184_c(boolean value) { enabled = value; }
    public void func_146193_g(int color) { textColor = color; }
    public void func_146204_h(int color) { disabledColor = color; }
    public void func_146178_a() { blink++; }
    public int func_146198_h() { return cursor; }
    public int func_146186_n() { return selectionEnd; }

    /** Moves the caret and collapses the selection onto it. */
    public void func_146190_e(int position) {
        cursor = Math.max(0, Math.min(text.length(), position));
        func_146199_i(cursor);
    }

    public void func_146202_e() { func_146190_e(text.length()); }

    /** Moves the selection's other end, scrolling so that it stays in view. */
    public void func_146199_i(int position) {
        selectionEnd = Math.max(0, Math.min(text.length(), position));
        scroll = Math.min(scroll, text.length());
        if (selectionEnd < scroll) scroll = selectionEnd;
        while (scroll < selectionEnd && font.func_78256_a(text.substring(scroll, selectionEnd)) > func_146200_o()) scroll++;
    }

    /** Focus follows the click; a left click inside puts the caret at the clicked place. */
    public void func_146192_a(int mouseX, int mouseY, int button) {
        boolean inside = mouseX >= field_146209_f && mouseX < field_146209_f + width && mouseY >= field_146210_g && mouseY < field_146210_g + height;
        focused = inside;
        if (inside && button == 0) {
            int offset = mouseX - field_146209_f - (background ? 4 : 0);
            String shown = font.func_78269_a(text.substring(scroll), func_146200_o());
            func_146190_e(scroll + font.func_78269_a(shown, offset).length());
        }
    }

    /** Typing and editing keys; true when the field took the key. */
    public boolean func_146201_a(char character, int key) {
        if (!focused) return false;
        boolean ctrl = GuiScreen.func_146271_m();
        boolean shift = GuiScreen.func_146272_n();
        int from = Math.min(cursor, selectionEnd);
        int to = Math.max(cursor, selectionEnd);
        if (ctrl && key == Keyboard.KEY_A) { func_146202_e(); func_146199_i(0); return true; }
        if (ctrl && key == Keyboard.KEY_C) { GuiScreen.func_146275_d(text.substring(from, to)); return true; }
        if (ctrl && key == Keyboard.KEY_X) { GuiScreen.func_146275_d(text.substring(from, to)); if (enabled) write(""); return true; }
        if (ctrl && key == Keyboard.KEY_V) { if (enabled) write(GuiScreen.clipboard()); return true; }
        switch (key) {
            // Ctrl is ignored here, so Backspace, Delete and the arrows act on one character,
            // where the game's field works a word at a time.
            case Keyboard.KEY_BACK: if (enabled) delete(-1); return true;
            case Keyboard.KEY_DELETE: if (enabled) delete(1); return true;
            case Keyboard.KEY_HOME: if (shift) func_146199_i(0); else func_146190_e(0); return true;
            case Keyboard.KEY_END: if (shift) func_146199_i(text.length()); else func_146202_e(); return true;
            case Keyboard.KEY_LEFT: if (shift) func_146199_i(selectionEnd - 1); else func_146190_e(selectionEnd - 1); return true;
            case Keyboard.KEY_RIGHT: if (shift) func_146199_i(selectionEnd + 1); else func_146190_e(selectionEnd + 1); return true;
            default:
                if (character < ' ' || character == 127 || character == '\u00a7') return false;
                if (enabled) write(String.valueOf(character));
                return true;
        }
    }

    /** Replaces the selection with the text, within the length limit. */
    private void write(String value) {
        int from = Math.min(cursor, selectionEnd);
        int to = Math.max(cursor, selectionEnd);
        StringBuilder allowed = new StringBuilder();
        for (char c : value.toCharArray()) if (c >= ' ' && c != 127 && c != '\u00a7') allowed.append(c);
        int room = maxLength - text.length() + (to - from);
        String inserted = allowed.length() > room ? allowed.substring(0, Math.max(0, room)) : allowed.toString();
        text = text.substring(0, from) + inserted + text.substring(to);
        func_146190_e(from + inserted.length());
    }

    private void delete(int direction) {
        if (cursor != selectionEnd) { write(""); return; }
        int target = Math.max(0, Math.min(text.length(), cursor + direction));
        text = text.substring(0, Math.min(cursor, target)) + text.substring(Math.max(cursor, target));
        func_146190_e(Math.min(cursor, target));
    }

    public void func_146194_f() {
        int x = background ? field_146209_f + 4 : field_146209_f;
        int y = background ? field_146210_g + (height - 8) / 2 : field_146210_g;
        // Only a black box is drawn, without the grey border the game's field puts around it.
        if (background) {
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glColor4f(0f, 0f, 0f, 1f);
            GL11.glRecti(field_146209_f, field_146210_g, field_146209_f + width, field_146210_g + height);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
        }
        String shown = font.func_78269_a(text.substring(scroll), func_146200_o());
        // Drawn without the shadow the game's field gives its text.
        font.func_175065_a(shown, x, y, enabled ? textColor : disabledColor, false);
        int caretX = x + font.func_78256_a(shown.substring(0, Math.max(0, Math.min(shown.length(), cursor - scroll))));
        int endX = x + font.func_78256_a(shown.substring(0, Math.max(0, Math.min(shown.length(), selectionEnd - scroll))));
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // A translucent blue box marks the selection, where the game inverts colours with a logic
        // operation.
        if (endX != caretX) {
            GL11.glColor4f(0.35f, 0.55f, 1f, 0.45f);
            GL11.glRecti(Math.min(caretX, endX), y - 1, Math.max(caretX, endX), y + 9);
        } else if (focused && blink / 6 % 2 == 0) {
            int color = enabled ? textColor : disabledColor;
            GL11.glColor4f((color >> 16 & 255) / 255f, (color >> 8 & 255) / 255f, (color & 255) / 255f, 1f);
            GL11.glRecti(caretX, y - 1, caretX + 1, y + 9);
        }
        GL11.glColor4f(1f, 1f, 1f, 1f);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }
}
