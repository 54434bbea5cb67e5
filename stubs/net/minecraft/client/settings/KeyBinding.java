// Stand-in for the game's key binding, written for the stand-in game in stubs/.
package net.minecraft.client.settings;

public class KeyBinding {
    private final String description;
    private final String category;
    private int keyCode;
    private int presses;

    public KeyBinding(String description, int keyCode, String category) {
        this.description = description;
        this.keyCode = keyCode;
        this.category = category;
    }

    public int func_151463_i() { return keyCode; }

    /** True once for each press counted since the last call. */
    public boolean func_151468_f() {
        if (presses == 0) return false;
        presses--;
        return true;
    }

    public String getKeyDescription() { return description; }
    public String getKeyCategory() { return category; }
    public void setKeyCode(int keyCode) { this.keyCode = keyCode; }
    public void press() { presses++; }
}
