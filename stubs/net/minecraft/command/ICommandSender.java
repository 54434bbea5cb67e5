// Stand-in for the game's command sender, written for the stand-in game in stubs/.
package net.minecraft.command;

import net.minecraft.util.ChatComponentText;

public interface ICommandSender {
    /** Shows one chat line. */
    void func_145747_a(ChatComponentText message);
}
