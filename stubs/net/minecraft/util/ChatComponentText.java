// Stand-in for the game's chat text, written for the stand-in game in stubs/.
package net.minecraft.util;

public class ChatComponentText {
    private final String text;

    public ChatComponentText(String text) { this.text = text; }

    /** The text without its formatting codes. */
    @Override public String toString() { return text.replaceAll("\u00a7.", ""); }
}
